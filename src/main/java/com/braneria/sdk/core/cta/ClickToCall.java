/*
 * Opens a tel: URL with the system view action and keeps the part after the prefix as the phone
 * number.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;
import android.net.Uri;

import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.Log;

public class ClickToCall extends AbstractClickToAction {
    
    private final String phoneNumber;
    
    public ClickToCall(String url) throws ParseActionException {
        super(url);
        // For tel:5551234 this keeps 5551234, but perform still uses the full URL.
        phoneNumber = url.substring("tel:".length());
    }
    
    public String getPhoneNumber() {
        return phoneNumber;
    }
    
    public void perform(AdModel ad) {
        try {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ad.getApplicationContext().startActivity(intent);
        } catch(Exception e) {
            // Any launch error is logged and reported back through the ad's failure callback.
            Log.e(ClickToCall.class.getSimpleName() + " throws: " + e.getMessage());
            ad.onClickthroughFailure();
        }
    }
    
}
