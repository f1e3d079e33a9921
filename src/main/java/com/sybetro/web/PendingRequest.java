/*
 * Parsed pending-approval reply: whether a request waits, and the requesting phone id.
 */
package com.sybetro.web;

public class PendingRequest {
    Boolean pending;
    String phoneId;
}
