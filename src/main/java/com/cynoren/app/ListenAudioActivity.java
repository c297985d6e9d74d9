/*
 * Plays one zodiac sign's audio stream, taken from the "audio" extra, beside the sign's name, icon
 * and thumbnail, and shows a random banner ad that can open other sections. onCreate builds the
 * views and a single MediaPlayer and shows a blocking progress dialog. Each onResume starts a new
 * loadAudioAsync that prepares the player in the background once; its onPostExecute hides the
 * dialog and calls playAudio. The Play, Pause and Rewind buttons all act on that same player, and
 * the background task and the UI thread share it through the prepared flag. onPause pauses
 * playback or cancels a pending load, and onDestroy releases the player.
 */
package com.cynoren.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Const;
import com.cynoren.common.NetworkConnectivity;
import com.cynoren.common.Utils;
import com.cynoren.imageviewer.UrlImageViewCallback;
import com.cynoren.imageviewer.UrlImageViewHelper;
import com.cynoren.models.BannerInfo;

import java.util.ArrayList;

public class ListenAudioActivity extends Activity{
	private MediaPlayer mediaPlayer=null;
	private ProgressDialog m_pd = null;
	private Button btnPlay,btnPause,btn_Rewind;
	private String audio;
	private ImageView image;
	private String sign_number;
	private TextView SignName;
	private ImageView HoroscopeSign;
	private String AdImage,AdType;
	private ImageView imgAd;
	private LocalFile objLoc;
	String my_url;
	private MediaController controller;
	String monthly,normal;
	private loadAudioAsync task;
	private boolean prepared;
	String url_eng = "https://www.stargazer.example/assets/media/video_thumbs/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_audio);
		
