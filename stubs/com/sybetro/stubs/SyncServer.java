package com.sybetro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the sync server that RemoteSync calls (the real one can't be had): a small HTTP
 * server on 127.0.0.1 that keeps, in memory, the boxes sent to it, the families, the join requests
 * and the accounts, and answers every path RemoteSync calls with the JSON JSONConverter reads.
 * One extra path, /account/confirm/{email}/{password}, stands in for the user clicking the link in
 * the emailed message: it confirms that email's link request and sets its password.
 */
public class SyncServer extends LocalServer {

	private static class Account {
		String phoneId, familyId, password;
		boolean confirmed;
	}

	private final Map<String, JsonObject> boxes = new LinkedHashMap<>();
	private final Map<String, String> families = new LinkedHashMap<>(); // familyId -> creating phone
	private final Map<String, String> joinRequests = new LinkedHashMap<>(); // phoneId -> familyId
	private final Set<String> approved = new HashSet<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	/** While set, uploads fail (404), as when the server is down or refuses them. */
	public boolean refuseUploads;

	public SyncServer() throws IOException {
		super("/");
	}

	@Override
	synchronized void handle(HttpExchange exchange) throws IOException {
		String[] p = exchange.getRequestURI().getPath().substring(1).split("/");
		String route = p[0] + "/" + (p.length > 1 ? p[1] : "");
		Object reply;
		try {
			if (route.equals("boxes/upsert") && refuseUploads) {
				reply = null;
			} else if (route.equals("boxes/upsert")) {
				JsonArray sent = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray();
				for (JsonElement box : sent) {
					boxes.put(box.getAsJsonObject().get("boxId").getAsString(), box.getAsJsonObject());
				}
				reply = result(true, String.valueOf(sent.size()));
			} else if (p[0].equals("boxes")) {
				JsonArray found = new JsonArray();
				for (JsonObject box : boxes.values()) {
					if (box.has("familyId") && box.get("familyId").getAsString().equals(p[1])) {
						found.add(box);
					}
				}
				reply = found;
			} else {
				reply = family(route, p);
				if (reply == null) {
					reply = account(route, p);
				}
			}
		} catch (RuntimeException e) {
			reply = null;
		}
		send(exchange, reply == null ? 404 : 200, reply == null ? result(false, "not found") : reply);
	}

	private JsonObject family(String route, String[] p) {
		switch (route) {
			case "family/create":
				families.putIfAbsent(p[3], p[2]);
				return result(true, p[3]);
			case "family/join": {
				// The sharing token is a family id or the text of a box label of that family.
				String token = p[3];
				String familyId = families.containsKey(token) ? token : null;
				JsonObject box = boxes.get(token.substring(token.lastIndexOf(':') + 1));
				if (familyId == null && box != null && box.has("familyId")) {
					familyId = box.get("familyId").getAsString();
				}
				if (familyId == null) {
					return result(false, "No group found for " + token);
				}
				joinRequests.put(p[2], familyId);
				approved.remove(p[2]);
				return result(true, familyId);
			}
			case "family/check_approval": {
				String familyId = joinRequests.get(p[2]);
				JsonObject r = result(familyId != null && approved.contains(p[2]), familyId == null ? "No request" : "");
				r.addProperty("familyId", familyId == null ? "" : familyId);
				return r;
			}
			case "family/check_pending": {
				JsonObject r = new JsonObject();
				r.addProperty("pending", false);
				r.addProperty("phoneId", "");
				for (Map.Entry<String, String> request : joinRequests.entrySet()) {
					if (request.getValue().equals(p[2]) && !approved.contains(request.getKey())) {
						r.addProperty("pending", true);
						r.addProperty("phoneId", request.getKey());
						break;
					}
				}
				return r;
			}
			case "family/approve_pending": {
				boolean ok = p[3].equals(joinRequests.get(p[2]));
				if (ok) {
					approved.add(p[2]);
				}
				return result(ok, ok ? "Approved" : "No such request");
			}
			default:
				return null;
		}
	}

	private JsonObject account(String route, String[] p) {
		// Accounts are matched by email whatever its case.
		String email = p[route.equals("account/request") ? 4 : 2].toLowerCase(Locale.ROOT);
		switch (route) {
			case "account/request": {
				Account account = new Account();
				account.phoneId = p[2];
				account.familyId = p[3];
				accounts.put(email, account);
				return result(true, "Link email sent to " + p[4]);
			}
			case "account/confirm": {
				Account account = accounts.get(email);
				if (account == null) {
					return null;
				}
				account.confirmed = true;
				account.password = p[3];
				return result(true, email);
			}
			case "account/check":
				for (Map.Entry<String, Account> entry : accounts.entrySet()) {
					Account a = entry.getValue();
					if (a.confirmed && a.phoneId.equals(p[2]) && a.familyId.equals(p[3])) {
						return result(true, entry.getKey());
					}
				}
				return result(false, "");
			case "account/recover": {
				Account account = accounts.get(email);
				boolean ok = account != null && account.confirmed && account.password.equals(p[3]);
				return result(ok, ok ? account.familyId : "");
			}
			case "account/reset_password": {
				Account account = accounts.get(email);
				return result(account != null && account.confirmed, "");
			}
			default:
				return null;
		}
	}

	private static JsonObject result(boolean succeeded, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("succeeded", succeeded);
		r.addProperty("msg", msg);
		return r;
	}
}
