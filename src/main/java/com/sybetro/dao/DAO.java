/*
 * Static helpers over the Sugar ORM tables for boxes, box items and photos, whose rows are linked
 * by the boxId string stored in the BOX_ID column. Single lookups return the first match or null.
 * Keyword search falls back from item names to box labels and locations, and
 * findSearchResultsByKeyword pairs each hit with its box. Writes go through the upsert overloads,
 * which call save.
 */
package com.sybetro.dao;

import com.sybetro.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DAO {

    private static List<Box> _findAll(String uuid) {
        return Box.find(Box.class, "BOX_ID  = ? ", uuid );
    }
    public static List<Box> getBoxes() {
        return Box.find(Box.class, "");
    }


    /**
     * When several rows share the uuid, the first one returned wins. No match gives null.
     */
    public static Box getBox(String uuid) {
        List<Box> boxes = _findAll(uuid) ;
        if (boxes != null && boxes.size() > 0) {
            return  boxes.get(0);
        }
        return null;
    }

    public static List<BoxItem> findBoxItemsByItemName(String boxId, String name) {
        return BoxItem.find(BoxItem.class, "BOX_ID = ? AND name = ?", boxId, name);
    }
    public static List<BoxItem> getBoxItems(String boxId) {

        List<BoxItem> items = BoxItem.find(BoxItem.class, "BOX_ID = ?", boxId);

            // A non-null list lets deleteBox loop without a null check.
            if (items == null) {
       return new ArrayList<BoxItem>();
      }
      return items;
    }
    public static Box getBoxByBoxItem(BoxItem boxItem) {
        String boxId = boxItem.boxId;

        List<Box> boxes = Box.find(Box.class, "BOX_ID = ?", boxId);
        if (boxes != null && boxes.size() > 0) {
            return  boxes.get(0);
        }
        return null;

    }
    public static List<BoxItem> findItemsByKeywordOrLabel(String keyword) {
        // Wrapping in percent signs gives substring matching, so "book" becomes "%book%" and
        // matches "Books".
        keyword =   "%"+keyword+"%";
        List<BoxItem> boxItems = BoxItem.find(BoxItem.class, "name LIKE ?", keyword);

        // The fallback runs only when no item name matches. Each box whose label or location
        // matches becomes an unsaved BoxItem named after its label, so "attic" with no matching
        // item but a box located "Attic" yields one such item.
        if (boxItems.size() <=0) {
            List<Box> boxes = Box.find(Box.class, "label LIKE ? OR location LIKE ?", keyword, keyword);
            for (Box box: boxes) {
                boxItems.add(new BoxItem(box.label, box.boxId)); // treat label as name of the Matched item.
            }

        }
        return boxItems;

    }

    public static void upsert(Box box) {


        // Each save through this overload stamps the time, with hour, minute and second not
        // zero-padded.
        box.lastUpdatedOn  = new SimpleDateFormat("yyyy.MM.dd H.m.s").format(new Date());
        box.save();

    }
    public static void upsert(BoxItem boxItem) {
        boxItem.save();

    }

    /**
     * A box is inserted only when none exists with this id, and an existing box is left untouched.
     * A non-numeric number throws NumberFormatException.
     */
    public static void upsert(String id, String number) {
        Box box = getBox(id);
        if (box  == null) {
            Box newBox =new Box(id, new Integer(number), Util.settings.phoneId);

            newBox.save();
        }

    }
    /** Load items by items filter*/
    public static List<SearchResult> findSearchResultsByKeyword(String keyword) {
        List<SearchResult> searchResults = new ArrayList<>();
        List<BoxItem> boxItems = DAO.findItemsByKeywordOrLabel(keyword);
        if (boxItems != null && boxItems.size() > 0) {
            for (BoxItem boxItem : boxItems) {
                // One query per hit, and hits whose box no longer exists are dropped from the
                // results.
                Box box  = DAO.getBoxByBoxItem(boxItem);
                if (box != null) {
                    searchResults.add(new SearchResult(boxItem, box));
                }

            }
        }
    return searchResults;

    }

    public static void upsert(BoxPhoto photo) {
        photo.save();
    }
    public static List<BoxPhoto> getBoxPhotos(String boxId) {
        return BoxPhoto.find(BoxPhoto.class, "BOX_ID = ?", boxId);
    }

    public static void deleteBox(Box box) {

        // The box row is deleted first, then its items by boxId. Photo rows are not touched here.
        box.delete();
        List<BoxItem>  items = getBoxItems(box.boxId);
        for ( BoxItem item: items){
            item.delete();
        }

    }

    /**
     * index is a position in getBoxPhotos order, and an index out of range throws
     * IndexOutOfBoundsException.
     */
    public static void deletePicture(String boxId, int index) {
        List<BoxPhoto> boxPhotos = getBoxPhotos(boxId);
        BoxPhoto boxPhoto = boxPhotos.get(index);
        boxPhoto.delete();
    }
    /**
     * Collects photos only for boxes that exist, with one query per box.
     */
    public static  List<BoxPhoto> getAllPhotos (){
        List<BoxPhoto> photos=new ArrayList<>();
        for (Box box: DAO.getBoxes()) {
            photos.addAll(DAO.getBoxPhotos(box.boxId));
        }
        return photos;
    }
}
