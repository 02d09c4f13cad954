/*
 * Runs two pieces of background work end to end. The first test broadcasts a push, reads the
 * service that the receiver started, and runs it by hand. It checks the notification posted under
 * the push's nID and replays the notification's tap through DeepLinkActivity to see which extras
 * reach the app. A deleted-messages notice must add no notification. The second test launches the
 * app so the Shorts page gets stored, then closes the activity and reads the alarm the launch
 * scheduled. It seeds Realm with pages of different ages, starts the job, and checks the pruning,
 * the job stopping itself and the refilled page.
 */
package com.test.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.test.Activities.DeepLinkActivity;
import com.test.AppRule;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ShortsFeedLoader;
import com.test.database.RealmHolder;
import com.test.model.RecordGroup;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushAndOfflineJobTest {
    @Rule public AppRule app = new AppRule();

    /** A push as GCM delivers it, through the receiver and the service to the notification and its tap. */
    @Test
    public void aPushBecomesANotificationWhoseTapCarriesTitleIdAndRedirectToTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // nID goes in as a string, yet the notification is looked up below by the int 42, so the
        // service turns this text into the notification id.
        push.putExtra("nID", "42");
        push.putExtra("title", "A new answer");
        push.putExtra("text", "Someone answered your question");
        push.putExtra("redirect_url", "https://www.app.example/getquestion/q1");
        // A GCM push is addressed to the app through its package as the category.
        push.addCategory("com.baby.android");
        context.sendOrderedBroadcast(push, null);
        AppRule.idle();
        // The receiver posts nothing itself; it hands the push to a service, and
        // getNextStartedService takes that start intent off the queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmNotificationService.class.getName(), started.getComponent().getClassName());

        // Robolectric records started services without running them, so the service is built here
        // and handleIntent runs its work on the test thread.
        Robolectric.buildIntentService(GcmNotificationService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(42);
        assertNotNull(notification);
        // The push's title is what ends up as the notification's EXTRA_TEXT.
        assertEquals("A new answer", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent reads the intent wrapped in the PendingIntent without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(DeepLinkActivity.class, tap).setup();
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.app.example/getquestion/q1", forwarded.getStringExtra("deep_link"));
        assertEquals("A new answer", forwarded.getStringExtra("title"));
        // The notification id travels as a string inside the nested "data" bundle, not as a
        // top-level extra.
        assertEquals("42", forwarded.getBundleExtra("data").getString("id"));

        // GCM's notice of messages it deleted is no push for the user.
        Intent deleted = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3");
        Robolectric.buildIntentService(GcmNotificationService.class, deleted).create().handleIntent();
        // Still one notification, the first push's: the deleted-messages intent posted nothing.
        assertEquals(1, shadowOf(manager).size());
    }

    /** The offline job that the app's start schedules, started by its alarm once the app is closed. */
    @Test
    public void theOfflineJobDropsPagesOlderThanThirtyDaysRefreshesTheShortsAndFinishes() throws Exception {
        app.launch();
        // the Shorts tab's page, kept by the tab; emptied below, so only the job fills it again
        AppRule.waitFor("the Shorts tab's page kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShortsFeedLoader.findPage("ShortsFragment") != null;
            }
        });
        // The activity is taken through pause, stop and destroy, as when the app is closed before
        // the alarm fires; the rule's controller is then cleared.
        app.controller.pause().stop().destroy();
        app.controller = null;
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Two shadows: one for the alarm's PendingIntent and one to read the intent it holds;
        // getNextScheduledAlarm gives null if the launch scheduled nothing.
        Intent scheduled = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(OfflineJobService.class.getName(), scheduled.getComponent().getClassName());
        final ServiceController<OfflineJobService> controller = Robolectric.buildService(OfflineJobService.class, scheduled).create();
        // With the activity destroyed, the navigator is given the service as its context.
        FragmentNavigator.setContext(controller.get());
        Realm realm = RealmHolder.getInstance().getRealm();
        realm.beginTransaction();
        RecordGroup old = new RecordGroup(new RealmList<>(), null, "old_page");
        // 40 days is 40×24×60×60×1000 = 3,456,000,000 ms, more than int's 2,147,483,647, so the
        // long literal 40L keeps the product from overflowing; this is past the 30-day limit and
        // must be dropped.
        old.setCreatedAt(System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000);
        realm.copyToRealmOrUpdate(old);
        RecordGroup recent = new RecordGroup(new RealmList<>(), null, "recent_page");
        // 2 days is 172,800,000 ms, well inside 30 days, so this page must survive.
        recent.setCreatedAt(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000);
        realm.copyToRealmOrUpdate(recent);
        RecordGroup shorts = realm.where(RecordGroup.class).equalTo("name", "ShortsFragment").findFirst();
        // Only three hours old, so pruning keeps it, and with its records emptied any content
        // found later can only come from the job's refresh.
        shorts.setRecords(new RealmList<>());
        shorts.setCreatedAt(System.currentTimeMillis() - 3L * 60 * 60 * 1000);
        realm.copyToRealmOrUpdate(shorts);
        realm.commitTransaction();

        // Flags 0 and start id 1, as a first start from the alarm.
        controller.startCommand(0, 1);
        // Pruning is checked right after startCommand, so it finishes synchronously; the refresh
        // is not, hence the wait below.
        assertNull(realm.where(RecordGroup.class).equalTo("name", "old_page").findFirst());
        assertNotNull(realm.where(RecordGroup.class).equalTo("name", "recent_page").findFirst());
        AppRule.waitFor("the job's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(controller.get()).isStoppedBySelf();
            }
        });
        // the job ends once the refreshed page is stored; the Shorts tab's page holds shorts, not questions
        RecordGroup page = realm.where(RecordGroup.class).equalTo("name", "ShortsFragment").findFirst();
        assertTrue(page.toJsonList().size() > 0);
        assertEquals("avh", page.toJsonList().get(0).optString("ty"));
    }
}
