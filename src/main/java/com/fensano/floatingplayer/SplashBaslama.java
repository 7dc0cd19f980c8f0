/*
 * Splash screen that reports the device model once, settles the ad type, starts loading an
 * interstitial ad, refreshes the ad type from the network, and opens MainActivity after 2.5
 * seconds. Both network calls run on background threads and post their results to the UI thread,
 * where they are stored through PrefsHelper. startMainDelayed uses the ad type read in onCreate,
 * so a newly fetched value takes effect only on a later launch. MainActivity.splashAdNotShown
 * records whether the interstitial was shown.
 */
package com.fensano.floatingplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class SplashBaslama extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * the delayed runnable runs on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * deviceModel is assigned only while the model has not yet been reported; adType is non-null
     * once onCreate has run.
     */
    String deviceModel, adType;

    /**
     * Uppercases the first letter at the start and after each whitespace, leaving all other
     * characters as they are, so "abc def" becomes "Abc Def". Non-letters do not use up the flag,
     * so "9abc" gives "9Abc". Null or empty input is returned unchanged.
     */
    private static String capitalizeWords(String str) {

        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }
    /**
     * If the model name begins with the manufacturer, only the capitalized model is returned.
     * Otherwise it returns the capitalized manufacturer, a space, the raw model, then "_version_"
     * and the SDK level: manufacturer "abc", model "M1" and SDK 28 give "Abc M1_version_28".
     */
    public static String getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        int version = android.os.Build.VERSION.SDK_INT;
        if (model.startsWith(manufacturer))
            return capitalizeWords(model);
        else {
            return capitalizeWords(manufacturer) + " " + model + "_" + "version_"+ String.valueOf(version);
        }
    }

    /**
     * After 2500 ms this starts MainActivity, and for the admob ad type it also shows the
     * interstitial if it has loaded; the splash finishes in every case. splashAdNotShown is set to
     * 0 when the ad is shown and to 1 when it is not ready, and it is left alone for other ad
     * types.
     */
    public void startMainDelayed() {
        final Intent intent = new Intent(this, MainActivity.class);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                // adType is assigned in onCreate before this runnable is posted, so equals is
                // never called on null here.
                if (adType.equals("admob")) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        MainActivity.splashAdNotShown = 0;
                    } else
                        MainActivity.splashAdNotShown = 1;
                }
                finish();
            }
        };

        handler.postDelayed(runnable, 2500);
    }

    /**
     * Fetches the ad type off the main thread, looking only at the first byte of the response
     * body. Network and I/O failures are printed and leave the stored preference as it was.
     */
    public void fetchAdType() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://www.appvendor.example/yeniuygulama03052019/startapp.php");

                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();

                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    byte[] data = new byte[1024];
                    // A single read stores at most 1024 bytes, and the whole buffer is copied, so
                    // any positions the read did not fill remain zero.
                    inputStream.read(data);
                    byteArrayOutputStream.write(data);
                    inputStream.close();
                    urlConnection.disconnect();

                    // Converts the first byte to its decimal text and parses it back, giving the
                    // byte's signed value; a first byte of 48 yields 48.
                    final Integer responseCode = Integer.parseInt(String.valueOf(byteArrayOutputStream.toByteArray()[0]));

                    SplashBaslama.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread: 48 stores "admob" and 49 stores "startapp"
                            // under reklam_turu, and any other value leaves the preference
                            // unchanged.
                            switch (responseCode) {
                                case 48:
                                    PrefsHelper.putPref(SplashBaslama.this.getApplicationContext(), "reklam_turu", "admob");
                                    break;
                                case 49:
                                    PrefsHelper.putPref(SplashBaslama.this.getApplicationContext(), "reklam_turu", "startapp");
                                    break;
                            }

                            try {
                                byteArrayOutputStream.close();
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
     * Initializes the ads SDK and starts loading the interstitial here so it has the splash delay
     * to finish; a load failure sets MainActivity.splashAdNotShown to 1.
     */
    public void initAds() {
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                MainActivity.splashAdNotShown = 1;
            }

            @Override
            public void onAdLoaded() {

            }
        });

    }

    /**
     * Reports the lowercased deviceModel as a query parameter, so deviceModel must be set first,
     * as onCreate does. A response byte of 48 or 49 stores model as "1", which makes onCreate skip
     * the report on later launches. Other responses and failures leave the preference unset, so
     * the report is retried on the next launch.
     */
    public void sendDeviceModel () {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String url_with_params =  "http://www.appvendor.example/yeniuygulama03052019/device.php?model=" + deviceModel.toLowerCase();

                    URL url = new URL(url_with_params);

                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();

                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    byte[] data = new byte[1024];
                    inputStream.read(data);
                    byteArrayOutputStream.write(data);
                    inputStream.close();
                    urlConnection.disconnect();

                    final Integer responseCode = Integer.parseInt(String.valueOf(byteArrayOutputStream.toByteArray()[0]));

                    SplashBaslama.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (responseCode) {
                                case 48:
                                    PrefsHelper.putPref(SplashBaslama.this.getApplicationContext(), "model", "1");
                                    break;
                                case 49:
                                    PrefsHelper.putPref(SplashBaslama.this.getApplicationContext(), "model", "1");
                                    break;
                            }

                            try {
                                byteArrayOutputStream.close();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_new);

        // A missing model preference means no report has been recorded yet; spaces are replaced
        // with underscores before sending.
        if (PrefsHelper.getPref(getApplicationContext(), "model") == null) {
            deviceModel = getDeviceName();
            deviceModel = deviceModel.replace(" ", "_");
            sendDeviceModel();
        }

        adType = PrefsHelper.getPref(getApplicationContext(), "reklam_turu");
        // On first launch the ad type defaults to admob and is persisted, so startMainDelayed
        // always has a value to compare.
        if (adType == null) {
            adType = "admob";
            PrefsHelper.putPref(getApplicationContext(), "reklam_turu", "admob");
        }

        // Order matters: adType is already fixed and the ad starts loading before the 2.5-second
        // timer is armed.
        initAds();
        fetchAdType();
        startMainDelayed();



    }
}
