/*
 * Shows a full-screen WebView for the URL in the "url" extra. When a "section" extra is present,
 * the page is requested by POST with the stored user's id and token as form fields; otherwise it
 * is a plain GET. The section also picks the analytics screen name, started in onCreate and
 * stopped in onStop, and decides whether the message bar and a random banner are shown. The
 * banner's type routes a tap to another screen through AdClick. A progress dialog is shown on
 * every page start and dismissed on page finish.
 */
package com.cynoren.app;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.parse.ParseInstallation;
import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Const;
import com.cynoren.common.NetworkConnectivity;
import com.cynoren.common.Utils;
import com.cynoren.imageviewer.UrlImageViewCallback;
import com.cynoren.imageviewer.UrlImageViewHelper;
import com.cynoren.models.BannerInfo;
import com.cynoren.models.UserInfo;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

@SuppressWarnings("deprecation")
public class WebviewActivity extends BaseActionBarActivity {
	private WebView web;
	private RelativeLayout rlForMessage;
	private String URLMAIN;
	private String section;
	private String id;
	private String token_id;
	private int user_id;
	private String trackerScreen;
	private ImageView imgAd;
	private LocalFile objLoc;
	private String AdType;
	private String AdImage;
	private String sendString;
	/**
	 * Holds "name=value" pairs in insertion order; they are joined with "&" into the POST body.
	 */
	private ArrayList<String> m_params = new ArrayList<String>();
	private ProgressDialog m_pd = null;
	private Intent web1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.web_view_activity);

		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.black)));
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.custom_actionbar, null);
		ab.setCustomView(view);
		ab.setDisplayShowCustomEnabled(true);

		imgAd = (ImageView) findViewById(R.id.imgAd);
		objLoc = new LocalFile(this);

		// Created before the first showProgress call because the overridden showProgress does
		// nothing while m_pd is null. It is non-cancelable, so the user cannot dismiss it while a
		// page loads.
		m_pd = new ProgressDialog(this);
		m_pd.setMessage(Html.fromHtml(getResources().getString(
				R.string.Please_wait)));
		m_pd.setCancelable(false);

		showProgress();

		Intent webin = getIntent();
		// The intent must carry an extras bundle with "url"; getExtras() returning null would
		// throw here.
		URLMAIN = webin.getExtras().getString("url");
		section = webin.getExtras().getString("section");

		// trackerScreen is only set when a section is given, so with no section onStop passes null
		// to StopScreenTracker.
		if (section != null) {

			if (section.equalsIgnoreCase(Const.SECTION_WALTER)) {

				trackerScreen = getResources().getString(
						R.string.daily_message_section);
				Utils.StartScreenTracker(this, getResources().getString(
						R.string.daily_message_section));

			} else if (section.equalsIgnoreCase(Const.SECTION_LINEA_CAUTIVADORA)) {

				Utils.StartScreenTracker(this, getResources().getString(
						R.string.linea_cautivadora_section));
				trackerScreen = getResources().getString(
						R.string.linea_cautivadora_section);

			} else if (section.equalsIgnoreCase(Const.SECTION_LOVE)) {

				Utils.StartScreenTracker(this, getResources().getString(
						R.string.love_messages_section));

				trackerScreen = getResources().getString(
						R.string.love_messages_section);

			} else if (section.equalsIgnoreCase(Const.SECTION_PANEL)) {

				Utils.StartScreenTracker(this, getResources().getString(
						R.string.user_panel_section));

				trackerScreen = getResources().getString(
						R.string.user_panel_section);

			} else {

				Utils.StartScreenTracker(this, getResources().getString(
						R.string.webview_screen));
				trackerScreen = getResources().getString(
						R.string.webview_screen);

			}

		}

		web = (WebView) findViewById(R.id.webView1);
		rlForMessage = (RelativeLayout) findViewById(R.id.rlForMessage);

		if (section != null) {

			// Only these two sections load a banner and show the message bar; every other case
			// hides it.
			if (section.equalsIgnoreCase(Const.SECTION_WALTER)
					|| section.equalsIgnoreCase(Const.SECTION_LOVE)) {

				LoadAdd();
				rlForMessage.setVisibility(View.VISIBLE);
			} else {

				rlForMessage.setVisibility(View.GONE);

			}

		} else {

			rlForMessage.setVisibility(View.GONE);

		}

		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setPluginState(WebSettings.PluginState.ON);
		web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Disables the WebView cache so every page is fetched from the network.
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Hardware layers are used from KitKat on and software layers on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			web.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

		} else {

			web.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		}

		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String Url) {

				// Loading the URL here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(Url);

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);

				// Called for each page start, including redirects, so each show is paired with the
				// dismiss in onPageFinished.
				showProgress();

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				hideProgress();

			}
		});

		if (section != null && section.length() > 0) {

			// A non-empty section requires a stored UserInfo, since its fields are read without a
			// null check. With id 42, token "abc" and section "love", the body starts
			// "user_id=42&token_id=abc&security_id=" followed by the API id, then
			// "&section=love&language=" and the language number from resources.
			user_id = UserInfo.getUserInfo().id;
			id = String.valueOf(user_id);
			token_id = UserInfo.getUserInfo().token;
			addParam("user_id", user_id);
			addParam("token_id", token_id);
			addParam("security_id", Const.SECURITY_ID_API);
			addParam("section", section);
			addParam("language", getResources().getString(R.string.language_number));
			sendString = Utils.Instance().join(m_params, "&");
			// The joined string is sent as the UTF-8 encoded POST body to URLMAIN.
			web.postUrl(URLMAIN, EncodingUtils.getBytes(sendString, "UTF-8"));
			Utils.LogInfo("WEB_URL=========>" + URLMAIN);

		} else {

			web.loadUrl(URLMAIN);

		}

		rlForMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap marks the Parse installation with "reflection" = 1 in the background, then
				// opens AllErrorDialog with the web message text.
				ParseInstallation installation = ParseInstallation
						.getCurrentInstallation();
				installation.put("reflection", 1);
				installation.saveInBackground();

				final Intent fail = new Intent(WebviewActivity.this,
						AllErrorDialog.class);

				fail.putExtra(
						"error",
						(getResources()
								.getString(R.string.web_message)));
				fail.putExtra("title", "Astro Guide");
				startActivity(fail);

			}

		});

	}

	/**
	 * Show MY Progress
	 */

	@Override
	public void showProgress() {

		if (m_pd != null) {
			m_pd.show();
		}
	}

	/**
	 * Hide MY Progress
	 */

	@Override
	public void hideProgress() {

		if (m_pd != null) {
			m_pd.dismiss();
		}

	}

	@Override
	public void back_click(View v) {

		// Loading an empty URL and then stopping halts the current page before the activity
		// closes. The same steps run for the back key and onBackPressed.
		web.loadUrl("");
		web.stopLoading();

		finish();

		super.onBackPressed();

	}

	@Override
	public void onBackPressed() {

		web.loadUrl("");
		web.stopLoading();

		finish();

		super.onBackPressed();

	}

	public void addParam(String name, Object value) {
		// The value is turned into text by string concatenation, so a null value becomes "null" in
		// the body.
		m_params.add(name + "=" + value);
	}

	/**
	 * STOP GOOGLE ANALYTICS
	 */

	@Override
	protected void onStop() {

		super.onStop();

		// Uses the same screen name that onCreate started, so start and stop refer to one screen.
		Utils.StopScreenTracker(this, trackerScreen);

	}

	/**
	 * LOAD A RANDOM BANNER AND ITS CLICK ACTION
	 */

	public void LoadAdd() {

		// Banners are read for the stored app language; a null or empty list leaves imgAd with no
		// image and no click listener.
		ArrayList<BannerInfo> infoBannerList = objLoc
				.getBannerInfo(objLoc.getAppLanguage());
		if (infoBannerList == null || infoBannerList.isEmpty()) {
			return;
		}

		// The index comes from Utils.getRandomByBannerSize given the list size and must fall in
		// 0..size-1.
		BannerInfo infoBanner = infoBannerList.get(Utils
				.getRandomByBannerSize(infoBannerList.size()));

		AdImage = infoBanner.getImage();
		AdType = infoBanner.getType();

		if (AdImage != null && AdImage.length() > 0) {

			// default_image is shown until the banner image arrives; the load callback takes no
			// action.
			UrlImageViewHelper.setUrlDrawable(imgAd, AdImage, getResources()
					.getDrawable(R.drawable.default_image), Integer.MAX_VALUE,
					new UrlImageViewCallback() {
						@Override
						public void onLoaded(ImageView imageView,
								Bitmap loadedBitmap, String url,
								boolean loadedFromCache) {

						}
					});

		}

		// The listener uses the AdType field set above, i.e. the type of the banner chosen on this
		// load.
		imgAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (AdType != null && AdType.length() >= 0) {

					AdClick(AdType);

				}

			}

		});

	}

	/**
	 * PROMOTION CLICK
	 * 
	 * @param type
	 */

	public void AdClick(String type) {

		// Types are matched case-insensitively and an unknown type does nothing. Each known type
		// first checks connectivity and shows a network_error toast when offline. The web-based
		// types reopen this activity with a new section.
		if (type.equalsIgnoreCase("askme")) {

			boolean rtn = NetworkConnectivity.isConnected();

			if (rtn) {

				final Intent askme = new Intent(getApplicationContext(),
						AskMeActivity.class);

				startActivity(askme);

				finish();

			} else {

				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_LONG).show();

			}

		} else if (type.equalsIgnoreCase("horoscope")) {

			boolean rtn = NetworkConnectivity.isConnected();

			if (rtn) {

				Intent in = new Intent(getApplicationContext(),
						HoroscopeSignsActivity.class);

				startActivity(in);

				finish();
			} else {

				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_LONG).show();

			}

		} else if (type.equalsIgnoreCase("tarot")) {

			boolean rtn = NetworkConnectivity.isConnected();

			if (rtn) {

				Intent tarot = new Intent(getApplicationContext(),
						TarotSignActivity.class);

				startActivity(tarot);

				finish();

			} else {

				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_LONG).show();

			}

		} else if (type.equalsIgnoreCase("messages")) {

			boolean rtn = NetworkConnectivity.isConnected();

			if (rtn) {

				// The web1 field is reused by every web-based branch. It only ever holds the
				// intent of the last launch.
				web1 = new Intent(this, WebviewActivity.class);
				web1.putExtra("url",
						"https://www.astro-guide.example/mobilelogin/");
				web1.putExtra("section", Const.SECTION_WALTER);
				startActivity(web1);

				finish();

			} else {

				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_LONG).show();

			}

		} else if (type.equalsIgnoreCase("compatibility")) {

			boolean rtn = NetworkConnectivity.isConnected();

			if (rtn) {

				final Intent compatibility = new Intent(getApplicationContext(),
						CompatibilityActivity.class);

				startActivity(compatibility);

				finish();
			} else {

				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_LONG).show();

			}

		} else if (type.equalsIgnoreCase("linea_cautivadora")) {

			boolean rtn = NetworkConnectivity.isConnected();

			if (rtn) {

				web1 = new Intent(this, WebviewActivity.class);
				web1.putExtra("url",
						"https://www.astro-guide.example/mobilelogin/");
				web1.putExtra("section", Const.SECTION_LINEA_CAUTIVADORA);
				startActivity(web1);

				finish();

			} else {

				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_LONG).show();

			}

		} else if (type.equalsIgnoreCase("predictions")) {

			boolean rtn = NetworkConnectivity.isConnected();

			if (rtn) {

				final Intent prediciton = new Intent(this,
						PredicitionSignsActivity.class);

				// Unlike the other branches, this one does not finish, so back returns to this
				// page.
				startActivity(prediciton);

			} else {

				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_LONG).show();

			}

		} else if (type.equalsIgnoreCase("love")) {

			boolean rtn = NetworkConnectivity.isConnected();

			if (rtn) {

				web1 = new Intent(this, WebviewActivity.class);
				web1.putExtra("url",
						"https://www.astro-guide.example/mobilelogin/");
				web1.putExtra("section", Const.SECTION_LOVE);
				startActivity(web1);

				finish();

			} else {

				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_LONG).show();

			}

		} else if (type.equalsIgnoreCase("panel")) {

			boolean rtn = NetworkConnectivity.isConnected();

			if (rtn) {

				web1 = new Intent(this, WebviewActivity.class);
				web1.putExtra("url",
						"https://www.astro-guide.example/mobilelogin/");
				web1.putExtra("section", Const.SECTION_PANEL);
				startActivity(web1);

				finish();

			} else {

				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_LONG).show();

			}

		}

	}

	@Override
	protected void onPause() {

		super.onPause();
		// Pauses the WebView together with the activity and resumes it in onResume.
		web.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		web.onResume();

		// Normalizes the stored language: "es" in any case is stored back as "es" and anything
		// else, for example "fr", becomes "en".
		if ((new LocalFile(this).getAppLanguage()).equalsIgnoreCase("es")) {

			new LocalFile(this).storeAppLanguage("es");

		} else {

			new LocalFile(this).storeAppLanguage("en");

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is handled here, and the event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			web.loadUrl("");
			web.stopLoading();

			finish();

		}

		return super.onKeyDown(keyCode, event);
	}

}
