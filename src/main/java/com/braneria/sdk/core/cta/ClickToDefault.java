/*
 * Fallback action that opens any URL with the system view action. The factory uses it for unknown
 * schemes and for URLs that the specific actions fail to parse. Launch errors are logged and
 * reported to the ad.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;
import android.net.Uri;

import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.Log;

public class ClickToDefault extends AbstractClickToAction {
    
    public ClickToDefault(String url) throws ParseActionException {
        super(url);
    }
    
    public void perform(AdModel ad) {
        try {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ad.getApplicationContext().startActivity(intent);
        } catch(Exception e) {
            Log.e(ClickToDefault.class.getSimpleName() + " throws: " + e.getMessage());
            ad.onClickthroughFailure();
        }
    }
    
}
