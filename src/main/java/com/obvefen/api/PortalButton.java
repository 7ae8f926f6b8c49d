/*
 * An ImageView that works as a button to the rewards portal: both constructors run init, which
 * makes the view clickable and sets its click handler.
 */
package com.obvefen.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A button that opens the rewards portal.
 */
public class PortalButton extends ImageView {

    public PortalButton(Context context) {
        super(context);
        init();
    }

    public PortalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL makes presentActivity open Session.PORTAL_URL; its boolean result
                // is ignored, so a failed open is not shown to the user.
                ObveFen.getInstance().presentActivity(ObveFen.ActivityType.PORTAL, "");
            }
        });
    }

    /**
     * Sets the button's image.
     *
     * @param resourceId a drawable resource
     */
    public void setResourceId(int resourceId) {
        setImageResource(resourceId);
    }
}
