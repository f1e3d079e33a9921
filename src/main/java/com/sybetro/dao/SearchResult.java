/*
 * Pairs a matched BoxItem with its Box, copying the item's boxId and name into public fields for
 * display.
 */
package com.sybetro.dao;

public class SearchResult  {
    public String uuid;
    private BoxItem boxItem;
    public String name;
    public Box box;

    public SearchResult(BoxItem boxItem, Box box) {
        this.uuid = boxItem.boxId;
        this.boxItem = boxItem;
        this.name = boxItem.name;
        this.box = box;

    }

    public BoxItem getBoxItem() {
        return boxItem;
    }

}
