/*
 * Stand-in for the CRM web server, which can't be had here: a small working replacement on the JDK's
 * HTTP server for the paths the app posts to under /entsoft/enterphone/. Users (with the MD5 of their
 * password), the region tree and the customer sources come from crm-data.json beside this file.
 * Tests start it on 127.0.0.1 at a free port and point the app's address setting at url().
 * Card scanning is an add-on: Camcard answers N for every user until a test calls enableCamcard.
 */
package crmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrmServer {

	private static final String BASE = "/entsoft/enterphone/";

	private final HttpServer http;
	private final JSONObject data;
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Set<String> camcardUsers = new HashSet<String>();
	private final Map<String, JSONObject> customers = new HashMap<String, JSONObject>();

	public CrmServer() throws Exception {
		try (InputStream in = CrmServer.class.getResourceAsStream("crm-data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(BASE, this::handle);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Turns the card-scanning add-on on for the user. */
	public synchronized void enableCamcard(String user) {
		camcardUsers.add(user);
	}

	public synchronized String boundToken(String user) {
		return tokens.get(user);
	}

	public synchronized void bindToken(String user, String token) {
		tokens.put(user, token);
	}

	public synchronized JSONObject customer(String name) {
		return customers.get(name);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath().substring(BASE.length());
			Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
			JSONObject answer;
			synchronized (this) {
				if (path.equals("AppCamcard.entphone") && "AddGes".equals(form.get("method"))) {
					answer = addGes(new JSONObject(body));
				} else {
					form.putAll(parse(body));
					answer = answer(exchange, path, form);
				}
			}
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(HttpExchange exchange, String path, Map<String, String> form)
			throws Exception {
		String method = form.get("method"), user = form.get("usrNam"), token = form.get("token");
		JSONObject answer = new JSONObject();
		switch (path + "#" + method) {
		case "LoginAction.entphone#applogin":
			String md5 = data.getJSONObject("users").optString(user, null);
			if (md5 == null) {
				return answer.put("returnFlag", "用户名不存在");
			}
			if (!md5.equals(form.get("usrPswd"))) {
				return answer.put("returnFlag", "密码错误");
			}
			String bound = tokens.get(user);
			newSession(exchange);
			return answer.put("returnFlag", bound == null || bound.equals(token) ? "IM" : "Ask")
					.put("Camcard", camcard(user));
		case "LoginAction.entphone#setAppToken":
			tokens.put(user, token);
			return answer.put("returnFlag", "IM");
		case "LoginAction.entphone#checkTokenLogin":
			if (token != null && token.equals(tokens.get(user))) {
				newSession(exchange);
				return answer.put("autoLogin", "Y").put("Camcard", camcard(user));
			}
			return answer.put("autoLogin", "N").put("Camcard", camcard(user));
		case "LoginAction.entphone#applogout":
			if (token != null && token.equals(tokens.get(user))) {
				tokens.remove(user);
			}
			return answer.put("returnFlag", "IM");
		case "DeliverAction.entphone#getAllReg":
			return answer.put("AllReg", regions(""));
		case "DeliverAction.entphone#getNextReg":
			String code = form.get("reginnum");
			if ("back".equals(form.get("flg"))) {
				code = code.substring(0, code.length() - 4);
			}
			return answer.put("AllReg", regions(code));
		case "CustomerAction.entphone#getGessrc":
			JSONArray rows = new JSONArray();
			JSONArray sources = data.getJSONArray("sources");
			for (int i = 0; i < sources.length(); i++) {
				rows.put(new JSONObject().put("gessrc", sources.getString(i)));
			}
			return answer.put("AllGessrc", rows);
		default:
			return null;
		}
	}

	private JSONObject addGes(JSONObject customer) throws Exception {
		String name = customer.optString("ges");
		if (customers.containsKey(name)) {
			return new JSONObject().put("msg", "客户名称已存在");
		}
		customers.put(name, customer);
		return new JSONObject().put("msg", "创建成功");
	}

	private String camcard(String user) {
		return camcardUsers.contains(user) ? "Y" : "N";
	}

	private void newSession(HttpExchange exchange) {
		String id = UUID.randomUUID().toString().replace("-", "");
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
	}

	/** The regions one level below parent: its code plus 4 characters ("" for the top level). */
	private JSONArray regions(String parent) throws Exception {
		JSONArray all = data.getJSONArray("regions"), rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject region = all.getJSONObject(i);
			String code = region.getString("reginnnum");
			if (code.length() == parent.length() + 4 && code.startsWith(parent)) {
				boolean children = false;
				for (int j = 0; j < all.length(); j++) {
					String other = all.getJSONObject(j).getString("reginnnum");
					children |= other.length() == code.length() + 4 && other.startsWith(code);
				}
				rows.put(new JSONObject(region.toString()).put("haveflg", children ? "Y" : "N"));
			}
		}
		return rows;
	}

	private static Map<String, String> parse(String encoded) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				form.put(URLDecoder.decode(key, "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
