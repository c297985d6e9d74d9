/*
 * Shared constants read by the networking, purchase and sign code: the API base address, request
 * and section names sent to the server, app ids, and the order of the twelve signs.
 */
package com.cynoren.common;

/**
 * Web API paths, USER_SERVICE functions, sections, product SKUs and service ids.
 */
public class Const {

	/**
	 * Base of the web API. The system property "cynoren.api.url" points it elsewhere, e.g. at the
	 * stand-in on this machine.
	 */
	public static String URL = System.getProperty("cynoren.api.url", "https://api.cynoren.example/");

	/**
	 * The values are sent as they stand; CountryList, for one, gives COUNTRY_LIST to ServiceHelper
	 * as the service name, so changing a value changes which server call is made.
	 */
	public static final String LOGIN = "login";
	public static final String FB_LOGIN = "login_facebook";
	public static final String GOOGLE_LOGIN = "login_google";
	public static final String LOGIN_TOKEN = "login_token";
	public static final String REGISTER = "register";
	public static final String LOGOUT = "logout";
	public static final String CHECK_PURCHASE = "check_purchase";
	public static final String UPDATE_BIRTHDAY = "update_birthday";
	public static final String CREATE_ORDER = "create_order";
	public static final String CONTENT_FILE = "content_file";
	public static final String COUNTRY_LIST = "countries";
	public static final String USER_SERVICE = "user_service";

	/**
	 * These six come in validate / use_credit pairs, one pair each for horoscope, prediction and
	 * tarot.
	 */
	public static final String VALIDATE_HOROSCOPE = "validate_horoscope";
	public static final String USE_CREDIT_HOROSCOPE = "use_credit_horoscope";
	public static final String VALIDATE_PREDICTION = "validate_prediction";
	public static final String USE_CREDIT_PREDICTION = "use_credit_prediction";
	public static final String VALIDATE_TAROT = "validate_tarot";
	public static final String USE_CREDIT_TAROT = "use_credit_tarot";

	/** Placeholder: no real key is kept in the code. */
	public static final String SECURITY_ID_API = "cynoren-app";
	public static final String device_os = "1";

	public static final String SECTION_WALTER = "messages";
	public static final String SECTION_LOVE = "love";
	public static final String SECTION_LINEA_CAUTIVADORA = "linea_cautivadora";
	public static final String SECTION_PANEL = "panel";

	public static final String HOROSCOPE_TODAY = "horoscope_today";
	public static final String HOROSOPE_YEARLY = "horoscope_yearly";
	public static final String YEAR_FULL = "yearly_full";
	public static final String PREDICTION_TODAY = "prediction_package";

	/** Placeholders: no real ids are kept in the code. */
	public static final String PARSE_APP_ID = "cynoren-parse-app-id";
	public static final String PARSE_CLIENT_ID = "cynoren-parse-client-key";
	public static final String PARSE_CHANNEL = "cynoren";
	public static final String GOOGLE_ANALYTICS_TRACKER_ID = "UA-00000000-0";

	/** Sign names in sign-number order, 0 to 11. */
	public enum HoroscopSigns {
		/**
		 * The ordinal is the sign number: Utils.signIndex indexes values() with the parsed number
		 * and bounds it by values().length. Reordering or adding constants therefore changes every
		 * sign name, image name and SKU.
		 */
		Aries, Taurus, Gemini, Cancer, Leo, Virgo, Libra, Scorpio, Sagittarius, Capricorn, Aquarius, Pisces
	}
}
