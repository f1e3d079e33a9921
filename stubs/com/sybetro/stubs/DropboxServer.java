package com.sybetro.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Dropbox API (the real one can't be had) for the calls the app makes through
 * the real SDK: it creates folders (a conflict when one exists), stores each uploaded file's bytes
 * under its path, and answers the current account of a token it was given. The SDK reaches it
 * through LocalDropboxRequestor.
 */
public class DropboxServer extends LocalServer {

	private final Map<String, String[]> accounts = new LinkedHashMap<>(); // token -> name, email
	public final Set<String> folders = new LinkedHashSet<>();
	public final Map<String, byte[]> files = new LinkedHashMap<>();

	public DropboxServer() throws IOException {
		super("/2/");
	}

	/** The account that signing in with this token stands for. */
	public synchronized void addAccount(String token, String name, String email) {
		accounts.put(token, new String[]{name, email});
	}

	@Override
	synchronized void handle(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String[] account = auth == null ? null : accounts.get(auth.replaceFirst("^Bearer ", ""));
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		JsonObject reply;
		int status = 200;
		if (account == null) {
			status = 401;
			reply = error("invalid_access_token", null);
		} else if (path.equals("/2/users/get_current_account")) {
			reply = account(account);
		} else if (path.equals("/2/files/create_folder")) {
			String folder = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("path").getAsString();
			if (folders.contains(folder.toLowerCase()) || files.containsKey(folder.toLowerCase())) {
				status = 409;
				reply = error("path", "conflict");
			} else {
				folders.add(folder.toLowerCase());
				reply = metadata(folder);
			}
		} else if (path.equals("/2/files/upload")) {
			String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
			String file = JsonParser.parseString(arg).getAsJsonObject().get("path").getAsString();
			// The upload always replaces any bytes stored under the path and ignores the mode and
			// autorename fields of Dropbox-API-Arg, which Dropbox acts on.
			files.put(file.toLowerCase(), body);
			reply = metadata(file);
			// The timestamps and rev are fixed values, unlike Dropbox, which reports the real
			// modification times and a rev for each upload.
			reply.addProperty("client_modified", "2026-01-01T00:00:00Z");
			reply.addProperty("server_modified", "2026-01-01T00:00:00Z");
			reply.addProperty("rev", "0123456789abcdef");
			reply.addProperty("size", body.length);
		} else {
			status = 400;
			reply = error("unknown_path", null);
		}
		send(exchange, status, reply);
	}

	private static JsonObject metadata(String path) {
		JsonObject m = new JsonObject();
		m.addProperty("name", path.substring(path.lastIndexOf('/') + 1));
		m.addProperty("id", "id:" + Integer.toHexString(path.toLowerCase().hashCode()));
		m.addProperty("path_lower", path.toLowerCase());
		m.addProperty("path_display", path);
		return m;
	}

	private static JsonObject account(String[] account) {
		JsonObject name = new JsonObject();
		name.addProperty("given_name", account[0]);
		name.addProperty("surname", "");
		name.addProperty("familiar_name", account[0]);
		name.addProperty("display_name", account[0]);
		name.addProperty("abbreviated_name", account[0].substring(0, 1));
		JsonObject type = new JsonObject();
		type.addProperty(".tag", "basic");
		JsonObject root = new JsonObject();
		root.addProperty(".tag", "user");
		root.addProperty("root_namespace_id", "1");
		root.addProperty("home_namespace_id", "1");
		JsonObject a = new JsonObject();
		a.addProperty("account_id", String.format("dbid:%035x", Math.abs((long) account[1].hashCode())));
		a.add("name", name);
		a.addProperty("email", account[1]);
		a.addProperty("email_verified", true);
		a.addProperty("disabled", false);
		a.addProperty("locale", "en");
		a.addProperty("referral_link", "http://127.0.0.1/referral");
		a.addProperty("is_paired", false);
		a.add("account_type", type);
		a.add("root_info", root);
		return a;
	}

	/** An error reply, e.g. error("path", "conflict") for a folder that exists. */
	private static JsonObject error(String tag, String subTag) {
		JsonObject error = new JsonObject();
		error.addProperty(".tag", tag);
		if (subTag != null) {
			JsonObject inner = new JsonObject();
			inner.addProperty(".tag", subTag);
			inner.addProperty(subTag, "folder");
			error.add(tag, inner);
		}
		JsonObject r = new JsonObject();
		r.addProperty("error_summary", tag + "/" + (subTag == null ? "" : subTag + "/"));
		r.add("error", error);
		return r;
	}
}
