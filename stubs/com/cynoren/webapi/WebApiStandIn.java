// Stand-in for the app's own web API (Const.URL): users, tokens, credits, orders, questions, content file, countries and images, in memory on 127.0.0.1.
package com.cynoren.webapi;

import com.cynoren.common.Const;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Answers every path of Const and every USER_SERVICE function with {"error_code", "message", "data"}.
 * Codes: 0 ok, 1001 wrong login, 1002 wrong token, 1003 bad request, 3001 no credit left. Texts,
 * products and the seeded users come from the data files beside this one (read from the project dir),
 * and the images that the content file names from its img/ folder. Accounts start with no credit.
 */
public class WebApiStandIn {

	static final String DIR = "stubs/com/cynoren/webapi/";
	static final String[] SECTIONS = {"horoscope", "prediction", "tarot", "compatibility", "questions"};
	/** First day of the sign that starts in each month (Jan: Aquarius from the 20th, ...). */
	static final int[] CUT = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};
	static final List<String> WITH_TOKEN = Arrays.asList(Const.LOGIN_TOKEN, Const.LOGOUT, Const.CHECK_PURCHASE,
			Const.UPDATE_BIRTHDAY, Const.CREATE_ORDER, Const.USER_SERVICE);

	final String base;
	final JSONObject data;
	final List<User> users = new ArrayList<User>();
	final Map<String, User> tokens = new HashMap<String, User>();
	final Set<String> orders = new HashSet<String>();

	/** One account: credits per section, results held ("section/sign/day or year"), memberships (section or section/sign -> last day), questions. */
	class User {
		int id = users.size() + 1, sign = 12;
		String email = "", password = "", first_name = "", fb_id = "", google_id = "";
		final Map<String, Integer> credits = new HashMap<String, Integer>();
		final Map<String, LocalDate> members = new HashMap<String, LocalDate>();
		final Set<String> held = new HashSet<String>(), bought = new HashSet<String>();
		final JSONArray questions = new JSONArray();
		LocalDate birthday;

		User() {
			for (String s : SECTIONS)
				credits.put(s, data.optInt("credits"));
			users.add(this);
		}

		/** Stores the birthday and sets the sign from it, tropical dates (CUT). */
		void setBirthday(LocalDate date) {
			int m = date.getMonthValue();
			birthday = date;
			sign = date.getDayOfMonth() >= CUT[m - 1] ? (m + 9) % 12 : (m + 8) % 12;
		}

		boolean spend(String section) {
			if (credits.get(section) <= 0)
				return false;
			credits.put(section, credits.get(section) - 1);
			return true;
		}

		/** Last day of the membership in section that covers sign, or null. */
		LocalDate until(String section, int sign) {
			LocalDate a = members.get(section), b = members.get(section + "/" + sign);
			return a == null || (b != null && b.isAfter(a)) ? b : a;
		}

		boolean holds(String section, int sign, String period, LocalDate day) {
			LocalDate last = until(section, sign);
			return held.contains(section + "/" + sign + "/" + period) || (last != null && !last.isBefore(day) && !day.isBefore(LocalDate.now()));
		}

		JSONObject json(String token) {
			LocalDate last = null;
			for (LocalDate d : members.values())
				if (!d.isBefore(LocalDate.now()) && (last == null || d.isAfter(last)))
					last = d;
			return WebApiStandIn.json("id", id, "email", email, "nickname", first_name, "first_name", first_name,
					"sign", sign, "token", token, "credits", credits.get("horoscope"), "has_facebook", fb_id.length() > 0,
					"has_membership", last != null, "membership_date", last == null ? "" : last.toString(),
					"server_date", LocalDate.now().toString());
		}
	}

	WebApiStandIn(String base) throws IOException {
		this.base = base;
		data = (JSONObject) load("data.json");
		JSONArray seed = data.optJSONArray("users");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject o = seed.optJSONObject(i);
			User u = new User();
			u.email = o.optString("email");
			u.password = o.optString("password_md5");
			u.first_name = o.optString("first_name");
			u.setBirthday(LocalDate.parse(o.optString("birthday")));
		}
	}

	/** Starts a new stand-in with its own state on 127.0.0.1 (a free port); returns its base URL. */
	public static String start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		final WebApiStandIn api = new WebApiStandIn(base);
		server.createContext("/", ex -> api.handle(ex));
		server.start();
		return base;
	}

	/** Reads query and form-encoded body; answers JSON or an img/ file, or 404 for paths it does not serve (audio). */
	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		if (path.startsWith("img/")) {
			Path file = Paths.get(DIR, path);
			send(ex, "image/png", path.indexOf('/', 4) < 0 && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0]);
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		String lang = "1".equals(p.get("lang")) ? "en" : "es";
		JSONObject out;
		try {
			out = answer(path, p, lang);
		} catch (RuntimeException e) {
			out = error(1003, "1003", lang);
		}
		send(ex, "application/json; charset=utf-8", out == null ? new byte[0] : out.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** An empty body is a 404. */
	static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	JSONObject answer(String path, Map<String, String> p, String lang) throws IOException {
		User u = null;
		switch (path) {
		case Const.CONTENT_FILE:
			JSONObject content = (JSONObject) load("content.json");
			return json("error_code", 0, "message", "", "date", content.optString("date"),
					"data", json("es", content.opt("es"), "en", content.opt("en")));
		case Const.COUNTRY_LIST:
			return ok(load("countries.json"));
		case Const.LOGIN:
			u = find(p.get("login"));
			if (u == null || !u.password.equals(p.get("password")))
				return error(1001, "1001", lang);
			return login(u);
		case Const.REGISTER:
			String email = p.get("field_email"), password = p.get("field_password");
			if (email == null || email.isEmpty() || password == null || password.isEmpty())
				return error(1003, "1003", lang);
			if (find(email) != null)
				return error(1003, "email", lang);
			LocalDate birthday = birthday(p);
			u = new User();
			u.setBirthday(birthday);
			u.email = email;
			u.password = password;
			u.first_name = p.getOrDefault("field_first_name", "");
			return login(u);
		case Const.FB_LOGIN:
		case Const.GOOGLE_LOGIN:
			boolean fb = path.equals(Const.FB_LOGIN);
			String id = p.get(fb ? "fb_id" : "google_id");
			if (id == null || id.isEmpty())
				return error(1003, "1003", lang);
			for (User x : users)
				if (id.equals(fb ? x.fb_id : x.google_id))
					u = x;
			if (u == null)
				u = find(p.get("login"));
			if (u == null) {
				u = new User();
				u.email = p.getOrDefault("login", "");
			}
			if (fb)
				u.fb_id = id;
			else
				u.google_id = id;
			return login(u);
		}
		if (!WITH_TOKEN.contains(path))
			return null;
		String token = p.containsKey("token_id") ? p.get("token_id") : p.get("token");
		u = tokens.get(token);
		if (u == null || !String.valueOf(u.id).equals(p.get("user_id")))
			return error(1002, "1002", lang);
		switch (path) {
		case Const.LOGIN_TOKEN:
			return ok(u.json(token));
		case Const.LOGOUT:
			tokens.remove(token);
			return ok(new JSONObject());
		case Const.UPDATE_BIRTHDAY:
			u.setBirthday(birthday(p));
			return ok(u.json(token));
		case Const.CHECK_PURCHASE:
			return checkPurchase(u, sign(p.get("sign")), lang);
		case Const.CREATE_ORDER:
			return order(u, p, token, lang);
		}
		String f = String.valueOf(p.get("function"));
		switch (f) {
		case Const.VALIDATE_HOROSCOPE:
		case Const.VALIDATE_PREDICTION:
		case Const.VALIDATE_TAROT:
			return reading(u, f.substring("validate_".length()), false, p, lang);
		case Const.USE_CREDIT_HOROSCOPE:
		case Const.USE_CREDIT_PREDICTION:
		case Const.USE_CREDIT_TAROT:
			return reading(u, f.substring("use_credit_".length()), true, p, lang);
		case "use_credit_compatibility":
			return compatibility(u, sign(p.get("sign1")), sign(p.get("sign2")), lang);
		case "use_credit_questions":
			String q = p.get("question");
			if (q == null || q.trim().isEmpty())
				return error(1003, "1003", lang);
			if (!u.spend("questions"))
				return error(3001, "3001", lang);
			u.questions.put(json("question", q, "answer", "", "status", 0,
					"question_date", LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
			// and answers as validate_questions does
		case "validate_questions":
			return ok(put((JSONObject) parse(data.optJSONObject("questions").toString()),
					"credits_questions", u.credits.get("questions"), "questions_record", u.questions));
		}
		return error(1003, "1003", lang);
	}

	/**
	 * Horoscope and tarot results are held per sign and day, predictions per sign and year. Spending
	 * takes a credit only when the result is not held yet (a membership holds them all).
	 */
	JSONObject reading(User u, String section, boolean spend, Map<String, String> p, String lang) {
		int sign = sign(p.get("sign"));
		LocalDate today = LocalDate.now();
		String period = section.equals("prediction") ? p.getOrDefault("year", "" + today.getYear()) : today.toString();
		if (spend && !u.holds(section, sign, period, today)) {
			if (!u.spend(section))
				return error(3001, "3001", lang);
			u.held.add(section + "/" + sign + "/" + period);
		}
		JSONObject result = u.holds(section, sign, period, today) ? result(section, sign, period, lang) : null;
		// A user who has bought in the section before is offered the subscription, others the package.
		return ok(json("credits", "" + u.credits.get(section), "result", result,
				"show_subscription_option", section.equals("horoscope") ? null : u.bought.contains(section)));
	}

	/** Audio and prediction URLs on this stand-in's base; tarot card and day's text picked by sign and day. */
	JSONObject result(String section, int sign, String period, String lang) {
		String sign_name = Const.HoroscopSigns.values()[sign].name().toLowerCase();
		if (section.equals("horoscope"))
			return json("horoscope", json("audio", base + "audio/" + period + "/" + sign_name + "_" + lang + ".mp3"));
		if (section.equals("prediction"))
			return json("prediction", json("prediction_url", base + "prediction/" + period + "/" + sign_name + "_" + lang + ".html"));
		JSONObject t = data.optJSONObject(lang);
		long seed = sign * 31L + LocalDate.parse(period).toEpochDay();
		JSONArray card = (JSONArray) pick(t.optJSONArray("cards"), seed, 1), phrases = t.optJSONArray("phrases");
		String text = "";
		for (int i = 0; i < phrases.length(); i++)
			text += (i > 0 ? " " : "") + pick(phrases.optJSONArray(i), seed, i + 2);
		return json("tarot", json("title", card.optString(0), "content", card.optString(1)),
				"prediction", json("title", String.format(t.optString("prediction_title"), signName(lang, sign)), "content", text));
	}

	/** Level 5 same element, 4 compatible element, 3 quincunx, 2 neighbours, 1 square. */
	JSONObject compatibility(User u, int a, int b, String lang) {
		int d = Math.abs(a - b);
		int level = d % 4 == 0 ? 5 : d % 2 == 0 ? 4 : d == 5 || d == 7 ? 3 : d == 1 || d == 11 ? 2 : 1;
		JSONObject content = json("text_sp", compatibilityText("es", level, a, b), "text_en", compatibilityText("en", level, a, b));
		if (!u.spend("compatibility"))
			return error(3001, "3001", lang);
		return ok(json("credits", u.credits.get("compatibility"), "result", json("level", level, "content", content)));
	}

	String compatibilityText(String lang, int level, int a, int b) {
		return String.format(data.optJSONObject(lang).optJSONArray("compatibility").optString(level - 1), signName(lang, a), signName(lang, b));
	}

	JSONObject checkPurchase(User u, int sign, String lang) {
		LocalDate today = LocalDate.now(), last = u.until("horoscope", sign);
		int[] days = new int[3];
		for (int i = 0; i < 3; i++)
			days[i] = u.holds("horoscope", sign, today.plusDays(i - 1).toString(), today.plusDays(i - 1)) ? 1 : 0;
		boolean member = last != null && !last.isBefore(today);
		return ok(put((JSONObject) parse(data.optJSONObject("check_purchase").toString()), "yesterday", days[0],
				"today", days[1], "tomorrow", days[2], "credits", u.credits.get("horoscope"), "has_sign_membership", member,
				"sign_membership_message", member ? message(lang, "membership") : "", "sign_membership_exp_date", member ? last.toString() : ""));
	}

	/**
	 * Grants what the product gives (data.json "products"): credits in a section, or a membership of
	 * some days in its section or purchase_section; "yearly_<sign>" is that sign's year. An order id
	 * is granted once.
	 */
	JSONObject order(User u, Map<String, String> p, String token, String lang) {
		String product = String.valueOf(p.get("product_id"));
		JSONObject products = data.optJSONObject("products"), grant = products.optJSONObject(product);
		String key = null;
		for (Const.HoroscopSigns s : Const.HoroscopSigns.values())
			if (product.equals("yearly_" + s.name().toLowerCase())) {
				grant = products.optJSONObject("yearly_sign");
				key = "/" + s.ordinal();
			}
		if (grant == null)
			return error(1003, "1003", lang);
		String section = "horoscope";
		for (String s : SECTIONS)
			if (p.getOrDefault("purchase_section", "").startsWith(s))
				section = s;
		section = grant.optString("section", section);
		if (orders.add(u.id + "/" + p.get("order_id"))) {
			u.bought.add(section);
			if (grant.has("credits"))
				u.credits.put(section, u.credits.get(section) + grant.optInt("credits"));
			else {
				final LocalDate from = LocalDate.now();
				final int days = grant.optInt("days");
				u.members.merge(key == null ? section : section + key, from.plusDays(days), (old, fresh) -> old.isBefore(from) ? fresh : old.plusDays(days));
			}
		}
		return ok(u.json(token));
	}

	JSONObject login(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return ok(u.json(token));
	}

	User find(String email) {
		if (email != null && email.length() > 0)
			for (User u : users)
				if (u.email.equalsIgnoreCase(email))
					return u;
		return null;
	}

	String signName(String lang, int sign) {
		return data.optJSONObject(lang).optJSONArray("signs").optString(sign);
	}

	/** The field_birthdate_* date (1-based month). */
	static LocalDate birthday(Map<String, String> p) {
		return LocalDate.of(Integer.parseInt(p.get("field_birthdate_year")), Integer.parseInt(p.get("field_birthdate_month")),
				Integer.parseInt(p.get("field_birthdate_day")));
	}

	/** A sign number 0..11; any other value is a bad request. */
	static int sign(String number) {
		return Const.HoroscopSigns.values()[Integer.parseInt(number)].ordinal();
	}

	String message(String lang, String key) {
		return data.optJSONObject(lang).optJSONObject("messages").optString(key);
	}

	JSONObject error(int code, String key, String lang) {
		return json("error_code", code, "message", message(lang, key));
	}

	static JSONObject ok(Object data) {
		return json("error_code", 0, "message", "", "data", data);
	}

	/** The entry picked by seed and a step, so each list turns differently from day to day. */
	static Object pick(JSONArray list, long seed, int step) {
		return list.opt((int) Math.floorMod(seed * step + step, (long) list.length()));
	}

	static JSONObject json(Object... kv) {
		return put(new JSONObject(), kv);
	}

	/** Puts name/value pairs; a null value leaves the name out. */
	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object parse(String text) {
		try {
			return new JSONTokener(text).nextValue();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A data file beside this one; "{base}" in it becomes this stand-in's base URL. */
	Object load(String name) throws IOException {
		return parse(new String(Files.readAllBytes(Paths.get(DIR + name)), StandardCharsets.UTF_8).replace("{base}", base));
	}
}
