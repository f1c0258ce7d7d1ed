/*
 * Feeds FirebaseMessagingService messages directly, each built from a title and a body, and
 * inspects what the notification manager's shadow holds. Each message must leave exactly one
 * notification carrying that title and text, so a second message replaces the first rather than
 * adding to it. Tapping the notification must open ActivitySplash. A message with only a data map
 * posts nothing new.
 */
package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.welvotro.jacket.activity.ActivitySplash;
import com.welvotro.jacket.notification.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void pushPostsOneNotification() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        ShadowNotificationManager manager = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        String[][] messages = {{"New frames", "Ten jackets added"}, {"Sale", "Half price today"}};
        for (String[] m : messages) {
            service.onMessageReceived(new RemoteMessage(m[0], m[1]));
            List<Notification> all = manager.getAllNotifications();
            // Still 1 on the second round: the second message replaced the first.
            assertEquals(1, all.size());
            Notification n = all.get(0);
            assertEquals(m[0], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(m[1], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Fires the notification's PendingIntent. The activity it starts is recorded on the
            // application's shadow, which the next line reads.
            n.contentIntent.send();
            Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ActivitySplash.class.getName(), tap.getComponent().getClassName());
        }
        // A message built from a map alone, with no title or body; the count must stay 1.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("frames", "new")));
        assertEquals(1, manager.getAllNotifications().size());
    }
}
