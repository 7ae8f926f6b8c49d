/*
 * Opens the SMS composer for an sms: URL, splitting out the number and an optional message body.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;
import android.net.Uri;

import com.braneria.sdk.core.AdModel;

public class ClickToSms extends AbstractClickToAction {
    
    /**
     * Both fields are filled only in perform, so the getters return empty strings before the first
     * call.
     */
    private String number = "";
    private String body = "";
    
    public ClickToSms(final String url) throws ParseActionException {
        super(url);
    }
    
    public String getNumber() {
        return number;
    }
    
    public String getBody() {
        return body;
    }
    
    @Override
    public void perform(final AdModel ad) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // For sms:123?body=hi the split gives sms:123 and hi, so number is 123 and body is hi. The
        // body is passed as the sms_body extra without decoding.
        String[] substrings = url.split("\\?body=");
        if(substrings != null && substrings.length > 0) {
            number = substrings[0].substring(url.indexOf(":") + 1);
            if(substrings.length > 1)
                body = substrings[1];
        }

        intent.setData(Uri.parse("sms:" + number));
        intent.putExtra("sms_body",body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // A launch error is reported to the ad without being logged.
            ad.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
                ad.onClickthroughFailure();
        }
    }
    
}
