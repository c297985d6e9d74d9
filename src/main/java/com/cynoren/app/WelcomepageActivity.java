/*
 * Shows a welcome screen with a rotating advertisement image above a grid of sections, both read
 * from LocalFile under a language key of "en" or "es". onCreateView builds the views and starts
 * screen tracking. When cached ads exist it calls HandelData, which starts a 3-second Handler loop
 * that cycles the ad image and re-targets its tap; otherwise it fills the grid directly.
 * GridAdapter mirrors each full group of three grid positions, and a tap maps back through the
 * same mapping to a SectionInfo type, opening the matching screen when the device is online. The
 * fixed layout tiles go through the fragment's own onClick, the back key sends the user home and
 * ends the process, and onDestroy cancels the pending slideshow tick.
 */
package com.cynoren.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Const;
import com.cynoren.common.NetworkConnectivity;
import com.cynoren.common.Utils;
import com.cynoren.imageviewer.UrlImageViewCallback;
import com.cynoren.imageviewer.UrlImageViewHelper;
import com.cynoren.models.SectionInfo;
import com.cynoren.models.UserInfo;
import com.cynoren.models.WelcomeAdInfo;

import java.util.ArrayList;

/**
 * This class perform the method to handle the UI of Welcome page and its
 * transition.
 */
public class WelcomepageActivity extends Fragment implements View.OnClickListener {
	private GridView gridsection;

	/**
	 * rlCompatibility, rlTarot, rlLinaCati and rllistenhoroscope are dispatched by this fragment's
	 * onClick through identity comparison. rlMessage gets its own anonymous listener instead.
	 */
	private RelativeLayout rlCompatibility, rlTarot, rlLinaCati, rlMessage,
			rllistenhoroscope;
	private ImageView imgwelcome;
	private LocalFile localObj;
	/**
	 * Both handler and runnable stay null until HandelData runs. onDestroy checks handler for null
	 * before cancelling, so a screen without cached ads never touches them.
	 */
	private Runnable runnable;
	private ProgressDialog m_pd = null;
	private Handler handler;
	/**
	 * This field is shared by the ad and grid click handlers for the web-section intents and is
	 * overwritten on each such tap. The rlMessage listener builds a local Intent instead.
	 */
	private Intent web1;

	/**
	 * The slideshow's run() reads this field to decide whether to keep rescheduling itself.
	 */
	private Activity act;
	/**
	 * This is the key for every LocalFile lookup here, and it only ever holds "en" or "es".
	 */
	private String lang_id;
	/**
	 * The grid's click handler indexes into this field rather than into the adapter's own list.
	 * Each setAdapter call here is given arrSection, so both refer to the same list and positions
	 * agree.
	 */
	private ArrayList<SectionInfo> arrSection = new ArrayList<SectionInfo>();
	private ArrayList<WelcomeAdInfo> arrWelcomead = new ArrayList<WelcomeAdInfo>();

	/**
	 * Used when the framework recreates the fragment; onCreateView then sets act.
	 */
	public WelcomepageActivity() {
	}

	/**
	 * act set here is replaced by getActivity() in onCreateView, so this argument only matters
	 * until the view is created.
	 */
	public WelcomepageActivity(Activity activity) {
		this.act = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.welcome_page, container,
				false);

		// The screen is tracked under a localized string resource here, while the direct tracker
		// call below and onStop use the fixed name "Welcome".
		Utils.StartScreenTracker(getActivity(), getResources().getString(R.string.welcome_screen_for_logged_in_user));

		localObj = new LocalFile(getActivity());
		act = getActivity();

		// The comparison is case-insensitive: a resource value of "EN" yields "en", and any other
		// value, such as "fr", falls back to "es".
		if (getResources().getString(R.string.language_value)
				.equalsIgnoreCase("en")) {
			lang_id = "en";
		} else {
			lang_id = "es";
		}

