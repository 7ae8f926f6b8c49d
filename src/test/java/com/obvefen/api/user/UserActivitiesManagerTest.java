/*
 * Checks how UserActivitiesManager turns the server's receipts and orders into objects linked to
 * fetched messages and orders, and how those objects report back. fillServer queues one message,
 * two receipts and one order, starts both the message fetch and the user-activity fetch, and waits
 * until both have arrived so receipts can be matched to the fetched message.
 */
package com.obvefen.api.user;

import android.app.Application;
import android.content.Intent;

import com.obvefen.api.ObveFen;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.api.reward.data.Reward;
import com.obvefen.api.user.order.data.Order;
import com.obvefen.api.user.receipt.data.Receipt;
import com.obvefen.json.JsonData;
import com.obvefen.server.RewardsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.obvefen.TestSupport.feedMessage;
import static com.obvefen.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserActivitiesManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new manager for each test, since JUnit builds a new test instance for every test method.
     */
    private final UserActivitiesManager manager = new UserActivitiesManager();
    private RewardsServer server;

    @Before
    public void fillServer() throws Exception {
        RewardsServer.reset();
        server = RewardsServer.getInstance();
        server.addFeedMessage(feedMessage("m1", "Free coffee", "open_ad", "https://portal.obvefen.com/offers/m1"));
        // r1 is valid and names message m1 and order o1; r2 is invalid and names neither, so its
        // links must come back null.
        server.addReceipt(new JSONObject().put("id", "r1").put("group_id", "m1").put("state", "valid")
                .put("order_id", "o1").put("show_url", "https://portal.obvefen.com/receipts/r1"));
        server.addReceipt(new JSONObject().put("id", "r2").put("state", "invalid").put("reason", "blurred"));
        server.addOrder(new JSONObject().put("id", "o1").put("group_id", "m1").put("state", "available")
                .put("header", "Coffee voucher"));
        assertTrue(ObveFen.getInstance().getMessageManager().refreshMessagesList());
        assertTrue(manager.refreshUserActivities());
        waitUntil(() -> manager.getReceipts().size() == 2
                && !ObveFen.getInstance().getMessageManager().getMessagesList().isEmpty());
    }

    @Test
    public void receiptsAndOrdersComeFromTheUserActivities() throws Exception {
        // The raw JSON keeps both receipts in the order they were queued, so index 0 is r1 and
        // index 1 is r2.
        assertEquals(2, manager.getUserActivities().getJSONArray("receipts").length());
        List<Receipt> receipts = manager.getReceipts();
        Receipt coffee = receipts.get(0);
        // State strings map to enums, valid to APPROVED and invalid to REJECTED; group_id resolves
        // to the fetched message and order_id to the order.
        assertEquals(Receipt.ReceiptStatusType.APPROVED, coffee.getStatus());
        assertEquals("Free coffee", coffee.getPromotion().getHeader());
        assertEquals("Coffee voucher", coffee.getOrder().getHeader());
        Receipt rejected = receipts.get(1);
        assertEquals(Receipt.ReceiptStatusType.REJECTED, rejected.getStatus());
        assertNull(rejected.getPromotion());
        assertNull(rejected.getOrder());
        // Only one order was queued, and its state available reads as AVAILABLE.
        List<Order> orders = manager.getOrders();
        assertEquals(1, orders.size());
        assertEquals(Order.OrderStatus.AVAILABLE, orders.get(0).getStatus());
    }

    @Test
    public void receiptsAndOrdersReachTheServer() throws Exception {
        Receipt coffee = manager.getReceipts().get(0);
        // The details page opens the receipt's show_url as a VIEW intent from the application
        // context.
        assertTrue(coffee.presentDetailsPage());
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, details.getAction());
        assertEquals("https://portal.obvefen.com/receipts/r1", details.getDataString());

        // Each call reaches the server as its own action, once each: click_receipt, seen_receipt
        // and the message's present event.
        coffee.notifyTapped();
        coffee.notifySeen();
        coffee.getPromotion().notifyPresented();
        assertEquals(1, server.getActionCount("click_receipt"));
        assertEquals(1, server.getActionCount("seen_receipt"));
        assertEquals(1, server.getActionCount(MessageData.TRACKING_EVENT_PRESENT));

        // updateStatus sends the new status with its details and returns true, and the server
        // stores it as redemption_error; the order list is then fetched again to see the new
        // state.
        assertTrue(coffee.getOrder().updateStatus(Order.OrderStatus.REDEMPTION_ERROR, new JSONObject().put("code", 7)));
        assertEquals("redemption_error", server.getOrderStatus("o1"));
        assertTrue(manager.refreshUserActivities());
        waitUntil(() -> manager.getOrders().get(0).getStatus() == Order.OrderStatus.REDEMPTION_ERROR);

        // A Reward reads its value from points; with no tier in the JSON, getTier returns null.
        Reward reward = new Reward(new JsonData(new JSONObject().put("id", "w1").put("name", "Mug").put("points", 500)));
        assertEquals(500, reward.getPointValue());
        assertNull(reward.getTier());
    }
}
