package com.calvevel.crisisresponsedemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.crisisresponsedemo.Models.DBEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Starts each test from a new game and lets the app's real AsyncTasks and main looper run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startFromNothing() {
        // Utils' state is static and outlives a test inside one Robolectric sandbox.
        Utils.setMainActivity(null);
        if (Utils.getDbHelper() != null)
            Utils.getDbHelper().close();
        Utils.setDbHelper(null);
        Utils.setSharedPreferences(null);
        Utils.getDisplayedChatEntries().clear();
        Utils.getDisplayedResponses().clear();
        Utils.getInventoryItems().clear();
        Utils.getPlayersPath().clear();
    }

    @After
    public void letBackgroundTasksEnd() throws InterruptedException {
        // A task still sleeping would otherwise post its result into the next test.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
            Thread.sleep(20);
    }

    /** Saves a game whose chat holds these story entries, typed and processed, as a closed app leaves it. */
    void leaveGameAt(String... ids) {
        startFromNothing();
        Context context = RuntimeEnvironment.getApplication();
        Utils.setSharedPreferences(context.getSharedPreferences(Utils.SAVENAME, Context.MODE_PRIVATE));
        Utils.getSharedPreferences().edit().clear().commit();
        Utils.setDbHelper(new DBHelper(context, context.getDatabasePath(Utils.DATABASE_NAME).getPath()));
        for (String id : ids) {
            DBEntry entry = Utils.getDbHelper().getEntry("id", new String[]{id});
            entry.setTyped(true);
            entry.setProcessed(true);
            Utils.AddToDisplayedChatEntries(entry);
        }
        Utils.getDisplayedChatEntries().clear();
        Utils.getPlayersPath().clear();
    }

    static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 40000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts that the list shows on screen in its views with this id, top to bottom. */
    static List<String> shown(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text.getVisibility() == View.VISIBLE)
                texts.add(text.getText().toString());
        }
        return texts;
    }

    static List<String> chat(MainActivity activity) {
        return shown(activity.rvChat, R.id.tvChatEntry_text);
    }

    static String lastLine(MainActivity activity) {
        List<String> lines = chat(activity);
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    static List<String> choices(MainActivity activity) {
        return shown(activity.rvResponses, R.id.tvResponse_text);
    }

    /** Taps the answer card that shows this text. */
    static void answer(MainActivity activity, String text) {
        RecyclerView list = activity.rvResponses;
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (((TextView) card.findViewById(R.id.tvResponse_text)).getText().toString().equals(text)) {
                card.findViewById(R.id.cvResponse).performClick();
                return;
            }
        }
        throw new AssertionError("no answer " + text + " in " + choices(activity));
    }
}
