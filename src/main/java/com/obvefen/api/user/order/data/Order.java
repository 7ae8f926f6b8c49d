package com.obvefen.api.user.order.data;

import com.obvefen.core.Session;
import com.obvefen.json.JsonData;

import org.json.JSONObject;

/**
 * Class that represents a user's order.
 */
public class Order {

    /**
     * Enumerated type to define the various states that an order can be in
     */
    public enum OrderStatus {
        /**
         * Available status indicates that the order is available for fulfillment.
         */
        AVAILABLE,

        /**
         * Redeemed status indicates that an order has been redeemed.
         */
        REDEEMED,

        /**
         * Reconciled status indicates that an order has been reconciled.
         */
        RECONCILED,

        /**
         * Rejected status indicates that the order cannot be fulfilled due to some rejection reason.
         */
        REJECTED,

        /**
         * Pending status indicates that the order is created but still waiting for further activity.
         */
        PENDING,

        /**
         * Redemption_error indicates that the order is not completely fulfilled yet due to some temporary error during the redemption phase.
         */
        REDEMPTION_ERROR,

        /**
         * Expired status indicates that an order has expired before the corresponding action is taking place.
         */
        EXPIRED
    }

    /**
     * JSON keys in the server payload. Several differ from the field names: "group_id" fills
     * messageID, "state" fills status and "created_at" fills createdTime.
     */
    private static final String FEED_ID = "id";
    private static final String FEED_HEADER = "header";
    private static final String FEED_SUBHEADER = "subheader";
    private static final String FEED_DESCRIPTION = "description";
    private static final String FEED_ITEM_TYPE = "type";
    private static final String FEED_ICON_URL = "icon_url";
    private static final String FEED_IMAGE_URL = "image_url";
    private static final String FEED_CAMPAIGN_ID = "campaign_id";
    private static final String FEED_MESSAGE_ID = "group_id";
    private static final String FEED_DATA = "data";

    private static final String LAST_UPDATED = "updated_at";
    private static final String START_DATE = "created_at";

    private static final String STATUS = "state";
    private static final String LEGAL = "legal";

    private static final String VALID_UNTIL = "valid_until";

    private String campaignID; //Campaign Identifier
    private String messageID; //Message Identifier
    private String type; // The type of the item

    private String id; // A unique identifier

    private String header; // The text embedded into the header of the feed item
    private String subheader;  // The text embedded into the second line of the header of the feed item
    private String description; // The text contains the feed item body detail.
    private String imageURL; // The url for the image (mobile app banner as the header image of the feed item).
    private String iconURL; // The url for the icon image (small image for the content)

    private OrderStatus status;
    private String createdTime; // Passed in the feed response, providing starting time for order
    private String updatedTime;     // Passed in the feed response, providing last updated time for order

    private JSONObject data;
    private String legal; // passed in the feed response as legal text
    private String validUntil; // Passed in the feed response, indicating expiration of the order

    /**
     * Constructor.
     *
     * @param jsonObject the JsonData instance for the order
     */
    public Order(JsonData jsonObject) {
        // A null argument leaves every field null, including status. The PENDING default applies
        // only when the object is present.
        if (jsonObject != null) {
            this.id = jsonObject.getString(FEED_ID);
            this.campaignID = jsonObject.getString(FEED_CAMPAIGN_ID);
            this.messageID = jsonObject.getString(FEED_MESSAGE_ID);
            this.type = jsonObject.getString(FEED_ITEM_TYPE);

            this.header = jsonObject.getString(FEED_HEADER);
            this.subheader = jsonObject.getString(FEED_SUBHEADER);
            this.description = jsonObject.getString(FEED_DESCRIPTION);
            this.iconURL = jsonObject.getString(FEED_ICON_URL);
            this.imageURL = jsonObject.getString(FEED_IMAGE_URL);

            // A missing or unrecognized "state" becomes PENDING.
            this.status = convertStringToOrderStatusType(jsonObject.getString(STATUS));
            this.createdTime = jsonObject.getString(START_DATE);
            this.updatedTime = jsonObject.getString(LAST_UPDATED);

            this.legal = jsonObject.getString(LEGAL);
            this.validUntil = jsonObject.getString(VALID_UNTIL);

            // data stays null when the payload has no "data" object.
            if (jsonObject.getJsonData(FEED_DATA) != null) {
                this.data = jsonObject.getJsonData(FEED_DATA).toJSONObject();
            }
        }
    }

