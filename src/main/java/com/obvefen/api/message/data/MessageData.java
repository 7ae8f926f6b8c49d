package com.obvefen.api.message.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvefen.json.JsonData;
import com.obvefen.core.Session;

import org.json.JSONObject;

/**
 * MessageData contains following basic message information.
 * <ul>
 *   <li>getID()::getMessageID() - the notification id</li>
 *   <li>getCampaignID() - the campaign id</li>
 *   <li>getType() - type of the message</li>
 *   <li>getName() - the name of the message</li>
 *   <li>getAction() - the URL of the tap action</li>
 *   <li>getAction1() - the URL of the tap action1 for push in-app message</li>
 *   <li>getHeader() - the main message</li>
 *   <li>getSubHeader() - sub-header of the message</li>
 *   <li>getDescription() - description of the message</li>
 *   <li>getIconURL() - the icon URL of the message</li>
 *   <li>getImageURL() - the image URL of the message</li>
 *   <li>getActionType() - action type of the message, it can be MessageActionType.DEEP_LINK, MessageActionType.FULL_SCREEN, or MessageActionType.EXTERNAL_LINK</li>
 *   <li>getActionURL() - action URL of the message</li>
 *   <li>getData() - data object of the message</li>
 *   <li>getPayloads() - payloads object of the message</li>
 *   <li>getStartTime() - message start time</li>
 *   <li>getEndTime() - message end time</li>
 *   <li>getTrackingURLs() - message tracking URLs</li>
 * </ul>
 */
public abstract class MessageData implements Parcelable {

    /**
     * Intent key to get MessageData from Intent.
     */
    public static final String OBVEFEN_MESSAGE_DATA_KEY = "com.obvefen.messagedata";

    /**
     * Event type to count a click.
     * @see #notifyTapped()
     */
    public static final String TRACKING_EVENT_CLICK = "click";

    /**
     * Event type to count seen.
     * @see #notifySeen()
     */
    public static final String TRACKING_EVENT_SEEN = "seen";

    /**
     * Event type to count a presentation.
     * @see #notifyPresented()
     */
    public static final String TRACKING_EVENT_PRESENT = "present";

    /**
     * These are filled only by subclasses. Getters return them as stored, so null means the source
     * had no value.
     */
    protected String id;
    protected String campaignId;
    protected String type;
    protected String name;
    protected String action;
    protected String action1;  // for push in app message
    protected String header;
    protected String subheader;
    protected String description;
    protected String iconURL;
    protected String imageURL;
    protected MessageActionType actionType;
    protected String actionURL;
    protected JsonData data;
    protected JsonData payloads;
    protected String startTime;
    protected String endTime;
    protected String[] trackingURLs;

    protected static final String MESSAGE_HEADER = "header";
    protected static final String MESSAGE_SUBHEADER = "subheader";
    protected static final String MESSAGE_DESCRIPTION = "description";
    protected static final String MESSAGE_ICON_URL = "icon_url";
    protected static final String MESSAGE_IMAGE_URL = "image_url";

    protected static final String MESSAGE_ID = "id";
    protected static final String MESSAGE_CAMPAIGN_ID = "campaign_id";
    /**
     * Feed messages take their id from this key, not from MESSAGE_ID.
     */
    protected static final String MESSAGE_GROUP_ID = "group_id";
    protected static final String MESSAGE_CREATIVE_ID = "creative_id";

    protected static final String MESSAGE_ACTION = "action";
    protected static final String MESSAGE_ACTION_TYPE = "action_type";
    protected static final String MESSAGE_ACTION_URL = "url";
    protected static final String MESSAGE_TRACKING_URLS = "tracking_urls";
    protected static final String MESSAGE_DATA = "data";
    /**
     * The payload JSON key differs from the accessor name: getPayloads() reads "event_meta_data".
     */
    protected static final String MESSAGE_PAYLOADS = "event_meta_data";

    protected static final String MESSAGE_START_DATE = "start_date";
    protected static final String MESSAGE_END_DATE = "end_date";

    protected static final String MESSAGE_MESSAGE = "message";
    protected static final String MESSAGE_TEMPLATE = "template";
    protected static final String MESSAGE_TYPE = "type";

    // push message keys
    protected static final String PUSH_ACTION1 = "action1";
    protected static final String PUSH_MESSAGE_TITLE = "title";
    protected static final String PUSH_MESSAGE_BODY = "body";
    protected static final String PUSH_TAPPED_TRACKING_URLS = "push_open_tracking_urls";
    protected static final String PUSH_RECEIVED_TRACKING_URLS = "push_received_tracking_urls";
    protected static final String PUSH_IN_APP_TRACKING_URLS = "push_in_app_tracking_urls";

    /**
     * Message action type.
     * Values:
     *  DEEP_LINK, FULL_SCREEN or EXTERNAL_LINK.
     */
    public enum MessageActionType
    {
        DEEP_LINK,
        FULL_SCREEN,
        EXTERNAL_LINK
    }

