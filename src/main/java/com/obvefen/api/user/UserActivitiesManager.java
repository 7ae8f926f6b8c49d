package com.obvefen.api.user;

import android.app.Activity;

import com.obvefen.api.user.order.data.Order;
import com.obvefen.api.user.receipt.data.Receipt;
import com.obvefen.api.user.receipt.ui.ReceiptActivity;
import com.obvefen.core.Session;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Manager for managing receipts and orders.
 */
public class UserActivitiesManager {
    /**
     * Key for receipt's title attribute.
     */
    public static final String RECEIPT_ATTRIBUTE_TITLE = "title";
    /**
     * Key for receipt's description attribute.
     */
    public static final String RECEIPT_ATTRIBUTE_DESCRIPTION = "description";

    /**
     * Constructor.
     */
    public UserActivitiesManager() {
        // no-op
    }

    /**
     * Gets user activity data.
     *
     * @return The user activity data as a JSONObject.
     */
    public JSONObject getUserActivities() {
        // The manager holds no state and every method delegates to the Session singleton, so any
        // instance behaves the same.
        return Session.getInstance().getUserActivitiesData().toJSONObject();
    }

    /**
     * Get user receipts.
     *
     * @return user receipts.
     */
    public List<Receipt> getReceipts() {
        // The list is returned as the session gives it; nothing is copied or filtered here.
        return Session.getInstance().getReceipts();
    }

    /**
     * Get user orders.
     *
     * @return user orders.
     */
    public List<Order> getOrders() {
        return Session.getInstance().getOrders();
    }

    /**
     * Refresh user activities data.
     *
     * @return true if successful; otherwise, false.
     */
    public boolean refreshUserActivities() {
        // The result is whatever the session reports; this method adds no checks of its own.
        return Session.getInstance().refreshUserActivities();
    }

    /**
     * Start Upload Receipt Activity
     *
     * @param activity The activity from which Upload Receipt Activity is launched.
     * @param extras   Extra data from the third party application to be delivered to the receipt
     *                 approval server when a user uploads a receipt image.
     */
    public void startUploadReceiptActivity(Activity activity, Map<String, String> extras) {
        // Every upload started through this API passes true as the third argument.
        Session.getInstance().startUploadReceiptActivity(activity, extras, true);
    }

    /**
     * Set the style color scheme for the upload receipt activity.
     *
     * @param headerBGColor the header background color by hex value ex: #FFFFFF
     * @param headerTextColor the header text color by hex value ex: #FFFFFF
     * @param headerImageColor the header image color by hex value ex: #FFFFFF
     * @param footerBGColor the footer background color by hex value ex: #FFFFFF 
     * @param footerTextColor the footer text color by hex value ex: #FFFFFF 
     */
    public void setUploadReceiptActivityColors(String headerBGColor, String headerTextColor,
                                               String headerImageColor, String footerBGColor,
                                               String footerTextColor) {
        // This is a static call, so the colors are set on ReceiptActivity as a whole, not on this
        // manager instance.
        ReceiptActivity.setUploadReceiptActivityColors(headerBGColor, headerTextColor, headerImageColor, footerBGColor, footerTextColor);
    }
}
