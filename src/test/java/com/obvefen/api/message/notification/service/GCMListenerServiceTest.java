/*
 * Feeds push bundles straight into GCMListenerService and checks the two ways a push reaches the
 * user: a system notification while the app is in the background, or a banner laid over the screen
 * in front. It also follows a notification's intent back into the app through a parcel, checks
 * that rebuilding a message from a parcel does not hit its tracking URL twice, and checks that a
 * refreshed push token reaches the server. RewardsServer is reset before each test, so its
 * tracking hits and counts start empty.
 */
package com.obvefen.api.message.notification.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;

import com.google.android.gms.iid.InstanceID;
import com.minevex.findtheboardgame.MainAppActivity;
import com.minevex.findtheboardgame.R;
import com.minevex.findtheboardgame.SelectOptionsActivity;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.api.message.feed.ui.MessageFeedView;
import com.obvefen.api.message.notification.data.NotificationMessageData;
import com.obvefen.core.Session;
import com.obvefen.server.RewardsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMListenerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RewardsServer server;

    @Before
    public void emptyServer() {
        RewardsServer.reset();
        server = RewardsServer.getInstance();
    }

    /**
     * A push with an external link; its open and in-app tracking lists arrive as JSON array
     * strings. The open list is hit when the notification is opened, the in-app list when the push
     * is shown in the foreground.
     */
    private static Bundle push() {
        Bundle push = new Bundle();
        push.putString("title", "Double points");
        push.putString("body", "Today only: twice the points");
        push.putString("action_type", "external_link");
        push.putString("url", "https://shop.example.com/double");
        push.putString("push_open_tracking_urls", "[\"https://t.example.com/open\"]");
        push.putString("push_in_app_tracking_urls", "[\"https://t.example.com/inapp\"]");
        return push;
    }

    private void deliver(Bundle push) {
        // Each delivery uses a freshly created service and calls the listener method directly with
        // a sender name, standing in for the messaging library's call.
        Robolectric.buildService(GCMListenerService.class).create().get().onMessageReceived("rewards", push);
    }

    private Notification postedInBackground() {
        // Holds only while no activity has been started in the test, which is the precondition for
        // posting a system notification.
        assertTrue(Session.getInstance().isAppInBackground());
        deliver(push());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the service's fixed id, so a later push posted there
        // takes the place of an earlier one.
        return shadowOf(nm).getNotification(GCMListenerService.NOTIFICATION_ID);
    }

    @Test
    public void pushInTheBackgroundPostsANotification() {
        Notification n = postedInBackground();
        assertEquals("Double points", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Today only: twice the points", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent opens the launcher screen and carries the message for it to act on.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SelectOptionsActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasExtra(MessageData.OBVEFEN_MESSAGE_DATA_KEY));
        // Posting a notification hits no tracking URL.
        assertTrue(server.getTrackingHits().isEmpty());
        assertNotNull(app.getDrawable(n.icon));
    }

    @Test
    public void openingTheNotificationRunsTheMessagesAction() {
        // An earlier push whose notification is still showing.
        Bundle earlier = push();
        // A url of its own lets the test tell which push the opened notification belongs to.
        earlier.putString("url", "https://shop.example.com/earlier");
        deliver(earlier);
        // The second push takes the same notification slot, so its intent is the one that gets
        // opened.
        Intent open = shadowOf(postedInBackground().contentIntent).getSavedIntent();
        // The system hands the intent to the app's process as a parcel.
        Parcel parcel = Parcel.obtain();
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The message extra must survive being written out and read back, as it would between
        // processes.
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Starting the launcher with that intent brings the app to the foreground, hits only the
        // open tracking URL, starts the link of the later push and removes the message extra from
        // the launcher's intent.
        SelectOptionsActivity launcher = Robolectric.buildActivity(SelectOptionsActivity.class, delivered).setup().get();
        assertFalse(Session.getInstance().isAppInBackground());
        assertEquals(Arrays.asList("https://t.example.com/open"), server.getTrackingHits());
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example.com/double", view.getDataString());
        assertFalse(launcher.getIntent().hasExtra(MessageData.OBVEFEN_MESSAGE_DATA_KEY));
    }

    @Test
    public void pushWithAGameScreenInFrontShowsTheBanner() {
        // Starting the game from the options screen puts a game screen in front, so the app is not
        // in the background when the push arrives.
        SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();
        options.findViewById(R.id.startButton).performClick();
        MainAppActivity board = Robolectric.buildActivity(MainAppActivity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();

        deliver(push());
        // Runs any work the service queued on the main thread before the screen is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(GCMListenerService.NOTIFICATION_ID));
        // In the foreground no notification is posted and only the in-app tracking URL is hit.
        assertEquals(Arrays.asList("https://t.example.com/inapp"), server.getTrackingHits());

        // The banner sits in a layer laid over the screen's content.
        ViewGroup content = (ViewGroup) board.findViewById(android.R.id.content);
        MessageFeedView banner = (MessageFeedView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertEquals("Double points", banner.headerTextView.getText().toString());
        // As tall as its content, at the bottom, the board showing above it.
        assertEquals(content.getHeight(), banner.getBottom());
        assertTrue(banner.getHeight() < content.getHeight() / 2);
        // A click opens the link, counts one click and takes the banner off the screen.
        banner.performClick();
        assertEquals("https://shop.example.com/double", shadowOf(board).getNextStartedActivity().getDataString());
        assertEquals(1, server.getActionCount(MessageData.TRACKING_EVENT_CLICK));
        assertNull(banner.getParent());
    }

    @Test
    public void aForegroundPushParcelledAndRebuiltIsNotTrackedAgain() {
        // A set-up activity puts the app in the foreground, so building the message from the push
        // hits its in-app URL once.
        Robolectric.buildActivity(SelectOptionsActivity.class).setup();
        NotificationMessageData message = new NotificationMessageData(push(), app);
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Rebuilding from the parcel keeps the header but must not hit the tracking URL again: the
        // list still has one entry.
        NotificationMessageData rebuilt = NotificationMessageData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Double points", rebuilt.getHeader());
        assertEquals(Arrays.asList("https://t.example.com/inapp"), server.getTrackingHits());
    }

    @Test
    public void tokenRefreshReachesTheServer() throws Exception {
        // The server is given the sender id, and the token is read from InstanceID for that same
        // sender and the GCM scope so it matches the one the service registered.
        server.setPushSenderId("493027184321");
        Robolectric.buildService(GCMInstanceIDListenerService.class).create().get().onTokenRefresh();
        String token = InstanceID.getInstance(app).getToken("493027184321", "GCM");
        assertTrue(server.getPushTokens().contains(token));
    }
}
