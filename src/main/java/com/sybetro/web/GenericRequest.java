/*
 * Parsed success flag and message from a service reply, filled by JSONConverter.
 */
package com.sybetro.web;

public class GenericRequest {
    public String msg;
    public Boolean succeeded;
}
