package com.sybetro.controllers;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Builds the Dropbox client from the access token and hands it out.
 */
public class DropboxClientFactory {

	/**
	 * How the client sends its requests; the SDK's own unless a run points it elsewhere.
	 */
	public static HttpRequestor httpRequestor = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE);

	private static DbxClientV2 sDbxClient;

	public static void init(String accessToken) {
		DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("sybetro")
				.withHttpRequestor(httpRequestor)
				.build();
		sDbxClient = new DbxClientV2(requestConfig, accessToken);
	}

	public static DbxClientV2 getClient() {
		if (sDbxClient == null) {
			throw new IllegalStateException("Client not initialized.");
		}
		return sDbxClient;
	}
}
