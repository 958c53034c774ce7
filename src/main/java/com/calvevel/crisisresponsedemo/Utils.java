/*
 * Keeps the game's shared state in static fields: the chat entries shown so far, the pending
 * response choices, the inventory, and the ids of the entries the player has passed through, plus
 * the DBHelper, SharedPreferences and MainActivity it works with. ProcessDBEntry loads an entry by
 * id and routes it by type: outputs join the chat list, which also extends the path and saves, and
 * inputs join the response list. ProcessFollowup chooses what comes after an entry and can end the
 * game or post a notification while the chat is hidden. ProcessFollowupString evaluates
 * conditional follow-up text against the path. State is saved as Gson JSON strings in
 * SharedPreferences, skipped while isLoadingSavegame is true. dbHelper and sharedPreferences are
 * dereferenced without checks, so their setters must run first.
 */
package com.calvevel.crisisresponsedemo;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvevel.crisisresponsedemo.Models.DBEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Pattern;

public final class Utils {

    public static final String TAG = "Utils";
    public static final String CHANNEL_ID = "CrysisResponseNotification";
    public static final String DATABASE_NAME = "cr.db";

    public static final int DEFAULT_CHAINED_OUTPUTS_DELAY_MS = 1000;
    /**
     * PendingIntent of the last alarm set by SetAlarm, kept so ResetGame can cancel it; null until
     * SetAlarm runs in this process.
     */
    private static PendingIntent pIntent;
    private static DBHelper dbHelper;
    private static MainActivity mainActivity;

    /**
     * Read by ProcessFollowup to decide whether a follow-up is announced by notification instead
     * of being shown in the chat.
     */
    private static boolean mainActivityIsDisplayed;

    /**
     * While true, SaveGameData writes nothing, so rebuilding state from a save does not write it
     * back.
     */
    public static boolean isLoadingSavegame = false;

    /**
     * Entry processed by LoadSavegame when no saved chat exists, which starts a new game.
     */
    public static final String NEW_GAME_ENTRY_ID = "3200A";

    /**
     * The lists below are de-duplicated by entry id ignoring case; playersPath holds ids in the
     * order entries were first added to the chat.
     */
    private static ArrayList<DBEntry> displayedChatEntries = new ArrayList<>();
    private static ArrayList<DBEntry> displayedResponses = new ArrayList<>();
    private static ArrayList<DBEntry> inventoryItems = new ArrayList<>();
    private static ArrayList<String> playersPath = new ArrayList<>();

    private static SharedPreferences sharedPreferences;
    /**
     * Shared editor, replaced by a fresh edit() at the start of every write.
     */
    private static SharedPreferences.Editor spEditor;

    public static final String SAVENAME = "crsave";
    /**
     * Pause duration, compared against the parent entry's, above which a follow-up arriving while
     * the chat is hidden is marked typed and sent as a notification.
     */
    public static final int ALARMMANAGER_PAUSE_DURATION_TRESHOLD = 20;
    public static final long OUTPUT_EVENTS_DELAY_RATIO = 15;
    public static final int INPUT_EVENTS_DELAY_SEC = 3;
    public static final boolean DEBUG_MODE = false;


    /**
     * Utility class should have no public constructors
     */
    private Utils(){
    }

