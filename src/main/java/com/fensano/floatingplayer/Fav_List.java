/*
 * Reads every stored video from VideoDatabase and copies the titles and video ids into two
 * parallel arrays. It shows them in a list, and a tap on a row starts FloatServis with that row's
 * id as the VIDEO_ID extra. Rows appear in the order that getAllVideos returns them.
 */
package com.fensano.floatingplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * History screen: the stored videos, newest first; tapping one plays it in the floating player.
 */
public class Fav_List extends AppCompatActivity {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_list);

        listView = findViewById(R.id.fav_listview);
        loadVideos();
    }

    public void loadVideos() {
        ArrayList<HashMap<String, String>> videos = new VideoDatabase(this).getAllVideos();
        // Both arrays use the same index as the list, so row i maps to titles[i] and videoIds[i].
        // An empty database gives zero-length arrays and an empty list.
        final String[] titles = new String[videos.size()];
        final String[] videoIds = new String[videos.size()];
        for (int i = 0; i < videos.size(); i++) {
            titles[i] = videos.get(i).get("title");
            videoIds[i] = videos.get(i).get("video_id");
        }

        // Passing this activity lets the adapter act on the screen that owns it. The last argument
        // is passed as null.
        listView.setAdapter(new FavoriteListAdapter(this, titles, videoIds, null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Fav_List.this, FloatServis.class);
                // The listener reads the ids array built in this same call, so a row position is
                // turned into an id by index alone.
                intent.putExtra("VIDEO_ID", videoIds[position]);
                startService(intent);
            }
        });
    }
}
