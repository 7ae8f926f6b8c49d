/*
 * Chooses the action class for a click-through URL by its scheme prefix. The prefixes are checked
 * in order with a case-sensitive startsWith, so the first match wins, and a URL with an unknown
 * scheme becomes a ClickToDefault.
 */
package com.braneria.sdk.core.cta;

public class ClickToActionFactory {
    
    private static final String TAG_CALENDAR = "calendar:";
    private static final String TAG_CALL = "tel:";
    private static final String TAG_CONTACT = "contact:";
    private static final String TAG_EMAIL = "mailto:";
    private static final String TAG_SMS = "sms:";
    private static final String TAG_FACEBOOK = "facebook:";
    private static final String TAG_TWITTER = "twitter:";
    
    public static AbstractClickToAction make(final String clickToUrl) {
        AbstractClickToAction action = null;
        try {
            if (clickToUrl.startsWith(TAG_CALENDAR)) {
                action = new ClickToCalendar(clickToUrl);
            }
            else if (clickToUrl.startsWith(TAG_CALL)) {
                action = new ClickToCall(clickToUrl);
            }
            else if (clickToUrl.startsWith(TAG_CONTACT)) {
                action = new ClickToContact(clickToUrl);
            }
            else if (clickToUrl.startsWith(TAG_EMAIL)) {
                action = new ClickToEmail(clickToUrl);
            }
            else if (clickToUrl.startsWith(TAG_SMS)) {
                action = new ClickToSms(clickToUrl);
            }
            else if (clickToUrl.startsWith(TAG_FACEBOOK)) {
                action = new ClickToFacebook(clickToUrl);
            }
            else if (clickToUrl.startsWith(TAG_TWITTER)) {
                action = new ClickToTwitter(clickToUrl);
            }
            else {
                action = new ClickToDefault(clickToUrl);
            }
        }
        catch (ParseActionException e) {
            // A subclass that cannot parse its URL is replaced by a plain view action on the same
            // URL. If even that constructor throws, the method returns null, so callers must
            // handle a null result.
            try {                
                action = new ClickToDefault(clickToUrl);
            }
            catch (ParseActionException unused) {
            }
        }
        return action;
    }
    
}