    public static void ProcessDBEntry(String id){

        boolean entryExists = false;
        // Entry types other than output or input, ignoring case, fall through both branches and
        // change nothing.
        DBEntry entry = dbHelper.getEntry("id" ,new String[]{id});
        if (entry.getType().equalsIgnoreCase("output")) {

            // An output with response_ids "0" is flagged processed and typed before it is added,
            // so the copy stored in the chat list and in the save carries those flags.
            if(entry.getResponse_ids().equals("0")){
                entry.setProcessed(true);
                entry.setTyped(true);
            }

            // Size before the add; because AddToDisplayedChatEntries skips duplicates, growth
            // means the entry was new and sits at index count.
            int count = displayedChatEntries.size();
            AddToDisplayedChatEntries(entry);

            // Any exception from the adapter or scroll, including a null mainActivity, is only
            // logged; the entry stays in the list and in the save.
            try {
                // Only an entry not shown before is added, at the end of the list.
                if (displayedChatEntries.size() > count)
                    mainActivity.rvChat.getAdapter().notifyItemInserted(count);
                mainActivity.ScrollChat();
            }
            catch (Exception ex)
            {
                Log.w(TAG, "ProcessDBEntry: rvChat is already updating.");
            }

            // Runs even for an entry already shown, so a repeated call still rewrites the saved
            // chat list.
            SaveGameData(true, false, false);

        }else if (entry.getType().equalsIgnoreCase("input")){

            // Inputs are de-duplicated here instead of through AddToDisplayedChatEntries, so they
            // are neither put on the player's path nor saved.
            for (DBEntry e : displayedResponses)
                if (e.getId().equalsIgnoreCase(entry.getId()))
                 {
                    entryExists = true;
                    break;
                }
            if(!entryExists)
                displayedResponses.add(entry);

            if(mainActivity != null && mainActivity.rvResponses != null) {
                mainActivity.rvResponses.getAdapter().notifyDataSetChanged();
                mainActivity.rvResponses.setVisibility(View.VISIBLE);
                mainActivity.ScrollChat();
            }
        }



    }

    /**
     * Adds an item once per id, ignoring case; a new item is flagged processed and only the
     * inventory key is saved. A null entry is logged and ignored.
     */
    static void AddToInventoryItems(DBEntry entry) {
        if(entry != null) {
            boolean exists = false;
            for (DBEntry e : inventoryItems) {
                if (e.getId().equalsIgnoreCase(entry.getId())) {
                    exists = true;
                    break;
                }
            }

            if(!exists) {
                entry.setProcessed(true);
                inventoryItems.add(entry);
                SaveGameData(false, true, false);
            }
        }
        else
            Log.e(TAG, "AddToInventoryItems: ERROR: DBEntry was passed as null.");
    }

