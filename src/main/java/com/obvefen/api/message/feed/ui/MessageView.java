/*
 * Base banner view that holds a message, an optional listener and a target URL, and reports
 * presentation, dismissal and taps to the listener. tap notifies the listener, opens the portal
 * activity with url, then dismisses without animation. finishDismissal does nothing here and
 * exists for subclasses to detach the view.
 */
package com.obvefen.api.message.feed.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvefen.api.ObveFen;
import com.obvefen.api.message.data.MessageData;

public class MessageView extends RelativeLayout {

    protected static final String TAG = "ObveFen.MessageView";

    public interface  MessageViewListener {
        void onPresented(MessageView feedMessageView);
        void onDismissed(MessageView feedMessageView);
        void onTapped(MessageView feedMessageView);
    }

    protected MessageViewListener feedMessageListener;

    protected MessageData messageData;

    protected String url = "";

    public MessageView(Context context) {
        super(context);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFeedMessageListener(MessageViewListener feedMessageListener) {
        this.feedMessageListener = feedMessageListener;
    }

    public void setFeedMessageData(MessageData messageData) {
        this.messageData = messageData;

    }

    public void present() {
        // onPresented is reported only while the view has no parent, so subclasses must call this
        // before adding themselves to a group.
        if (getParent() == null) {
            if (feedMessageListener != null) {
                feedMessageListener.onPresented(this);
            }
        }
    }

    public void dismiss(boolean animate) {
        if (feedMessageListener != null) {
            feedMessageListener.onDismissed(this);
        }
    }

    protected void tap() {

        if(feedMessageListener!=null){
            feedMessageListener.onTapped(this);
        }

        // url is passed as it stands, so subclasses set it before calling tap.
        ObveFen.getInstance().presentActivity( ObveFen.ActivityType.PORTAL, url );

        this.dismiss(false);
    }

    protected void finishDismissal() {
    }
}
