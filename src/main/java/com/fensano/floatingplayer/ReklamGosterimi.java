/*
 * Shows a web page from a fixed address in a WebView, with a close button that finishes the
 * activity.
 */
package com.fensano.floatingplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class ReklamGosterimi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reklam_gosterimi_layout);

        WebView reklamGoster = findViewById(R.id.web_view_yeni_uygulama);
        // The WebView settings are left unchanged, so JavaScript stays off, which is the WebView
        // default.
        reklamGoster.loadUrl("http://www.app-publisher.example/newapp/ads.php");

        Button closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
