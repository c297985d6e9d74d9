/*
 * Wraps one private SharedPreferences store that holds a downloaded JSON configuration, its
 * timestamp and the chosen app language. addJSONFile saves the whole JSON text. Every reader
 * parses that text again, selects the object keyed by a language code and then walks a fixed key
 * path to a list or a string. Readers swallow parse and lookup errors: list readers return null,
 * getVideoUrl returns null and the other text readers return an empty string. The language methods
 * read and write the AppLanguage key and apply it to the Resources captured by the most recent
 * constructor call.
 */
package com.cynoren.Localstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.cynoren.models.BannerInfo;
import com.cynoren.models.SectionInfo;
import com.cynoren.models.WelcomeAdInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local storage for the initialization file and the app language, kept in
 * shared preferences.
 */

public class LocalFile {

	Context _context;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Static and reassigned by each constructor, so every instance applies locale changes to the
	 * resources of the context passed to the last constructor call.
	 */
	private static Resources res;
	private static final String PREFER_NAME = "Walter";
	private static final String FILE_NAME = "json";
	private static final String DATE_TIME = "dt";
	private static final String IS_ADDED = "IsAdded";
	/**
	 * Set only as a side effect of getAppLanguage, and stays null until that method has run.
	 */
	public static String APP_LANG;

	// Constructor
	public LocalFile(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		editor = pref.edit();
		res = _context.getResources();
	}

	public void addJSONFile(String json, String dt) {
		// The flag lets isAddedLocalFile report a stored file without parsing it; all three values
		// are written in one synchronous commit.
		editor.putBoolean(IS_ADDED, true);
		editor.putString(FILE_NAME, json);
		editor.putString(DATE_TIME, dt);
		editor.commit();
	}

	public String getDateTime() {
		// Returns a fixed default until addJSONFile has stored a value.
		return pref.getString(DATE_TIME, "2015-01-11");
	}

	public String getJSONFile() {
		// Returns null before any save; every reader then relies on its catch block to turn the
		// failed parse into its empty result.
		return pref.getString(FILE_NAME, null);
	}

	/**
	 * Path is lang, then welcome, then slideshow; a single entry missing type or image discards
	 * the whole partly built list, so the method returns null instead of the valid entries.
	 */
	public ArrayList<WelcomeAdInfo> getWelcomeAdInfo(String lang) {
		ArrayList<WelcomeAdInfo> infoList;
		try {
			infoList = new ArrayList<WelcomeAdInfo>();
			JSONObject obj = new JSONObject(getJSONFile());
			JSONObject welcomeObj = obj.getJSONObject(lang);
			JSONObject screenObj = welcomeObj.getJSONObject("welcome");
			JSONArray slideShowArray = screenObj.getJSONArray("slideshow");
			for (int i = 0; i < slideShowArray.length(); i++) {
				JSONObject adObj = slideShowArray.getJSONObject(i);
				WelcomeAdInfo info = new WelcomeAdInfo(adObj.getString("type"),
						adObj.getString("image"));
				infoList.add(info);
			}
		} catch (Exception e) {
			infoList = null;
		}
		return infoList;
	}

	/**
	 * Same path and all-or-nothing rule as the slideshow reader, but it reads the sections array
	 * and each entry also needs text.
	 */
	public ArrayList<SectionInfo> getSections(String lang) {
		ArrayList<SectionInfo> infoList;
		try {
			infoList = new ArrayList<SectionInfo>();
			JSONObject obj = new JSONObject(getJSONFile());
			JSONObject welcomeObj = obj.getJSONObject(lang);
			JSONObject screenObj = welcomeObj.getJSONObject("welcome");
			JSONArray slideShowArray = screenObj.getJSONArray("sections");
			for (int i = 0; i < slideShowArray.length(); i++) {
				JSONObject adObj = slideShowArray.getJSONObject(i);
				SectionInfo info = new SectionInfo(adObj.getString("type"),
						adObj.getString("image"), adObj.getString("text"));
				infoList.add(info);
			}
		} catch (Exception e) {
			infoList = null;
		}
		return infoList;
	}

