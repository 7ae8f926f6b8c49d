package com.obvefen.api.message.notification.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvefen.api.message.data.MessageData;
import com.obvefen.core.Session;
import com.obvefen.json.JsonData;

/**
 * Message data that contains the display fields from a ObveFen campaign notification.
 * <p> Contains several parameters relating to the header, description, image and action type.
 */
public class NotificationMessageData extends MessageData implements Parcelable {

    /**
     * Creator used to facilitate the Parcelable interface
     */
    public static final Parcelable.Creator<NotificationMessageData> CREATOR = new Parcelable.Creator<NotificationMessageData>() {
        public NotificationMessageData createFromParcel(Parcel source) {
            return new NotificationMessageData(source);
        }

        public NotificationMessageData[] newArray(int size) {
            return new NotificationMessageData[size];
        }
    };

    /**
     * True once this message's tracking URLs were sent; it travels with the Parcel so that a
     * rebuilt copy does not send them again.
     */
    private boolean trackingURLsSent;

    /**
     * Reads "id" from the top level and the action type and URL from the nested "data" object.
     * When "data" is absent, actionType and actionURL are not assigned here.
     */
    public NotificationMessageData(JsonData message) {
        super(message);

        id = message.getString("id");

        JsonData messageData = message.getJsonData("data");

        if (messageData != null) {
            //create the message action type, used to determine if the message is a URL, or feed view
            actionType = convertStringToActionType(messageData.getString("type"));

            actionURL = messageData.getString("url");
        }
    }

    /**
     * Builds the message from a push payload. In the foreground the in-app tracking URLs are sent
     * at once. In the background the open tracking URLs are only stored, and they are sent when
     * the object is rebuilt from a Parcel.
     */
    public NotificationMessageData(Bundle bundle, Context context) {
        super(bundle);
        //set the notification data for display
        if (bundle != null) {
            header = bundle.getString("title");
            subheader = bundle.getString("subheader");
            description = bundle.getString("body");

            action = bundle.getString("action");
            action1 = bundle.getString("action1");

            //create the message action type, used to determine if the message is a URL, or feed view
            actionType = convertStringToActionType(bundle.getString("action_type"));

            actionURL = bundle.getString("url");

            iconURL = bundle.getString("icon_url");
            imageURL = bundle.getString("image_url");

            // Check if the application is in the background
            if (!Session.getInstance().isAppInBackground()) {
                // Create the tracking events and send immediately to server
                String trackingUrls = bundle.getString("push_in_app_tracking_urls");
                // If the string is null, empty or has no brackets, trackingURLs keeps its previous
                // value, and that value is what gets sent.
                createTrackingURLs(trackingUrls);
                Session.getInstance().sendTrackingURLs(trackingURLs);
                trackingURLsSent = true;
            } else {
                // Create tracking events that will be sent on open
                String trackingUrls = bundle.getString("push_open_tracking_urls");
                createTrackingURLs(trackingUrls);
            }
        }
    }

     // Parcelable Interface

    /**
     * Returns a bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     *
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes message data values to a Parcel container.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //write the message specifc data
        dest.writeInt(this.actionType == null ? -1 : this.actionType.ordinal());
        // The write order must match the read order in the Parcel constructor exactly.
        dest.writeString(this.action);
        dest.writeString(this.action1);
        dest.writeString(this.actionURL);
        dest.writeString(this.id);
        dest.writeString(this.header);
        dest.writeString(this.description);
        dest.writeString(this.subheader);
        dest.writeString(this.iconURL);
        dest.writeString(this.imageURL);
        dest.writeStringArray(this.trackingURLs);
        dest.writeInt(this.trackingURLsSent ? 1 : 0);
    }

    /**
     * Protected constructor that rebuilds the object from a Parcel.
     *
     * @param in Parcelable container that was used to store the object.
     */
    protected NotificationMessageData(Parcel in) {
        super(in);

        int tmpActionType = in.readInt();
        // -1 stands for a null action type. An ordinal only maps back correctly while
        // MessageActionType keeps the constant order it had when the value was written.
        this.actionType = tmpActionType == -1 ? null : MessageActionType.values()[tmpActionType];
        this.action = in.readString();
        this.action1 = in.readString();
        this.actionURL = in.readString();
        this.id = in.readString();
        this.header = in.readString();
        this.description = in.readString();
        this.subheader = in.readString();
        this.iconURL = in.readString();
        this.imageURL = in.readString();
        this.trackingURLs = in.createStringArray();
        this.trackingURLsSent = in.readInt() == 1;
        // The first rebuild sends the tracking URLs that were only stored, and a copy of it made
        // by parceling it again does not send them twice.
        if (!this.trackingURLsSent) {
            Session.getInstance().sendTrackingURLs(this.trackingURLs);
            this.trackingURLsSent = true;
        }
    }

    //Private Methods

    /**
     * Creates a string array that represents the tracking URL list for this application.
     * <p>
     * Tracking urls are not used generally through the API rather is a set of URLs that the device
     * will attempt to contact while processing a notification.
     * @param urls Comma seperated array in JSON format
     */
    private void createTrackingURLs(String urls) {
      if(null == urls || urls.isEmpty()) {
           return;
         }
        int left = urls.indexOf("[");
        int right = urls.lastIndexOf("]");
        if( (left != -1) && (right !=-1)) {
                //found the range
            String data = urls.substring(left + 1, right);
            data = data.replace("\"", "");
            data = data.replace("\\", "");
            trackingURLs = data.split(",");
        }
    }
}
