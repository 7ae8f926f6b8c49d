/*
 * Opens a mailto: URL unchanged with the system view action, so the system picks the mail app. Any
 * launch error is logged and passed to the ad's failure callback.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;
import android.net.Uri;

import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.Log;

public class ClickToEmail extends AbstractClickToAction {
    
    public ClickToEmail(String url) throws ParseActionException {
        super(url);
    }
    
    public void perform(AdModel ad) {
        try {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ad.getApplicationContext().startActivity(intent);
        } catch(Exception e) {
            Log.e(ClickToEmail.class.getSimpleName() + " throws: " + e.getMessage());
            ad.onClickthroughFailure();
        }
    }
    
}
