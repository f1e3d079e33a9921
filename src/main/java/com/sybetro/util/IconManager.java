package com.sybetro.util;

/**
 * Held by every screen; the screens set their icons themselves.
 */
public class IconManager {
}
