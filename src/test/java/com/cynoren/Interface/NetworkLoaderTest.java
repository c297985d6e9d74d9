/*
 * Drives NetworkLoader against the test web API and a local HTTP server, recording which
 * DownloadResponse callback fired in one shared field. Each request clears that field, starts the
 * loader with or without its progress bar, and pumps the main looper until a callback sets the
 * field. The first test covers a success, a server message and an expired token. The second test
 * serves chosen bodies to check error code 1010 and an answer that cannot be read.
 */
package com.cynoren.Interface;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cynoren.app.AppTestBase;
import com.cynoren.app.LoginActivity;
import com.cynoren.app.R;
import com.cynoren.common.Const;
import com.cynoren.models.UserInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

/** NetworkLoader's routing of the web API's error codes to DownloadResponse. */
public class NetworkLoaderTest extends AppTestBase {

	/**
	 * The last routing seen: "success", "error:" plus the message, "token" or "purchases". It is
	 * null while a request is pending.
	 */
	private String routed;

	private final DownloadResponse listener = new DownloadResponse() {
		@Override
		public void successResponse(String result) {
			routed = "success";
		}

		@Override
		public void errorResponse(String msg) {
			routed = "error:" + msg;
		}

		@Override
		public void tokenError() {
			routed = "token";
		}

		@Override
		public void purchasesError() {
			routed = "purchases";
		}
	};

	private String request(Activity act, String function, boolean progress) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("function", function);
		params.put("sign", "0");
		// Cleared before each call so that waitUntil sees this request's answer and not the
		// previous one.
		routed = null;
		NetworkLoader loader = new NetworkLoader(act, params, listener);
		if (progress)
			loader.requestForDownload(Const.USER_SERVICE);
		else
			loader.requestForDownloadWithoutProgressBar(Const.USER_SERVICE);
		waitUntil(() -> routed != null);
		return routed;
	}

	@Test
	public void standInAnswersRoutedBySuccessTokenAndMessage() throws Exception {
		Activity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		UserInfo user = registerNewUser();
		assertEquals("success", request(act, Const.VALIDATE_HOROSCOPE, true));
		assertEquals("error:Solicitud no válida.", request(act, "no_such_function", true));
		// Replaces the stored token and saves it, so the next call goes out with a token the
		// server doesn't know and must route to tokenError.
		user.token = "expired";
		user.save();
		assertEquals("token", request(act, Const.VALIDATE_HOROSCOPE, true));
	}

	@Test
	public void purchaseCodesAndUnreadableAnswers() throws Exception {
		Activity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		registerNewUser();
		// A one-element array, so the handler lambda serves whatever body the test sets before
		// each request.
		final String[] body = new String[1];
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", ex -> {
			byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		// Const.URL is static, so it is swapped here and restored in finally. That way later tests
		// reach the test web API again even when an assertion fails.
		String base = Const.URL;
		Const.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			// A body with error_code 1010 must route to purchasesError, whatever its message says.
			body[0] = "{\"error_code\":1010,\"message\":\"x\"}";
			assertEquals("purchases", request(act, Const.VALIDATE_PREDICTION, false));
			// A non-JSON body must arrive through errorResponse with the localized server-error
			// text.
			body[0] = "<html>busy</html>";
			assertEquals("error:" + act.getString(R.string.api_server_error), request(act, Const.VALIDATE_PREDICTION, false));
		} finally {
			Const.URL = base;
			server.stop(0);
		}
	}
}
