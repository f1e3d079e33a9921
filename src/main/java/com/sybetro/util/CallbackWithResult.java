package com.sybetro.util;

/**
 * Hands a result back from a prompt or a background call.
 */
public interface CallbackWithResult {
	void method(Object result);
}
