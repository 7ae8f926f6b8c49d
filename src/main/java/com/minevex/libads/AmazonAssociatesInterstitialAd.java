/*
 * Shows a dialog ad that invites the user to search a retail catalog and opens the result through
 * the Associates link service. The constructor initializes AssociatesAPI and stores an optional
 * listener; loadAd reports at once because nothing is fetched, and isReady always returns true.
 * showAd builds a fresh layout and Dialog on every call, fills them with a random catch phrase,
 * product and color scheme, and wires Enter and the search button to doAmazonSearch and the cancel
 * button to dismissal. showAd or showAdOld must run before refresh or getView, which read the
 * views they set.
 */
package com.minevex.libads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.LinkService;
import com.amazon.device.associates.NotInitializedException;
import com.amazon.device.associates.OpenSearchPageRequest;
import com.minevex.utils.Utils;

import java.util.Random;

public class AmazonAssociatesInterstitialAd
{
	Activity ctxt;
	String AMZN_ID;
	AmazonAssociatesAdListener mListener;
	Random rand;
	EditText searchField;
    TextView titleView;

    Button searchButton, cancelButton;
	LinearLayout layout;
    PopupWindow popup;
    Dialog dialog;

	/**
	 * A null context leaves every field unset, including the listener.
	 */
	AmazonAssociatesInterstitialAd(Activity context, String amznId, AmazonAssociatesAdListener listener)
	{
		if(context != null)
		{
			ctxt = context;
			AMZN_ID = amznId;
			mListener = listener;
            rand = new Random();
            AssociatesAPI.initialize(new AssociatesAPI.Config(AMZN_ID, ctxt));
		}
	}

	/**
	 * Calls onInterstitialLoaded synchronously, before loadAd returns; without a listener it does
	 * nothing.
	 */
	public void loadAd()
	{
		if(mListener != null)
			mListener.onInterstitialLoaded(this);
	}

	/**
	 * The content is generated locally when showAd runs, so there is nothing to wait for.
	 */
	public boolean isReady()
	{
        return true;
	}

	public void showAd()
	{
        String title = AmazonAssociatesHelper.getCatchPhrase();
        String product = AmazonAssociatesHelper.getProduct();
        AmazonAssociatesHelper.ColorScheme colors = AmazonAssociatesHelper.getColorScheme();

        LayoutInflater inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout)inflater.inflate(R.layout.amznassocinterstitial, null);

        // Only the scheme's plain bgColor is applied here; its drawable is not used.
        layout.setBackgroundColor(colors.getBgColor());

        titleView = (TextView)layout.findViewById(R.id.tv);
        titleView.setTextColor(colors.getTxtColor());
        titleView.setText(title);

        searchField = (EditText)layout.findViewById(R.id.et);
        searchField.setCursorVisible(true);
        searchField.setSingleLine();

        searchField.setHintTextColor(Color.RED);
        // The product becomes the field text, so a search without edits uses it; setSelection puts
        // the cursor after it.
        searchField.setText(product);
        searchField.setTextColor(colors.getItemColor());
        searchField.setSelection(product.length());
        searchField.clearFocus();

        searchField.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean wasConsumed = false;

                // Only the key-down half of Enter searches and consumes the event; other keys
                // return false and edit normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    doAmazonSearch();
                    wasConsumed = true;
                }
                return wasConsumed;
            }
        });

        searchButton = (Button)layout.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doAmazonSearch();
            }
        });

        cancelButton = (Button)layout.findViewById(R.id.cancelbutton);
        // Hides the soft keyboard through the dialog's context, then dismisses the dialog stored
        // by the latest showAd.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(dialog != null)
                {
                    Utils.hideKeyboard(dialog.getContext(), searchField);
                }
                dialog.dismiss();
            }
        });

        // Created after the listeners are attached; the cancel listener reads the dialog field
        // when clicked, not when attached, so it sees this instance.
        dialog = new Dialog(ctxt);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus,
        // together with clearFocus on the field above.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setTitle("Amazon Discounts");
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.show();

        // Started after show so the slide-in over 1000 ms plays on the visible dialog.
        Animation slideLeft = AnimationUtils.loadAnimation(ctxt, android.R.anim.slide_in_left);
        slideLeft.setDuration(1000);
        layout.startAnimation(slideLeft);

        // Hides the keyboard through both the dialog's context and the activity.
        Utils.hideKeyboard(dialog.getContext(), searchField);
        Utils.hideKeyboard(ctxt, searchField);
	}

    /**
     * Looks up views through the dialog after setContentView, applies fixed colors and a fixed
     * title, and requests focus on the field. It has no cancel handler and always returns true.
     */
    public boolean showAdOld()
    {
        dialog = new Dialog(ctxt);
        dialog.setTitle("Amazon Discounts");
        layout = (LinearLayout)((LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.amznassocinterstitial, null);
        dialog.setContentView(layout);

        titleView = (TextView)dialog.findViewById(R.id.tv);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(" HOT Amazon Deals On ");

        searchField = (EditText)dialog.findViewById(R.id.et);
        searchField.setTextColor(Color.BLUE);
        searchField.setCursorVisible(true);
        searchField.setSingleLine();

        searchField.setHintTextColor(Color.RED);

        searchField.requestFocus();
        searchField.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean wasConsumed = false;

                if ((event.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    doAmazonSearch();
                    wasConsumed = true;
                }
                return wasConsumed;
            }
        });

        searchButton = (Button)dialog.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doAmazonSearch();
            }
        });

        dialog.setCancelable(true);
        // Needs layout, titleView and searchField set above; it overwrites the fixed colors and
        // title with random ones before the dialog is shown.
        refresh();
        dialog.show();

        return true;
    }

    /**
     * Opens the retail search page for the composed term; a NotInitializedException is caught and
     * ignored, so the press then does nothing.
     */
    private void doAmazonSearch()
    {
        String searchTerm = getSearchTerm();

        OpenSearchPageRequest searchRequest = new OpenSearchPageRequest(searchTerm);
        try
        {
            // Use the LinkService for search, product pages, and cart links.
            LinkService linkService = AssociatesAPI.getLinkService();
            linkService.openRetailPage(searchRequest);
        } catch (NotInitializedException e)
        {
        }
    }

    /**
     * Example: with the field cleared and hint "Toys", the phrase " sale " gives "Toys sale "; any
     * text in the field is used instead of the hint.
     */
    private String getSearchTerm()
    {
        String searchTerm = searchField.getText().toString();
        if(searchTerm == null || searchTerm.isEmpty() == true)
            searchTerm = searchField.getHint().toString();

        searchTerm += AmazonAssociatesHelper.getSearchPhrase();
        return searchTerm;
    }

    public View getView()
    {
        return layout;
    }

    /**
     * Draws a new catch phrase, product and color scheme through separate random calls and applies
     * them to the current views.
     */
    public void refresh()
    {
        String title = AmazonAssociatesHelper.getCatchPhrase();
        String product = AmazonAssociatesHelper.getProduct();
        AmazonAssociatesHelper.ColorScheme colors = AmazonAssociatesHelper.getColorScheme();

        layout.setBackgroundColor(colors.getBgColor());

        titleView.setTextColor(colors.getTxtColor());
        titleView.setText(title);

        searchField.setText(product);
        searchField.setTextColor(colors.getItemColor());
        searchField.setSelection(product.length());
    }
}
