package com.calvevel.crisisresponsedemo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.crisisresponsedemo.Models.DBEntry;

/**
 * Chat screen. It also sets up the shared state in Utils and Styler that the other screens read.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    public RecyclerView rvChat;
    public RecyclerView rvResponses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitStyler(); // must come BEFORE StyleUI()!
        setContentView(R.layout.activity_main);

        // Utils tracks whether this screen is visible. The lifecycle overrides below keep the flag
        // in step with it.
        Utils.setMainActivityIsDisplayed(true);

        // InitUI has to run first, because ResumeGame, ScrollChat and CheckIfStuck use rvChat,
        // rvResponses and their adapters.
        InitUI();
        // InitUtils runs before ResumeGame so Utils already holds the preferences, db helper and
        // this activity when the savegame is loaded.
        InitUtils();
        StyleUI();
        createNotificationChannel();

        // if game is not finished, then resume
        ResumeGame();

        // check if need to scroll
        ScrollChat();

        // check if stuck
        CheckIfStuck();
    }

    /**
     * This runs on every onCreate. Registering the same id again keeps the existing channel and
     * the settings it already has.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "CrysisResponse";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(Utils.CHANNEL_ID, name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void InitUI() {
        // header fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        HeaderFragment headerFragment = new HeaderFragment();
        fragmentTransaction.replace(R.id.fragment_header, headerFragment);
        fragmentTransaction.commit(); // save the changes

        //Init recyclerviews
        rvChat = findViewById(R.id.rvChat);
        rvResponses = findViewById(R.id.rvResponses);

        // adapters
        if (rvChat.getAdapter() == null)
            rvChat.setAdapter(new ChatAdapter(this));

        if (rvResponses.getAdapter() == null)
            rvResponses.setAdapter(new ResponsesAdapter(this));

        //Init layout managers
        rvChat.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvResponses.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        invalidateOptionsMenu();
    }

    private void InitUtils() {
        //SharedPreferences
        if (Utils.getSharedPreferences() == null)
            Utils.setSharedPreferences(this.getSharedPreferences(Utils.SAVENAME, Context.MODE_PRIVATE));

        // db helper
        if (Utils.getDbHelper() == null) {
            String path;
            // On API 17+ the path comes from getDatabasePath. Older versions build it under the
            // files dir. Both paths end in "cr.db".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                path = this.getDatabasePath(Utils.DATABASE_NAME).getPath();
            else
                path = this.getFilesDir().getPath() + "/" + Utils.DATABASE_NAME;
            Utils.setDbHelper(new DBHelper(this, path));
        }

        // assign MainActivity class to utils so that they can communicate
        Utils.setMainActivity(this);
    }

    /**
     * Styler must be initialised and the saved theme loaded before any Styler.style call, or the
     * views get styled without the saved theme.
     */
    private void InitStyler() {
        Styler.Init(this);
        Styler.LoadCurrentTheme(); // load current theme from savegame
        Styler.SetTheme(this, Styler.currentTheme); // apply loaded theme to this activity and all children
    }

    private void StyleUI() {
        Styler.style((RelativeLayout) findViewById(R.id.ltChatHeader), Styler.Shade.lighter);
        Styler.style((TextView) findViewById(R.id.ltChatHeader_text), Styler.TextType.general);

        Styler.style((LinearLayout) findViewById(R.id.ltChats), Styler.Shade.darker);

        // because there are no child elements...
        Styler.style((RecyclerView) findViewById(R.id.rvResponses), Styler.Shade.lighter);

        // styling the toolbar
        Styler.style((Toolbar) findViewById(R.id.toolbar), Styler.Shade.normal);
    }

    private void ResumeGame() {
        // A non-empty chat list means the game state is still in memory, so only the adapters are
        // refreshed. An empty list means the savegame is loaded instead.
        if (Utils.getDisplayedChatEntries().size() > 0) {
            // if mainactivity is resumed instead of started from scratch (e.g. the game is not over and events were loaded from db)
            rvChat.getAdapter().notifyDataSetChanged();
            rvResponses.getAdapter().notifyDataSetChanged();
        } else
            Utils.LoadSavegame(this);
    }

    // run it after everything else so it doesn't conflict with other stuff
    public void ScrollChat() {
        // With no entries there is nothing to scroll to, and size() - 1 would be -1.
        if (Utils.getDisplayedChatEntries().size() < 1)
            return;

        // The scroll is posted so it runs after rvChat lays out. The size is read when the
        // Runnable runs, so entries added in between are counted.
        rvChat.post(new Runnable() {
            @Override
            public void run() {
                rvChat.scrollToPosition(Utils.getDisplayedChatEntries().size() - 1);
            }
        }); // end post()
    }

    /**
     * The scenario checks are independent, so more than one can fire for the same last entry. A
     * next event time of 0 means no event is pending.
     */
    public void CheckIfStuck() {
        if (Utils.getDisplayedChatEntries() == null ||
                Utils.getDisplayedChatEntries().size() < 1)
            return;

        // alright, so something like this can happen:
        // 1) user exits the game mid-typing (halfway through ASyncUpdateChat)
        // 2) user exits the game without going to the next screen as an input
        // 3) user exits the game while waiting for the alarm

        DBEntry lastChatEntry = Utils.getDisplayedChatEntries().get(Utils.getDisplayedChatEntries().size() - 1);

        // scenario 1
        if (lastChatEntry != null &&
                lastChatEntry.getType().equalsIgnoreCase("output") &&
                lastChatEntry.isTyped() &&
                lastChatEntry.isProcessed() &&
                Utils.getNextEventTime() == 0) {
            Log.w(TAG, "CheckIfStuck: Scenario 1 happened. Fixing...");
            // Clearing the processed flag and refreshing the adapter makes the typing run again
            // for this output.
            lastChatEntry.setProcessed(false);
            // make ASyncUpdateChat go through it
            rvChat.getAdapter().notifyDataSetChanged();
        }

        // scenario 2
        if (lastChatEntry != null &&
                lastChatEntry.getType().equalsIgnoreCase("input") &&
                Utils.getNextEventTime() == 0) {
            Log.w(TAG, "CheckIfStuck: Scenario 2 happened. Marking last input as not processed and processing it anew...");
            lastChatEntry.setProcessed(false);
            String responseIds = lastChatEntry.getResponse_ids();
            Log.w(TAG, "CheckIfStuck: followup is id=" + responseIds);
            // The followup ids saved on the last input are processed again, as if the user had
            // just answered.
            Utils.ProcessDBEntry(responseIds);
        }

        // scenario 3
        if (Utils.getNextEventTime() != 0) {
            Log.w(TAG, "CheckIfStuck: Scenario 3 happened. Making sure alarm is set...");
            Utils.SetAlarm(this, Utils.getNextEventTime());
        }

        // A response_ids of "0" marks the end of the story. The game-over message is shown every
        // time this check runs on such an entry.
        if (lastChatEntry != null && lastChatEntry.getResponse_ids().equals("0"))
            Utils.ShowMessage(getResources().getString(R.string.gameover_message), 0);
    }

    /**
     * Looks up a drawable by name. getIdentifier returns 0 when no drawable has that name.
     */
    public int getResourceId(String nameOfTheFile) {
        return getResources().getIdentifier(nameOfTheFile, "drawable", getPackageName());
    }


    // LIFECYCLE BEHAVIORS
    @Override
    protected void onDestroy() {
        // The reference is dropped so Utils does not keep a destroyed activity.
        Utils.setMainActivity(null);
        Utils.setMainActivityIsDisplayed(false);
        super.onDestroy();
    }

    /**
     * The displayed flag is true from onStart/onResume and false from onPause/onStop/onDestroy, so
     * it is only true while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        Utils.setMainActivityIsDisplayed(true);
        super.onResume();
    }

    @Override
    protected void onStop() {
        Utils.setMainActivityIsDisplayed(false);
        super.onStop();
    }

    @Override
    protected void onStart() {
        Utils.setMainActivityIsDisplayed(true);
        super.onStart();
    }

    @Override
    protected void onPause() {
        Utils.setMainActivityIsDisplayed(false);
        super.onPause();
    }

    // MENUS

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The chat entry is hidden because this screen is the chat. The other three stay visible.
        MenuItem chat = menu.findItem(R.id.actMainMenu_chat);
        chat.setVisible(false);
        MenuItem inventory = menu.findItem(R.id.actMainMenu_inventory);
        inventory.setVisible(true);
        MenuItem settings = menu.findItem(R.id.actMainMenu_settings);
        settings.setVisible(true);
        MenuItem about = menu.findItem(R.id.actMainMenu_about);
        about.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.actMainMenu_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.actMainMenu_inventory:
                startActivity(new Intent(this, InventoryActivity.class));
                break;

            case R.id.actMainMenu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            default:
                break;
        }
        // Every selection is still passed to super after its activity is started.
        return super.onOptionsItemSelected(item);
    }
}
