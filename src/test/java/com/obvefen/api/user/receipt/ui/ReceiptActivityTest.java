/*
 * Opens the receipt upload screen from the feed screen through UserActivitiesManager and checks
 * both ways it ends. A picked image is uploaded to RewardsServer with the attributes given at
 * start, and the feed shows a toast for the result; with no image, or when closed, the screen ends
 * canceled and the toast gives the reason. The start request captured in
 * openUploadScreenFromTheFeed is reused to build each screen.
 */
package com.obvefen.api.user.receipt.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.obvefen.api.message.feed.ui.ActivityFeedActivity;
import com.obvefen.api.user.UserActivitiesManager;
import com.obvefen.server.RewardsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiptActivityTest {

    private ActivityFeedActivity feed;
    private ShadowActivity.IntentForResult upload;

    @Before
    public void openUploadScreenFromTheFeed() {
        RewardsServer.reset();
        feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        UserActivitiesManager manager = new UserActivitiesManager();
        // The first color becomes the header background: '#112233' is read as opaque, 0xff112233.
        manager.setUploadReceiptActivityColors("#112233", "#ffffff", "#ffffff", "#445566", "#000000");
        // The attribute map travels with the upload, and RECEIPT_ATTRIBUTE_TITLE reaches the
        // server under the key title.
        manager.startUploadReceiptActivity(feed, Collections.singletonMap(UserActivitiesManager.RECEIPT_ATTRIBUTE_TITLE, "Groceries"));
        upload = shadowOf(feed).getNextStartedActivityForResult();
        // The screen is started for result with request code 2; the same request is later replayed
        // to the feed through receiveResult.
        assertEquals(2, upload.requestCode);
        assertEquals(ReceiptActivity.class.getName(), upload.intent.getComponent().getClassName());
    }

    @Test
    public void uploadsThePickedImageWithTheExtras() {
        ReceiptActivity screen = Robolectric.buildActivity(ReceiptActivity.class, upload.intent).setup().get();
        assertEquals(0xff112233, ((ColorDrawable) screen.header.getBackground()).getColor());
        screen.pickButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        byte[] photo = {1, 2, 3, 4};
        Uri uri = Uri.parse("content://media/external/images/1");
        // The content resolver returns these four bytes for the uri, so the upload can be compared
        // byte for byte.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        // Hands the pick result back as the picker would, with the image's uri as data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        screen.uploadButton.performClick();

        // Upload finishes the screen with RESULT_OK, and the server receives both the image and
        // the title.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        RewardsServer.Upload sent = RewardsServer.getInstance().getUploads().get(0);
        assertArrayEquals(photo, sent.image);
        assertEquals("Groceries", sent.extras.get("title"));

        // The feed gets the screen's result and shows the success toast.
        shadowOf(feed).receiveResult(upload.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Receipt uploaded!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endsCanceledWithTheReason() {
        ReceiptActivity screen = Robolectric.buildActivity(ReceiptActivity.class, upload.intent).setup().get();
        // Pressing upload with nothing picked ends the screen canceled; the reason travels in the
        // result intent and becomes the feed's toast.
        screen.uploadButton.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(feed).receiveResult(upload.intent, Activity.RESULT_CANCELED, shadowOf(screen).getResultIntent());
        assertEquals("No receipt image selected", ShadowToast.getTextOfLatestToast());
        assertTrue(RewardsServer.getInstance().getUploads().isEmpty());

        // A second screen from the same request; closing it ends it with the reason 'Back button'.
        screen = Robolectric.buildActivity(ReceiptActivity.class, upload.intent).setup().get();
        screen.closeView.performClick();
        shadowOf(feed).receiveResult(upload.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Back button", ShadowToast.getTextOfLatestToast());
    }
}
