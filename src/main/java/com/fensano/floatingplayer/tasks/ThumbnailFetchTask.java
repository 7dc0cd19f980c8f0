package com.fensano.floatingplayer.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image and decodes it; the result is null when the download or decoding fails.
 */
public class ThumbnailFetchTask extends AsyncTask<Void, Void, Bitmap> {

    private final String url;

    public ThumbnailFetchTask(String url) {
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // The stream is closed on every path. Data that cannot be decoded gives a null bitmap, not
        // an exception.
        try (InputStream inputStream = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