		// Keeps the display awake while the audio plays; the flag is cleared again in
		// onBackPressed and onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.black)));
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.custom_actionbar, null);
		ab.setCustomView(v);
		ab.setDisplayShowCustomEnabled(true);
		controller = new MediaController(getApplicationContext());
		imgAd=(ImageView)findViewById(R.id.imgAd);
		objLoc = new LocalFile(this);
		// Must run after objLoc and imgAd are set on the two lines above, because LoadAdd reads
		// the banner list from objLoc and binds the ad into imgAd.
		LoadAdd();
		m_pd = new ProgressDialog(this);
		m_pd.setMessage(Html.fromHtml(getResources().getString(R.string.Please_wait_audio)));
		m_pd.setCancelable(false);
		// The dialog cannot be cancelled, so it stays up until onPostExecute or the player's error
		// listener dismisses it.
		showProgress();
		SignName = (TextView) findViewById(R.id.txtSignNames);
		HoroscopeSign = (ImageView) findViewById(R.id.imgSigns);

		btnPlay=(Button)findViewById(R.id.btnPlay);
		image=(ImageView)findViewById(R.id.imageView2);
		btnPause=(Button)findViewById(R.id.btnPause);
		btn_Rewind=(Button)findViewById(R.id.btn_Rewind);
		// Rewind starts disabled; playAudio and the Pause button enable it once playback has
		// begun.
		btn_Rewind.setEnabled(false);
		
		
		
		// "audio" is the stream location later handed to setDataSource, and "sign_number" selects
		// the sign for every Utils lookup below. Without extras both stay null and are passed on
		// unchanged.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			 audio = b.getString("audio");
			 sign_number=b.getString("sign_number");
			 
		}
		Utils.StartScreenTracker(ListenAudioActivity.this, getResources()
				.getString(R.string.section_of_audio) + " "
				+ Utils.getSignByNumber(sign_number));
		SignName.setText(Utils.getLanguageSignByNumber(sign_number).toUpperCase());
		
		
		// Looks up a drawable by the name that getSignImageByNumber returns. getIdentifier yields
		// 0 when no drawable of that name exists.
		int resid = getResources().getIdentifier(
				"" + Utils.getSignImageByNumber(sign_number), "drawable",
				getPackageName());
		HoroscopeSign.setImageResource(resid);
		
		// The thumbnail address is the base folder, then the lowercased sign name, then "_es.jpg"
		// for Spanish or "_en.jpg" for any other language. A sign name "Leo" under Spanish gives
		// base + "leo_es.jpg".
		if (new LocalFile(ListenAudioActivity.this)
				.getAppLanguage().equalsIgnoreCase("es")) {
			my_url = url_eng+Utils.getSignByNumber(sign_number).toLowerCase() + "_es.jpg";
		} else {
			my_url = url_eng+Utils.getSignByNumber(sign_number).toLowerCase() + "_en.jpg";
		}

		
		// The launcher icon shows until the thumbnail arrives; the load callback does nothing.
		UrlImageViewHelper.setUrlDrawable(image, my_url,
				R.drawable.ic_launcher, new UrlImageViewCallback() {

					@Override
					public void onLoaded(ImageView imageView,
							Bitmap loadedBitmap, String url,
							boolean loadedFromCache) {

					}
				});
		// One player serves the whole life of the activity and is released in onDestroy.
		mediaPlayer=new MediaPlayer();
		mediaPlayer
		.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			    @Override
			    public boolean onError(MediaPlayer mp, int what, int extra) {
			    	// Dismisses the dialog so a failed stream does not block the screen forever;
			    	// returning false reports the error as unhandled.
			    	hideProgress();
			        return false;

			    }
			});
		
	
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					playAudio();		
			}
		});
		
		btnPause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pause acts only while audio is playing, and it enables Rewind so the track can
				// restart from a paused state.
				if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				btn_Rewind.setEnabled(true);
				}
				
			}
		});
	
		btn_Rewind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A muted music stream only triggers a warning toast; the replay still goes ahead.
				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				int volume_level= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(volume_level==0)
				{
					 Toast.makeText(getApplicationContext(), getResources().getString(R.string.volume_msg), Toast.LENGTH_LONG).show();
				}
				// Seeking to 0 before start replays the track from the beginning rather than
				// resuming it.
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
				
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses so the stream does not keep playing after the screen leaves the foreground. A
		// stream still loading is left alone: its task is cancelled and onResume starts a new one.
		if (task.getStatus() == AsyncTask.Status.FINISHED) {
			mediaPlayer.pause();
		} else {
			task.cancel(false);
		}
		
	}
	
	public void back_click(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Also reached from back_click and from the "horoscope" ad type, so leaving the screen by
		// any of these stops the audio.
		mediaPlayer.stop();
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	public void showProgress() {

		// m_pd is created in onCreate before the first showProgress call; the null checks only
		// matter for calls made earlier than that.
		if (m_pd != null) {
			m_pd.show();
		}

	}
	public void hideProgress() {

		if (m_pd != null) {
			m_pd.dismiss();
		}

	}
	public void icon_click(View v) {
		
		// Opens DrawerActivity and finishes this screen so it does not stay in the back stack.
		Intent daily_screen = new Intent(
				CynoRenApplication.getContext(), DrawerActivity.class);
		startActivity(daily_screen);
		finish();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// After release the player cannot be used again; this is the last point that touches it.
		mediaPlayer.release();
	}
	@Override
	protected void onStop() {
		super.onStop();
		
		Utils.StartScreenTracker(ListenAudioActivity.this, getResources()
				.getString(R.string.section_of_audio) + " "
				+ Utils.getSignByNumber(sign_number));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rewrites the stored language as exactly "es" or "en": any stored value other than "es",
		// compared case-insensitively, is saved as "en".
		if (new LocalFile(ListenAudioActivity.this)
				.getAppLanguage().equalsIgnoreCase("es")) {
			new LocalFile(ListenAudioActivity.this).storeAppLanguage("es");
		} else {
			new LocalFile(ListenAudioActivity.this).storeAppLanguage("en");

		}
		// A new task is needed on every resume because an AsyncTask instance can execute only
		// once.
		task = new loadAudioAsync();
		task.execute();
	}
	/**
	 * Runs the blocking prepare() off the UI thread, once: a later resume plays the prepared stream.
	 * A failed load is printed and its exception text handed to onPostExecute.
	 */
	class loadAudioAsync extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... params) {
			// After the first successful prepare, later runs skip loading, so a resume goes
			// straight to playAudio and continues the same stream.
			if (prepared) {
				return null;
			}
			try {
				Log.i("Walter_Audio_Play", audio);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				try {
					// setDataSource followed by a synchronous prepare() blocks until the stream is
					// ready, which is why this runs off the UI thread.
					mediaPlayer.setDataSource(audio);
					mediaPlayer.prepare(); // might take long! (for
											// buffering, etc)
					prepared = true;
				} catch (Exception e) {
					 e.printStackTrace();
					 return e.toString();
				}
			} catch (Exception e) {
				 e.printStackTrace();
				 return e.toString();
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread after loading: it hides the dialog and starts playback, or shows
		 * the common error when loading failed.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideProgress();
			// A non-null result is an exception text; returning here keeps start() from being
			// called on a player that was never prepared.
			if (result != null) {
				Toast.makeText(ListenAudioActivity.this, getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
				return;
			}
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			
			// prepare() already completed synchronously, so playback can start right away.
			playAudio();
		}
		
	}
	/**
	 * Shared by the Play button and the end of loading. It warns when the music stream volume is
	 * 0, starts or resumes the player, and enables Rewind.
	 */
	public void playAudio(){
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int volume_level= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(volume_level==0)
		{
			 Toast.makeText(getApplicationContext(), getResources().getString(R.string.volume_msg), Toast.LENGTH_LONG).show();
		}
		mediaPlayer.start();	
		btn_Rewind.setEnabled(true);
	}
	// Shows a random banner ad and opens its section when clicked
	public void LoadAdd() {

		// Banners are stored per app language; a null or empty list leaves the ad view blank and
		// without a click listener.
		ArrayList<BannerInfo> infoBannerList = objLoc.getBannerInfo(objLoc
				.getAppLanguage());
		if (infoBannerList == null || infoBannerList.isEmpty()) {
			return;
		}
		// The ad is picked at the index that Utils.getRandomByBannerSize returns for the list
		// size.
		BannerInfo infoBanner = infoBannerList.get(Utils
				.getRandomByBannerSize(infoBannerList.size()));
		AdImage = infoBanner.getImage();
		AdType = infoBanner.getType();

		// A null or empty image URL skips loading.
		if (AdImage != null && AdImage.length() > 0) {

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
	 * Dispatches on the ad type, compared case-insensitively. Each known type first checks
	 * connectivity and shows network_error when offline. An unrecognised type does nothing.
	 */
	public void AdClick(String type){
		
		if (type.equalsIgnoreCase("askme")) {
		if (NetworkConnectivity.isConnected()) {
			Intent i4 = new Intent(getApplicationContext(),
					com.cynoren.app.AskMeActivity.class);
			startActivity(i4);
			finish();
		} else {
			Toast.makeText(ListenAudioActivity.this, getResources()
					.getString(R.string.network_error), Toast.LENGTH_LONG)
					.show();
		}
	}
	else if (type.equalsIgnoreCase("horoscope")) {
		if (NetworkConnectivity.isConnected()) {
			// Goes back, as onBackPressed does, which also stops the player.
			onBackPressed();
		} else {
			Toast.makeText(ListenAudioActivity.this, getResources()
					.getString(R.string.network_error), Toast.LENGTH_LONG)
					.show();
		}
	} else if (type.equalsIgnoreCase("tarot")) {
		if (NetworkConnectivity.isConnected()) {
			Intent i3 = new Intent(getApplicationContext(),
					com.cynoren.app.TarotSignActivity.class);
			startActivity(i3);
			finish();
		} else {
			Toast.makeText(ListenAudioActivity.this, getResources()
					.getString(R.string.network_error), Toast.LENGTH_LONG)
					.show();
		}
	} else if (type.equalsIgnoreCase("messages")) {
		if (NetworkConnectivity.isConnected()) {
			// Four types ("messages", "linea_cautivadora", "love", "panel") open WebviewActivity
			// with the same login address and differ only in the section constant.
			Intent webMessenger = new Intent(
					ListenAudioActivity.this,
					com.cynoren.app.WebviewActivity.class);
			webMessenger.putExtra("url",
					"https://www.stargazer.example/mobilelogin/");

			webMessenger.putExtra("section", Const.SECTION_WALTER);
			startActivity(webMessenger);
			finish();
		} else {
			Toast.makeText(ListenAudioActivity.this, getResources()
					.getString(R.string.network_error), Toast.LENGTH_LONG)
					.show();
		}
	} else if (type.equalsIgnoreCase("compatibility")) {
		if (NetworkConnectivity.isConnected()) {
			Intent i1 = new Intent(getApplicationContext(),
					com.cynoren.app.CompatibilityActivity.class);
			startActivity(i1);
			finish();
		} else {
			Toast.makeText(ListenAudioActivity.this, getResources()
					.getString(R.string.network_error), Toast.LENGTH_LONG)
					.show();
		}
	} else if (type.equalsIgnoreCase("linea_cautivadora")) {
		if (NetworkConnectivity.isConnected()) {
			Intent Lcautivadora = new Intent(
					ListenAudioActivity.this,
					com.cynoren.app.WebviewActivity.class);
			Lcautivadora.putExtra("url",
					"https://www.stargazer.example/mobilelogin/");

			Lcautivadora.putExtra("section",
					Const.SECTION_LINEA_CAUTIVADORA);

			startActivity(Lcautivadora);
			finish();
		} else {
			Toast.makeText(ListenAudioActivity.this, getResources()
					.getString(R.string.network_error), Toast.LENGTH_LONG)
					.show();
		}
	} else if (type.equalsIgnoreCase("predictions")) {
		if (NetworkConnectivity.isConnected()) {
			// Unlike the other branches, "predictions" does not finish this screen, so Back
			// returns to it.
			Intent i = new Intent(ListenAudioActivity.this,
					com.cynoren.app.PredicitionSignsActivity.class);
			startActivity(i);
		} else {
			Toast.makeText(ListenAudioActivity.this, getResources()
					.getString(R.string.network_error), Toast.LENGTH_LONG)
					.show();
		}
	} else if (type.equalsIgnoreCase("love")) {
		if (NetworkConnectivity.isConnected()) {
			Intent loveAndSex = new Intent(
					ListenAudioActivity.this,
					com.cynoren.app.WebviewActivity.class);
			loveAndSex.putExtra("url",
					"https://www.stargazer.example/mobilelogin/");

			loveAndSex.putExtra("section", Const.SECTION_LOVE);

			startActivity(loveAndSex);
			finish();
		} else {
			Toast.makeText(ListenAudioActivity.this, getResources()
					.getString(R.string.network_error), Toast.LENGTH_LONG)
					.show();
		}
	} else if (type.equalsIgnoreCase("panel")) {
		if (NetworkConnectivity.isConnected()) {
			Intent panelOfConsultant = new Intent(
					ListenAudioActivity.this,
					com.cynoren.app.WebviewActivity.class);
			panelOfConsultant.putExtra("url",
					"https://www.stargazer.example/mobilelogin/");

			panelOfConsultant.putExtra("section", Const.SECTION_PANEL);

			startActivity(panelOfConsultant);
			finish();
		} else {
			Toast.makeText(ListenAudioActivity.this, getResources()
					.getString(R.string.network_error), Toast.LENGTH_LONG)
					.show();
		}
	} 
	}

}
