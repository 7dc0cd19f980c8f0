/*
 * Activity whose layout hosts a WebView that loads a fixed remote page on creation, keeping the
 * WebView's default settings.
 */
package com.fensano.floatingplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class YeniUygulama extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yeni_uygulama_layout);

        WebView myWebView = findViewById(R.id.web_view_yeni_uygulama);
        myWebView.loadUrl("http://www.appvendor.example/yeniuygulama03052019/yeniuygulama.php");

    }
}
