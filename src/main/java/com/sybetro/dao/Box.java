/*
 * Sugar ORM record for one storage box. Its public fields hold the id, label, location, number and
 * printed-label details, and DAO saves these and queries them by the BOX_ID column. toTitleString
 * builds a display title, and toString gives a short debug form.
 */
package com.sybetro.dao;

import com.orm.SugarRecord;

public class Box extends SugarRecord {
    public String appVersion;
    public String boxId; // uuid
    public String familyId;
    public String items; // Portrait, Books, IDs
    public String label;

    public String lastUpdatedBy ;
    public String lastUpdatedOn;
    public String location;
    public String mobile = "Android"; // Android, iPhone
    public String phoneId; // uuid

    public String printedBatchNumber; // 3

    public String printedCity; //Amsterdam
    public String printedDate;  // 6/20/2016
    public String printedState ;  // NJ
    public  String printedStore;  // CVS
    public  String  printedVersion; // this is to track which generation of label.
    public String vendor; // CVS
    public Integer boxNumber;
    public String seald="0";

    public Box() {
    }


    /**
     * The phone id goes into lastUpdatedBy, and the phoneId field stays unset.
     */
    public Box(String id, Integer boxNumber, String phoneId) {
        this.boxId = id;
        this.boxNumber = boxNumber;
        this.lastUpdatedBy  = phoneId;
    }
    /**
     * Label null and location "Attic" gives "Unlabeled - Attic". Label "Books" and an empty
     * location gives "Books".
     */
    public String toTitleString() {
        String val = "Unlabeled" ;
        if  (label != null && !label.isEmpty()) {
            val = label;
        }
        if  (location != null && !location.isEmpty()) {
            val += " - "+location;
        }
        return val;
    }
    @Override
    public String toString() {
        return "Box{" +
                "boxId='" + boxId + '\'' +
                ", label='" + label + '\'' +
                ", boxNumber=" + boxNumber +
                ", lastUpdatedBy='" + lastUpdatedBy + '\'' +
                '}';
    }
}
