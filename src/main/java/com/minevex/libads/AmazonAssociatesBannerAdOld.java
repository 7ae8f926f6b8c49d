/*
 * Builds a banner view that invites the user to search a retail catalog and opens the results
 * through the Associates link service. The constructors initialize AssociatesAPI with the given
 * id, inflate one of two layouts depending on the banner size, and wire the title tap, the Enter
 * key in the search field and the search button to doAmazonSearch. doAmazonSearch builds its query
 * with getSearchTerm, which uses the field text, or the hint when the field is empty, and appends
 * a random phrase from AmazonAssociatesHelper. Callers embed the view from getView and may call
 * refresh to restyle the banner and slide it in again.
 */
package com.minevex.libads;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.LinkService;
import com.amazon.device.associates.NotInitializedException;
import com.amazon.device.associates.OpenSearchPageRequest;
import com.minevex.utils.Utils;

import java.util.Random;

public class AmazonAssociatesBannerAdOld
{
	EditText searchField;
    TextView titleView;
    Random rand;
    Button searchButton;
    /**
     * Hosting activity, also used as the context for inflation, the API config and the slide
     * animation in refresh.
     */
    Activity ctxt;
	String AMZN_ID;
	LinearLayout layout;
	/**
	 * Assigned only in createDynamicInstance, where it feeds the width and height lookups.
	 */
	BannerAdSlot.BannerSize adSize;

