/*
 * Sugar ORM record naming one item in a box. Its boxId matches a Box's boxId, and DAO uses that
 * link to find items.
 */
package com.sybetro.dao;

import com.orm.SugarRecord;

public class BoxItem extends SugarRecord {

    public String name;
    public String boxId;

    public BoxItem() {

    }
    public BoxItem(String name, String boxId) {
        this.name = name;
        this.boxId = boxId;
    }
    public BoxItem(String name) {
        this.name =name;
    }
}