    /**
     * Both constructors assign nothing. Every field stays null until a subclass sets it, as
     * FeedMessageData does from its JSON.
     */
    public MessageData(JsonData jsonObject)
    {
    }

    /**
     * A message built from a Bundle keeps every field null, because nothing is read here.
     */
    public MessageData(Bundle bundle) {
    }

    /**
     * Gets the message ID.
     * @return The message ID.
     */
    public String getID()
    {
        return getMessageID();
    }

    /**
     * Gets the message ID.
     * @return The message ID.
     */
    public String getMessageID()
    {
        return id;
    }

    /**
     * Gets the campaign ID.
     * @return The campaign ID.
     */
    public String getCampaignID()
    {
        return campaignId;
    }

    /**
     * Gets the message type.
     * @return The type of message.
     */
    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the {@code message.action} parameter.
     * @return A Message action typically a URL.
     */
    public String getAction()
    {
        return action;
    }

    /**
     * For push in-app messages - returns the {@code message.action1} parameter.
     * @return The action
     */
    public String getAction1()
    {
        return action1;
    }

    /**
     * Returns the string of the message header.
     * @return The string for the message header.
     */
    public String getHeader()
    {
        return header;
    }

   /**
    * Returns the string of the message subheader.
    * @return The string for the message subheader.
    */
   public String getSubHeader()
   {
       return subheader;
   }


   /**
    * Returns the string of the message description.
    * @return The string for the message description.
    */
   public String getDescription()
   {
       return description;
   }

   /**
    * Returns the URL of the message icon.
    * @return The string of the URL for the icon.
    */
   public String getIconURL()
   {
       return iconURL;
   }


   /**
    * Returns the URL of the message image.
    * @return The string of the URL for the image.
    */
   public String getImageURL()
   {
       return imageURL;
   }

   /**
    * Returns the message action type.
    * @return The MessageActionType (1 of 3 values)
    */
   public MessageActionType getActionType()
   {
       return actionType;
   }

   /**
    * Returns the action URL of the message.
    * @return The action URL of the message.
    */
   public String getActionURL()
   {
       return actionURL;
   }


   /**
    * Returns the MessageData metadata as a JSONObject or {@code null} if it doesn’t exist.
    * @return A JSON data object that can be used for internal or external actions.
    */
   public JSONObject getData()
   {
       // Converted from the stored JsonData on each call. Null when the source had no data object.
       return (data != null ? data.toJSONObject() : null);
   }

   /**
    * Returns the JSON payload MessageData object or {@code null} if it does not exist.
    * @return The payloads object.
    */
   public JsonData getPayloads()
   {
       return payloads;
   }


   /**
    * Returns the message start date.
    * @return The message start date
    */
   public String getStartTime()
   {
       return startTime;
   }

   /**
    * Returns the message end date.
    * @return The message end date
    */
   public String getEndTime()
   {
       return endTime;
   }

   /**
    * Maps the server's action type string. Null or any unknown string gives DEEP_LINK. For
    * example, "open_ad" gives FULL_SCREEN and "video" gives DEEP_LINK.
    */
   protected MessageActionType convertStringToActionType(String typeString)
   {
       MessageActionType type = MessageActionType.DEEP_LINK;

       if(typeString != null)
       {
           switch(typeString)
           {
               case "open_ad": // full screen ad
                   type = MessageActionType.FULL_SCREEN;
                   break;
               case "external_link": // external URL
                   type = MessageActionType.EXTERNAL_LINK;
                   break;
               // "deep_link" falls through into default on purpose. A new case must not be placed
               // between these two labels.
               case "deep_link":
                   // no break
               default:
                   type = MessageActionType.DEEP_LINK;  // fall into here for deep link
                   break;
           }
       }

       return type;
   }

   /**
    * Returns the message notification tracking URLs.
    * @return The message notification tracking URLs.
    */
   public String[] getTrackingURLs()
   {
       // Returns the stored array itself, so changes a caller makes to it are seen by this
       // message.
       return trackingURLs;
   }

    /**
     * <p>Notify ObveFen that a given notification was tapped.</p>
     */
    public void notifyTapped()
    {
        // Each tap is logged with a count of 1 under this message's id. If id was never set, null
        // is passed.
        Session.getSession().logAction(TRACKING_EVENT_CLICK, 1, this.id);
    }

    /**
     * <p>The notifySeen method sends a tracking event to ObveFen to note that the
     * given message was seen on the device.</p>
     */
    public void notifySeen()
    {
        Session.getSession().logAction(TRACKING_EVENT_SEEN, 1, this.id);
    }

    /**
     * <p>The notifyPresented method sends a tracking event to ObveFen to note that the
     * given message was presented on the device.</p>
     */
    public void notifyPresented() {
        Session.getSession().logAction(TRACKING_EVENT_PRESENT, 1, this.id);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Whatever is written here must be read back in the same order by the Parcel constructor
     * below. The two must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    protected MessageData(Parcel parcel) {

    }
}
