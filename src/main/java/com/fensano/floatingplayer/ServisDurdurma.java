/*
 * Stops the floating service as soon as it opens, through the service's static instance, then
 * finishes without setting any layout.
 */
package com.fensano.floatingplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ServisDurdurma extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloatServis.instance.stopAll();
        finish();
    }
}
