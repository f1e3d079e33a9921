package com.sybetro.stubs;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;

/**
 * Sends the Dropbox SDK's requests, which always name https://<dropbox host>/..., to the local
 * DropboxServer instead; the SDK's own requestor does the rest. Set it as
 * DropboxClientFactory.httpRequestor.
 */
public class LocalDropboxRequestor extends HttpRequestor {

	private final String base;
	private final StandardHttpRequestor standard = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE);

	public LocalDropboxRequestor(String base) {
		this.base = base;
	}

	private String local(String url) {
		return url.replaceFirst("^https://[^/]+", base);
	}

	@Override
	public Response doGet(String url, Iterable<Header> headers) throws IOException {
		return standard.doGet(local(url), headers);
	}

	@Override
	public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
		return standard.startPost(local(url), headers);
	}

	@Override
	public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
		return standard.startPut(local(url), headers);
	}
}
