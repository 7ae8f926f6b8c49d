package com.obvefen.api.user.receipt.data;

import android.util.Log;

import com.obvefen.api.ObveFen;
import com.obvefen.api.message.feed.data.FeedMessageData;
import com.obvefen.api.user.order.data.Order;
import com.obvefen.core.Session;
import com.obvefen.json.JsonData;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Class that represents a user's receipt.
 */
public class Receipt {

    /**
     * Enumerated type to define the various states a receipt can be in
     */
    public enum ReceiptStatusType {
        /**
         * Approved status indicates that the receipt upload process has completed successfully. The purchase has been reviewed by the server and the receipt is eligible for reward redemption.
         */
        APPROVED,
        /**
         * Pending status indicates that the receipt upload process is currently pending review by the server.
         * <p>The receipt is not yet eligible for reward redemption.
         */
        PENDING,
        /**
         * Rejected status indicates that the receipt upload process has completed with failure. The receipt is not eligible for reward redemption.
         */
        REJECTED
    }

    /**
     * Action names that the notify methods below pass to logAction.
     */
    private static final String TRACKING_EVENT_RECEIPT_PRESENT = "present_receipt";
    private static final String TRACKING_EVENT_RECEIPT_CLICK = "click_receipt";
    private static final String TRACKING_EVENT_RECEIPT_SEEN = "seen_receipt";

    private String id;
    private String name;
    private String campaignID;
    private String messageID;
    private ReceiptStatusType status;
    private String imageURL;
    private String detailsURL;
    private Order order;
    private FeedMessageData promotion;
    private String createdTime;
    private String updatedTime;
    private String reason;
    private JsonData payloads;
    private String error;

    /**
     * Constructor
     *
     * @param receiptMessage the JsonData instance for the receipt message
     */
    public Receipt(JsonData receiptMessage) {
        // A null argument leaves every field null, including status. order and promotion never
        // come from the JSON; only the setters assign them.
        if (receiptMessage != null) {
            id = receiptMessage.getString("id");
            name = receiptMessage.getString("name");
            campaignID = receiptMessage.getString("campaign_id");
            messageID = receiptMessage.getString("group_id");
            detailsURL = receiptMessage.getString("show_url");
            status = convertStringToReceiptStatusType(receiptMessage.getString("state"));
            imageURL = receiptMessage.getString("image");
            createdTime = receiptMessage.getString("created_at");
            updatedTime = receiptMessage.getString("updated_at");
            reason = receiptMessage.getString("reason");
            // Kept as JsonData and converted again on each call to getPayloads.
            payloads = receiptMessage.getJsonData("event_meta_data");
        }
    }

    /**
     * Returns the id for the receipt.
     *
     * @return the id for the receipt
     */
    public String getID() {
        return id;
    }

    /**
     * Returns the name for the receipt.
     *
     * @return the name for the receipt.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the campaign ID for the receipt.
     *
     * @return the campaign ID
     */
    public String getCampaignID() {
        return this.campaignID;
    }

    /**
     * Returns the message ID for the receipt.
     *
     * @return the message ID
     */
    public String getMessageID() {
        return this.messageID;
    }

    /**
     * @return the status of the receipt
     */
    public ReceiptStatusType getStatus() {
        return status;
    }

    /**
     * Get the imageURL.
     *
     * @return the imageURL
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * Get the details URL.
     *
     * @return the detailsURL
     */
    public String getDetailsURL() {
        return detailsURL;
    }

    /**
     * Get the linked promotion.
     *
     * @return the promotion
     */
    public FeedMessageData getPromotion() {
        return promotion;
    }

    /**
     * Get the order.
     *
     * @return the order
     */
    public Order getOrder() {
        return order;
    }

    /**
     * Returns the creation time for the receipt.
     *
     * @return the creation time for the receipt.
     */
    public String getCreatedTime() {
        return createdTime;
    }

    /**
     * Returns the latest update time for the receipt.
     *
     * @return the latest update time for receipt.
     */
    public String getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Returns the reason for receipt rejection
     *
     * @return the reason for receipt rejection
     */
    public String getReason() { return reason; }

    /**
     * Returns the payload for receipt metadata
     *
     * @return the payload for the receipt.
     */
    public JSONObject getPayloads() {
        // Returns null when the payload had no "event_meta_data".
        return payloads != null ? payloads.toJSONObject() : null;
    }

    /**
     * Set the promotion
     *
     * @param promotion to set
     */
    public void setPromotion(FeedMessageData promotion) {
        this.promotion = promotion;
    }

    /**
     * Set the order
     *
     * @param order to set
     */
    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Converts message string to enum type
     *
     * @param type message type string payload
     */
    protected ReceiptStatusType convertStringToReceiptStatusType(String type) {
        ReceiptStatusType statusType;

        // Null is checked before the switch because switching on a null String throws
        // NullPointerException.
        if (type == null) {
            // Logging happens only when the "ObveFen.Receipt" tag is enabled at ERROR level.
            if (Log.isLoggable("ObveFen.Receipt", Log.ERROR)) {
                Log.e("ObveFen.Receipt", "Receipt status is null! Set to PENDING.");
            }

            statusType = ReceiptStatusType.PENDING;
        } else {
            // Matching is exact and case-sensitive. Each status accepts two server spellings:
            // approved/valid, pending/new and rejected/invalid.
            switch (type) {
                case "approved":
                case "valid":
                    statusType = ReceiptStatusType.APPROVED;
                    break;
                case "pending":
                case "new":
                    statusType = ReceiptStatusType.PENDING;
                    break;
                case "rejected":
                case "invalid":
                    statusType = ReceiptStatusType.REJECTED;
                    break;
                // Any other value is logged and treated as PENDING, not as rejected.
                default:
                    if (Log.isLoggable("ObveFen.Receipt", Log.ERROR)) {
                        // Locale.US keeps the message formatting independent of the device locale.
                        Log.e("ObveFen.Receipt", String.format(Locale.US, "Invalid receipt status: %s! Set to PENDING.", type));
                    }

                    statusType = ReceiptStatusType.PENDING;
                    break;
            }
        }

        return statusType;
    }

    /**
     * Presents a portal view for the receipt.
     *
     * @return true if the receipt details are successfully presented; otherwise, false.
     */
    public boolean presentDetailsPage() {
        boolean loaded = false;
        // With no details URL the session is never asked and false is returned.
        if (detailsURL != null && !detailsURL.isEmpty()) {
            loaded = ObveFen.getInstance().presentActivity(ObveFen.ActivityType.PORTAL, detailsURL);
        }
        return loaded;
    }

    /**
     * Notify ObveFen server that this receipt is tapped.
     */
    public void notifyTapped() {
        // Logs the action with this receipt's id, which is null if the receipt was built from null
        // JSON.
        Session.getInstance().logAction(TRACKING_EVENT_RECEIPT_CLICK, 1, this.id);
    }

    /**
     * Notify ObveFen server that this receipt is seen.
     */
    public void notifySeen() {
        Session.getInstance().logAction(TRACKING_EVENT_RECEIPT_SEEN, 1, this.id);
    }

    /**
     * Notify ObveFen server that this receipt portal is presented.
     */
    public void notifyPresented() {
        Session.getInstance().logAction(TRACKING_EVENT_RECEIPT_PRESENT, 1, this.id);
    }
}
