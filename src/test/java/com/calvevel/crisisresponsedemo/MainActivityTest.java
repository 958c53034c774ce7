/*
 * Runs the story in cr.db through the real chat screen and checks what a player would see: typing,
 * lines, answer cards, pictures, alarms, notifications, saves and the end of the game. Every test
 * opens MainActivity with startMain, and some first stage a saved chat with leaveGameAt. Results
 * arrive from background tasks, so each check polls with waitFor, which idles the main looper
 * between tries so that posted work lands. The lists on screen are checked alongside the static
 * state in Utils, which the base class clears before each test and lets settle after it.
 */
package com.calvevel.crisisresponsedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat screen's jobs, played on the story in cr.db. */
public class MainActivityTest extends AppTest {

    @Test
    public void startOpensANewGameAt3200A() throws InterruptedException {
        // setup takes the activity through create, start and resume, so the first entry is already
        // in Utils when the next lines check it, long before its text shows.
        MainActivity activity = startMain().get();

        assertNotNull(activity.findViewById(R.id.tvAppHeader_title));
        assertEquals(Styler.ThemeType.dark, Styler.currentTheme);
        assertNotNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(Utils.CHANNEL_ID));
        assertEquals("3200A", Utils.getDisplayedChatEntries().get(0).getId());

        // choices counts only visible response texts, so this waits until the opening lines have
        // finished typing and the cards are bound.
        waitFor(() -> choices(activity).size() == 2);
        assertEquals("Hi? Is anyone there? It's Ann.", chat(activity).get(0));
        assertEquals(Arrays.asList("Stay calm. Where are you?", "Is anyone with you?"), choices(activity));
    }

    @Test
    public void outputLinesShowTypingThenTextAndChain() throws InterruptedException {
        // Taken before startMain, so the elapsed time covers the whole typing delay of the first
        // line.
        long started = System.currentTimeMillis();
        MainActivity activity = startMain().get();
        List<Integer> inserted = new ArrayList<>();
        // The observer is registered after setup, so only inserts made from now on are recorded;
        // the test expects exactly one, at position 1, for the second line.
        activity.rvChat.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        // One child while chat() is still empty means the first card exists but its text is hidden
        // behind the typing indicator.
        waitFor(() -> activity.rvChat.getChildCount() == 1);
        View card = activity.rvChat.getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.tvChatEntry_isTyping).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.tvChatEntry_text).getVisibility());

        // chat() counts visible texts, so a size of 1 means the first line has switched from
        // typing to text.
        waitFor(() -> chat(activity).size() == 1);
        // 30 characters: two seconds of typing
        assertTrue(System.currentTimeMillis() - started >= 2000);
        assertEquals(View.GONE, card.findViewById(R.id.tvChatEntry_isTyping).getVisibility());

        // Both choices showing means the second line has been typed, because the cards follow it.
        waitFor(() -> choices(activity).size() == 2);
        assertEquals(Arrays.asList("Hi? Is anyone there? It's Ann.", "The lab lost power. I'm stuck."),
                chat(activity));
        // the list was told of the second line at its place
        assertEquals(Arrays.asList(1), inserted);
    }

    @Test
    public void answerGoesToTheChatAndTheNextLineFollowsItsPause() throws InterruptedException {
        MainActivity activity = startMain().get();
        waitFor(() -> choices(activity).size() == 2);

        // Taken just before the tap, so the five-second pause is measured from the answer itself.
        long answered = System.currentTimeMillis();
        answer(activity, "Is anyone with you?");
        // The tap must clear the answer cards and put the chosen text into the chat as the newest
        // line.
        waitFor(() -> choices(activity).isEmpty() && "Is anyone with you?".equals(lastLine(activity)));

        // Four entries are the two opening lines, the answer and the next story line, which is
        // added only once the pause has passed.
        waitFor(() -> Utils.getDisplayedChatEntries().size() == 4);
        // this answer pauses five seconds
        assertTrue(System.currentTimeMillis() - answered >= 5000);
        // The map line follows either answer; the branch on the player's path comes only after it.
        waitFor(() -> "Storage room. I found a map.".equals(lastLine(activity)));
        // 3201A?3203A:3203B, and the player took 3201B
        waitFor(() -> choices(activity).size() == 2);
        // The path holds 3201B, not 3201A, so the else branch is taken, and its line is the last
        // one before the new choices.
        assertEquals("No, I'm alone.", lastLine(activity));
    }

    @Test
    public void longWaitSetsAnAlarmThatBringsTheNextLineAndANotification() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        playToSecondChoice(activity);
        // This answer is followed by a wait long enough that the game arms an alarm rather than
        // typing on.
        answer(activity, "Wait there, I'll get help.");
        waitFor(() -> choices(activity).isEmpty());

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm's time and the saved next-event time must agree, which lets the later checks
        // read the wait from Utils.
        assertEquals(Utils.getNextEventTime(), alarm.triggerAtTime);
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > 20000);
        // the chat is closed
        controller.pause().stop().destroy();

        // fired early: armed again for the same time
        send(alarm);
        // Firing before the saved time adds no line and arms a fresh alarm for the same moment.
        alarm = alarms.getNextScheduledAlarm();
        assertEquals(Utils.getNextEventTime(), alarm.triggerAtTime);
        // Six entries are the two opening lines, the first answer, the calm reply, the second line
        // and this answer, so nothing was added.
        assertEquals(6, Utils.getDisplayedChatEntries().size());

        // its time has come
        Utils.SaveNextEventTime(System.currentTimeMillis() - 1);
        // With the saved time one millisecond in the past, the receiver treats the wait as over
        // even though the chat screen is destroyed.
        send(alarm);
        // Index 6 is the seventh entry, the line that follows the wait.
        assertEquals("Nobody came. I looked around.", Utils.getDisplayedChatEntries().get(6).getText());
        // Zero means no wait is pending any more.
        assertEquals(0, Utils.getNextEventTime());
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class))
                .getAllNotifications();
        // Exactly one notification is posted, on the app's own channel, carrying the new line's
        // text.
        assertEquals(1, posted.size());
        assertEquals(Utils.CHANNEL_ID, posted.get(0).getChannelId());
        assertEquals("Nobody came. I looked around.",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pictureShowsInTheChatGoesToTheInventoryAndOpensTheItemDialog() throws InterruptedException {
        MainActivity activity = startMain().get();
        waitFor(() -> choices(activity).size() == 2);
        answer(activity, "Stay calm. Where are you?");
        waitFor(() -> "Storage room. I found a map.".equals(lastLine(activity)));

        // The newest card is the map line, the last child of the chat list.
        View card = activity.rvChat.getChildAt(activity.rvChat.getChildCount() - 1);
        ImageView image = card.findViewById(R.id.pvChatEntry_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // The entry's own id becomes the first inventory item.
        assertEquals("3202A", Utils.getInventoryItems().get(0).getId());

        card.findViewById(R.id.cvChatEntry).performClick();
        // The dialog may open after posted work, so it is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.pvItemView_image)).getDrawable());
        assertEquals("Storage room. I found a map.",
                ((TextView) dialog.findViewById(R.id.tvItemView_text)).getText().toString());

        // the list is refreshed while a picture types: only the cards of pictures show one
        leaveGameAt("3200A", "3200B", "3201A", "3202A", "3203A", "3204A", "3205A");
        MainActivity later = startMain().get();
        // Seven entries are staged at positions 0 to 6, so a holder at position 7 means the next
        // line is bound and still typing.
        waitFor(() -> later.rvChat.findViewHolderForAdapterPosition(7) != null);
        later.rvChat.getAdapter().notifyDataSetChanged();
        waitFor(() -> "Found a keycard!".equals(lastLine(later)));
        for (int i = 0; i < later.rvChat.getChildCount(); i++) {
            View shown = later.rvChat.getChildAt(i);
            int position = later.rvChat.getChildAdapterPosition(shown);
            // An entry counts as a picture exactly when it has an attachment name.
            boolean picture = Utils.getDisplayedChatEntries().get(position).getAttachment_name() != null;
            assertEquals(picture, shown.findViewById(R.id.pvChatEntry_image).getVisibility() == View.VISIBLE);
            // After the refresh, every card on screen must show an image and take clicks only if
            // its own entry has a picture, so nothing carries over onto the text cards.
            assertEquals(picture, shown.findViewById(R.id.cvChatEntry).hasOnClickListeners());
        }
    }

    @Test
    public void gameIsSavedAndResumed() throws InterruptedException {
        ActivityController<MainActivity> controller = startMain();
        playToSecondChoice(controller.get());
        List<String> played = chat(controller.get());
        // Copied, because the startFromNothing call below clears the same live list.
        List<String> path = new ArrayList<>(Utils.getPlayersPath());
        controller.pause().stop().destroy();

        // Reopened in the same process, with Utils' static state still filled.
        ActivityController<MainActivity> again = startMain();
        waitFor(() -> choices(again.get()).size() == 2);
        assertEquals(played, chat(again.get()));
        assertEquals(path, Utils.getPlayersPath());
        again.pause().stop().destroy();

        // as in a new process: only the crsave preferences are left
        startFromNothing();
        // Everything now has to be rebuilt from the saved preferences alone.
        MainActivity resumed = startMain().get();
        waitFor(() -> choices(resumed).size() == 2);
        assertEquals(played, chat(resumed));
        assertEquals(path, Utils.getPlayersPath());
        // The inventory is restored with the chat and the path.
        assertEquals("3202A", Utils.getInventoryItems().get(0).getId());
    }

    @Test
    public void checkIfStuckCarriesTheGameOn() throws InterruptedException {
        // left while waiting for an alarm: the alarm is set again
        long eventTime = System.currentTimeMillis() + 60000;
        // The chat ends at 3204B, the line after which the game waits for an alarm.
        leaveGameAt("3200A", "3200B", "3201A", "3202A", "3203A", "3204B");
        Utils.SaveNextEventTime(eventTime);
        MainActivity activity = startMain().get();
        // setup alone must arm the alarm at the saved time; nothing is waited for.
        assertEquals(eventTime, shadowOf(activity.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().triggerAtTime);

        // left after a line was typed, before its followups
        leaveGameAt("3200A", "3200B");
        // The staged lines are already typed, so reopening must carry on to their followups and
        // bring up the choices.
        MainActivity typed = startMain().get();
        waitFor(() -> choices(typed).size() == 2);

        // left after an answer, before the next line
        leaveGameAt("3200A", "3200B", "3201A");
        // The chat ends on the player's answer, so reopening must type the story line that follows
        // it.
        MainActivity answered = startMain().get();
        waitFor(() -> "Storage room. I found a map.".equals(lastLine(answered)));
    }

    @Test
    public void finalLineEndsTheGame() throws InterruptedException {
        // Only the line before the closing lines is staged, so the test starts close to the end.
        leaveGameAt("3206B");
        long started = System.currentTimeMillis();
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        // the list is refreshed while the line before the last one types
        waitFor(() -> activity.rvChat.getChildCount() == 2);
        activity.rvChat.getAdapter().notifyDataSetChanged();
        waitFor(() -> "I'm out. Thank you so much.".equals(lastLine(activity)));
        // The third card is the final line: the staged 3206B, the line before the last, then this
        // one.
        TextView line = activity.rvChat.getChildAt(2).findViewById(R.id.tvChatEntry_text);
        assertEquals(Typeface.ITALIC, line.getTypeface().getStyle());
        // The final line is set apart in italics and the theme's accent color.
        assertEquals(Styler.accentTextColor, line.getCurrentTextColor());

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The game-over dialog appears at least five seconds after the start.
        assertTrue(System.currentTimeMillis() - started >= 5000);
        assertGameOverShown();
        letBackgroundTasksEnd();
        shadowOf(Looper.getMainLooper()).idle();
        // Once every task has ended and the looper is idle, the message has been shown exactly
        // once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.pause().stop().destroy();

        // Cleared so that the next check sees only what the reopened screen shows.
        ShadowDialog.reset();
        startMain();
        // A game that has ended shows its message as soon as the chat opens again, with no
        // waiting.
        assertGameOverShown();

        // the chat closed while the line before the last one types (3206B), or before the
        // message shows (3207B): the message shows on reopening
        for (String left : new String[]{"3206B", "3207B"}) {
            leaveGameAt(left);
            ActivityController<MainActivity> closed = startMain();
            // Two entries mean the staged line and the line before the last; closing now
            // interrupts the end of the game.
            waitFor(() -> Utils.getDisplayedChatEntries().size() == 2);
            closed.pause().stop().destroy();
            // The background tasks finish while no chat screen is open.
            letBackgroundTasksEnd();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.reset();
            startMain();
            assertGameOverShown();
        }
    }

    private static void assertGameOverShown() {
        // It reads the newest dialog, so it must be called right after the game-over dialog opens.
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageBody);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gameover_message),
                body.getText().toString());
    }

    /** Plays the first answer (no pause: three seconds) up to the second choice. */
    private static void playToSecondChoice(MainActivity activity) throws InterruptedException {
        waitFor(() -> choices(activity).size() == 2);
        answer(activity, "Stay calm. Where are you?");
        // The last-line check is needed because, just after the tap, the old two choices may still
        // be showing and would pass the count alone.
        waitFor(() -> choices(activity).size() == 2 && "OK. Staying calm.".equals(lastLine(activity)));
    }

    /** The alarm goes off: its PendingIntent reaches the receiver that the manifest declares. */
    private static void send(ShadowAlarmManager.ScheduledAlarm alarm) throws PendingIntent.CanceledException {
        // send delivers the intent as the alarm would, to the receiver and not to the activity.
        alarm.operation.send();
        // Idling runs the delivery and whatever it posts, so the caller's checks see the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
