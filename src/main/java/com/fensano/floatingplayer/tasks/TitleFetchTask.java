/*
 * Fetches the URL given to the constructor on a background thread and returns the response body as
 * text in the platform's default charset. The URL is parsed up front, so a malformed one throws in
 * the constructor, and the arguments passed to execute are not read.
 */
package com.fensano.floatingplayer.tasks;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a body as text. A failed request gives its error body, or an empty text, never null.
 */
public class TitleFetchTask extends AsyncTask<String, Void, String> {

    private final URL url;

    public TitleFetchTask(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    @Override
    protected String doInBackground(String... params) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Status codes of 400 and above read the error stream, which can be null when there is
            // no body; the result then stays empty.
            InputStream inputStream = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            if (inputStream != null) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                inputStream.close();
            }
        } catch (IOException e) {
            // An I/O failure partway through keeps the bytes already read, so the result can be a
            // partial body.
            e.printStackTrace();
        }
        return body.toString();
    }
}
