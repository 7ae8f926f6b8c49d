/*
 * Builds a feed message from one JSON entry. The identifiers and the start and end dates come from
 * the top level. The display text, images, action URL, tracking URLs, payloads and action type
 * come from the nested template, and only when its type begins with "internal_". A missing
 * template or any other template type leaves those inherited fields null. So does a missing
 * message or action block, for the fields that block would fill.
 */
package com.obvefen.api.message.feed.data;

import com.obvefen.api.message.data.MessageData;
import com.obvefen.json.JsonData;

public class FeedMessageData extends MessageData {

    private static final String FEED_MESSAGE_ICON = "icon";
    private static final String FEED_MESSAGE_IMAGE = "image";

    private static final String INTERNAL_TYPE = "internal_";

    private String icon;
    private String image;

    public FeedMessageData(JsonData jsonData) {
        super(jsonData);

        // The message ID is read from the group_id key, not from the id key.
        id = jsonData.getString(MESSAGE_GROUP_ID);
        campaignId = jsonData.getString(MESSAGE_CAMPAIGN_ID);

        JsonData template = jsonData.getJsonData(MESSAGE_TEMPLATE);
        if(null != template) {
            type = template.getString(MESSAGE_TYPE);

            // For example, a template type of "internal_card" is parsed, while "card" or a null
            // type skips everything inside this block.
            if (null != type && type.startsWith(INTERNAL_TYPE)) {
                data = template.getJsonData(MESSAGE_DATA);

                JsonData message = template.getJsonData(MESSAGE_MESSAGE);
                JsonData action = template.getJsonData(MESSAGE_ACTION);

                if(null != message) {
                    header = message.getString(MESSAGE_HEADER);
                    subheader = message.getString(MESSAGE_SUBHEADER);
                    description = message.getString(MESSAGE_DESCRIPTION);
                    icon = message.getString(FEED_MESSAGE_ICON);
                    iconURL = message.getString(MESSAGE_ICON_URL);
                    image = message.getString(FEED_MESSAGE_IMAGE);
                    imageURL = message.getString(MESSAGE_IMAGE_URL);
                }
                if(null != action) {
                    actionURL = action.getString( MESSAGE_ACTION_URL);

                    trackingURLs = action.getArray(MESSAGE_TRACKING_URLS, String.class);

                    payloads = action.getJsonData(MESSAGE_PAYLOADS);
                    // "open_ad" maps to FULL_SCREEN and "external_link" to EXTERNAL_LINK; any
                    // other or missing value becomes DEEP_LINK. actionType stays null only when
                    // the template has no action block.
                    actionType = convertStringToActionType(action.getString(MESSAGE_TYPE));
                }
            }
        }

        startTime = jsonData.getString(MESSAGE_START_DATE);
        endTime = jsonData.getString(MESSAGE_END_DATE);
    }

    public String getIcon()
    {
        return icon;
    }

    public String getImage()
    {
        return image;
    }
}
