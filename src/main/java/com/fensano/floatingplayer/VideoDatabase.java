/*
 * Stores saved videos in the SQLite table video_listesi, with an autoincrement id, the video id,
 * the title and a thumbnail blob. Every method opens its own connection and closes it before
 * returning, so no cursor or handle outlives a call. getAllVideos returns rows as string maps
 * without the blob. Thumbnails are fetched separately for each video id by getImageByVideoId.
 */
package com.fensano.floatingplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoDatabase extends SQLiteOpenHelper {

    private static String videoIdColumn = "video_id";
    private static String imageColumn = "image";
    private static String titleColumn = "title";
    private static String idColumn = "id";

    public VideoDatabase(Context context){
        // Schema version 1 with an empty onUpgrade; onCreate runs only when the database file is
        // first created.
        super(context, "sqllite_database", null, 1);
    }


    /**
     * Deletes the row SQLite returns first when no ORDER BY is given, reading its id from column
     * 0. The table needs at least one row, because the result of moveToFirst is not checked before
     * reading.
     */
    public void removeFirstVideo () {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM video_listesi LIMIT 1", null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        db.close();

        deleteById(id);
    }

    /**
     * Deletes by primary key; an id with no matching row deletes nothing.
     */
    public void deleteById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("video_listesi", idColumn + " = ?",
                new String[] { String.valueOf(id) });
        db.close();
    }

    public void dropDatabase(Context c) {
        c.deleteDatabase("sqllite_database");
    }

    /**
     * Removes every row with this video id, including the duplicates that insertVideo allows.
     */
    public void deleteByVideoId(String videoId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("video_listesi", videoIdColumn + " = ?",
                new String[] { String.valueOf(videoId) });
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + "video_listesi"
                + "("
                + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + videoIdColumn + " TEXT," + titleColumn + " TEXT,"
                + imageColumn + " BLOB"
                + ")");
    }

    /**
     * Inserts without checking for an existing row with the same video id; a null image is stored
     * as NULL.
     */
    public void insertVideo (String videoId, String videoTitle, byte[] image) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(videoIdColumn, videoId);
        contentValues.put(titleColumn, videoTitle);
        contentValues.put(imageColumn, image);

        // Inserting Row
        db.insert("video_listesi", null, contentValues);
        db.close(); // Closing database connection
    }

    /**
     * Returns rows newest first by id. Each map holds every column except image as a string keyed
     * by its column name, and an empty table yields an empty list.
     */
    public ArrayList<HashMap<String, String>> getAllVideos() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM video_listesi ORDER BY id DESC", null);

        ArrayList<HashMap<String, String>> dataSource = new ArrayList<HashMap<String, String>>();

        if(cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<String, String>();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (!cursor.getColumnName(i).equals(imageColumn))
                        dataMap.put(cursor.getColumnName(i), cursor.getString(i));

                }
                dataSource.add(dataMap);
            } while (cursor.moveToNext()) ;
        }

        cursor.close();
        db.close();

        return dataSource;
    }

    /**
     * Returns the blob in column 3, which is image in the column order created by onCreate, for
     * the first row with this video id. A row with no stored image gives null, and at least one
     * matching row must exist.
     */
    public byte[] getImageByVideoId(String videoId) {
        String selectQuery = "SELECT * FROM video_listesi WHERE video_id=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(videoId) });

        cursor.moveToFirst();
        byte[] result = cursor.getBlob(3);
        cursor.close();
        db.close();

        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
