/*
 * Shows a list of MessageData as feed rows whose views are built in code and reused. The
 * constructor and updateMessages hold the list, turning null into an empty list. getView binds
 * text and the icon into a recycled row, using the Row holder kept in the row layout's tag. A tap
 * on a row passes that row's message ID to the message manager of the ObveFen singleton.
 */
package com.obvefen.core.feed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvefen.api.ObveFen;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.core.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed screen's rows: one a message (icon, header, subheader, description); a tapped row runs its message's action.
 */
public class ActivityFeedAdapter extends BaseAdapter {

    /**
     * Serves as the context for every row view, for each Picasso request and for the dp-to-pixel
     * conversions.
     */
    private final Activity activity;
    private List<MessageData> messages;

    public ActivityFeedAdapter(Activity activity, List<MessageData> messages) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount and getItem never run on null.
        this.messages = messages != null ? messages : new ArrayList<MessageData>();
    }

    /**
     * Keeps the given list reference itself and then has the attached list view rebind its rows.
     */
    public void updateMessages(List<MessageData> messages) {
        this.messages = messages != null ? messages : new ArrayList<MessageData>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageData getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so a row's ID changes whenever the list is replaced or
        // reordered.
        return position;
    }

    /**
     * Caches one row's child views so that a recycled row is rebound without searching its
     * children again.
     */
    private static class Row {
        ImageView icon;
        TextView header;
        TextView subheader;
        TextView description;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        if (convertView == null) {
            // A Row is created and filled only when no view can be reused, so each slot builds its
            // views once.
            convertView = createRowView(row = new Row());
        } else {
            // The cast relies on createRowView having stored the Row as the tag, so every
            // convertView here must come from this adapter.
            row = (Row) convertView.getTag();
        }

        final MessageData message = getItem(position);
        row.header.setText(message.getHeader());
        row.subheader.setText(message.getSubHeader());
        row.description.setText(message.getDescription());
        // A null or empty description is hidden rather than left as a blank line under the
        // subheader.
        row.description.setVisibility(TextUtils.isEmpty(message.getDescription()) ? View.GONE : View.VISIBLE);
        String iconURL = message.getIconURL();
        // Besides null and empty, the literal text "null" also counts as having no icon.
        if (!TextUtils.isEmpty(iconURL) && !iconURL.equals("null")) {
            Picasso.with(activity).load(iconURL).into(row.icon);
        } else {
            // Cancels any load still pending for this recycled ImageView so the previous row's
            // image cannot land in it later, then clears the old picture.
            Picasso.with(activity).cancelRequest(row.icon);
            row.icon.setImageDrawable(null);
        }

        // The listener is replaced on every bind and captures this row's message, so a recycled
        // view never acts for its old message.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObveFen.getInstance().getMessageManager().executeMessageAction(message.getID());
            }
        });
        return convertView;
    }

    /**
     * Builds a horizontal row with 12dp padding: a 40dp square icon, then a vertical column of
     * header, subheader and description indented 10dp from the icon.
     */
    private View createRowView(Row row) {
        int padding = ViewUtils.dpToPixels(12.0f, activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));

        row.icon = new ImageView(activity);
        int iconSize = ViewUtils.dpToPixels(40.0f, activity);
        row.icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        row.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(ViewUtils.dpToPixels(10.0f, activity), 0, 0, 0);
        texts.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        row.header = new TextView(activity);
        row.header.setTextSize(14.0f);
        row.header.setTypeface(Typeface.DEFAULT_BOLD);
        row.header.setTextColor(Color.parseColor("#000000"));

        row.subheader = new TextView(activity);
        row.subheader.setTextSize(12.0f);
        row.subheader.setTextColor(Color.parseColor("#8c909b"));

        row.description = new TextView(activity);
        row.description.setTextSize(14.0f);
        row.description.setTextColor(Color.parseColor("#000000"));

        texts.addView(row.header);
        texts.addView(row.subheader);
        texts.addView(row.description);
        layout.addView(row.icon);
        layout.addView(texts);
        // getView reads this tag back when the view is reused.
        layout.setTag(row);
        return layout;
    }
}
