/*
 * Schedules local notifications through GooglePlatform and fires their alarms by hand. Each Notify
 * sets an AlarmManager alarm at the given time; sending that alarm's PendingIntent posts the
 * notification under the game's number, and tapping it opens MainActivity. Cancel calls remove
 * alarms, and scheduling an existing number again replaces its alarm, so the newer text is the one
 * shown. Alarms and Notified read the shadow system services, and posting happens later, so the
 * tests wait for it with Await.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pribevan.mars.example.MainActivity;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class LocalNotificationTest extends SdkTestBase
{
	private List<ShadowAlarmManager.ScheduledAlarm> Alarms()
	{
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private Notification Notified(int id)
	{
		// Returns null until a notification with that id has been posted, which is what the Await
		// calls poll for.
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	// the game names its icon, the notification number and title, the text and the time
	@Test
	public void AlarmPostsNotificationThatOpensTheGame() throws Exception
	{
		long at = System.currentTimeMillis() + 60000;
		GooglePlatform.Notify("uj_blank", 7, "Raid", "The boss is back", at);
		GooglePlatform.Notify("uj_blank", 8, "Gift", "Claim your gift", at);
		GooglePlatform.CancelNotify(8);
		// Two notifications are scheduled and number 8 is cancelled, which leaves only number 7's
		// alarm.
		assertEquals(1, Alarms().size());
		assertEquals(at, Alarms().get(0).triggerAtTime);
		// Sending the alarm's PendingIntent does what the alarm would do at its time.
		Alarms().get(0).operation.send();
		Await(() -> Notified(7) != null);
		Notification n = Notified(7);
		assertEquals("Raid", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The boss is back", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// the picture is downloaded when the alarm fires; a missing one still leaves the notification
	@Test
	public void UrlNotificationAndCancelAll() throws Exception
	{
		long at = System.currentTimeMillis() + 60000;
		// The picture URL points at a local address that serves no image; the notification must
		// still be posted with its text.
		GooglePlatform.NotifyWithURL("uj_blank", 2, "News", "Patch notes", at, "http://127.0.0.1:18080/none.png");
		Alarms().get(0).operation.send();
		Await(() -> Notified(2) != null);
		assertEquals("Patch notes", Notified(2).extras.getString(Notification.EXTRA_TEXT));
		GooglePlatform.NotifyWithImage("uj_blank", 1, "Sale", "Half price", at, new byte[] { 1, 2 });
		// CancelAllNotify also removes the alarm that NotifyWithImage set just before, leaving
		// none.
		GooglePlatform.CancelAllNotify();
		assertEquals(0, Alarms().size());
	}

	// the game schedules the same notification number again with new words (and a new picture): the new ones are shown
	@Test
	public void NotifyAgainWithSameIdShowsTheNewText() throws Exception
	{
		long at = System.currentTimeMillis() + 60000;
		GooglePlatform.Notify("uj_blank", 3, "Raid", "The boss is back", at);
		GooglePlatform.Notify("uj_blank", 3, "Raid", "The boss moved to noon", at);
		GooglePlatform.NotifyWithImage("uj_blank", 4, "Sale", "Half price", at, new byte[] { 1, 2 });
		GooglePlatform.NotifyWithImage("uj_blank", 4, "Sale", "Two for one", at, new byte[] { 3, 4 });
		// Four calls for two numbers leave two alarms: for each number, the second call replaces
		// the first.
		assertEquals(2, Alarms().size());
		Alarms().get(0).operation.send();
		Alarms().get(1).operation.send();
		Await(() -> Notified(3) != null && Notified(4) != null);
		assertEquals("The boss moved to noon", Notified(3).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Two for one", Notified(4).extras.getString(Notification.EXTRA_TEXT));
	}
}