	/**
	 * Returns null when the language, horoscope_videos or the sign key is missing.
	 */
	public String getVideoUrl(String sign, String lang) {
		String string = null;
		try {
			JSONObject obj = new JSONObject(getJSONFile());
			JSONObject objLang = obj.getJSONObject(lang);
			JSONObject objHoroscope = objLang.getJSONObject("horoscope_videos");
			string = objHoroscope.getString(sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

	public boolean isAddedLocalFile() {
		return pref.getBoolean(IS_ADDED, false);
	}

	/**
	 * The banner array sits directly under the language object, not under welcome.
	 */
	public ArrayList<BannerInfo> getBannerInfo(String lang) {
		ArrayList<BannerInfo> list;
		try {
			list = new ArrayList<BannerInfo>();
			JSONObject obj = new JSONObject(getJSONFile());
			JSONObject objLang = obj.getJSONObject(lang);
			JSONArray bannerArr = objLang.getJSONArray("banner");
			for (int i = 0; i < bannerArr.length(); i++) {
				JSONObject objBanner = bannerArr.getJSONObject(i);
				BannerInfo info = new BannerInfo(objBanner.getString("type"),
						objBanner.getString("image"));
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * A missing key yields an empty string silently, without the stack trace the other text
	 * readers print.
	 */
	public String getGeneralPurchasesTxt(String lang, String key) {
		String s = "";
		try {
			JSONObject obj = new JSONObject(getJSONFile());
			JSONObject objLang = obj.getJSONObject(lang);
			JSONObject gObj = objLang.getJSONObject("general_purchases");
			s = gObj.getString(key);
		} catch (Exception e) {
		}
		return s;
	}

	public String getAskMeSection(String lang) {
		String string = "";
		try {
			JSONObject obj = new JSONObject(getJSONFile());
			JSONObject objLang = obj.getJSONObject(lang);
			JSONObject objSections = objLang.getJSONObject("sections");
			JSONObject objAskMeScr = objSections.getJSONObject("askme");
			string = objAskMeScr.getString("screen_title");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}

	/**
	 * question is a key inside askme's product object; an unknown key returns an empty string.
	 */
	public String getAskMeQuestion(String lang, String question) {
		String string = "";
		try {
			JSONObject obj = new JSONObject(getJSONFile());
			JSONObject objLang = obj.getJSONObject(lang);
			JSONObject objSections = objLang.getJSONObject("sections");
			JSONObject objAskMeScr = objSections.getJSONObject("askme");
			JSONObject product = objAskMeScr.getJSONObject("product");
			string = product.getString(question);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}

	/**
	 * Same lookup as getAskMeQuestion, under horoscope instead of askme.
	 */
	public String getHoroscopeTxt(String lang, String question) {
		String string = "";
		try {
			JSONObject obj = new JSONObject(getJSONFile());
			JSONObject objLang = obj.getJSONObject(lang);
			JSONObject objSections = objLang.getJSONObject("sections");
			JSONObject objHoroscopeScr = objSections.getJSONObject("horoscope");
			JSONObject product = objHoroscopeScr.getJSONObject("product");
			string = product.getString(question);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}

	/**
	 * Unlike the askme and horoscope readers, the product key is fixed, so only lang changes the
	 * result.
	 */
	public String getPredictionTxt(String lang) {
		String string = "";
		try {
			JSONObject obj = new JSONObject(getJSONFile());
			JSONObject objLang = obj.getJSONObject(lang);
			JSONObject objSections = objLang.getJSONObject("sections");
			JSONObject objPredictionScr = objSections
					.getJSONObject("prediction");
			JSONObject product = objPredictionScr.getJSONObject("product");
			string = product.getString("prediction_result");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}

	public String getTarotTxt(String lang) {
		String string = "";
		try {
			JSONObject obj = new JSONObject(getJSONFile());
			JSONObject objLang = obj.getJSONObject(lang);
			JSONObject objSections = objLang.getJSONObject("sections");
			JSONObject objTarotScr = objSections.getJSONObject("tarot");
			JSONObject product = objTarotScr.getJSONObject("product");
			string = product.getString("tarot_result");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}

	/**
	 * Get the stored app language code, falling back to the device language
	 * ("es" for Spanish, otherwise "en").
	 */
	public String getAppLanguage() {
		// Before any code is stored, the fallback is the default locale's language display name:
		// for example "English" has seven characters and is not español, so the result is en,
		// while any stored two-character value such as fr is returned unchanged.
		String lang = pref.getString("AppLanguage", Locale.getDefault()
				.getDisplayLanguage());
		if (lang.length() == 2)
			APP_LANG = lang;
		else if (lang.equalsIgnoreCase("español"))
			APP_LANG = "es";
		else
			APP_LANG = "en";
		return APP_LANG;
	}
	
	/**
	 * Stores the language to the local database and force the APP
	 * to use the same language with the help of locale 
	 */
	public void storeAppLanguage(String lang) {
		// Sets the JVM default locale and reconfigures the shared resources before saving, so
		// strings read through res switch language at once and restoreAppLanguage can apply the
		// saved code later.
		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		editor.putString("AppLanguage", lang);
		editor.commit();
	}
	
	/**
	 * If the APP language is changed then we should update the language as per the
	 * stored language in the local database
	 * */
	public void restoreAppLanguage() {
		// The outer check asks whether the preferences hold any entry at all, not AppLanguage in
		// particular; the length check then skips the empty default, so nothing changes until a
		// two-character code has been stored.
		String lang = pref.getString("AppLanguage", "");
		if (!pref.getAll().isEmpty()) {
			if (lang.length() == 2) {
				Locale myLocale = new Locale(lang);
				Locale.setDefault(myLocale);
				Configuration config = new Configuration();
				config.locale = myLocale;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
	}

}
