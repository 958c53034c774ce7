package com.calvevel.crisisresponsedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import org.junit.Test;

import java.util.Arrays;

/** The chat screen's jobs, played on the story in cr.db. */
public class MainActivityTest extends AppTest {

    @Test
    public void startOpensANewGameAt3200A() throws InterruptedException {
        MainActivity activity = startMain().get();

        assertNotNull(activity.findViewById(R.id.tvAppHeader_title));
        assertEquals(Styler.ThemeType.dark, Styler.currentTheme);
        assertNotNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(Utils.CHANNEL_ID));
        assertEquals("3200A", Utils.getDisplayedChatEntries().get(0).getId());

        waitFor(() -> choices(activity).size() == 2);
        assertEquals("Hi? Is anyone there? It's Ann.", chat(activity).get(0));
        assertEquals(Arrays.asList("Stay calm. Where are you?", "Is anyone with you?"), choices(activity));
    }
}
