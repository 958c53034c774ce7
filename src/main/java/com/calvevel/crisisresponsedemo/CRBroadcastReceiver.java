/*
 * Handles the wake-up broadcast for a timed pause in the chat story. onReceive first makes sure
 * the shared preferences and DB helper held in Utils exist, then loads the save. It reads the
 * stored next event time. If that time has passed, it completes the wait on the last entry of the
 * player's path, runs its followups, clears the time, saves, and refreshes MainActivity's lists if
 * one is open. Otherwise it re-arms the alarm for the same time.
 */
package com.calvevel.crisisresponsedemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.calvevel.crisisresponsedemo.Models.DBEntry;

import java.util.Calendar;

public class CRBroadcastReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE = 17;
    private static final String TAG = "CRBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        InitUtils(context);
        Utils.LoadSavegame(context);
        // A stored time of 0 means no pause is pending, so nothing is done.
        if (Utils.getNextEventTime() == 0) return;

        if (Utils.getNextEventTime() < Calendar.getInstance().getTimeInMillis()) {
            //alarm if time is up
            DBEntry previousEntry = Utils.getDisplayedEntry(Utils.getPlayersPath().get(Utils.getPlayersPath().size() - 1));
            previousEntry.setWaitCompleted(true);
            Utils.ProcessFollowup(context, previousEntry);
            // Clearing the time to 0 makes any later broadcast return early instead of running the
            // followups a second time.
            Utils.SaveNextEventTime(0);
            Utils.SaveGameData(true, false, true);

            try {
                // No activity may be open when the broadcast arrives. The catch below also covers
                // adapters that are not yet set.
                if (Utils.getMainActivity() != null) {
                    MainActivity mainActivity = Utils.getMainActivity();
                    mainActivity.rvChat.getAdapter().notifyDataSetChanged();
                    mainActivity.rvResponses.getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.w(TAG, "onReceive: couldn't update MainActivity with the new data. Adapters might be null.\n");
                e.printStackTrace();
            }


        } else {
            //reset alarm
            Utils.SetAlarm(context, Utils.getNextEventTime());
        }

    }

    /**
     * Initialize bare minimum utility objects required for the BroadcastReceiver.
     * */
    private void InitUtils(Context context){
        // Each helper is created only when Utils does not already hold one, so an existing
        // instance is reused.
        if (Utils.getSharedPreferences() == null) {
            Utils.setSharedPreferences(context.getSharedPreferences(Utils.SAVENAME, Context.MODE_PRIVATE));
        }

        if (Utils.getDbHelper() == null) {
            String dbPath;
            // API 17 and later take the data directory from ApplicationInfo. Older versions build
            // the same kind of path from the package name.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dbPath = context.getApplicationInfo().dataDir + "/databases/" + Utils.DATABASE_NAME;
            } else {
                dbPath = "/data/data/" + context.getPackageName() + "/databases/" + Utils.DATABASE_NAME;
            }
            Utils.setDbHelper(new DBHelper(context, dbPath));
        }
    }
}