	/**
	 * Defaults the size to BANNER.
	 */
	AmazonAssociatesBannerAdOld(Activity context, String amznId)
	{
        createInstance(context, amznId, BannerAdSlot.BannerSize.BANNER);
	}
	AmazonAssociatesBannerAdOld(Activity context, String amznId, BannerAdSlot.BannerSize size)
	{
        createInstance(context, amznId, size);
	}
	/**
	 * Does nothing when context is null, which leaves every view field null; getView then returns
	 * null, and refresh must not be called because it reads layout directly.
	 */
	private void createInstance(Activity context, String amznId, BannerAdSlot.BannerSize size)
	{
		if(context != null)
		{			
			ctxt = context;
			AMZN_ID = amznId;
            rand = new Random();
			AmazonAssociatesHelper.ColorScheme colors = AmazonAssociatesHelper.getColorScheme();

            // Runs before any listener can fire. doAmazonSearch swallows NotInitializedException,
            // so a search without this initialization has no visible effect.
            AssociatesAPI.initialize(new AssociatesAPI.Config(AMZN_ID, ctxt));

            LayoutInflater inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // MREC gets its own layout and every other size, including the BANNER default, uses
            // the banner layout; both must contain the tv, et and searchButton ids looked up
            // below.
            if(size == BannerAdSlot.BannerSize.MREC)
                layout = (LinearLayout)inflater.inflate(R.layout.amznassocmrecbannerold, null);
            else
                layout = (LinearLayout)inflater.inflate(R.layout.amznassocbannerold, null);

            layout.setGravity(Gravity.CENTER);
            // A nonzero bgRes means the scheme carries a drawable, which then wins; a scheme built
            // with the three-argument constructor has 0 and falls back to the plain bgColor.
            if(colors.getBgRes() != 0)
                layout.setBackgroundResource(colors.getBgRes());
            else
                layout.setBackgroundColor(colors.getBgColor());

            titleView = (TextView)layout.findViewById(R.id.tv);
            titleView.setTextColor(colors.getTxtColor());
			// Fixed starting text; refresh replaces it with a random catch phrase.
			titleView.setText(" HOT Amazon Deals On ");
            titleView.setGravity(Gravity.LEFT);


            titleView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    doAmazonSearch();
                }
            });
		

			searchField = (EditText)layout.findViewById(R.id.et);
			searchField.setTextColor(colors.getItemColor());
			searchField.setCursorVisible(true);
            searchField.setSingleLine();
			searchField.setHintTextColor(Color.RED); 				
            searchField.clearFocus();
            Utils.hideKeyboard(ctxt, searchField);
			searchField.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					boolean wasConsumed = false;
					
					// Only the key-down half of Enter searches, so one press runs a single search;
					// returning true there consumes the event, while every other key returns false
					// and reaches normal text editing.
					if ((event.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_ENTER))
					{
						doAmazonSearch();
						wasConsumed = true;
					}
					return wasConsumed;
				}
			});		
			
			searchButton = (Button)layout.findViewById(R.id.searchButton);
            // Only non-MREC banners get right gravity and the orange search drawable; MREC keeps
            // the button styling from its layout.
            if(size != BannerAdSlot.BannerSize.MREC)
            {
                searchButton.setGravity(Gravity.RIGHT);
                searchButton.setBackgroundResource(R.drawable.search_orange);
            }
			searchButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						doAmazonSearch();
					}
				});
        }			
	}

	
	/**
	 * Opens the retail search page for the composed term. A NotInitializedException is caught and
	 * ignored, so in that case the tap or key press simply does nothing.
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
		} 
		catch (NotInitializedException e)
		{		                   		  
		}
	}
	
	/**
	 * Example: an empty field with hint "Toys" and the phrase " deals " gives "Toys deals ", while
	 * typed "Shoes" with " sale " gives "Shoes sale ". The phrases carry their own spaces, so none
	 * is added here.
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
	 * Draws a color scheme, a catch phrase and a product through separate random calls, so the
	 * three vary independently. It restyles the background, title and field, then slides the whole
	 * banner in from the left over 1000 ms.
	 */
	public void refresh()
	{
        AmazonAssociatesHelper.ColorScheme colors = AmazonAssociatesHelper.getColorScheme();

        if(colors.getBgRes() != 0)
            layout.setBackgroundResource(colors.getBgRes());
        else
            layout.setBackgroundColor(colors.getBgColor());

        String title = AmazonAssociatesHelper.getCatchPhrase();
        titleView.setTextColor(colors.getTxtColor());
        titleView.setText(title);

		String product = AmazonAssociatesHelper.getProduct();
		searchField.setTextColor(colors.getItemColor());

		// The helper returns a nonempty array entry, so the field text is replaced on each
		// refresh; setSelection then moves the cursor to its end, e.g. index 6 for "Camera".
		if(product != null && product.equals("") == false)
		{
			searchField.setText(product);
		}
		searchField.setSelection(product.length());

        Animation slideLeft = AnimationUtils.loadAnimation(ctxt, android.R.anim.slide_in_left);
        slideLeft.setDuration(1000);
        layout.startAnimation(slideLeft);
	}

    /**
     * Animates the int property named by backgroundColor, e.g. "backgroundColor", between two
     * colors; ArgbEvaluator blends each ARGB channel instead of interpolating the packed int.
     * Seconds become milliseconds, e.g. 2 gives 2000. A repeatCnt of -1 means repeat forever, and
     * REVERSE runs each repeat back from endColor to startColor.
     */
    private void animateObjectColor(View v, String backgroundColor, int startColor, int endColor, int durationSecs, int repeatCnt)
    {
        ObjectAnimator colorFade = ObjectAnimator.ofInt(v, backgroundColor, startColor, endColor);
        colorFade.setDuration(durationSecs*1000);
        colorFade.setEvaluator(new ArgbEvaluator());

        if(repeatCnt == -1)
            colorFade.setRepeatCount(ValueAnimator.INFINITE);
        else
            colorFade.setRepeatCount(repeatCnt);

        colorFade.setRepeatMode(ValueAnimator.REVERSE);

        //Start
        colorFade.start();
    }

    /**
     * Variant of createInstance that builds the LinearLayout in code instead of inflating it,
     * computing params from BannerAdSlot's dp width and height converted to pixels, and using
     * fixed black title and blue field colors instead of a random scheme.
     */
    private void createDynamicInstance(Activity context, String amznId, BannerAdSlot.BannerSize size)
	{
		if(context != null)
		{
			ctxt = context;
			AMZN_ID = amznId;
            adSize = size;
            rand = new Random();

			AssociatesAPI.initialize(new AssociatesAPI.Config(AMZN_ID, ctxt));

            layout = new LinearLayout(ctxt);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPixel(BannerAdSlot.getWidth(adSize), ctxt), Utils.dpToPixel(BannerAdSlot.getHeight(adSize), ctxt));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);

            titleView = new TextView(ctxt);
            titleView.setTextColor(Color.BLACK);
            titleView.setText(" HOT Amazon Deals On ");
            titleView.setGravity(Gravity.LEFT);

            titleView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    doAmazonSearch();
                }
            });


            searchField = (EditText)layout.findViewById(R.id.et);
            searchField.setTextColor(Color.BLUE);
            searchField.setCursorVisible(true);
            searchField.setSingleLine();
            searchField.setHintTextColor(Color.RED);
            searchField.clearFocus();
            Utils.hideKeyboard(ctxt, searchField);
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

            searchButton = (Button)layout.findViewById(R.id.searchButton);
            // Unlike createInstance, this button styling is applied for every size.
            searchButton.setGravity(Gravity.RIGHT);
            searchButton.setBackgroundResource(R.drawable.search_orange);
            searchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    doAmazonSearch();
                }
            });

        }
	}
	

	/**
	 * The lifecycle hooks have empty bodies, so pausing, resuming or destroying leaves the views
	 * and API state unchanged.
	 */
	public void pause() {}

	public void resume() {}

	public void destroy() {}	
}
