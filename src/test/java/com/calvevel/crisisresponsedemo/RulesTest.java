/*
 * Tests the rules the story runs on, apart from the chat screen: followup strings read against the
 * player's path, how DBHelper splits and resolves followups, how a save with missing keys loads,
 * how Styler saves and reads the theme, and how the broadcast receiver copes with an early alarm
 * in a fresh process.
 */
package com.calvevel.crisisresponsedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.calvevel.crisisresponsedemo.Models.DBEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the story jobs rest on. */
public class RulesTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void followupStringsFollowThePlayersPath() {
        // A bare id comes back trimmed and upper-cased.
        assertEquals(Arrays.asList("3200B"), Utils.ProcessFollowupString(" 3200b "));
        Utils.getPlayersPath().add("A1");

        // The condition is matched case-insensitively against the path, and the true branch splits
        // on commas into several ids.
        assertEquals(Arrays.asList("B", "C"), Utils.ProcessFollowupString("a1?b,c:d"));
        assertEquals(Arrays.asList("D"), Utils.ProcessFollowupString("X9?B,C:D"));
        assertEquals(Arrays.asList("B"), Utils.ProcessFollowupString("A1?B"));
        // With no else part, a false condition gives an empty list.
        assertTrue(Utils.ProcessFollowupString("X9?B").isEmpty());

        assertEquals(Arrays.asList("B"), Utils.ProcessFollowupString("X9||A1?B:C"));
        assertEquals(Arrays.asList("C"), Utils.ProcessFollowupString("X9||X8?B:C"));
        // The negation applies to X9 alone, so the absent X9 makes the whole condition true.
        assertEquals(Arrays.asList("B"), Utils.ProcessFollowupString("!X9||X8?B:C"));

        assertEquals(Arrays.asList("B"), Utils.ProcessFollowupString("A1&&!X9?B:C"));
        assertEquals(Arrays.asList("C"), Utils.ProcessFollowupString("A1&&X9?B:C"));
        // An id and its negation together are always false, so the else branch wins.
        assertEquals(Arrays.asList("C"), Utils.ProcessFollowupString("A1&&!A1?B:C"));
    }

    @Test
    public void followupsSplitOnSemicolonsInOrder() {
        DBHelper dbHelper = new DBHelper(context, context.getDatabasePath(Utils.DATABASE_NAME).getPath());
        Utils.getPlayersPath().add("3201A");
        // With 3201A on the path, the first part resolves to 3203A; the second part is a plain
        // 3200A, and the texts must come back in that order.
        DBEntry entry = new DBEntry("T1", "output", "", "3201a?3203A:3203B;3200A", null, 0, null);

        List<String> texts = new ArrayList<>();
        for (DBEntry followup : dbHelper.getFollowUps(entry))
            texts.add(followup.getText());
        assertEquals(Arrays.asList("OK. Staying calm.", "Hi? Is anyone there? It's Ann."), texts);
    }

    @Test
    public void savegameWithMissingKeysLoadsEmptyLists() {
        leaveGameAt("3200A");
        // Without these keys, the load must give empty lists instead of failing.
        Utils.getSharedPreferences().edit().remove("inventory").remove("path").commit();

        Utils.LoadSavegame(context);
        assertEquals("3200A", Utils.getDisplayedChatEntries().get(0).getId());
        assertTrue(Utils.getInventoryItems().isEmpty());
        assertTrue(Utils.getPlayersPath().isEmpty());
    }

    @Test
    public void themeIsSavedAndLoaded() {
        Styler.Init(context);
        // Cleared so that only the load can set it; dark is what it picks here.
        Styler.currentTheme = null;
        Styler.LoadCurrentTheme();
        assertEquals(Styler.ThemeType.dark, Styler.currentTheme);

        // SetTheme applies the theme's colors at once and saves its name.
        Styler.SetTheme(Robolectric.buildActivity(SettingsActivity.class).get(), Styler.ThemeType.amoled);
        assertEquals(ContextCompat.getColor(context, R.color.Amoled_generalTextColor), Styler.generalTextColor);
        Styler.currentTheme = null;
        Styler.LoadCurrentTheme();
        assertEquals(Styler.ThemeType.amoled, Styler.currentTheme);

        // An unknown name leaves the current theme as it was.
        context.getSharedPreferences(Utils.SAVENAME, Context.MODE_PRIVATE).edit().putString("theme", "neon").commit();
        Styler.LoadCurrentTheme();
        assertEquals(Styler.ThemeType.amoled, Styler.currentTheme);
    }

    @Test
    public void earlyAlarmInANewProcessIsSetAgain() {
        long eventTime = System.currentTimeMillis() + 60000;
        leaveGameAt("3200A", "3200B", "3201A", "3202A", "3203A", "3204B");
        Utils.SaveNextEventTime(eventTime);
        // Clears Utils as a new process would have it, so the receiver must load the save by
        // itself.
        startFromNothing();

        new CRBroadcastReceiver().onReceive(context, new Intent(context, CRBroadcastReceiver.class));
        // Firing before the saved time sets the alarm again for that same time.
        assertEquals(eventTime, shadowOf(context.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().triggerAtTime);
    }
}
