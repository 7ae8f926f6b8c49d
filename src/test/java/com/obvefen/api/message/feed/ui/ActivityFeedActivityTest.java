/*
 * Walks the feed screen end to end: opening it through MessageManager, pulling to refresh, reading
 * and clicking a row, and reloading after the screen was hidden. texts flattens a row into its
 * TextView strings so the row's content and order are checked in one comparison.
 */
package com.obvefen.api.message.feed.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.findtheboardgame.SelectOptionsActivity;
import com.obvefen.TestSupport;
import com.obvefen.api.ObveFen;
import com.obvefen.server.RewardsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.obvefen.TestSupport.feedMessage;
import static com.obvefen.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedActivityTest {

    /**
     * Collects text depth-first in child order, each TextView's text followed by '|'; other leaf
     * views add nothing. A row whose header, subheader and description views come in that order
     * gives 'Free coffee|sub Free coffee|about Free coffee|'.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    @Test
    public void feedScreenShowsRowsRefreshesAndRunsARowsAction() throws Exception {
        RewardsServer.reset();
        RewardsServer server = RewardsServer.getInstance();
        server.addFeedMessage(feedMessage("m1", "Free coffee", "deep_link", "findtheboard://coffee"));

        SelectOptionsActivity launcher = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();
        // Only a start request is made here; the screen is then built from that intent so it sees
        // what the manager put on it.
        ObveFen.getInstance().getMessageManager().startActivityFeedActivity(launcher);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityFeedActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<ActivityFeedActivity> controller = Robolectric.buildActivity(ActivityFeedActivity.class, started).setup();
        ActivityFeedActivity feed = controller.get();
        SwipeRefreshLayout swipe = TestSupport.swipe(feed);
        ListView list = TestSupport.rows(feed);
        ListAdapter rows = list.getAdapter();

        // Pulling down: the layout calls onRefresh with its spinner showing.
        swipe.setRefreshing(true);
        // Robolectric sends no touch gesture, so the listener is called directly; the wait needs
        // both the spinner off and the fetched row in the adapter.
        feed.onRefresh();
        waitUntil(() -> !swipe.isRefreshing() && rows.getCount() == 1);

        View row = rows.getView(0, null, list);
        assertEquals("Free coffee|sub Free coffee|about Free coffee|", texts(row));
        // The row's deep_link action must open its URL as a VIEW intent.
        row.performClick();
        Intent view = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("findtheboard://coffee", view.getDataString());

        // Coming back to the screen reloads what the session fetched while it was hidden.
        controller.pause().stop();
        server.addFeedMessage(feedMessage("m2", "Shoe sale", "external_link", "https://shop.example.com/shoes"));
        assertTrue(ObveFen.getInstance().getMessageManager().refreshMessagesList());
        waitUntil(() -> ObveFen.getInstance().getMessageManager().getMessagesList().size() == 2);
        // While stopped, the adapter still has the single old row even though the manager already
        // holds two.
        assertEquals(1, rows.getCount());
        controller.restart().resume();
        assertEquals(2, rows.getCount());
    }
}
