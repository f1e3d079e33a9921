package com.sybetro.dao;

import com.orm.SugarRecord;

/**
 * One Sugar record holding app-wide flags; the Boolean defaults apply only to new records.
 */
public class Settings extends SugarRecord {
    public String phoneId ;
    public Boolean firstTime= true;
    public String familyId;

    public String appVersion ="";
    public Boolean firstTimeGalleryVisit=true;
    public Boolean firstTimeLinkedAccount=false;
    public Boolean dismissBoxContentsHelp=false;
    public Boolean dismissHomeHelp=false;
    public Boolean dismissMyBoxesHelp=false;
    public Boolean dismissSettingsHelp=false;
    public Boolean dismissEmptyLabel=false;
    public Boolean textOnlyMode=false;

    /**
     * These three flags describe the state of the secondary (linked) account: waiting for
     * approval, pending invite, or approved.
     */
    public Boolean waitingForApproval=false;  //indicates the secondary account is yet to be approved.
    public Boolean isPendingLinkedAccount=false; // indicates the secondary account with a pending invite exists.
    public Boolean isLinkedAccount=false; // indicates the secondary account is an approved account.

    public String approvedAccountEmail="";  // Linked to Secondary

    public Settings() {
    }


}