    /**
     * Returns the campaign ID for the order.
     *
     * @return the campaign ID
     */
    public String getCampaignID() {
        return this.campaignID;
    }

    /**
     * Returns the message ID for the order.
     *
     * @return the message ID
     */
    public String getMessageID() {
        return this.messageID;
    }

    /**
     * Returns the type for the order.
     *
     * @return the order type
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the id for the order.
     *
     * @return the id for the order.
     */
    public String getID() {
        return id;
    }

    /**
     * Returns the header for the order.
     *
     * @return the header for the order.
     */
    public String getHeader() {
        return header;
    }

    /**
     * Returns the subheader for the order.
     *
     * @return the subheader for the order.
     */
    public String getSubheader() {
        return subheader;
    }

    /**
     * Returns the description for the order.
     *
     * @return the description for the order.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the icon URL for the order.
     *
     * @return the icon URL for the order.
     */
    public String getIconURL() {
        return iconURL;
    }

    /**
     * Returns the image URL for the order.
     *
     * @return the image URL for the order.
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * Returns the status the order.
     *
     * @return the status the order.
     */
    public OrderStatus getStatus() {
        return status;
    }

    /**
     * Returns the creation time for the order.
     *
     * @return the creation time for the order.
     */
    public String getCreatedTime() {
        return createdTime;
    }

    /**
     * Returns the latest update time for the order.
     *
     * @return the latest update time for the order.
     */
    public String getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Returns the validity for the order.
     *
     * @return the validity for the order.
     */
    public String getValidUntil() {
        return validUntil;
    }

    /**
     * Returns the legal text for the order.
     *
     * @return the legal text for the order.
     */
    public String getLegal() {
        return legal;
    }

    /**
     * Returns the data for the order.
     *
     * @return the data for the order.
     */
    public JSONObject getData() {
        return this.data;
    }

    /**
     * Apply a status update for the order.
     *
     * @param status Updated status for the order.
     * @param data   Other data to be sent with the order status update.
     * @return true if successful, false otherwise.
     */
    public boolean updateStatus(OrderStatus status, JSONObject data) {
        // A null status returns false and sends nothing. True only means the update was handed to
        // the session, not that the server accepted it.
        boolean ret = false;
        if (status != null) {
            // The local status changes before the session call, so getStatus reports the new value
            // whatever the session does with the update.
            this.status = status;
            Session.getInstance().updateOrderStatus(this, data);
            ret = true;
        }

        return ret;
    }

    /**
     * Converts message string to enum type
     *
     * @param type message type string payload
     */
    protected OrderStatus convertStringToOrderStatusType(String type) {
        OrderStatus statusType;

        // Null is checked before the switch because switching on a null String throws
        // NullPointerException.
        if (type == null) {
            statusType = OrderStatus.PENDING;
        } else {
            // Preset to PENDING so that any string without a matching case falls back to it. This
            // includes a string that differs only in letter case, such as "Available".
            statusType = OrderStatus.PENDING;
            switch (type) {
                case "available":
                    statusType = OrderStatus.AVAILABLE;
                    break;
                // "used" and "redeemed" both map to REDEEMED.
                case "used":
                case "redeemed":
                    statusType = OrderStatus.REDEEMED;
                    break;
                case "rejected":
                    statusType = OrderStatus.REJECTED;
                    break;
                case "reconciled":
                    statusType = OrderStatus.RECONCILED;
                    break;
                case "pending":
                    statusType = OrderStatus.PENDING;
                    break;
                case "redemption_error":
                    statusType = OrderStatus.REDEMPTION_ERROR;
                    break;
                case "expired":
                    statusType = OrderStatus.EXPIRED;
                    break;
            }
        }

        return statusType;
    }
}
