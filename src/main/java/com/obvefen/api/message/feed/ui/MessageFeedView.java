/*
 * Slides a single feed message into a caller-supplied ViewGroup as a banner card, and removes it
 * after a tap, a dismiss call or seven seconds. setLayout builds the card once in the constructor,
 * and setFeedMessageData fills it and wires up the tap. present attaches the card with alignment
 * from the presentation style, animates it in and starts the dismiss timer. dismiss cancels the
 * timer and animates the card out, then finishDismissal detaches it. setFeedMessageViewGroup must
 * be called before present, because present and finishDismissal both use that group directly.
 */
package com.obvefen.api.message.feed.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvefen.api.message.data.MessageData;
import com.obvefen.core.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class MessageFeedView extends MessageView {



    /**
     * Sets the direction the banner enters from and leaves toward. FROM_TOP pins the banner to the
     * parent's top, and the other two values pin it to the bottom.
     */
    public enum feedMessagePresentationStyle{
        FROM_BOTTOM,
        FROM_TOP,
        FROM_LEFT
    }

    private static final String TAG = "MessageFeedView";

    /**
     * Read by setLayoutParams and by both animation builders; it defaults to sliding up from the
     * bottom.
     */
    private feedMessagePresentationStyle presentationStyle = feedMessagePresentationStyle.FROM_BOTTOM;

    private Context _context;

    public ImageView iconImageView;
    public ImageView messageImageView;

    public TextView headerTextView;
    public TextView subHeaderTextView;
    public TextView descriptionTextView;

    public LinearLayout layoutBg;

    protected ViewGroup feedMessageViewGroup;

    /**
     * A new Timer is created on each present and cleared by cancelDismissTimer, so null means no
     * auto-dismiss is pending.
     */
    private Timer dismissTimer;

    /**
     * Time in milliseconds from present until the timer dismisses the banner, including the 400 ms
     * delay before the entry animation starts.
     */
    private static final int DEFAULT_DISMISS_TIME = 7000;

    public MessageFeedView(Context context) {
        super(context);

        // setLayout runs before _context is assigned, so it must use its context parameter and not
        // the field.
        setLayout(context);
        _context = context;

    }

    public MessageFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayout(context);
        _context = context;
    }

    @Override
    public void setFeedMessageData(final MessageData message) {


        // The base class stores the message; the lines below then bind its text and images to the
        // views built in setLayout.
        super.setFeedMessageData(message);


        headerTextView.setText(message.getHeader());
        subHeaderTextView.setText(message.getSubHeader());

        // When the description is null or empty the view is set to GONE, which also drops its
        // padding, so no blank band appears.
        if(!TextUtils.isEmpty(message.getDescription())) {
            descriptionTextView.setText(message.getDescription());
            descriptionTextView.setVisibility(VISIBLE);
        }else{
            descriptionTextView.setVisibility(GONE);
        }

        // Picasso loads the icon asynchronously, so the icon can appear after the banner is
        // already shown.
        Picasso.with(_context).load(message.getIconURL()).into(iconImageView);

        // The literal string "null" is treated the same as a missing image URL, and the image view
        // is collapsed.
        if (message.getImageURL()!=null && !message.getImageURL().equals("null")) {
            Picasso.with(_context).load(message.getImageURL()).into(messageImageView);
            messageImageView.setVisibility(VISIBLE);
        } else {
            messageImageView.setVisibility(GONE);
        }

        // The whole banner is the tap target. Taps do nothing when the action URL is null or is
        // the string "null".
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(message.getActionURL()!=null && !message.getActionURL().equals("null")) {

                    // url is set first because tap() passes it to the portal activity. tap() then
                    // dismisses the banner without animation, and only after that is the click
                    // logged with the message ID.
                    url = message.getActionURL();
                    tap();

                    message.notifyTapped();
                }
            }
        });


    }

    /**
     * Builds RelativeLayout params with full width and wrapped height, aligned to the parent's top
     * for FROM_TOP and to its bottom otherwise. These alignment rules only take effect when the
     * target group is a RelativeLayout.
     */
    private void setLayoutParams() {

        //create layout
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if(presentationStyle==feedMessagePresentationStyle.FROM_TOP){
            layoutParams.addRule(ALIGN_PARENT_TOP);
        }else{
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        }

        setLayoutParams(layoutParams);
    }

    /**
     * Builds the view tree once: a grey vertical background holding a white padded card. The card
     * stacks three parts: a horizontal header with a fixed-size icon beside a column holding a
     * bold header and a grey subheader, then the description, then a full-width image.
     */
    private void setLayout(Context context)
    {

        //top background layout
        layoutBg =  new LinearLayout(context);
        ViewGroup.LayoutParams layoutParamsBg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutBg.setLayoutParams(layoutParamsBg);
        layoutBg.setBackgroundColor(Color.parseColor("#d3d6db"));
        layoutBg.setOrientation(LinearLayout.VERTICAL);

        //create content layout
        LinearLayout layout =  new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int paddingPixel = ViewUtils.dpToPixels(12.0f, context);
        layout.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));

        // Equal top and bottom margins let the grey background show as a band above and below the
        // white card.
        layoutParams.bottomMargin = ViewUtils.dpToPixels(10.0f, context);
        layoutParams.topMargin = ViewUtils.dpToPixels(10.0f, context);

        layout.setLayoutParams(layoutParams);

        //create headerLayout
        LinearLayout headerLayout =  new LinearLayout(context);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setLayoutParams(headerParams);

        //icon
        iconImageView = new ImageView(context);
        ViewGroup.LayoutParams iconImageParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconImageParams.width = ViewUtils.dpToPixels(40.0f, context);
        iconImageParams.height = ViewUtils.dpToPixels(40.0f, context);
        iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImageView.setLayoutParams(iconImageParams);

        //vertical layout for message Text
        LinearLayout verticalLayout =  new LinearLayout(context);
        LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);

        // Padding on the left side only, which moves the text column away from the icon.
        verticalLayout.setPadding(ViewUtils.dpToPixels(10.0f, context), 0, 0, 0);
        verticalLayout.setLayoutParams(verticalParams);

        headerTextView = new TextView(context);
        ViewGroup.LayoutParams headerTextParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerTextView.setTextSize(14.0f);
        headerTextView.setTypeface(Typeface.DEFAULT_BOLD);
        headerTextView.setTextColor(Color.parseColor("#000000"));
        headerTextView.setLayoutParams(headerTextParams);

        subHeaderTextView = new TextView(context);
        subHeaderTextView.setTextSize(12.0f);
        subHeaderTextView.setTextColor(Color.parseColor("#8c909b"));
        subHeaderTextView.setLayoutParams(headerTextParams);

        //add to verticalLayout
        verticalLayout.addView(headerTextView);
        verticalLayout.addView(subHeaderTextView);

        //add to headerLayout
        headerLayout.addView(iconImageView);
        headerLayout.addView(verticalLayout);


        //descriptionTextView
        descriptionTextView = new TextView(context);
        descriptionTextView.setTextSize(14.0f);
        descriptionTextView.setTextColor(Color.parseColor("#000000"));
        descriptionTextView.setPadding(0, 0, ViewUtils.dpToPixels(13.0f, context), ViewUtils.dpToPixels(5.0f, context));
        descriptionTextView.setLayoutParams(headerTextParams);


        //messageImageView
        messageImageView = new ImageView(context);
        ViewGroup.MarginLayoutParams messageImageParams = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageImageParams.topMargin = ViewUtils.dpToPixels(12.0f, context);
        messageImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With adjustViewBounds and a wrapped height, the image view takes whatever height keeps
        // the loaded image's aspect ratio at full width.
        messageImageView.setAdjustViewBounds(true);
        messageImageView.setLayoutParams(messageImageParams);

        //add to content layout
        layout.addView(headerLayout);
        layout.addView(descriptionTextView);
        layout.addView(messageImageView);

        //insert content layout into background layout
        layoutBg.addView(layout);

        //finally add the bg layout to parent
        this.addView(layoutBg);

    }

    public void setFeedMessageViewGroup(ViewGroup feedMessageViewGroup) {
        this.feedMessageViewGroup = feedMessageViewGroup;
    }


    @Override
    public void present() {
        // This runs before addView, while the view has no parent, so the base class reports
        // onPresented.
        super.present();

        setLayoutParams();
        // getLayoutParams returns the params that setLayoutParams just applied.
        feedMessageViewGroup.addView(this, getLayoutParams());



        Animation presentAnimation = createPresentAnimation();
        startAnimation(presentAnimation);

        // The timer starts at the same moment as the delayed animation, so auto-dismiss comes 7000
        // ms after present, whatever the animation timing.
        scheduleDismissTimer();
    }

    @Override
    public void dismiss(boolean animate) {
        // The listener is told onDismissed at once, before any exit animation runs.
        super.dismiss(animate);

        // Stops the pending auto-dismiss, so a tap or a manual dismiss is not followed by a second
        // dismiss from the timer.
        cancelDismissTimer();

        if (animate) {
            Animation dismissAnimation = createDismissAnimation();
            startAnimation(dismissAnimation);

            dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The removal is posted to run on a later pass of the UI thread instead of
                    // inside the animation callback.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            finishDismissal();
                        }
                    });
                }
            });
        } else {
            // Without animation the view is detached at once; this is the path tap() takes.
            finishDismissal();
        }

    }

    @Override
    protected void finishDismissal() {
        super.finishDismissal();

        // feedMessageViewGroup must be set here; it is the group that present added this view to.
        feedMessageViewGroup.removeView(this);
    }

    /**
     * Timer runs its task on its own background thread, which is why DismissTask switches to the
     * UI thread.
     */
    private void scheduleDismissTimer() {
        dismissTimer = new Timer();
        dismissTimer.schedule(new DismissTask(), DEFAULT_DISMISS_TIME);
    }

    private void cancelDismissTimer() {
        if (dismissTimer != null) {
            // cancel also ends the timer's thread. Setting the field to null makes later calls
            // skip this block.
            dismissTimer.cancel();
            dismissTimer = null;
        }
    }

    /**
     * TranslateAnimation takes from/to pairs for X and then Y. Each style starts one full width or
     * height of the view beyond an edge and ends at its laid-out position. FROM_LEFT starts X at
     * -1 times the view's width, FROM_TOP starts one height above, and the default starts one
     * height below.
     */
    private Animation createPresentAnimation() {
        Animation presentAnimation;
        if(presentationStyle==feedMessagePresentationStyle.FROM_LEFT) {
            presentAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
        } else if(presentationStyle==feedMessagePresentationStyle.FROM_TOP){

            presentAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.ABSOLUTE, 0);
        }
        else{
            presentAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.ABSOLUTE, 0);
        }

        // Each animation waits 400 ms and then runs for 400 ms, so the banner is fully in place
        // 800 ms after present.
        presentAnimation.setDuration(400);
        presentAnimation.setStartOffset(400);

        return presentAnimation;
    }

    /**
     * The exit animation mirrors the entry animation. The view moves from its place to one width
     * left, one height up or one height down, back toward the side it came from.
     */
    private Animation createDismissAnimation() {
        Animation dismissAnimation;

        if(presentationStyle==feedMessagePresentationStyle.FROM_LEFT) {
            dismissAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
        } else if(presentationStyle==feedMessagePresentationStyle.FROM_TOP){
            dismissAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, -1);
        }
        else{
            dismissAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 1);
        }

        dismissAnimation.setDuration(400);
        // With the same delay and duration, an animated dismiss ends about 800 ms after the call,
        // and finishDismissal is posted then.
        dismissAnimation.setStartOffset(400);

        return dismissAnimation;
    }

    /**
     * This task runs on the timer thread. getContext() must be an Activity for the cast to
     * succeed. dismiss(true) is sent to the UI thread because it works with views.
     */
    private class DismissTask extends TimerTask {
        @Override
        public void run() {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss(true);
                }
            });
        }
    }
}
