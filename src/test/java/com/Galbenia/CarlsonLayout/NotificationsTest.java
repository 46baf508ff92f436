/*
 * Tests NotificationClient and CarlsonForegroundService through Robolectric's notification shadow.
 * Generic notifications share one id, so a later one replaces an earlier one. Ongoing ones live
 * under a caller-chosen id and are updated or removed there without touching the generic one, and
 * the foreground service's notification must open CarlsonActivity.
 */
package com.Galbenia.CarlsonLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    private final CarlsonActivity activity = CarlsonActivityTest.launch();
    /**
     * Read through the shadow so tests can count posted notifications and fetch them by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf(activity.getSystemService(NotificationManager.class));

    private static String text(Notification n, String key)
    {
        // Throws NullPointerException if the notification has no such extra.
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void notifyPostsOneGenericNotification()
    {
        NotificationClient.notify(activity, "first", "Title 1");
        NotificationClient.notify(activity, "second", "Title 2");

        // Two notify calls leave one notification, under id 0, with the second call's values: the
        // third argument becomes the title and the second the text.
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(0);
        assertEquals("CarlsonLayout", n.getChannelId());
        assertEquals("Title 2", text(n, Notification.EXTRA_TITLE));
        assertEquals("second", text(n, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.pyramid, n.getSmallIcon().getResId());
    }

    @Test
    public void ongoingNotificationIsUpdatedAndRemovedAlone()
    {
        NotificationClient.notify(activity, "generic", "Generic");
        NotificationClient.updateOngoingNotification(activity, "10 m", "Stakeout", 7);
        // Two updates under the same id 7 replace each other, so the count is 2: the generic
        // notification at 0 plus the ongoing one at 7.
        NotificationClient.updateOngoingNotification(activity, "2 m", "Stakeout", 7);

        assertEquals(2, notifications.size());
        assertEquals("2 m", text(notifications.getNotification(7), Notification.EXTRA_TEXT));

        NotificationClient.removeOngoingNotification(activity, 7);
        // Removing id 7 must leave the generic notification at id 0 untouched.
        assertNull(notifications.getNotification(7));
        assertEquals("Generic", text(notifications.getNotification(0), Notification.EXTRA_TITLE));
    }

    @Test
    public void foregroundServiceShowsNotificationThatOpensActivity()
    {
        Service service = Robolectric.buildService(CarlsonForegroundService.class).create()
                .startCommand(0, 1).get();

        // The service must call startForeground with id 1983.
        assertEquals(1983, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Carlson Layout", text(n, Notification.EXTRA_TITLE));
        // getSavedIntent returns the Intent the PendingIntent was built from, so the component
        // check shows that tapping the notification opens CarlsonActivity.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CarlsonActivity.class.getName(), opens.getComponent().getClassName());
    }
}
