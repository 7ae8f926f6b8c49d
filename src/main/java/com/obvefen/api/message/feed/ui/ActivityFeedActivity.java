/*
 * Shows the current message list in a ListView built in code inside a SwipeRefreshLayout, with no
 * layout resource. The list is read from the MessageManager on create, on every resume and
 * whenever onMessageUpdated fires. A pull-to-refresh only asks the manager to re-download; the new
 * list is read in onMessageUpdated, which also stops the spinner. The activity also shows a toast
 * for the result of the receipt-upload request.
 */
package com.obvefen.api.message.feed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.obvefen.api.BaseActivity;
import com.obvefen.api.ObveFen;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.core.Session;
import com.obvefen.core.feed.ActivityFeedAdapter;

import java.util.List;

/**
 * <p>Activity to display an Activity Feed using entirely native code.</p>
 */
public class ActivityFeedActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private ActivityFeedAdapter listAdapter;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState ) ;

        // Both views use MATCH_PARENT in each direction, so the list fills the screen and the
        // whole area responds to the swipe gesture.
        swipeLayout = new SwipeRefreshLayout(this);
        swipeLayout.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

        listView = new ListView(this);
        listView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        listView.setDividerHeight(0);
        listView.setDivider(null);
        swipeLayout.addView(listView);

        swipeLayout.setOnRefreshListener(this);

        setContentView(swipeLayout);

        // initialize the adapter, then register data
        listAdapter = new ActivityFeedAdapter(this, this.getMessagesList());
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list is read again here because the messages may have changed while the activity was
        // not in the foreground.
        listAdapter.updateMessages(this.getMessagesList());
    }

    // called when the messages have been updated
    @Override
    public void onMessageUpdated(ObveFen obveFen, MessageData messageData) {
        // The spinner started by the swipe gesture stays visible until it is turned off here, once
        // the updated list arrives.
        swipeLayout.setRefreshing(false); // need to call this to stop refresh indicator
        listAdapter.updateMessages(this.getMessagesList());
    }

    private List<MessageData> getMessagesList()
    {
        return ObveFen.getInstance().getMessageManager().getMessagesList();
    }

    @Override
    public void onRefresh()
    {
        // This call only starts the refresh; the list itself is re-read when onMessageUpdated is
        // called.
        ObveFen.getInstance().getMessageManager().refreshMessagesList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Session.UPLOAD_RECEIPT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, "Receipt uploaded!", Toast.LENGTH_SHORT).show();
            }

            // A cancelled upload shows the "result" extra from the returned Intent, or the text
            // "Back button" when no Intent came back.
            if (resultCode == Activity.RESULT_CANCELED) {
                String result;
                if (data != null) {
                    result = data.getStringExtra("result");
                } else {
                    result = "Back button";
                }
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
