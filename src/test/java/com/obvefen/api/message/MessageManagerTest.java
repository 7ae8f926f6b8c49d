/*
 * Exercises MessageManager against feed entries queued on RewardsServer: fetching the list,
 * handing it to a resumed feed screen, and running a message's action by its type. The manager
 * comes from the ObveFen singleton and so keeps its list between tests, while fillServer resets
 * the server and queues the same two entries before each test. Fetches run on the session's worker
 * thread, so every check of the list follows waitUntil rather than the refresh call.
 */
package com.obvefen.api.message;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.obvefen.api.ObveFen;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.api.message.feed.ui.ActivityFeedActivity;
import com.obvefen.api.message.notification.data.NotificationMessageData;
import com.obvefen.server.RewardsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.obvefen.TestSupport.feedMessage;
import static com.obvefen.TestSupport.rows;
import static com.obvefen.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by all tests through the singleton, so each test that reads the list fetches it again
     * first.
     */
    private final MessageManager manager = ObveFen.getInstance().getMessageManager();
    private RewardsServer server;

    @Before
    public void fillServer() throws Exception {
        RewardsServer.reset();
        server = RewardsServer.getInstance();
        server.addFeedMessage(feedMessage("m1", "Free coffee", "open_ad", "https://portal.obvefen.com/offers/m1"));
        server.addFeedMessage(feedMessage("m2", "Shoe sale", "external_link", "https://shop.example.com/shoes"));
    }

    /**
     * A true result from refreshMessagesList only means the request was started; the list is read
     * once waitUntil sees both queued entries, which also bounds the wait at 5 s.
     */
    private List<MessageData> fetched() throws Exception {
        assertTrue(manager.refreshMessagesList());
        waitUntil(() -> manager.getMessagesList().size() == 2);
        return manager.getMessagesList();
    }

    @Test
    public void listsTheServersMessages() throws Exception {
        MessageData coffee = fetched().get(0);
        assertEquals("m1", coffee.getID());
        assertEquals("Free coffee", coffee.getHeader());
        // The action type string maps to an enum: open_ad becomes FULL_SCREEN and external_link
        // becomes EXTERNAL_LINK.
        assertEquals(MessageData.MessageActionType.FULL_SCREEN, coffee.getActionType());
        assertEquals("https://portal.obvefen.com/offers/m1", coffee.getActionURL());
        // Tracking URLs and event_meta_data come from the entry's action object, as a string array
        // and as a payload object.
        assertArrayEquals(new String[]{"https://t.example.com/m1"}, coffee.getTrackingURLs());
        assertEquals("m1", coffee.getPayloads().getString("offer"));
        assertEquals("2016-06-01", coffee.getEndTime());
        assertEquals(MessageData.MessageActionType.EXTERNAL_LINK, manager.getMessagesList().get(1).getActionType());
    }

    @Test
    public void refreshEndsInOnMessageUpdatedOfTheScreenInFront() throws Exception {
        // The screen is set up, so it is the resumed one when the refresh ends.
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        assertTrue(manager.refreshMessagesList());
        // The resumed feed screen takes the new list only from onMessageUpdated.
        waitUntil(() -> rows(feed).getAdapter().getCount() == 2);
    }

    @Test
    public void executesAMessagesActionByItsType() throws Exception {
        fetched();
        // A FULL_SCREEN message opens its URL as a VIEW intent from the application context.
        manager.executeMessageAction("m1");
        Intent portal = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://portal.obvefen.com/offers/m1", portal.getDataString());
        // The overload with an extra int argument also opens the link and also counts as a click,
        // giving two clicks on the server.
        manager.executeMessageAction("m2", -1);
        assertEquals("https://shop.example.com/shoes", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(2, server.getActionCount(MessageData.TRACKING_EVENT_CLICK));

        // A push bundle needs no fetched message: action_type deep_link with its url starts a VIEW
        // intent for that address.
        Bundle push = new Bundle();
        push.putString("title", "Flash sale");
        push.putString("action_type", "deep_link");
        push.putString("url", "findtheboard://bonus");
        manager.executePendingNotification(new NotificationMessageData(push, app));
        assertEquals("findtheboard://bonus", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void actionsNeedAKnownMessageWithAURL() throws Exception {
        fetched();
        // None of these three may start an activity or count a click: an id not in the list, a
        // push with no url, and no push at all.
        manager.executeMessageAction("unknown");
        Bundle push = new Bundle();
        push.putString("title", "No link");
        manager.executePendingNotification(new NotificationMessageData(push, app));
        manager.executePendingNotification(null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, server.getActionCount(MessageData.TRACKING_EVENT_CLICK));
        // Failed actions leave the fetched list as it was.
        assertFalse(manager.getMessagesList().isEmpty());
    }
}
