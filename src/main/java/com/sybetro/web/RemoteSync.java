/*
 * Synchronises local boxes and their items with a remote service, and handles family and account
 * requests against it. Calls go through HTTP.GET or HTTP.POST on BASE_URL, with path segments from
 * Util.settings, and JSONConverter parses the replies. A box travels with its items flattened into
 * one string joined by "~~~": pushBoxes builds that string from stored BoxItem rows, and pullBoxes
 * splits it back into rows. Several methods turn failures into false, an empty string or null
 * instead of throwing.
 */
package com.sybetro.web;

import com.google.gson.Gson;
import com.sybetro.dao.Box;
import com.sybetro.dao.BoxItem;
import com.sybetro.dao.DAO;
import com.sybetro.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSync {
    /**
     * Every request URL starts with this value; it is public and not final, so it can be
     * reassigned at runtime.
     */
    public static String BASE_URL = "https://www.sync-service.example";

    /**
     * Pushes before pulling; in the other order, the pull would replace local items before they
     * were sent. When the push fails nothing is pulled and 0 is returned; else the count of boxes
     * pulled.
     */
    public static Integer refreshBoxes() {
        if (!pushBoxes())
            return 0;
        return pullBoxes();
    }

    /**
     * For each box the service lists, either merges it into the stored box or inserts it. Returns
     * the number of boxes received, counting updates and inserts alike, and 0 when the fetch
     * yields nothing.
     */
    public static Integer pullBoxes() {
        Util.log("in remote sync");

        List<Box> newBoxes = checkForNewBoxes();
        // Loaded once before the loop, so a box inserted in this pass is not seen by contains; a
        // later duplicate in the same reply takes the insert branch again.
        List<Box> existingBoxes = Box.listAll(Box.class);

        for (Box newBox : newBoxes) {
            if (contains(existingBoxes, newBox)) {
                // update the stored box; remote items replace the local ones
                Box fullExistingBox = DAO.getBox(newBox.boxId);

                // Only non-empty remote values overwrite; a null or empty label or location keeps
                // the local value.
                if (null != newBox.label && !newBox.label.isEmpty())
                    fullExistingBox.label = newBox.label;

                if (null != newBox.location && !newBox.location.isEmpty())
                    fullExistingBox.location = newBox.location;

                // Items are replaced as a whole: all stored rows for the box are deleted and
                // recreated from the string. An empty remote items string leaves the local items
                // untouched.
                if (null != newBox.items && !newBox.items.isEmpty()) {
                    List<BoxItem> items = DAO.getBoxItems(newBox.boxId);
                    for (BoxItem boxItem : items) {
                        boxItem.delete();
                    }
                    fullExistingBox.items = newBox.items;
                    // split drops trailing empty strings, so the ending "~~~" adds no item;
                    // "pen~~~cup~~~" gives pen and cup. Unlike the insert branch, other empty
                    // pieces are not filtered here.
                    String[] splitItems = fullExistingBox.items.split("~~~");
                    for (String item : splitItems) {
                        BoxItem bi = new BoxItem();
                        bi.boxId = fullExistingBox.boxId;
                        bi.name = item;
                        bi.save();
                    }
                }

                fullExistingBox.save();

            } else {
                Util.log("Adding new box in pullBoxes");
                // Item rows are saved before the box itself is stored through DAO.upsert; empty
                // pieces are skipped, so an empty string creates no rows.
                String[] items = newBox.items.split("~~~");
                for (String item : items) {
                    if (item.length() > 0) {
                        BoxItem bi = new BoxItem(item, newBox.boxId);
                        bi.save();
                    }
                }
                DAO.upsert(newBox);
            }
        }


        return newBoxes.size();
    }

    /**
     * Linear scan that matches on boxId alone; each stored box needs a non-null boxId.
     */
    private static Boolean contains(List<Box> existingBoxes, Box newBox) {

        for (Box existingBox: existingBoxes) {
            if (existingBox.boxId.equals(newBox.boxId)) {
                return true;
            }
        }
        return false;

    }

    public static void pushChanges() {
        Util.log("HERE IN PUSH BOXES");
        pushBoxes();
    }

    public static Boolean resetPassword(String email) {
        try {
            email = encodeEmail(email);
            String query = BASE_URL + "/account/reset_password/" + email;
            String resp = HTTP.GET(query);
            JSONObject json = new JSONObject(resp);
            GenericRequest resetRequest = JSONConverter.toGenericRequest(json);
            return resetRequest.succeeded;
        } catch (Exception je) {
            return false;
        }
    }

    /**
     * Sends every stored box, not only changed ones. Items are rebuilt from BoxItem rows (rows pen
     * and cup give "pen~~~cup~~~"), and each box is stamped with the current family and phone ids.
     * These changes touch only the in-memory copies; nothing is saved locally here.
     */
    private static Boolean pushBoxes() {
        List<Box> dirtyBoxes = Box.listAll(Box.class);

        for (Box box : dirtyBoxes) {
            box.items = "";

            List<BoxItem> boxItems = DAO.getBoxItems(box.boxId);
            Util.log(boxItems.size() + " number of items");
            for (BoxItem boxItem : boxItems) {
                box.items = box.items + boxItem.name + "~~~";
            }
            box.familyId = Util.settings.familyId;
            box.phoneId = Util.settings.phoneId;
            box.lastUpdatedBy = Util.settings.phoneId;
            // Gson omits null fields by default, so a single space keeps label present in the
            // uploaded JSON.
            if (null == box.label) {
                box.label = " ";
            }
        }

        return upsertBoxes(dirtyBoxes);
    }

    ///family/join/:phoneId/:familyId
    public static void joinFamily(String familyId) {
        // The reply is discarded, so the caller learns nothing about success.
        HTTP.GET(BASE_URL + "/family/join/" + Util.settings.phoneId + "/" + familyId);

    }
    ///family/create/:phoneId/:familyId
    public static void createFamily() {
        HTTP.GET(BASE_URL + "/family/create/"  + Util.settings.phoneId + "/" + Util.settings.familyId);
    }
    ///family/check_approval/:phoneId
    public static Boolean checkRequestApproved() {
        // On approval, the family id from the reply replaces the local one and settings are saved,
        // so later calls use that family.
        try {
            String query = BASE_URL + "/family/check_approval/"  + Util.settings.phoneId;
            String resp = HTTP.GET(query);
            Util.log(resp);
            JSONObject json = new JSONObject(resp);
            FamilyRequest approveRequest = JSONConverter.toFamilyRequest(json);
            if (approveRequest.succeeded) {
                Util.settings.familyId = approveRequest.familyId;
                Util.settings.save();
            }
            return approveRequest.succeeded;
        } catch (Exception je) {
            return false;
        }
    }
    ///family/check_pending/:familyId
    public static String checkPendingApprovals() {
        String pendingPhoneId = "";
        try {
            String query = BASE_URL + "/family/check_pending/" + Util.settings.familyId;
            String resp = HTTP.GET(query);
            JSONObject json = new JSONObject(resp);

            PendingRequest pendingRequest = JSONConverter.toPendingRequest(json);
            if (pendingRequest.pending) {
                pendingPhoneId = pendingRequest.phoneId;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return pendingPhoneId;
    }
    ///family/approve_pending/:phoneId/:familyId
    public static Boolean approvePendingRequest(String pendingPhoneId) {
        try {
            String query = BASE_URL + "/family/approve_pending/" + pendingPhoneId + "/" + Util.settings.familyId;
            String resp = HTTP.GET(query);
            JSONObject json = new JSONObject(resp);
            GenericRequest approveRequest = JSONConverter.toGenericRequest(json);
            Util.log(resp);
            return approveRequest.succeeded;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns every box the service lists for the family, not just new ones. If parsing fails
     * partway, the boxes converted before the failure are kept. A boxId that toBox cannot number
     * throws out uncaught.
     */
    public static List<Box> checkForNewBoxes() {
        List<Box> newBoxes = new ArrayList<>();
        try {
            String url = BASE_URL + "/boxes/" + Util.settings.familyId;
            Util.log("Calling " + url);
            String resp = HTTP.GET(url);
            if (null != resp && resp.length() > 0) {
                Util.log(resp);

                JSONArray json = new JSONArray(resp);
                Util.log(Integer.toString(json.length()));

                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);
                    newBoxes.add(JSONConverter.toBox(obj));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Util.log("Found " + newBoxes.size() + " new boxes");
        return newBoxes;
    }

    /**
     * Asks the service to send a link email for this phone and family; the reply is ignored.
     */
    public static void sendLinkEmail(String email) {
        email = encodeEmail(email);
        String url = BASE_URL + "/account/request/" + Util.settings.phoneId + "/" + Util.settings.familyId + "/" + email;
        Util.log(url);
        HTTP.GET(url);
    }

    /**
     * Whitespace is removed rather than encoded, then the single-argument URLEncoder.encode uses
     * the platform default charset.
     */
    private static String encodeEmail(String email) {
        email = email.replaceAll("\\s+", "");
        return URLEncoder.encode(email);
    }

    /**
     * Returns null when the reply is not valid JSON, so callers must check for null.
     */
    public static GenericRequest checkAccountLinked() {
        try {
            String query = BASE_URL + "/account/check/" + Util.settings.phoneId + "/" + Util.settings.familyId;
            String resp = HTTP.GET(query);
            JSONObject json = new JSONObject(resp);
            return JSONConverter.toGenericRequest(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serialises the whole list with Gson into one JSON array and POSTs it. A failed POST returns
     * an empty string, which fails parsing here and gives false.
     */
    public static Boolean upsertBoxes(List<Box> dirtyBoxes) {
        Gson gson = new Gson();
        String asJson = gson.toJson(dirtyBoxes);

        try {
            return JSONConverter.toGenericRequest(new JSONObject(HTTP.POST(BASE_URL + "/boxes/upsert", asJson))).succeeded;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Email and password are both URL-encoded into path segments; returns null when the reply is
     * not valid JSON.
     */
    public static GenericRequest recoverAccount(String email, String password) {
        try {
            email = encodeEmail(email);
            password = URLEncoder.encode(password);
            String query = BASE_URL + "/account/recover/" + email + "/" + password;
            String resp = HTTP.GET(query);
            JSONObject json = new JSONObject(resp);
            return JSONConverter.toGenericRequest(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
