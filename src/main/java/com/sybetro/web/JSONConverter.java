/*
 * Turns org.json objects from the sync service into local Box records and into the small reply
 * holders used by RemoteSync. Required keys are read with getString or getBoolean, so a missing
 * key throws JSONException to the caller. Only toBox tolerates absent optional keys, by catching
 * the error and moving on.
 */
package com.sybetro.web;

import com.sybetro.dao.Box;
import com.sybetro.qr.QRVendor;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONConverter {

    /**
     * The first four characters of boxId must be digits; for example, "0042abc" gives boxNumber
     * 42. Otherwise substring or parseInt throws out of the method.
     */
    public static Box toBox(JSONObject json) throws JSONException {
        Box b = new Box();
        b.boxNumber = Integer.parseInt(json.getString("boxId").substring(0,4));
        b.boxId = json.getString("boxId");
        b.label = json.getString("label");
        b.lastUpdatedBy = json.getString("lastUpdatedBy");
        b.items = json.getString("items");

        // A missing vendor key or a name that QRVendor does not know goes to the catch, which
        // treats the box as BOXNINE. The stored label then becomes the location, and the label
        // becomes "Box " plus the number, e.g. "Box 42".
        try {
            b.vendor = json.getString("vendor");
            if (null != b.vendor && !b.vendor.isEmpty()) {
                QRVendor vendor = QRVendor.valueOf(b.vendor);
                if (vendor.equals(QRVendor.BOXNINE)) {
                    b.location = b.label;
                    b.label = "Box " + b.boxNumber;
                }
            }
        } catch (Exception e) {
            b.vendor = QRVendor.BOXNINE.toString();
            b.location = b.label;
            b.label = "Box " + b.boxNumber;
        }

        // An explicit location key overrides any location taken from the label above; if the key
        // is absent, that value stays.
        try {
            b.location = json.getString("location");
        } catch (Exception e) {
            
        }
        // Keys are read in order, so the first missing one leaves it and every later printed field
        // unset, while earlier ones keep their values.
        try {
            // Printed details are optional
            b.printedVersion = json.getString("printedVersion");
            b.printedState = json.getString("printedState");
            b.printedBatchNumber = json.getString("printedBatchNumber");
            b.printedCity = json.getString("printedCity");
            b.printedStore = json.getString("printedStore");
            // printedDate arrives as epoch milliseconds in a string and is formatted in the
            // default time zone and locale.
            b.printedDate = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy").format(new Date(Long.valueOf(json.getString("printedDate"))));
        } catch (Exception e) {
            
        }
        return b;
    }

    public static FamilyRequest toFamilyRequest(JSONObject json) throws JSONException {
        FamilyRequest r = new FamilyRequest();
        r.succeeded = json.getBoolean("succeeded");
        r.msg = json.getString("msg");
        r.familyId = json.getString("familyId");
        return r;
    }

    public static PendingRequest toPendingRequest(JSONObject json) throws JSONException {
        PendingRequest pr = new PendingRequest();
        pr.pending = json.getBoolean("pending");
        pr.phoneId = json.getString("phoneId");
        return pr;
    }

    public static GenericRequest toGenericRequest(JSONObject json) throws JSONException {
        GenericRequest gr = new GenericRequest();
        gr.msg = json.getString("msg");
        gr.succeeded = json.getBoolean("succeeded");
        return gr;
    }
}