		// Intilization of all the views
		gridsection = (GridView) rootView.findViewById(R.id.gridview);
		rlCompatibility = (RelativeLayout) rootView
				.findViewById(R.id.rlCompatibility);
		rlTarot = (RelativeLayout) rootView.findViewById(R.id.rlTarot);
		rlLinaCati = (RelativeLayout) rootView.findViewById(R.id.rlLinaCati);
		// The dialog cannot be dismissed by the user. It appears only through showProgress and
		// disappears only through hideProgress.
		m_pd = new ProgressDialog(getActivity());
		m_pd.setMessage(Html.fromHtml(getResources().getString(
				R.string.Please_wait)));
		m_pd.setCancelable(false);
		Tracker t = CynoRenApplication.tracker;
		t.setScreenName("Welcome");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		rllistenhoroscope = (RelativeLayout) rootView
				.findViewById(R.id.rlListenhoroscope);
		imgwelcome = (ImageView) rootView.findViewById(R.id.imgwelcome);
		rlMessage = (RelativeLayout) rootView.findViewById(R.id.rlMessage);
		// Unlike the other fixed tiles, this one checks connectivity first and shows a long
		// network_error toast when offline.
		rlMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkConnectivity.isConnected()) {
					Intent web1 = new Intent(getActivity(),
							WebviewActivity.class);
					web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
					web1.putExtra("section", Const.SECTION_WALTER);
					startActivity(web1);
				} else {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.network_error),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// HandelData fills the section grid too; without cached ads for lang_id the grid is
		// filled here.
		arrWelcomead = localObj.getWelcomeAdInfo(lang_id);
		if (arrWelcomead != null && arrWelcomead.size() > 0) {
			HandelData();
		} else {
			arrSection = localObj.getSections(lang_id);
			if (arrSection != null && arrSection.size() > 0) {
				gridsection.setAdapter(new GridAdapter(arrSection));
			}
		}
		rllistenhoroscope.setOnClickListener(this);
		rlCompatibility.setOnClickListener(this);
		rlTarot.setOnClickListener(this);
		rlLinaCati.setOnClickListener(this);

		// Handling of back button of device and exiting from the app.
		rootView.setFocusableInTouchMode(true);
		// The root view has to be focusable in touch mode and hold focus, or the key listener
		// below would never receive the back key.
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;

				// Only the key-down half of a press is handled. The matching key-up, and every
				// other key, returns false so the event passes on.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:

						// The home intent goes out first, and then System.exit(0) terminates the
						// whole process, not just this fragment. Returning true marks the key as
						// consumed.
						Intent homeIntent = new Intent(Intent.ACTION_MAIN);
						homeIntent.addCategory(Intent.CATEGORY_HOME);
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(homeIntent);
						System.exit(0);
						flag = true;
						break;
					}
				}

				return flag;
			}
		});
		return rootView;
	}

	/**
	 * Handles the sliding images of advertisement.
	 */
	public void HandelData() {
		// This method requires a non-empty arrWelcomead, because get(0) here and the 1 % size in
		// the runnable both fail on an empty list. onCreateView only calls it after checking that
		// size > 0.
		UrlImageViewHelper.setUrlDrawable(imgwelcome,
				arrWelcomead.get(0).image, getResources().getDrawable(
						R.drawable.default_image), Integer.MAX_VALUE,
				new UrlImageViewCallback() {
					@Override
					public void onLoaded(ImageView imageView, Bitmap loadedBitmap,
							String url, boolean loadedFromCache) {
					}
				});
		try {
			// The Handler binds to the calling thread's looper. Since onCreateView runs on the
			// main thread, every run() executes there too and may touch imgwelcome directly.
			handler = new android.os.Handler();
			runnable = new Runnable() {

				// Starts at 1 (0 for a single ad) because HandelData already put the ad at index 0
				// into imgwelcome before the first tick. Each tick shows index i and then advances it.
				int i = 1 % arrWelcomead.size();

				@Override
				public void run() {

					// act is null only before onCreateView; the else branch then stops the
					// slideshow.
					if (act != null) {
						UrlImageViewHelper.setUrlDrawable(imgwelcome,
								arrWelcomead.get(i).image, getResources()
										.getDrawable(R.drawable.default_image),
								Integer.MAX_VALUE, new UrlImageViewCallback() {
									@Override
									public void onLoaded(ImageView imageView,
											Bitmap loadedBitmap, String url,
											boolean loadedFromCache) {
									}
								});
						// Example with three ads: index 0 is shown at start, the first tick shows
						// 1 and sets i to 2, the second shows 2 and wraps i to 0, and the third
						// shows 0 and sets i to 1.
						i++;
						if (i > arrWelcomead.size() - 1) {
							i = 0;
						}

						// Each tick schedules the next one 3000 ms later, so the loop runs until
						// removeCallbacks is called.
						handler.postDelayed(this, 3000);
						// The tap listener is replaced on every tick so that it reads the current
						// i. Before the first tick, 3 s after start, this method has set no
						// listener on imgwelcome. Ad types that match none of the names below do
						// nothing when tapped.
						imgwelcome.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The shown image is the one before i; for i == 0 it is the last one.
								if (i == 0) {
									if (arrWelcomead.get(arrWelcomead.size() - 1).type
											.equalsIgnoreCase("askme")) {
										Intent askme = new Intent(
												getActivity()
														.getApplicationContext(),
												AskMeActivity.class);
										startActivity(askme);
									} else if (arrWelcomead.get(arrWelcomead.size() - 1).type
											.equalsIgnoreCase("horoscope")) {
										Intent in = new Intent(
												getActivity()
														.getApplicationContext(),
												HoroscopeSignsActivity.class);
										startActivity(in);
									} else if (arrWelcomead.get(arrWelcomead.size() - 1).type
											.equalsIgnoreCase("tarot")) {
										Intent tarot = new Intent(
												getActivity()
														.getApplicationContext(),
												TarotSignActivity.class);
										startActivity(tarot);
									} else if (arrWelcomead.get(arrWelcomead.size() - 1).type
											.equalsIgnoreCase("predictions")) {
										Intent prediciton = new Intent(
												getActivity(),
												PredicitionSignsActivity.class);
										startActivity(prediciton);
									} else if (arrWelcomead.get(arrWelcomead.size() - 1).type
											.equalsIgnoreCase("messages")) {

										web1 = new Intent(getActivity(),
												WebviewActivity.class);
										web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
										web1.putExtra("section",
												Const.SECTION_WALTER);
										startActivity(web1);

									} else if (arrWelcomead.get(arrWelcomead.size() - 1).type
											.equalsIgnoreCase("compatibility")) {
										Intent compatibility = new Intent(
												getActivity()
														.getApplicationContext(),
												CompatibilityActivity.class);
										startActivity(compatibility);
									} else if (arrWelcomead.get(arrWelcomead.size() - 1).type
											.equalsIgnoreCase("love")) {
										web1 = new Intent(getActivity(),
												WebviewActivity.class);
										web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
										web1.putExtra("section",
												Const.SECTION_LOVE);
										startActivity(web1);
									} else if (arrWelcomead.get(arrWelcomead.size() - 1).type
											.equalsIgnoreCase("linea_cautivadora")) {
										web1 = new Intent(getActivity(),
												WebviewActivity.class);
										web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
										web1.putExtra(
												"section",
												Const.SECTION_LINEA_CAUTIVADORA);
										startActivity(web1);
									} else if (arrWelcomead.get(arrWelcomead.size() - 1).type
											.equalsIgnoreCase("panel")) {

										web1 = new Intent(getActivity(),
												WebviewActivity.class);
										web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
										web1.putExtra("section",
												Const.SECTION_PANEL);
										startActivity(web1);

									}
								} else {
									if (arrWelcomead.get(i - 1).type
											.equalsIgnoreCase("askme")) {
										Intent askme = new Intent(
												getActivity()
														.getApplicationContext(),
												AskMeActivity.class);
										startActivity(askme);
									} else if (arrWelcomead.get(i - 1).type
											.equalsIgnoreCase("horoscope")) {
										Intent in = new Intent(
												getActivity()
														.getApplicationContext(),
												HoroscopeSignsActivity.class);
										startActivity(in);
									} else if (arrWelcomead.get(i - 1).type
											.equalsIgnoreCase("tarot")) {
										Intent tarot = new Intent(
												getActivity()
														.getApplicationContext(),
												TarotSignActivity.class);
										startActivity(tarot);
									} else if (arrWelcomead.get(i - 1).type
											.equalsIgnoreCase("predictions")) {
										Intent prediciton = new Intent(
												getActivity(),
												PredicitionSignsActivity.class);
										startActivity(prediciton);
									} else if (arrWelcomead.get(i - 1).type
											.equalsIgnoreCase("messages")) {

										web1 = new Intent(getActivity(),
												WebviewActivity.class);
										web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
										web1.putExtra("section",
												Const.SECTION_WALTER);
										startActivity(web1);

									} else if (arrWelcomead.get(i - 1).type
											.equalsIgnoreCase("compatibility")) {
										Intent compatibility = new Intent(
												getActivity()
														.getApplicationContext(),
												CompatibilityActivity.class);
										startActivity(compatibility);
									} else if (arrWelcomead.get(i - 1).type
											.equalsIgnoreCase("love")) {
										web1 = new Intent(getActivity(),
												WebviewActivity.class);
										web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
										web1.putExtra("section",
												Const.SECTION_LOVE);
										startActivity(web1);
									} else if (arrWelcomead.get(i - 1).type
											.equalsIgnoreCase("linea_cautivadora")) {
										web1 = new Intent(getActivity(),
												WebviewActivity.class);
										web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
										web1.putExtra(
												"section",
												Const.SECTION_LINEA_CAUTIVADORA);
										startActivity(web1);
									} else if (arrWelcomead.get(i - 1).type
											.equalsIgnoreCase("panel")) {

										web1 = new Intent(getActivity(),
												WebviewActivity.class);
										web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
										web1.putExtra("section",
												Const.SECTION_PANEL);
										startActivity(web1);

									}
								}

							}
						});
					} else {
						// Removing the callback is redundant with simply not re-posting, but it
						// also clears any other pending copy of this runnable.
						handler.removeCallbacks(runnable);
					}
				}
			};
			// The first tick comes 3 s after setup, which gives the ad at index 0 its full display
			// time.
			handler.postDelayed(runnable, 3000);

			// The grid is filled after the slideshow has been scheduled and inside the same try
			// block. An exception thrown earlier in the block skips the adapter.
			arrSection = localObj.getSections(lang_id);
			if (arrSection != null && arrSection.size() > 0) {
				GridAdapter adapter = new GridAdapter(arrSection);
				gridsection.setAdapter(adapter);

			}
		} catch (Exception e) {
			// This catch only covers code that runs inside HandelData itself. run() is executed
			// later from the handler's queue, outside this try block.
			Log.e("Handler : ", "" + e.getStackTrace());
		}

	}

	/**
	 * ViewHolder holds the child views of one grid cell and is stored as the cell's tag, so a
	 * recycled cell carries its holder along.
	 */
	public class ViewHolder {
		ImageView imgSection;
		TextView txtSection;
		LinearLayout llMain;
	}

	/**
	 * Adapter perform the work of showing data is Gridview.
	 */
	public class GridAdapter extends BaseAdapter {
		/**
		 * m_list is held by reference, not copied. getCount and getView read it live.
		 */
		ArrayList<SectionInfo> m_list;
		/**
		 * info is shared across all getView calls and is reassigned at the start of each one, so
		 * it only reflects the cell currently being bound.
		 */
		SectionInfo info;

		public GridAdapter(ArrayList<SectionInfo> temp) {
			m_list = temp;
		}

		@Override
		public int getCount() {
			// There is one grid cell per SectionInfo. An empty list gives an empty grid, but both
			// callers only build an adapter for a non-empty list.
			return m_list.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * In this method we inflate our custom list item view to
		 * LayoutInflater and fill the LayoutInflater into convertView object.
		 * Then for every list we bind our data using that CONVERTVIEW object.
		 */

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A null convertView means a new cell is inflated and given a fresh holder. Otherwise
			// the holder stored on the recycled cell is reused.
			View rowView = convertView;
			final ViewHolder holder;
			if (rowView == null) {
				rowView = getActivity().getLayoutInflater().inflate(
						R.layout.section_grid_item, null);
				holder = new ViewHolder();
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			// The child views are looked up again on every bind, not only at inflation, so the
			// holder always points at this rowView's children.
			holder.imgSection = (ImageView) rowView
					.findViewById(R.id.imgSection);
			holder.txtSection = (TextView) rowView
					.findViewById(R.id.txtSection);
			holder.llMain = (LinearLayout) rowView.findViewById(R.id.llMain);

			// The first three rows are shown in reverse order.
			info = m_list.get(position);
			// Each full group of three positions is mirrored. Position p reads index
			// 3*(p/3) + 2 - p%3, so position 3 shows index 5 and position 4 shows index 4. Positions
			// of a group that is not full, and positions 9 and up, read their own index.
			if (position == 0 && m_list.size() > 2) {
				info = m_list.get(2);
			} else if (position == 1) {
				info = m_list.get(1);
			} else if (position == 2) {
				info = m_list.get(0);
			} else if (position == 3 && m_list.size() > 5) {
				info = m_list.get(5);
			} else if (position == 4) {
				info = m_list.get(4);
			} else if (position == 5) {
				info = m_list.get(3);
			} else if (position == 6 && m_list.size() > 8) {
				info = m_list.get(8);
			} else if (position == 7) {
				info = m_list.get(7);
			} else if (position == 8) {
				info = m_list.get(6);
			}

			// Null list entries leave the cell with whatever text, image and listener it had
			// before recycling.
			if (info != null) {
				// Only the cell at position 15 shortens its label to the first space-separated
				// word. For example, "A B" shows "A", and text without a space is shown whole.
				if (position == 15) {
					String[] words = info.text.split(" ");
					holder.txtSection.setText(words[0]);
				} else {
					holder.txtSection.setText(info.text);
				}

				// The section image goes into the cell with default_image as its placeholder. The
				// load callback is empty, so nothing happens after loading.
				UrlImageViewHelper.setUrlDrawable(holder.imgSection,
						info.image, getResources().getDrawable(
								R.drawable.default_image), Integer.MAX_VALUE,
						new UrlImageViewCallback() {
							@Override
							public void onLoaded(ImageView imageView,
									Bitmap loadedBitmap, String url,
									boolean loadedFromCache) {
							}
						});
				// A new listener replaces the old one on every bind. Because position is final and
				// captured, the tap always refers to the position this cell was last bound to.
				holder.llMain.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// This must match the mapping in getView so that a tap opens the section
						// whose image is shown. Middle positions 1, 4 and 7 map to themselves, so
						// only the outer pairs of each full group are swapped.
						int pos = position;
						if (position == 0 && arrSection.size() > 2) {
							pos = 2;
						} else if (position == 2) {
							pos = 0;
						} else if (position == 3 && arrSection.size() > 5) {
							pos = 5;
						} else if (position == 5) {
							pos = 3;
						} else if (position == 6 && arrSection.size() > 8) {
							pos = 8;
						} else if (position == 8) {
							pos = 6;
						}

						// arrSection is the list this adapter was built from, so pos indexes the
						// same entry whose image the cell shows.
						SectionInfo inobj = arrSection.get(pos);
						String type = inobj.type;
						// Types are matched case-insensitively. A type that matches none of the
						// names does nothing, and every matched type first checks connectivity,
						// showing a long network_error toast when offline.
						if (type.equalsIgnoreCase("askme")) {
							if (NetworkConnectivity.isConnected()) {
								Intent askme = new Intent(getActivity()
										.getApplicationContext(),
										AskMeActivity.class);
								startActivity(askme);
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.network_error),
										Toast.LENGTH_LONG).show();
							}

						} else if (type.equalsIgnoreCase("horoscope")) {
							if (NetworkConnectivity.isConnected()) {
								Intent in = new Intent(getActivity()
										.getApplicationContext(),
										HoroscopeSignsActivity.class);
								startActivity(in);
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.network_error),
										Toast.LENGTH_LONG).show();
							}

						} else if (type.equalsIgnoreCase("tarot")) {

							if (NetworkConnectivity.isConnected()) {
								Intent tarot = new Intent(getActivity()
										.getApplicationContext(),
										TarotSignActivity.class);
								startActivity(tarot);
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.network_error),
										Toast.LENGTH_LONG).show();
							}

						} else if (type.equalsIgnoreCase("messages")) {
							if (NetworkConnectivity.isConnected()) {

								web1 = new Intent(getActivity(),
										WebviewActivity.class);
								web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
								web1.putExtra("section", Const.SECTION_WALTER);
								startActivity(web1);
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.network_error),
										Toast.LENGTH_LONG).show();
							}

						} else if (type
								.equalsIgnoreCase("compatibility")) {
							if (NetworkConnectivity.isConnected()) {
								Intent compatibility = new Intent(getActivity()
										.getApplicationContext(),
										CompatibilityActivity.class);
								startActivity(compatibility);
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.network_error),
										Toast.LENGTH_LONG).show();
							}
						} else if (type
								.equalsIgnoreCase("linea_cautivadora")) {
							if (NetworkConnectivity.isConnected()) {
								web1 = new Intent(getActivity(),
										WebviewActivity.class);
								web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
								web1.putExtra("section",
										Const.SECTION_LINEA_CAUTIVADORA);
								startActivity(web1);
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.network_error),
										Toast.LENGTH_LONG).show();
							}
						} else if (type.equalsIgnoreCase("predictions")) {
							// call Prediction activity
							if (NetworkConnectivity.isConnected()) {
								Intent prediciton = new Intent(getActivity(),
										PredicitionSignsActivity.class);
								startActivity(prediciton);
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.network_error),
										Toast.LENGTH_LONG).show();
							}
						} else if (type.equalsIgnoreCase("love")) {
							if (NetworkConnectivity.isConnected()) {
								web1 = new Intent(getActivity(),
										WebviewActivity.class);
								web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
								web1.putExtra("section", Const.SECTION_LOVE);
								startActivity(web1);
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.network_error),
										Toast.LENGTH_LONG).show();
							}
						} else if (type.equalsIgnoreCase("panel")) {
							if (NetworkConnectivity.isConnected()) {
								web1 = new Intent(getActivity(),
										WebviewActivity.class);
								web1.putExtra("url", "https://www.app-portal.example/mobilelogin/");
								web1.putExtra("section", Const.SECTION_PANEL);
								startActivity(web1);
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.network_error),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});

			}
			return rowView;
		}

	}

	/**
	 * Cancelling the pending tick here stops the self-rescheduling slideshow from outliving the
	 * fragment. handler stays null when HandelData never ran.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * This call is guarded only against a null dialog, and m_pd is created in onCreateView, so
	 * calling it earlier does nothing.
	 */
	public void showProgress() {
		if (m_pd != null) {
			m_pd.show();
		}
	}

	/**
	 * The dialog is dismissed only when it is showing, so repeated or unmatched calls are
	 * harmless.
	 */
	public void hideProgress() {
		if ((m_pd != null) && m_pd.isShowing()) {
			m_pd.dismiss();
		}

	}

	/**
	 * Views are compared by identity with the fields assigned in onCreateView, so only those exact
	 * instances match. None of these launches checks connectivity.
	 */
	@Override
	public void onClick(View v) {

		if (v == rlCompatibility) {
			Intent compatibility = new Intent(getActivity()
					.getApplicationContext(), CompatibilityActivity.class);
			startActivity(compatibility);
		} else if (v == rlTarot) {

			Intent tarot = new Intent(getActivity().getApplicationContext(),
					TarotSignActivity.class);
			startActivity(tarot);
		} else if (v == rlLinaCati) {
			// A sign value below 12 opens AskMeActivity directly. A value of 12 or more opens
			// BirthdayDialog with the extra type set to 2.
			if (UserInfo.getUserInfo().sign < 12) {
				Intent askme = new Intent(getActivity().getApplicationContext(),
						AskMeActivity.class);
				startActivity(askme);
			} else {

				Intent start = new Intent(getActivity().getApplicationContext(),
						BirthdayDialog.class);
				start.putExtra("type", 2);
				startActivity(start);
			}
		} else if (v == rllistenhoroscope) {

			Intent in = new Intent(getActivity().getApplicationContext(),
					HoroscopeSignsActivity.class);
			startActivity(in);
		}

	}

	/**
	 * This ends the screen tracking that onCreateView starts, under the fixed name "Welcome".
	 */
	@Override
	public void onStop() {
		super.onStop();
		Utils.StopScreenTracker(getActivity(), "Welcome");
	}
}
