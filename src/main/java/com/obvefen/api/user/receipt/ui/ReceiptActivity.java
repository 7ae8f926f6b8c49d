/*
 * Builds the receipt upload screen in code, with no layout resource: a header with a close icon
 * and title, a preview that stretches, and a footer with pick and upload buttons. Pick opens an
 * ACTION_GET_CONTENT chooser for images, and onActivityResult reads the chosen content into the
 * image field and shows it. Upload hands those bytes and the intent's extras map to the Session,
 * then finishes. The colours are static and read only in onCreate, so
 * setUploadReceiptActivityColors affects screens created after it runs.
 */
package com.obvefen.api.user.receipt.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvefen.api.BaseActivity;
import com.obvefen.core.Session;
import com.obvefen.core.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The receipt upload screen: the user picks a photo of a receipt and uploads it with the app's extras. It ends with
 * RESULT_OK, or RESULT_CANCELED with a String extra "result" saying why (none when the user backs out).
 */
public class ReceiptActivity extends BaseActivity {

    /** Intent extra: the app's extras (a HashMap of strings) sent with the upload. */
    public static final String EXTRA_UPLOAD_EXTRAS = "com.obvefen.receipt.extras";

    /** Result extra: why the upload did not happen. */
    public static final String EXTRA_RESULT = "result";

    /**
     * Checked in onActivityResult so that only the image chooser's result is handled.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    /**
     * Each colour string goes through Color.parseColor in onCreate, which throws
     * IllegalArgumentException on a malformed value, so a bad string set here makes the next
     * onCreate fail.
     */
    private static String headerBGColor = "#3f51b5";
    private static String headerTextColor = "#ffffff";
    private static String headerImageColor = "#ffffff";
    private static String footerBGColor = "#eeeeee";
    private static String footerTextColor = "#000000";

    LinearLayout header;
    TextView titleView;
    ImageView closeView;
    ImageView previewView;
    LinearLayout footer;
    Button pickButton;
    Button uploadButton;

    /**
     * Bytes of the picked image, read fully into memory; null until a pick succeeds, and upload
     * refuses null or empty.
     */
    private byte[] image;

    /**
     * Sets the screen's colours (hex, e.g. #FFFFFF); a null keeps the current one.
     */
    public static void setUploadReceiptActivityColors(String headerBGColor, String headerTextColor,
                                                      String headerImageColor, String footerBGColor,
                                                      String footerTextColor) {
        if (headerBGColor != null) {
            ReceiptActivity.headerBGColor = headerBGColor;
        }
        if (headerTextColor != null) {
            ReceiptActivity.headerTextColor = headerTextColor;
        }
        if (headerImageColor != null) {
            ReceiptActivity.headerImageColor = headerImageColor;
        }
        if (footerBGColor != null) {
            ReceiptActivity.footerBGColor = footerBGColor;
        }
        if (footerTextColor != null) {
            ReceiptActivity.footerTextColor = footerTextColor;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 12 dp converted to pixels for this display; it pads every side of the header and footer
        // and sets the gap left of the title.
        int padding = ViewUtils.dpToPixels(12.0f, this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        header.setBackgroundColor(Color.parseColor(headerBGColor));
        closeView = new ImageView(this);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setColorFilter(Color.parseColor(headerImageColor));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onBackPressed, so the result stays the default
                // RESULT_CANCELED with no result extra, the same as a back press.
                onBackPressed();
            }
        });
        titleView = new TextView(this);
        titleView.setText("Upload Receipt");
        titleView.setTextSize(18.0f);
        titleView.setTextColor(Color.parseColor(headerTextColor));
        titleView.setPadding(padding, 0, 0, 0);
        header.addView(closeView);
        header.addView(titleView);

        previewView = new ImageView(this);
        previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A height of 0 with weight 1 makes the preview take all the vertical space left between
        // the header and the footer.
        previewView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setPadding(padding, padding, padding, padding);
        footer.setBackgroundColor(Color.parseColor(footerBGColor));
        pickButton = new Button(this);
        pickButton.setText("Choose Photo");
        pickButton.setTextColor(Color.parseColor(footerTextColor));
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
            }
        });
        uploadButton = new Button(this);
        uploadButton.setText("Upload");
        uploadButton.setTextColor(Color.parseColor(footerTextColor));
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        footer.addView(pickButton);
        footer.addView(uploadButton);

        root.addView(header);
        root.addView(previewView);
        root.addView(footer);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any outcome other than a successful pick with a URI, including the user cancelling the
        // chooser, leaves the current image and preview unchanged.
        if (requestCode != PICK_IMAGE_REQUEST_CODE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            image = read(uri);
        } catch (IOException e) {
            // A read failure ends the whole screen with RESULT_CANCELED, so the user cannot pick
            // again.
            finishCanceled("Could not read the receipt image");
            return;
        }
        // decodeByteArray returns null for bytes it cannot decode, which clears the preview while
        // image still holds the bytes that upload would send.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        previewView.setImageBitmap(bitmap);
    }

    private byte[] read(Uri uri) throws IOException {
        // openInputStream can return null, so that case becomes an IOException and takes the same
        // failure path as a failed read.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No stream for " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1; the finally block closes the stream
            // even when a read throws.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void upload() {
        // Pressing Upload before picking a photo ends the screen as cancelled; the user is not
        // asked to pick one.
        if (image == null || image.length == 0) {
            finishCanceled("No receipt image selected");
            return;
        }
        // The extras arrive as a serialized HashMap from Session.startUploadReceiptActivity; when
        // the caller passed none, an empty map is sent in place of null.
        Map<String, String> extras = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_UPLOAD_EXTRAS);
        // Session.uploadReceipt calls the server directly from this click handler; the receipt id
        // it returns is not kept, and RESULT_OK follows whatever it returns.
        Session.getInstance().uploadReceipt(image, extras != null ? extras : new HashMap<String, String>());
        setResult(RESULT_OK);
        finish();
    }

    private void finishCanceled(String why) {
        Intent result = new Intent();
        // The reason goes under EXTRA_RESULT, so a caller using UPLOAD_RECEIPT_REQUEST_CODE can
        // tell a failure from a plain back-out, which has no extra.
        result.putExtra(EXTRA_RESULT, why);
        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }
}
