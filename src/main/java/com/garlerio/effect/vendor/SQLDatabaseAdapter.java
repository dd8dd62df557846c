/*
 * Keeps records of downloaded media in a SQLite database named UserDownloads, which has two tables
 * of the same shape, music and videos, and turns their rows into DownloadResponse objects. Each
 * table is UNIQUE on (video_id, extension) with ON CONFLICT REPLACE, so inserting the same pair
 * again replaces the earlier row. The load methods read every row and delete those Utils.isValid
 * rejects. When no valid row is left, they scan the ZuzuMusic folder under the public Music
 * directory and insert each matching file. Every adapter shares the single SQLHelper held by
 * SQLHelper.getInstance.
 */
package com.garlerio.effect.vendor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.models.Sound;
import com.garlerio.effect.utils.Logger;
import com.garlerio.effect.utils.MetaDataExtractor;
import com.garlerio.effect.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class SQLDatabaseAdapter {

    private SQLHelper dbHelper;
    private MetaDataExtractor metaDataExtractor;

    public SQLDatabaseAdapter(Context context) {
        // getInstance hands every adapter the same helper, whatever context it gets. Asking for a
        // readable database opens it here, so onCreate runs on first use before any insert or
        // load.
        dbHelper = SQLHelper.getInstance(context);
        dbHelper.getReadableDatabase();
        this.metaDataExtractor = new MetaDataExtractor();
    }

    /**
     * The artist goes to the channel column, and the row goes to music when retrievedFromMusic is
     * true, otherwise to videos. Returns the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public long insertResponse(DownloadResponse response, boolean retrievedFromMusic ) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("title", response.getTitle());
        cv.put("channel", response.getArtist());
        cv.put("thumb_path", response.getThumbnail());
        cv.put("extension", response.getExtension());
        cv.put("video_id", response.getId());
        cv.put("full_path", response.getPath());

        String tableName = "videos";
        if (retrievedFromMusic) {
            tableName = "music";
        }
        return db.insert(tableName, null, cv);
    }

    /**
     * Always writes to music with extension "mp3" and the sound's path as both video_id and
     * full_path, so two sounds with the same path share one row and the later one wins.
     */
    public long insertSound(Sound sound) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("title", sound.getTitle());
        cv.put("channel", sound.getArtist());
        cv.put("thumb_path", sound.getThumbnail());
        cv.put("extension", "mp3");
        cv.put("video_id", sound.getPath());
        cv.put("full_path", sound.getPath());

        return db.insert("music", null, cv);
    }


    /**
     * Any exception in the query or the scan is only printed, and whatever list was built before
     * it is still returned, reversed.
     */
    public ArrayList<DownloadResponse> loadMusic(boolean readMetadata) {
        ArrayList<DownloadResponse> out = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        String[] queryColumns = {"title", "channel", "extension", "thumb_path", "video_id", "full_path"};
        try {
            Cursor c = db.query(
                    "music",queryColumns,null,null,null,null,null
            );
            while (c.moveToNext()) {
                DownloadResponse response = cursorToResponse(c);
                if (Utils.isValid(response)) {
                    out.add(response);
                } else {
                    // The delete matches on video_id alone, so every music row with that id goes,
                    // whatever its extension.
                    deleteResponse(response, true);
                }

                // With readMetadata, metadata is read for every row, including rows just deleted. A
                // failure is only logged.
                if(readMetadata) {
                    try {
                        metadataRetriever.setDataSource(response.getPath());
                        metaDataExtractor.fillMetadata(metadataRetriever, response);
                    } catch (Exception e) {
                        Logger.logError("ZuzuLog", response.getPath() + " problem");
                    }
                }
            }
            metadataRetriever.release();
            // Also reached when every row was invalid and deleted above, so a fully pruned table
            // is refilled from disk.
            if(out.size() == 0) {
                out = scanMusicFiles();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The query has no ORDER BY, so this reverses whatever order SQLite returned, or the
        // directory listing order after a scan.
        Collections.reverse(out);
        return out;
    }

    public ArrayList<DownloadResponse> loadVideos() {
        ArrayList<DownloadResponse> out = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] queryColumns = {"title", "channel", "extension", "thumb_path", "video_id", "full_path"};
        try {
            Cursor c = db.query(
                    "videos",queryColumns,null,null,null,null,null
            );
            while (c.moveToNext()) {
                DownloadResponse response = cursorToResponse(c);
                if (Utils.isValid(response)) {
                    out.add(response);
                } else {
                    deleteResponse(response, false);
                }
            }

            if(out.size() == 0) {
                // scanVideoFiles looks in the same ZuzuMusic folder under Music, taking names
                // ending in "mp4".
                out = scanVideoFiles();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.reverse(out);
        return out;
    }

    /**
     * Lists files ending in "mp3" in the ZuzuMusic folder under the public Music directory. Each
     * one is saved to "music", with its path as its id, and returned. Returns an empty list if
     * external storage is not mounted or the folder is missing.
     */
    private ArrayList<DownloadResponse> scanMusicFiles() throws IOException {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        ArrayList<DownloadResponse> list = new ArrayList<>();

        Boolean available = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            available = true;
        }
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

        if (available && sdCard.exists() && sdCard.isDirectory()) {
            File dir = new File(sdCard + "/ZuzuMusic");
            File files[] = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {

                    // The suffix test is case-sensitive and needs no dot: "a.mp3" and "demomp3"
                    // match, "a.MP3" does not.
                    if (files[i].getName().endsWith("mp3")) {

                        // Arguments follow the order cursorToResponse uses: title, channel,
                        // extension, path, thumbnail, id. The file name becomes the title, channel
                        // and thumbnail are empty, and the absolute path serves as both path and
                        // id.
                        DownloadResponse response = new DownloadResponse(
                                files[i].getName()
                                ,""
                                ,"mp3"
                                ,files[i].getAbsolutePath()
                                ,""
                                ,files[i].getAbsolutePath());

                        // A file whose metadata can't be read is still inserted and listed with
                        // whatever fields it has.
                        try {
                            metadataRetriever.setDataSource(response.getPath());
                            metaDataExtractor.fillMetadata(metadataRetriever, response);
                        } catch (Exception e) {

                        }

                        // The id is the absolute path, so rescanning the same file replaces its
                        // row instead of adding another.
                        insertResponse(response, true);
                        list.add(response);
                    }
                }
            }
        }
        metadataRetriever.release();
        return list;
    }

    private ArrayList<DownloadResponse> scanVideoFiles() {
        ArrayList<DownloadResponse> list = new ArrayList<>();

        Boolean available = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            available = true;
        }
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

        if (available && sdCard.exists() && sdCard.isDirectory()) {
            File dir = new File(sdCard + "/ZuzuMusic");
            File files[] = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {

                    if (files[i].getName().endsWith("mp4")) {

                        DownloadResponse response = new DownloadResponse(
                                files[i].getName()
                                ,""
                                ,"mp4"
                                ,files[i].getAbsolutePath()
                                ,""
                                ,files[i].getAbsolutePath());

                        insertResponse(response, false);
                        list.add(response);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Reads the six columns by name, so the cursor must include all of them, as the column lists
     * of both load queries do.
     */
    private DownloadResponse cursorToResponse(Cursor c) {
        return new DownloadResponse(
                c.getString(c.getColumnIndex("title")),
                c.getString(c.getColumnIndex("channel")),
                c.getString(c.getColumnIndex("extension")),
                c.getString(c.getColumnIndex("full_path")),
                c.getString(c.getColumnIndex("thumb_path")),
                c.getString(c.getColumnIndex("video_id"))
        );
    }

    /**
     * Works on music or videos, chosen by isMusic. Returns the number of rows removed.
     */
    public long deleteResponse(DownloadResponse r, boolean isMusic) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(isMusic ? "music" : "videos", "video_id = ?", new String[]{r.getId()});
    }

    /**
     * Opens UserDownloads at schema version 1 and creates both tables the first time the file is
     * opened.
     */
    static class SQLHelper extends SQLiteOpenHelper {

        private static SQLHelper instance;
        Context context;

        public SQLHelper(Context context) {
            super(context, "UserDownloads", null, 1);
            this.context = context;
        }

        public static SQLHelper getInstance(Context context) {
            if (instance == null) {
                // Building the helper from the application context keeps it from holding the
                // caller's context, such as an Activity, while the singleton lives.
                instance = new SQLHelper(context.getApplicationContext());
            }
            return instance;
        }

        /**
         * Called when the database is created for the first time. This is where
         * the creation of tables and the initial population of the tables
         * should happen.
         *
         * @param db The database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Besides the columns the adapter reads and writes, each table has an
                // autoincrement id and a created_at timestamp set on insert. A failure here is
                // only logged, so creating the videos table is still attempted.
                db.execSQL("CREATE TABLE IF NOT EXISTS music (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR(200), channel VARCHAR(200), full_path VARCHAR(240), thumb_path VARCHAR(200), extension VARCHAR(10), " + "created_at DATETIME DEFAULT CURRENT_TIMESTAMP, video_id VARCHAR(15), UNIQUE(video_id, extension) ON CONFLICT REPLACE);");
            } catch (SQLException e) {
                Log.d("SQLEXCEPTION", "" + e);
            }

            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS videos (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR(200), channel VARCHAR(200), full_path VARCHAR(240), thumb_path VARCHAR(200), extension VARCHAR(10), " + "created_at DATETIME DEFAULT CURRENT_TIMESTAMP, video_id VARCHAR(15), UNIQUE(video_id, extension) ON CONFLICT REPLACE);");
            } catch (SQLException e) {
                Log.d("SQLEXCEPTION", "" + e);
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
}
