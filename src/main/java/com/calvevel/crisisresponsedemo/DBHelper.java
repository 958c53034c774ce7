package com.calvevel.crisisresponsedemo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calvevel.crisisresponsedemo.Models.DBEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies the bundled cr.db asset to dbPath when it is missing or after a version increase, then
 * reads it through a read-only handle.
 */
public final class DBHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 13;
    private static final String TABLE_NAME = "chat_entries";
    private static final String TAG = "DBHelper";
    private static String[] fields = new String[]{"id", "type", "text",
            "response_ids", "attachment_name", "pause_duration", "wait_for_trigger"};
    private Context context;
    private String dbPath = "";
    private boolean dbNeedsUpdate = false;
    private SQLiteDatabase db;

    DBHelper(Context c, String dbPath) {
        super(c, dbPath, null, DATABASE_VERSION);
        context = c;
        this.dbPath = dbPath;

        CheckDB();

        // Queries use this separate read-only handle, not the helper's own database.
        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Handles copying/re-copying db file from assets as necessary.
     */
    private void CheckDB() {
        // A file of 1000 bytes or less counts as missing, so an empty or truncated copy is
        // replaced.
        if (!checkDBExists()) {
            //close existing one
            close();

            //create db from asset
            try {
                copyDBFile();
                getReadableDatabase();
            } catch (IOException e) {
                Log.e(TAG, "copyDB: ERROR: cannot copy DB file to dbPath=" + dbPath);
                e.printStackTrace();
            }

        } else {
            // Opening the existing file runs onUpgrade first. That sets dbNeedsUpdate, which is
            // checked just below.
            getReadableDatabase();
            if (dbNeedsUpdate) {
                //close the old file before it is overwritten
                close();

                //re-create db from asset
                try {
                    copyDBFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        getReadableDatabase(); //open readable db again
    }

    private void copyDBFile() throws IOException {
        InputStream assetDB = context.getAssets().open(Utils.DATABASE_NAME);
        File outputFile = new File(dbPath);
        // createNewFile does nothing if the file exists. The stream opened below truncates it
        // either way.
        outputFile.createNewFile();

        OutputStream os = new FileOutputStream(dbPath);
        try {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns no more bytes.
            while ((length = assetDB.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } finally {
            // closed also when a read or write fails
            os.close();
            assetDB.close();
        }
    }

    private boolean checkDBExists() {
        File db = new File(dbPath);
        return db.exists() && db.length() > 1000;
    }


    /**
     * The schema comes from the asset, so nothing is created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only flags the re-copy. CheckDB does the copying.
        if (newVersion > oldVersion) {
            dbNeedsUpdate = true;
        }
    }

    @Override
    public synchronized void close() {
        /*
        Closing any open DB connection
        */
        if (db != null)
            db.close();

        super.close();
    }


    /**
     * Gets a single entry with this ID from the DB.
     * returns a new DBEntry if found, null otherwise.
     */
    DBEntry getEntry(String idColumn, String[] id) {
        DBEntry entry;
        // idColumn is placed into the SQL text. Only the id values are bound as arguments.
        Cursor c = db.query(
                TABLE_NAME,  // The table to query
                fields,  // The array of columns to return (pass null to get all)
                idColumn + "=?",  // The columns for the WHERE clause
                id,  // The values for the WHERE clause
                null,  // don't group the rows
                null,  // don't filter by row groups
                null,  // The sort order
                null // limit
        );
        if (c != null) c.moveToFirst();

        try {
            // Only the first row is read. An empty result makes the getters throw, and null is
            // returned. id and response_ids are upper-cased.
            entry = new DBEntry(
                    c.getString(c.getColumnIndex(fields[0])).toUpperCase(),
                    c.getString(c.getColumnIndex(fields[1])),
                    c.getString(c.getColumnIndex(fields[2])),
                    c.getString(c.getColumnIndex(fields[3])).toUpperCase(),
                    c.getString(c.getColumnIndex(fields[4])),
                    c.getInt(c.getColumnIndex(fields[5])),
                    c.getString(c.getColumnIndex(fields[6]))
            );
        } catch (Exception e) { //null pointer exception
            Log.e(TAG, "getEntry: ERROR: Unable to read DB!");
            e.printStackTrace();
            entry = null;
        }

        c.close();
        return entry;
    }




    /**
     * Returns a list of all followups to this entry (entry referred to by all its response_ids).
     */
    ArrayList<DBEntry> getFollowUps(DBEntry entry) {
        ArrayList<DBEntry> followups = new ArrayList<>();
        // Splits response_ids on ";" and expands each part through Utils.ProcessFollowupString.
        // "A1;B2" looks up the ids returned for "A1", then those for "B2".
        String followup_ids = entry.getResponse_ids().trim();
        ArrayList<String> formatted_followup_ids = new ArrayList<>();

        String[] followup_ids_list = followup_ids.split(";");

        for (String followup_id : followup_ids_list) {
            formatted_followup_ids.addAll(Utils.ProcessFollowupString(followup_id));
        }

        if(!formatted_followup_ids.isEmpty())
        for (String formatted_followup_id : formatted_followup_ids) {
            // An id with no matching row adds null to the list.
            followups.add(getEntry("id", new String[]{formatted_followup_id}));
        }
        return followups;
    }
}
