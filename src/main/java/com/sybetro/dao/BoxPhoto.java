/*
 * Sugar ORM record for a photo path, its thumbnail path and its owning box id. DAO lists and
 * deletes photos by boxId, and toString returns the path alone.
 */
package com.sybetro.dao;

import com.orm.SugarRecord;

public class BoxPhoto extends SugarRecord {
    public String path;
    public String thumbnailPath;
    public String boxId;

    @Override
    public String toString() {
        return path;
    }

    public BoxPhoto() {
    }
    public BoxPhoto(String path, String thumbnailPath, String boxId) {
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.boxId=boxId;
    }

    /**
     * Only the path is set, and thumbnailPath and boxId stay null.
     */
    public BoxPhoto(String photo) {
        path = photo;
    }

    public String getPath()
    {
        return this.path;

    }

    public void setPath(String path)
    {
        this.path=path;

    }

    public String getBoxId(){return  this.boxId; }

    public void setBoxId(String boxId){this.boxId=boxId;}
}
