/*
 * Backs the favorites list: each row shows a stored title, the thumbnail read from VideoDatabase
 * for that row's video id, and a delete button. The row count comes from the titles array, so
 * videoIds must be at least as long and aligned with it by index. Deleting a row removes it from
 * the database. When the hosting context is Fav_List, it then calls that activity's loadVideos,
 * which is how the list refreshes, since this adapter's own arrays are never changed.
 */
package com.fensano.floatingplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FavoriteListAdapter extends ArrayAdapter {

    String[] titles, videoIds;
    int[] resIds;
    Context context;
    static int count;

    /**
     * Caches the three child views of a row so a recycled row is bound without repeating
     * findViewById; each instance is stored as its row view's tag.
     */
    static class ViewHolder {
        TextView textView;
        ImageButton deleteButton;
        ImageView imageView;
    };

    ViewHolder holder;


    public FavoriteListAdapter(Context context, String[] titles, String[] videoIds, int[] resIds) {
        // The superclass gets the layout id but no item list, which is why getCount is overridden
        // to report the titles array length.
        super(context, R.layout.favlist_icerik);
        this.titles = titles;
        this.videoIds = videoIds;
        this.resIds = resIds;
        this.context = context;

    }

    /**
     * Returns null for a null blob; otherwise it decodes the whole array, and BitmapFactory itself
     * returns null when the bytes are not a decodable image.
     */
    public static Bitmap toBitmap(byte[] blob) {

        // A video stored without a thumbnail has no image.
        if (blob == null) return null;
        return BitmapFactory.decodeByteArray(blob, 0, blob.length);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A helper is created for every row bind, and this same instance is captured by the delete
        // listener below.
        final VideoDatabase db = new VideoDatabase(context);

        // Reads the thumbnail of the first database row with this video id; that row must exist
        // for the lookup to succeed.
        byte[] image = db.getImageByVideoId(videoIds[position]);
        final Bitmap bmp = toBitmap(image);

        // The fresh holder is filled only for newly inflated rows; for recycled rows it is
        // replaced by the holder stored in the view's tag.
        holder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.favlist_icerik, parent, false);

            holder.textView = convertView.findViewById(R.id.textView_);
            holder.deleteButton = convertView.findViewById(R.id.favoriCikarma_delete);
            holder.imageView = convertView.findViewById(R.id.imageView_gorunum);
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.setImageBitmap(bmp);
        holder.textView.setText(titles[position]);
        // Image, text and button styling are reset on every bind because a recycled view may still
        // show another row's state.
        holder.deleteButton.setImageResource(R.drawable.delete_white);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 10, 0);

        holder.deleteButton.setLayoutParams(layoutParams);
        holder.deleteButton.setBackgroundColor(Color.TRANSPARENT);
        // The button is kept unfocusable so the list row itself can still receive item clicks.
        holder.deleteButton.setFocusable(false);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured as a final value, so the id deleted is the one bound in
                // this call; rebinding the view installs a new listener.
                db.deleteByVideoId(videoIds[position]);
                Toast.makeText(context, "Delete successful", Toast.LENGTH_SHORT).show();

                if (context instanceof Fav_List)
                    ((Fav_List) context).loadVideos();

            }
        });

        return convertView;
    }


}
