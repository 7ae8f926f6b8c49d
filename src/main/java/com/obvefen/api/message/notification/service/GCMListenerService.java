package com.obvefen.api.message.notification.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.obvefen.api.message.notification.data.NotificationMessageData;
import com.obvefen.core.Session;

/**
 * Service that receives Google Cloud Messages payload and builds the local notification
 */
public class GCMListenerService extends GcmListenerService {

    /**
     * Tag string used in Android logging
     */
    public static final String TAG = "ObveFen.GCMService";

    /**
     * Identifies the notification that we show
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Method processes incoming notifications. This is meant to be used for
     * ObveFen parsing / broadcasting.
     * @param from Senders name in GCM / FCM format
     * @param data Data payload
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Empty payloads are ignored. Constructing the message already sends or stores its
        // tracking URLs before the background check below.
        if (!data.isEmpty()) {
            //create the push notification data
            NotificationMessageData notification = new NotificationMessageData(data, getApplicationContext());

            // Check if the application is in the background: show a system notification,
            // otherwise hand the message to the running session
            if (Session.getInstance().isAppInBackground()) {
                sendNotification(notification);
            } else {
                Session.getInstance().handleNotificationMessage(notification);
            }
        }
    }

    /**
     * Utility method that creates a notification manager to process incoming push messages and create notifications
     * @param message message parsed from the GCM service
     */
    public void sendNotification(NotificationMessageData message) {
        // Every notification is posted under NOTIFICATION_ID, so a new push replaces one that is
        // still showing instead of adding another.
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        //create the intent that will be used when the user taps the notification. First launch the
        //application then click handler for
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the app has no launcher activity, so the app
        // must declare one.
        Bundle bundle = new Bundle();
        // The launched activity finds the message under this key. Unparceling it runs the Parcel
        // constructor, which sends the stored open-tracking URLs.
        bundle.putParcelable("com.obvefen.messagedata", message);
        launchIntent.putExtras(bundle);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //pull the application information for the icon to show in the notification
        ApplicationInfo app;
        // Stays 0 if the package lookup fails. Resource id 0 is then passed to the builder and to
        // decodeResource.
        int appIcon = 0;
        try {
            app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appIcon = app.icon;
        } catch (PackageManager.NameNotFoundException e) {
            // Item not found, short circuit
            e.printStackTrace();
        }

        //check if there is an action URL
        String urlMessage = message.getActionURL();
        PendingIntent pIntentURL = null;
        if (urlMessage != null && !urlMessage.isEmpty()) {
            //intent filter used to handle deep linking into third party applications
            Intent intentURL = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMessage));
            pIntentURL = PendingIntent.getActivity(this, 0, intentURL, 0);
        }

        // decodeResource returns null when the icon cannot be decoded as a bitmap, for example a
        // vector drawable. Null is then passed as the large icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), appIcon);
        //configure all the message displays for the notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(appIcon)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setContentTitle(message.getHeader())
                .setContentText(message.getDescription())
                .setContentIntent(pIntent);

        //display a basic notification.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

}
