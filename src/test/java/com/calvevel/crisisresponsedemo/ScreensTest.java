/*
 * Tests the screens around the chat: the inventory grid and its item dialog, theme picking in
 * settings, resetting the game, the about text and the toolbar menus. Every test starts the chat
 * screen with startMain before opening any other screen. Theme checks compare views against the
 * colors in Styler and in the resources, and the reset test uses real touch events so that
 * disabled views behave as they do for a finger.
 */
package com.calvevel.crisisresponsedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The inventory, settings, about and menu jobs. */
public class ScreensTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void inventoryShowsCollectedPicturesInThreeColumns() throws InterruptedException {
        MainActivity main = startMain().get();
        waitFor(() -> choices(main).size() == 2);
        answer(main, "Stay calm. Where are you?");
        // Waiting for the cards to clear first keeps the next wait from matching the old pair of
        // choices.
        waitFor(() -> choices(main).isEmpty());
        waitFor(() -> choices(main).size() == 2);
        answer(main, "Check the map for an exit.");
        // The map and the keycard are both collected by this point.
        waitFor(() -> Utils.getInventoryItems().size() == 2);

        ActivityController<InventoryActivity> screen = Robolectric.buildActivity(InventoryActivity.class).setup();
        InventoryActivity inventory = screen.get();
        RecyclerView grid = inventory.findViewById(R.id.rvInventory);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View map = grid.getChildAt(0);
        View keycard = grid.getChildAt(1);
        assertEquals(map.getTop(), keycard.getTop());
        // The keycard shares the map's row and ends within two thirds of the width; for a
        // 300-pixel grid its right edge is at most 201, the one pixel allowing for rounding.
        assertTrue(keycard.getRight() <= grid.getWidth() * 2 / 3 + 1);
        assertNotNull(((ImageView) keycard.findViewById(R.id.ivInventoryItem_image)).getDrawable());

