/*
 * Parsed reply of a family approval check: success flag, message and family id.
 */
package com.sybetro.web;

public class FamilyRequest {
    String familyId;
    Boolean succeeded;
    String msg;
}
