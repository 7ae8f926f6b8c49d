/*
 * Parses a braced property list with text, imageurl, savedImage and url keys for the getters.
 * perform does not use those values and opens the whole facebook: URL with the system view action.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;
import android.net.Uri;

import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.Log;

/**
 * Facebook custom call to action
 */
public class ClickToFacebook extends AbstractClickToAction {
    
    /**
     * Set once in the constructor. If parsing throws, the factory falls back to ClickToDefault.
     */
    private PropertiesMap properties;
    
    public ClickToFacebook(String url) throws ParseActionException {
        super(url);
        properties = parseProperties(url);
    }
    
    public String getPostText() {
        return properties.get("text");
    }
    
    public String getImageUrl() {
        return properties.get("imageurl");
    }
    
    public String getSavedImageUrl() {
        return properties.get("savedImage");
    }
    
    public String getOtherUrl() {
        return properties.get("url");
    }
    
    public void perform(AdModel ad) {
        try {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ad.getApplicationContext().startActivity(intent);
        } catch(Exception e) {
            // Launch errors are logged under this class name and then reported to the ad.
            Log.e(ClickToFacebook.class.getSimpleName() + " throws: " + e.getMessage());
            ad.onClickthroughFailure();
        }
    }
    
}