        keycard.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.pvItemView_image)).getDrawable());
        assertEquals("Found a keycard!", ((TextView) dialog.findViewById(R.id.tvItemView_text)).getText().toString());

        // rotated with the dialog open: the dialog comes back with its entry
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest dialog is now the one rebuilt after the recreate.
        dialog = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.pvItemView_image)).getDrawable());
        assertEquals("Found a keycard!", ((TextView) dialog.findViewById(R.id.tvItemView_text)).getText().toString());
    }

    @Test
    public void pickedThemeIsAppliedSavedAndUsedByNewScreens() {
        startMain();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Both arrays are indexed by spinner position, the same order as ThemeType.values().
        int[] textColors = {R.color.Dark_generalTextColor, R.color.Medium_generalTextColor,
                R.color.Bright_generalTextColor, R.color.Amoled_generalTextColor};
        int[] lowerColors = {R.color.Dark_generalBackgroundDarkerColor, R.color.Medium_generalBackgroundDarkerColor,
                R.color.Bright_generalBackgroundDarkerColor, R.color.Amoled_generalBackgroundDarkerColor};

        // the theme in use: nothing happens
        SettingsActivity first = settings.get();
        pickTheme(first, 0);
        // Picking the theme already in use does not restart the screen.
        assertFalse(first.isDestroyed());

        for (int theme : new int[]{1, 2, 3, 0}) {
            // After a theme change the controller holds a new activity, so it is fetched again
            // each time.
            pickTheme(settings.get(), theme);
            Styler.ThemeType picked = Styler.ThemeType.values()[theme];
            assertEquals(picked, Styler.currentTheme);
            // The picked theme is saved under its enum name.
            assertEquals(picked.toString(), Utils.getSharedPreferences().getString("theme", null));
            assertEquals(ContextCompat.getColor(context, lowerColors[theme]),
                    ((ColorDrawable) settings.get().findViewById(R.id.ltSettingsLower).getBackground()).getColor());

            // A screen opened after the change takes the new theme's text color.
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            assertEquals(ContextCompat.getColor(context, textColors[theme]),
                    ((TextView) about.findViewById(R.id.tvAboutDevelopedBy)).getCurrentTextColor());
            // the toolbar's title, inflated in the picked theme, stands out from the toolbar
            Toolbar toolbar = about.findViewById(R.id.toolbar);
            TextView title = (TextView) toolbar.getChildAt(0);
            assertEquals(toolbar.getTitle(), title.getText());
            // On the 0 to 1 brightness scale, the title must differ from the background by more
            // than half.
            assertTrue(Math.abs(brightness(title.getCurrentTextColor()) - brightness(Styler.generalBackgroundColor)) > 0.5);
        }
        // The screen picked on first was replaced by a theme change.
        assertTrue(first.isDestroyed());
    }

    @Test
    public void resetActsOnlyOnceTickedAndStartsANewGame() throws InterruptedException {
        // left waiting for an alarm
        leaveGameAt("3200A", "3200B", "3201A", "3202A", "3203A", "3204B");
        // A pending wait sixty seconds ahead, which the reset must clear.
        Utils.SaveNextEventTime(System.currentTimeMillis() + 60000);
        ActivityController<MainActivity> main = startMain();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View box = settings.findViewById(R.id.chkSettings_ResetGame);
        View reset = settings.findViewById(R.id.btnSettings_resetGame);

        // The box starts unticked, so this tap does nothing.
        tap(reset);
        tap(box);
        // Ticked and unticked again, the box leaves reset disabled.
        tap(box);
        tap(reset);
        // tap sends real touches, so the disabled button ignored them, unlike performClick.
        assertFalse(reset.isEnabled());
        assertFalse(main.get().isFinishing());
        assertTrue(Utils.getSharedPreferences().contains("chatEntries"));

        tap(box);
        tap(reset);
        // With the box ticked, reset ends the chat screen, clears the save and says so in a toast.
        assertTrue(main.get().isFinishing());
        assertFalse(Utils.getSharedPreferences().contains("chatEntries"));
        assertEquals("Game has been reset.", ShadowToast.getTextOfLatestToast());
        main.pause().stop().destroy();

        MainActivity next = startMain().get();
        // The new game opens with its single starting entry.
        assertEquals(1, Utils.getDisplayedChatEntries().size());
        assertEquals(Utils.NEW_GAME_ENTRY_ID, Utils.getDisplayedChatEntries().get(0).getId());
        // the old wait is gone with the old game
        assertNull(shadowOf(next.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void aboutShowsItsTextInTheCurrentTheme() {
        startMain();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView text = about.findViewById(R.id.tvAboutDevelopedBy);
        assertEquals(context.getString(R.string.about_text), text.getText().toString());
        // The about text uses the theme colors currently held in Styler.
        assertEquals(Styler.generalTextColor, text.getCurrentTextColor());
        assertEquals(Styler.generalBackgroundDarkerColor,
                ((ColorDrawable) about.findViewById(R.id.ltAboutLower).getBackground()).getColor());
    }

    @Test
    public void eachScreenMenuOpensTheOtherThree() {
        startMain();
        Class<?>[] screens = {MainActivity.class, InventoryActivity.class, SettingsActivity.class, AboutActivity.class};
        int[] items = {R.id.actMainMenu_chat, R.id.actMainMenu_inventory, R.id.actMainMenu_settings, R.id.actMainMenu_about};
        for (int s = 0; s < screens.length; s++) {
            Activity screen = Robolectric.buildActivity(screens[s].asSubclass(Activity.class)).setup().get();
            Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
            for (int i = 0; i < items.length; i++) {
                // Each screen hides its own menu item and shows the other three.
                assertEquals(s != i, menu.findItem(items[i]).isVisible());
                if (s != i) {
                    shadowOf(screen).clickMenuItem(items[i]);
                    // Clicking an item starts the screen it names.
                    assertEquals(screens[i].getName(),
                            shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
                }
            }
        }
    }

    private static double brightness(int color) {
        // Weighted brightness on a 0 to 1 scale: white gives 1.0, black 0.0 and a gray of 128
        // about 0.50.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    private static void pickTheme(SettingsActivity settings, int position) {
        ((Spinner) settings.findViewById(R.id.spnSettings_theme)).setSelection(position);
        // Idling lets the spinner's selection callback run before the caller checks the theme.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap: a disabled view ignores it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A down and an up at the same point make a click only when the view is enabled.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling runs whatever the click posts before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
