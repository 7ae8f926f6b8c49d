package com.obvefen.api.reward.data;

import com.obvefen.json.JsonData;

/**
 * A class that represents a available reward.
 */
public class Reward {

    /**
     * JSON keys in the server payload. "image" fills imageURL and "expires_at" fills validUntil.
     */
    private static final String REWARD_ID = "id";
    private static final String REWARD_NAME = "name";
    private static final String REWARD_POINTS = "points";
    private static final String REWARD_IMAGE_URL = "image";
    private static final String REWARD_TYPE = "type";
    private static final String REWARD_EXPIRES_AT = "expires_at";
    private static final String REWARD_URL = "url";
    private static final String REWARD_TIER = "tier";

    private String id;
    private String name;
    private int pointValue;
    private String imageURL;
    private String type;
    /**
     * Kept as the raw string from "expires_at" and never parsed into a date here.
     */
    private String validUntil;
    private String url;
    private String tier;

    /**
     * Constructor. Converts from the JsonData which was read from JSONObject
     */
    public Reward(JsonData root) {
        // A null root leaves every string field null and pointValue at 0.
        if (root != null) {
            this.id = root.getString(REWARD_ID);
            this.name = root.getString(REWARD_NAME);
            this.pointValue = root.getInt(REWARD_POINTS);
            this.imageURL = root.getString(REWARD_IMAGE_URL);
            this.type = root.getString(REWARD_TYPE);
            this.validUntil = root.getString(REWARD_EXPIRES_AT);
            this.url = root.getString(REWARD_URL);
            this.tier = root.getString(REWARD_TIER);
        }
    }

    /**
     * Returns the identifier for the reward. Meant to be used to uniquely identify a specific reward
     *
     * @return Unique string identifier
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the name of the reward
     *
     * @return reward name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the number currency the user is required to spend to redeem the reward.
     *
     * @return reward value
     */
    public int getPointValue() {
        return pointValue;
    }

    /**
     * Returns a URL value that represents a specific location on the internet where the HTTP resource can be downloaded that represents
     * a visual icon for the reward.
     *
     * @return URL value pointing to a reward.
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * Returns the type of reward
     *
     * @return String defining the type of reward
     */
    public String getType() {
        return type;
    }

    /**
     * Returns a date, in string format, that represents the expiration date of the reward.
     * After this date, the reward should no longer be considered as active.
     *
     * @return String representing the expiration of the reward.
     */
    public String getValidUntil() {
        return validUntil;
    }

    /**
     * Returns a URL value that maybe used in conjunction with the reward item.
     *
     * @return URL value
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns the tier of the reward
     *
     * @return reward tier
     */
    public String getTier() {
        return tier;
    }
}
