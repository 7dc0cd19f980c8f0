/*
 * Shows the mobile YouTube site in a WebView, with toolbar search, live suggestions and bottom
 * navigation buttons. When the WebView requests a watch page, the request handler takes the video
 * and playlist ids, reloads the page the user was on, and starts FloatServis with the video id,
 * either at once or after an interstitial ad is closed. At creation, background threads query a
 * backend, read only the first byte of each reply, and on the UI thread open other screens, store
 * preferences or set the static flags backgroundPlayEnabled and popupEnabled. Those flags decide
 * which feeds the navigation buttons load and whether onPause and onResume hide and mute or show
 * and resume the floating player.
 */
package com.fensano.floatingplayer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.fensano.floatingplayer.CustomVolley.AppController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity
		implements SearchView.OnQueryTextListener,
		View.OnClickListener {
	public static int splashAdNotShown = 1;
	/**
	 * Starts at 1 and is set to 0 by checkIpSetting or by a stored "0" preference; onPause and
	 * onResume touch the WebView and the floating player only while it is 1.
	 */
	static int backgroundPlayEnabled = 1;
	/**
	 * Written by checkPopupSetting and forced to 0 in onCreate when background play is stored as
	 * off; while it is 1, the subscriptions and account buttons load nothing and pause or resume
	 * hide or show the floating player's frame.
	 */
	static int popupEnabled = 1;

	public static int requestCode = 1234;
	/**
	 * Page to reload after a watch request is caught; search and navigation set it, and the
	 * interception runnable rebuilds it from currentPage while it is still null.
	 */
	String currentUrl;
	SearchView searchView;
	ProgressBar progressBar;
	Toolbar toolbar;
	WebView webView;
	/**
	 * Written by the watch-page interception on the WebView's request thread and read by
	 * onAdClosed to start the floating player.
	 */
	String videoId;
	/**
	 * Empty when the text after "&list=" fails the regex, null when there is no "&list=" at all,
	 * otherwise the matched playlist id.
	 */
	String playlistId;
	RelativeLayout blackLayout;
	RelativeLayout blackVideoLayout;

	/**
	 * True for two seconds after a first back press; a second press inside that window exits.
	 */
	boolean exitPending = false;
	/**
	 * Sent as the v query parameter on every version-aware backend check.
	 */
	String appVersion = "20";
	/**
	 * Key of the last loaded tab; the interception runnable uses it to rebuild currentUrl when
	 * that is null.
	 */
	String currentPage = "anasayfa";

	/**
	 * Returns true only when an active network exists and reports connected; in every other case
	 * it shows a long toast and returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		if (activeNetworkInfo != null) {
			if (activeNetworkInfo.isConnected()) {
				return true;
			}
		}

		Toast.makeText(
				context,
				"Internet is not available. Please check your connection!",
				Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Walks every running service the ActivityManager reports and compares class names with s;
	 * callers use it before touching FloatServis's static instance and player.
	 */
	private boolean isServiceRunning(Class<FloatServis> s) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo rs : am
				.getRunningServices(Integer.MAX_VALUE))
			if (s.getName().equals(rs.service.getClassName()))
				return true;
		return false;
	}

	/**
	 * The dialog cannot be cancelled, and OK recreates the activity, so onCreate runs again and
	 * re-checks the overlay permission after the user returns from settings.
	 */
	private void showPermissionDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				MainActivity.this);
		dialogBuilder.setMessage("You need to grant the permission. If it is "
				+ "already enable please press OK button.");
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						recreate();
					}
				});

		dialogBuilder.setCancelable(false);

		dialogBuilder.show();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Uri.encode escapes spaces and reserved characters, so a query such as "a b" becomes
		// "a%20b" in the results URL.
		String resultsUrl = "https://m.youtube.com/results?q=" + Uri.encode(query);
		webView.loadUrl(resultsUrl);
		// Recording the results page here makes an intercepted watch request reload these results
		// instead of the last tab.
		currentUrl = resultsUrl;
		searchView.clearFocus();
		progressBar.setVisibility(View.VISIBLE);

		updateWebViewMargin();
		return true;
	}


	/**
	 * Each non-empty change sends one suggestion request through the shared Volley queue; an empty
	 * text sends nothing and leaves the previous adapter in place.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {

		if (newText.length() > 0) {
			String autocompleteUrl = "http://suggestqueries.google.com/complete/search?"
					+ "client=youtube&ds=yt&client=firefox&q="
					+ Uri.encode(newText);



			JsonArrayRequest arrReq = new JsonArrayRequest(autocompleteUrl,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							try {

								// The reply must be an array whose element 1 is the suggestion
								// list; any other shape throws JSONException, which is only
								// printed.
								JSONArray temporaryResults = (JSONArray) response
										.get(1);
								String[] results = new String[10];

								// At most the first 10 entries are taken; for a shorter list
								// isNull returns true at the missing indexes, so those slots stay
								// null and are skipped below.
								for (int i = 0; i < 10; i++) {
									if (!temporaryResults.isNull(i)) {
										results[i] = temporaryResults.get(i)
												.toString();
									}
								}

								// CursorAdapter needs an "_id" column; ids count only the non-null
								// suggestions, so three results get ids 0, 1 and 2.
								String[] columns = new String[] { "_id",  "suggestion" };

								MatrixCursor cursor = new MatrixCursor(columns);

								int temporaryID = 0;

								String[] temporary = new String[2];

								for (String item : results) {
									if (item != null) {
										temporary[1] = item;
										temporary[0] = Integer
												.toString(temporaryID);

										cursor.addRow(temporary);

										temporaryID++;
									}
								}

								// A new adapter is built for every reply and replaces the previous
								// one on the search view.
								final CursorAdapter adapter = new CursorAdapter(
										getApplicationContext(), cursor, false) {

									@Override
									public View newView(
											Context context, Cursor cursor,
											ViewGroup parent) {
										LayoutInflater inflater = LayoutInflater
												.from(context);
										return inflater
												.inflate(
														R.layout.arama_list_item,
														parent, false);
									}

									@Override
									public void bindView(
											View view, Context context,
											Cursor cursor) {

										final TextView textView = view
												.findViewById(R.id.onerme);
										final ImageView imageView = view
												.findViewById(R.id.arama_kutusuna_koy);

										String suggestion = cursor
												.getString(cursor
														.getColumnIndexOrThrow("suggestion"));

										textView.setText(suggestion);

										// Passing true to setQuery submits the text, which runs
										// onQueryTextSubmit and loads the results page.
										textView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												searchView
														.setQuery(textView
																        .getText(),
																true);

												searchView.clearFocus();
											}
										});

										// Passing false only copies the suggestion into the search
										// field so the user can keep editing before submitting.
										imageView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												searchView
														.setQuery(textView
																		.getText(),
																false);

											}
										});
									}

								};

								searchView.setSuggestionsAdapter(adapter);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the Volley message is logged and shown as a short toast; the
					// current suggestions stay as they were.
					VolleyLog.d("Tag",
							"Error: " + error.getMessage());
					Toast.makeText(getApplicationContext(),
							error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});

			// AppController.getInstance() supplies the app-wide request queue that runs the
			// request and delivers its callbacks.
			AppController.getInstance().addToRequestQueue(arrReq);
		}

		return true;
	}

	/**
	 * Runs a GET with the app version on a new thread. A first reply byte of 48 turns background
	 * play off and stores "0" under ekran_kapali_shared_1, so later launches skip both checks in
	 * onCreate; any other byte turns it on and stores nothing.
	 */
	public void checkIpSetting() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String website = "http://www.player-backend.example/yeniuygulama03052019/uygulama_ip.php?v="
						+ appVersion;
				final URL url;
				try {
					url = new URL(website);
					final HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("GET");
					connection.connect();
					InputStream inputStream = connection.getInputStream();
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] data = new byte[1024];
					// One read of up to 1024 bytes; output receives the whole buffer whatever the
					// count, and only index 0 is used.
					inputStream.read(data);
					output.write(data);
					inputStream.close();
					connection.disconnect();
					final byte[] response = output.toByteArray();
					// Parsing the decimal text of the byte just gives its numeric value, so a
					// first byte of 48 makes code 48.
					final Integer code = Integer.parseInt(String
							.valueOf(response[0]));

					// The flag and preference change on the UI thread, where the click handlers
					// and lifecycle methods read them.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch (code) {
								case 48:
									backgroundPlayEnabled = 0;
									PrefsHelper.putPref(getApplicationContext(), "ekran_kapali_shared_1","0" );

									break;
								default:
									backgroundPlayEnabled = 1;
									break;
							}

							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}



	/**
	 * Same request pattern against a different endpoint: a first byte of 48 sets popupEnabled to
	 * 0, any other byte sets it to 1, and nothing is stored, so it runs again on later launches.
	 */
	public void checkPopupSetting() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String website = "http://www.player-backend.example/yeniuygulama03052019/popupkontrol.php?v="
						+ appVersion;
				final URL url;
				try {
					url = new URL(website);
					final HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("GET");
					connection.connect();
					InputStream inputStream = connection.getInputStream();
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] data = new byte[1024];
					inputStream.read(data);
					output.write(data);
					inputStream.close();
					connection.disconnect();
					final byte[] response = output.toByteArray();
					final Integer code = Integer.parseInt(String
							.valueOf(response[0]));

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch (code) {
								case 48:
									popupEnabled = 0;
									break;
								default:
									popupEnabled = 1;
									break;
							}

							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Binds the four bottom buttons: gecmis_button opens Fav_List, home and trending always load
	 * their feeds, and subscriptions and account load only while popupEnabled is 0; each load also
	 * updates currentPage and currentUrl.
	 */
	public void setupNavigation() {

		LinearLayout gecmis_button = findViewById(R.id.gecmis_button);
		gecmis_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this,
						Fav_List.class);
				startActivity(intent);
			}
		});

		LinearLayout anasayfa_button = findViewById(R.id.anasayfa_button);
		anasayfa_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The progress bar shown here is hidden again by onPageFinished in the WebView
				// client.
				progressBar.setVisibility(View.VISIBLE);
				webView.loadUrl("https://m.youtube.com/");
				currentPage = "anasayfa";
				currentUrl = "https://m.youtube.com/";

				updateWebViewMargin();
			}
		});

		LinearLayout trend = findViewById(R.id.trend);
		trend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressBar.setVisibility(View.VISIBLE);
				webView.loadUrl("https://m.youtube.com/feed/trending");
				currentPage = "trend";
				currentUrl = "https://m.youtube.com/feed/trending";
				updateWebViewMargin();
			}
		});

		LinearLayout abonelikler_button = findViewById(R.id.abonelikler_button);
		abonelikler_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With the popup enabled the button loads nothing.
				if (popupEnabled == 1) {

				} else {
					progressBar.setVisibility(View.VISIBLE);
					webView.loadUrl("https://m.youtube.com/feed/subscriptions");
					currentPage = "abonelikler";
					currentUrl = "https://m.youtube.com/feed/subscriptions";
				}
				// The margin update runs even when the button loaded nothing.
				updateWebViewMargin();
			}
		});

		LinearLayout account_button = findViewById(R.id.account_button);
		account_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupEnabled == 1) {

				} else {
					progressBar.setVisibility(View.VISIBLE);
					webView.loadUrl("https://m.youtube.com/feed/account");
					currentPage = "account";
					currentUrl = "https://m.youtube.com/feed/account";
				}
				updateWebViewMargin();
			}
		});

	}

	// ---------- ads ---------------
	private InterstitialAd interstitialAd;

	/**
	 * Initializes the ads SDK and preloads one interstitial, held in the interstitialAd field; the
	 * watch-page runnable shows it once loaded, and each close requests the next one.
	 */
	public void setupAds() {
		// Initialize the ads SDK and create the interstitial.
		MobileAds.initialize(this,
				"YOUR_ADMOB_APP_ID");

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		// Set the ad listener for the interstitial.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
				// The WebView is resumed when the ad closes, and FloatServis starts with the
				// videoId field only now, after the ad was dismissed.
				webView.onResume();
				// Create ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// Begin loading your interstitial.
				interstitialAd.loadAd(adRequest);
				Intent intent = new Intent(MainActivity.this,
						FloatServis.class);
				intent.putExtra("VIDEO_ID", videoId);
				startService(intent);

			}
		});
	}

	// ---------- ads ---------------

	public void checkFirstLaunch() {
		String check_shared_pref;
		// Runs only while ilk_defa_yukleme is unset. A first reply byte of 49 opens YeniUygulama
		// and finishes this activity without storing the key, so the check repeats on the next
		// launch; any other byte stores "1" and the check never runs again; a failed request
		// stores nothing.
		check_shared_pref = PrefsHelper.getPref(getApplicationContext(),
				"ilk_defa_yukleme");
		if (check_shared_pref == null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					String website = "http://www.player-backend.example/yeniuygulama03052019/ilk_defa_yukleyen.php";
					final URL url;
					try {
						url = new URL(website);
						final HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						connection.setRequestMethod("GET");
						connection.connect();
						InputStream inputStream = connection.getInputStream();
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						byte[] data = new byte[1024];
						inputStream.read(data);
						output.write(data);
						inputStream.close();
						connection.disconnect();
						final byte[] response = output.toByteArray();
						final Integer code = Integer.parseInt(String
								.valueOf(response[0]));

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch (code) {
									case 49:
										Intent intent = new Intent(
												getApplicationContext(),
												YeniUygulama.class);
										startActivity(intent);
										finish();
										break;
									default:
										PrefsHelper.putPref(
												getApplicationContext(),
												"ilk_defa_yukleme", "1");
										break;
								}

								try {
									output.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};

			thread.start();

		}
	}

	@Override
	public void onBackPressed() {

		// A press inside the two-second window falls through to the default back handling.
		if (exitPending) {
			super.onBackPressed();
		} else {
			exitPending = true;
			Toast.makeText(this, "Please press again to exit",
					Toast.LENGTH_SHORT).show();

			// The posted reset clears the flag after 2000 ms, so two presses five seconds apart
			// each show the toast again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		}
	}

	/**
	 * Required by the View.OnClickListener interface the class declares; it does nothing.
	 */
	@Override
	public void onClick(View view) {

	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {

		// The ad setup and the three backend checks start before super.onCreate and
		// setContentView; their replies reach the UI only later through runOnUiThread.
		setupAds();
		checkFirstLaunch();
		checkAppUpdate();
		checkAdSetting();
		// On API 23 and later without overlay permission, the dialog is shown and the system
		// overlay settings screen for this package is opened; OK on return recreates the activity
		// to check again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(!Settings.canDrawOverlays(MainActivity.this)){
				showPermissionDialog();

				startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
			}
		}




		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		setupNavigation();

		// With nothing stored, both network checks run; a stored "1" also runs them, and a stored
		// "0" skips them and forces popup off as well.
		String pref_control = PrefsHelper
				.getPref(getApplicationContext(), "ekran_kapali_shared_1");

		if (pref_control == null) {
			checkIpSetting();
			checkPopupSetting();
		} else {
			backgroundPlayEnabled = Integer.parseInt(pref_control);
			if (backgroundPlayEnabled ==1) {
				checkIpSetting();
				checkPopupSetting();
			}
			if (backgroundPlayEnabled == 0) {
				popupEnabled = 0;
			}

		}
		// Only shows a toast when there is no connected network; loading continues either way.
		isNetworkAvailable(this);

		progressBar = findViewById(R.id.pBar);
		progressBar.setVisibility(View.GONE);

		webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The first page loads without setting currentUrl, so the interception runnable falls back
		// to currentPage, which starts as "anasayfa".
		webView.loadUrl("https://m.youtube.com/");



		updateWebViewMargin();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			// The WebView calls this off the UI thread for every resource request, so the page
			// change for a watch URL is posted to the main looper. In every case the default
			// response is returned, so requests are never blocked here.
			@Override
			public WebResourceResponse shouldInterceptRequest(
					final WebView view, final WebResourceRequest request) {
				// The WebResourceRequest form with getUrl exists only from API 21, so older
				// devices skip interception entirely.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					// Check if link is a YouTube watch page
					if ((String.valueOf(request.getUrl()).contains("http://m.youtube.com/watch?")
							|| String.valueOf(request.getUrl()).contains("https://m.youtube.com/watch?"))) {
						// Both the http and the https watch prefixes are accepted.
						String grabbedURL = String.valueOf(request.getUrl());
						// The id is the page's "v" parameter, wherever it stands among the others.
						videoId = request.getUrl().getQueryParameter("v");

						String video_playlist = grabbedURL.substring(grabbedURL.indexOf("&list=") + 6
								, grabbedURL.length());
						String regex = "([A-Za-z0-9_-]+)&[\\w]+=.*";
						Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
						Matcher matcher = p.matcher(video_playlist);
						playlistId ="";
						// A list parameter in last position, such as "PL1" alone, has no following
						// "&name=" and fails the match, so playlistId stays empty.
						if (matcher.matches()) {
							playlistId = matcher.group(1);

						}
						if (video_playlist.contains("m.youtube.com")) {
							playlistId =null;
						}else{
							Log.d("video_playlist",videoId);
						}
						Log.d("pid",String.valueOf(playlistId));




						// Change Video
						// The runnable starts this request's id, even if another watch request
						// has changed the field by then.
						final String requestedId = videoId;
						new Handler(getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Log.d("burada","burada");
								// Stopping the load and reloading currentUrl keeps the WebView on
								// the list page, while the video plays in FloatServis.
								webView.stopLoading();
								// currentUrl is null only before any search or navigation has set
								// it; currentPage then selects the matching feed URL.
								if (currentUrl == null) {
									if (currentPage.equals("anasayfa")) {
										currentUrl = "http://m.youtube.com";
									}
									if (currentPage.equals("trend")) {
										currentUrl = "https://m.youtube.com/feed/trending";
									}
									if (currentPage.equals("account")) {
										currentUrl = "https://m.youtube.com/feed/account";
									}
									if (currentPage.equals("abonelikler")) {
										currentUrl = "https://m.youtube.com/feed/subscriptions";
									}

								}

								if (popupEnabled == 1) {
									webView.loadUrl(currentUrl);
								} else {
									webView.loadUrl(currentUrl);
								}

								// ---------- ads ---------------
								if (interstitialAd.isLoaded()) {
									// When an interstitial is ready it is shown and any running
									// floating player is stopped, and onAdClosed starts the player
									// again; otherwise FloatServis starts at once with
									// requestedId.
									interstitialAd.show();
									if (isServiceRunning(FloatServis.class) == true) {
										FloatServis.instance.stopAll();
									}
								} else {
									Intent intent = new Intent(
											MainActivity.this, FloatServis.class);
									intent.putExtra("VIDEO_ID", requestedId);
									startService(intent);
								}

								// ---------- ads ---------------
							}
						});

					}
				}
				return super.shouldInterceptRequest(view, request);
			}
		});
	}


	/**
	 * Binds the toolbar search view to this activity's searchable configuration and to this
	 * class's query callbacks; searchView stays null until this runs.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.ana_menu, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		MenuItem menuItem = menu.findItem(R.id.search);

		searchView = (SearchView) menuItem.getActionView();

		if (null != searchView) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(this);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.battery:

				// The battery item toggles both black layouts together; while they are shown,
				// blackLayout consumes every touch so the page beneath cannot be tapped.
				blackLayout = findViewById(R.id.black_relative_layout);
				blackVideoLayout = findViewById(R.id.black_relative_layout_video);
				if(blackLayout.getVisibility() == View.VISIBLE){
					blackLayout.setVisibility(View.GONE);
					blackVideoLayout.setVisibility(View.GONE);
				}else{
					blackLayout.setVisibility(View.VISIBLE);
					blackVideoLayout.setVisibility(View.VISIBLE);
					blackLayout.setOnTouchListener(new View.OnTouchListener(){
						public boolean onTouch(View v, MotionEvent event) {

							//consume the event here
							return true;
						}
					});
				}

				// Returning true marks the item as handled, so the superclass is not asked.
				return true;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}



	/**
	 * Only while background play is on: pauses the WebView and, if FloatServis runs and popup is
	 * on, hides its frame, pauses the player and sets volume to 0; any exception from the
	 * service's static members is printed and ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (backgroundPlayEnabled == 1) {
			webView.onPause();
			if(isServiceRunning(FloatServis.class) == true){
			try {
				if (popupEnabled == 1) {
					FloatServis.instance.frameLayout.setVisibility(View.GONE);
					FloatServis.youTubePlayer.pause();
					FloatServis.youTubePlayer.setVolume(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
	}

	/**
	 * Mirrors onPause: with background play on, resumes the WebView and, when FloatServis runs
	 * with popup on, shows its frame, restores volume to 100 and plays.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (backgroundPlayEnabled == 1) {
			webView.onResume();
			if(isServiceRunning(FloatServis.class) == true){
			try {
				if (popupEnabled == 1) {
					FloatServis.instance.frameLayout.setVisibility(View.VISIBLE);
					FloatServis.youTubePlayer.setVolume(100);
					FloatServis.youTubePlayer.play();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}

	}

	/**
	 * Runs on every launch; a first reply byte of 49 opens YeniUygulama and finishes this
	 * activity, while any other byte or a failed request changes nothing.
	 */
	public void checkAppUpdate() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String website = "http://www.player-backend.example/yeniuygulama03052019/uygulamakontrol.php?v="
						+ appVersion;
				final URL url;
				try {
					url = new URL(website);
					final HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("GET");
					connection.connect();
					InputStream inputStream = connection.getInputStream();
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] data = new byte[1024];
					inputStream.read(data);
					output.write(data);
					inputStream.close();
					connection.disconnect();
					final byte[] response = output.toByteArray();
					final Integer code = Integer.parseInt(String
							.valueOf(response[0]));

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch (code) {
								case 49:
									Intent intent = new Intent(
											getApplicationContext(),
											YeniUygulama.class);
									startActivity(intent);
									finish();
									break;
								default:
									break;
							}
							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * A first reply byte of 49 starts ReklamGosterimi on top of this activity without finishing
	 * it; any other byte or a failure changes nothing.
	 */
	public void checkAdSetting() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String website = "http://www.player-backend.example/yeniuygulama03052019/reklamkontrol.php?v="
						+ appVersion;
				final URL url;
				try {
					url = new URL(website);
					final HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("GET");
					connection.connect();
					InputStream inputStream = connection.getInputStream();
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] data = new byte[1024];
					inputStream.read(data);
					output.write(data);
					inputStream.close();
					connection.disconnect();
					final byte[] response = output.toByteArray();
					final Integer code = Integer.parseInt(String
							.valueOf(response[0]));

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch (code) {
								case 49:
									Intent intent = new Intent(
											getApplicationContext(),
											ReklamGosterimi.class);
									startActivity(intent);
									break;
								default:
									break;
							}

							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Converting 0 dp to pixels gives 0 at any density, so the bottom margin is reset to zero; the
	 * WebView's layout params must be MarginLayoutParams or the cast throws.
	 */
	public void updateWebViewMargin() {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView
				.getLayoutParams();
		params.bottomMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, getApplicationContext()
						.getResources().getDisplayMetrics());
		webView.setLayoutParams(params);
	}

}