    public static void SetAlarm(Context context, long nextEventTime_ms) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CRBroadcastReceiver.class); /*context is the context from activity*/
        Calendar calendar = Calendar.getInstance();
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code, so
        // only the newest alarm can fire.
        pIntent = PendingIntent.getBroadcast(context, CRBroadcastReceiver.REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The time is saved before scheduling, so getNextEventTime reports it even if the app
        // stops; RTC_WAKEUP takes wall-clock milliseconds and wakes the device.
        SaveNextEventTime(nextEventTime_ms);
        am.set(AlarmManager.RTC_WAKEUP, nextEventTime_ms, pIntent);

    }

    /**
     * Parses "CONDITION?IDS:ELSE_IDS", where each id list is comma-separated. Only the ends are
     * trimmed and all is upper-cased, so path ids must be stored in upper case to match. Example
     * with path [3200A]: "3200A&&!3300B?4000C,4001C:5000D" gives [4000C, 4001C]; text with no "?"
     * such as "4000c" gives [4000C].
     */
    public static ArrayList<String> ProcessFollowupString(String rawText) {
        ArrayList<String> result = new ArrayList<String>();
        String textNoSpaces = rawText.trim().toUpperCase();

        boolean isOkToAdd = false;

        if(textNoSpaces.contains("?")) {
            String condition = textNoSpaces.substring(0, textNoSpaces.indexOf("?"));
            String okToAdd = "";
            String notOkToAdd = "";

            // Without ":" the else list stays empty, so a false condition yields an empty result.
            if(textNoSpaces.contains(":")){
                okToAdd = textNoSpaces.substring(textNoSpaces.indexOf("?") + 1, textNoSpaces.indexOf(":"));
                notOkToAdd = textNoSpaces.substring(textNoSpaces.indexOf(":") + 1);
            }
            else{
                okToAdd = textNoSpaces.substring(textNoSpaces.indexOf("?") + 1);
            }

            // A condition holding both || and && is split on || only, so each && stays inside a
            // term and is looked up as a literal id.
            if(condition.contains("||")){

                // a negated term decides the result on its own
                for (String s : condition.split(Pattern.quote("||"))) {
                    if (s.startsWith("!")){
                        if(!getPlayersPath().contains(s.substring(1))){
                            isOkToAdd = true;
                        }
                        break;
                    }
                    else {
                        if (getPlayersPath().contains(s)) {
                            isOkToAdd = true;
                            break;
                        }
                    }
                }
            }
            else if (condition.contains("&&")){

                // A failing term sets false and stops; each passing term sets true, so the result
                // is true only when every term passes. Example with path [A]: "A&&!B" is true,
                // "A&&B" is false.
                for (String s : condition.split(Pattern.quote("&&"))) {
                    if (s.startsWith("!")){
                        if(getPlayersPath().contains(s.substring(1))){
                            isOkToAdd = false;
                            break;
                        }
                    }
                    else {
                        if (!getPlayersPath().contains(s)) {
                            isOkToAdd = false;
                            break;
                        }
                    }
                    isOkToAdd = true;
                }
            }
            else{
                // A plain condition is true only when that exact id is on the path.
                if (getPlayersPath().contains(condition))
                    isOkToAdd = true;
            }


            if(isOkToAdd){
                if(okToAdd.length() > 0)
                    Collections.addAll(result, okToAdd.split(","));
            }
            else{
                if (notOkToAdd.length() > 0)
                    Collections.addAll(result, notOkToAdd.split(","));
            }
        }
        else{
            result.add(textNoSpaces.trim());
        }

        return result;

    }

    /**
     * The first follow-up chooses the case. If its response_ids is "0", it is shown and the
     * game-over message follows five seconds later. If it is an output, only that one is
     * processed. Otherwise every follow-up is processed, which places input follow-ups among the
     * response choices.
     */
    public static void ProcessFollowup(Context context, DBEntry parentEntry) {

        ArrayList<DBEntry> followups = getDbHelper().getFollowUps(parentEntry);

        // A parent with response_ids "0" has no follow-ups to show, so nothing happens.
        if(parentEntry.getResponse_ids().equals("0"))
            return;

        if(followups.get(0).getResponse_ids().equals("0")){
            ProcessDBEntry(followups.get(0).getId());
            // With the chat closed, MainActivity.CheckIfStuck shows the message when it reopens.
            if (mainActivity == null)
                return;
            mainActivity.ScrollChat();

            ShowMessage(mainActivity.getResources().getString(R.string.gameover_message),5);

        }
        else if(followups.get(0).getType().equalsIgnoreCase("output"))        {

            ProcessDBEntry(followups.get(0).getId());

            // Example: with the chat not displayed, a parent pause of 30 exceeds the threshold of
            // 20 and triggers the notification; a pause of 20 does not.
            if(!getMainActivityIsDisplayed() && parentEntry.getPause_duration() > ALARMMANAGER_PAUSE_DURATION_TRESHOLD) {
                setTyped(followups.get(0).getId(), true);
                setProcessed(followups.get(0).getId(),true);
                SaveGameData(true, false, false);
                // The text is read from the chat list copy that ProcessDBEntry just added, which
                // is the one whose flags were set and saved.
                ShowNotification(context, getDisplayedEntry(followups.get(0).getId()).getText());
            }
        }
        else{
            for (DBEntry entry : followups){
                ProcessDBEntry(entry.getId());
            }
        }


    }

    /**
     * Shows message in a styled dialog; delay is in seconds, where zero shows it at once and any
     * other value waits on a background task first.
     */
    public static void ShowMessage(String message, int delay)
    {
        // A chat closed meanwhile shows the message itself when it reopens.
        if (mainActivity == null)
            return;

        if(delay == 0) {
            AlertDialog.Builder builder;
            View view;

            view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_message, null);
            RelativeLayout ltMessage = view.findViewById(R.id.ltMessage);
            TextView tvMessageBody = view.findViewById(R.id.tvMessageBody);
            tvMessageBody.setText(message);

            ltMessage.setBackgroundColor(Styler.generalBackgroundColor);
            tvMessageBody.setTextColor(Styler.generalTextColor);

            builder = new AlertDialog.Builder(mainActivity).setView(view);
            builder.show();
        }
        else{
            AsyncShowAlertDialogAfterDelay asyncShowAlertDialogAfterDelay = new AsyncShowAlertDialogAfterDelay(message);
            asyncShowAlertDialogAfterDelay.execute(delay);//execute the async class
        }
    }



    /**
     * Sleeps delay[0] * 1000 ms off the main thread, for example 5000 ms for a delay of 5, then
     * onPostExecute calls ShowMessage with zero on the main thread, which checks again that the
     * activity is still there.
     */
    private static class AsyncShowAlertDialogAfterDelay extends AsyncTask<Integer, Void, Void> {
        String message;

        public AsyncShowAlertDialogAfterDelay(String message){
            this.message = message;
        }

        @Override
        protected Void doInBackground(Integer... delay) {
            try {
                //do nothing till the delay pass
                Thread.sleep(delay[0] * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            ShowMessage(this.message,0);
            super.onPostExecute(voids);
        }
    }

    public static void ShowNotification(Context context, String message){
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the notification opens MainActivity in a new task, clearing any existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent, 0);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Utils.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_message_black_24dp)
                .setContentTitle("SFCS: Chat with Ann")
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                ;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 0 makes each notification replace the previous one; setAutoCancel removes
        // it when tapped.
        notificationManager.notify(0, builder.build());

    }

    private static Gson gson = new Gson();
    /**
     * get saved data from sharedPrefference
     */
    public static void LoadSavegame(Context context) {

        // The chatEntries key alone decides whether a save exists. A missing inventory or path key
        // gives a null string, which Gson turns into null, replaced below with an empty list.
        if(sharedPreferences.contains("chatEntries")){
            Type entryListType = new TypeToken<ArrayList<DBEntry>>(){}.getType();
            Type idListType = new TypeToken<ArrayList<String>>() {}.getType();
            displayedChatEntries = gson.fromJson(sharedPreferences.getString("chatEntries", null), entryListType);
            inventoryItems = gson.fromJson(sharedPreferences.getString("inventory", null), entryListType);
            playersPath = gson.fromJson(sharedPreferences.getString("path", null), idListType);

            if(displayedChatEntries == null)
                displayedChatEntries = new ArrayList<>();

            if(inventoryItems == null)
                inventoryItems = new ArrayList<>();

            if(playersPath == null)
                playersPath = new ArrayList<>();

        }
        else
            ProcessDBEntry(Utils.NEW_GAME_ENTRY_ID);

    }

    /**
     * Writes each flagged list as JSON under its own key; apply stores asynchronously, and flags
     * left false keep their previous saved values.
     */
    public static void SaveGameData(boolean chatEntriesChanged, boolean inventoryItemsChanged, boolean pathChanged){

        if(isLoadingSavegame)
            return;

        spEditor = sharedPreferences.edit();

        if(chatEntriesChanged) {
            spEditor.putString("chatEntries", gson.toJson(displayedChatEntries));
            spEditor.apply();
        }
        if(inventoryItemsChanged) {
            spEditor.putString("inventory", gson.toJson(inventoryItems));
            spEditor.apply();
        }
        if(pathChanged) {
            spEditor.putString("path", gson.toJson(playersPath));
            spEditor.apply();
        }

    }

    /**
     * A null entry or one whose id is already shown, ignoring case, changes nothing. A new entry
     * is appended, its id goes onto the path, and chat and path are saved together.
     */
    public static void AddToDisplayedChatEntries(DBEntry e) {
        if(e != null) {
            String newEntryId = e.getId();
            boolean exists = false;
            for (DBEntry displayedEntry : displayedChatEntries) {

                if (displayedEntry.getId().equalsIgnoreCase(newEntryId)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                displayedChatEntries.add(e);
                AddToPlayersPath(e.getId());
                SaveGameData(true, false, true);
            }
        }
    }

    /**
     * Unlike the chat list, this check is case-sensitive; nothing is saved here, so callers such
     * as AddToDisplayedChatEntries save the path themselves.
     */
    public static void AddToPlayersPath(String id){

        if(playersPath.contains(id))
            return;

        playersPath.add(id);
    }

    public static void ClearDisplayedResponses() {
        // Clears the list object in place, so any reference obtained from getDisplayedResponses
        // sees it empty; mainActivity must be set.
        displayedResponses.clear();
        mainActivity.rvResponses.getAdapter().notifyDataSetChanged();
    }

    public static void SaveNextEventTime(long nextEventTime){
        spEditor = sharedPreferences.edit();
        spEditor.putLong("eventTime", nextEventTime);
        spEditor.apply();
    }

    public static long getNextEventTime(){
        // Returns 0 when no time is saved, such as after ResetGame.
        return sharedPreferences.getLong("eventTime", 0);
    }

    public static void ResetGame() {
        // pIntent is set only by SetAlarm in this process, so an alarm set in an earlier process
        // is not cancelled here.
        if(pIntent != null) {
            AlarmManager am = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pIntent);
        }

        // Runs before the lists are replaced, so the refresh acts on the list object handed out
        // earlier.
        ClearDisplayedResponses();
        // New list objects are created; references taken from the getters before this keep the old
        // contents.
        displayedChatEntries = new ArrayList<>();
        displayedResponses = new ArrayList<>();
        inventoryItems = new ArrayList<>();
        playersPath = new ArrayList<>();
        spEditor = sharedPreferences.edit();
        spEditor.remove("chatEntries");
        spEditor.remove("inventory");
        spEditor.remove("path");
        spEditor.remove("eventTime");
        spEditor.apply();

        // Saved chat, inventory, path and next event time are removed before the activity closes,
        // so the next load starts a new game.
        mainActivity.finish();

    }


    ///Getters mainly
    public static DBEntry getDisplayedEntry(String id) {
        // Linear search ignoring case; returns null when the id is not in the chat.
        for (DBEntry displayedEntry : displayedChatEntries) {
            if(displayedEntry.getId().equalsIgnoreCase(id))
                return displayedEntry;
        }

        return null;
    }

    /**
     * Changes only the first match and only in memory; callers must call SaveGameData to persist
     * it, as ProcessFollowup does.
     */
    public static void setProcessed(String entryID, Boolean isProcessed){
        for (DBEntry displayedEntry : displayedChatEntries) {
            if(displayedEntry.getId().equalsIgnoreCase(entryID)){
                displayedEntry.setProcessed(isProcessed);
                break;
            }
        }
    }

    /**
     * Like setProcessed, the change is in memory until SaveGameData writes the chat list.
     */
    public static void setTyped(String entryID, Boolean isTyped){
        for (DBEntry displayedEntry : displayedChatEntries) {
            if(displayedEntry.getId().equalsIgnoreCase(entryID)){
                displayedEntry.setTyped(isTyped);
                break;
            }
        }
    }

    /**
     * ShowMessage and ProcessFollowup treat a null value as the chat being closed and skip their
     * dialog work.
     */
    public static void setMainActivity(MainActivity mainActivity) {
        Utils.mainActivity = mainActivity;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setDbHelper(DBHelper dbHelper) {
        Utils.dbHelper = dbHelper;
    }

    public static DBHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * The getters return the live lists, not copies; LoadSavegame and ResetGame replace them, so
     * references should not be held across those calls.
     */
    public static ArrayList<DBEntry> getDisplayedChatEntries() {
        return displayedChatEntries;
    }

    public static ArrayList<DBEntry> getDisplayedResponses() {
        return displayedResponses;
    }

    public static ArrayList<DBEntry> getInventoryItems() {
        return inventoryItems;
    }

    public static ArrayList<String> getPlayersPath() {
        return playersPath;
    }

    public static void setSharedPreferences(SharedPreferences sharedPreferences) {
        Utils.sharedPreferences = sharedPreferences;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static boolean getMainActivityIsDisplayed() {
        return mainActivityIsDisplayed;
    }

    public static void setMainActivityIsDisplayed(boolean mainActivityIsDisplayed) {
        Utils.mainActivityIsDisplayed = mainActivityIsDisplayed;
    }
}
