/*
 * Shows a fullscreen activity while the floating player is in fullscreen, turning a back press or
 * leaving it into an exit from fullscreen on the service's static player view; the service
 * finishes it through the static instance.
 */
package com.fensano.floatingplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class FullScreenBackActivity extends AppCompatActivity {

    public static FullScreenBackActivity instance;

    @Override
    public void onBackPressed() {
        FloatServis.playerView.exitFullScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Checked because onPause also runs when the service finishes this activity after
        // fullscreen has already ended.
        if(FloatServis.playerView.isFullScreen()){
            FloatServis.playerView.exitFullScreen();
        }
    }
}
