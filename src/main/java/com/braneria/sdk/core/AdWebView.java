package com.braneria.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebView;

import com.braneria.sdk.utils.ThreadUtil;

/**
 * The WebView an ad page is shown in, with JavaScript on so the page can use the SDK's bridges.
 */
public class AdWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Transparent, so where the page draws nothing the holder behind it shows.
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Runs the script in the page. A call from another thread is posted to the main thread, since
     * a WebView may only be used there.
     */
    public void execJavascript(final String script) {
        if (!ThreadUtil.isUiThread()) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On the main thread this call passes the check and runs the script.
                    execJavascript(script);
                }
            });
            return;
        }
        // evaluateJavascript exists from KitKat; older versions run the script as a javascript:
        // URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }
}
