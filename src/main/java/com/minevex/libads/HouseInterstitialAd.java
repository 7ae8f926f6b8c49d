/*
 * Builds a dialog that shows a grid of house app tiles, each picked at random from a pool, and
 * shows it on request. Calling setupAds(false) hands the work to HouseAdsConfig with the app's
 * package name. Calling setupAds(true) or loadNewAd builds the dialog at once through setup().
 * setup() measures the display, adds a row with the close icon, then fills rows of tiles through
 * setupHorizontalLayout, and sets isReady last. show() only works after that, and the listener
 * hears of loads and of close-icon clicks.
 */
package com.minevex.libads;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.minevex.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

public class HouseInterstitialAd implements HouseAdsConfigInterface
{


	Activity parentActivity;	
	/**
	 * The pool starts as builtInApps() and setupApps only replaces it with a non-empty list, so it
	 * never becomes empty; rand.nextInt(apps.size()) would throw if it were.
	 */
	private ArrayList<HouseAppInfo> apps;

	public HouseInterstitialAd(Activity parentActivity)
	{
		this.parentActivity = parentActivity;
		// The anonymous click listener passes localAd to mListener, because inside that listener
		// "this" would be the listener object and not the ad.
		localAd = this;
		apps = builtInApps();
		
		// This default title stays until setTitle gets a non-null, non-empty string.
		title = new String ("Awesome mPoint Apps !");
		rand = new Random();
	}
	
	/** The house apps shown until a house ads config has been served; HouseBannerAd shows them too. */
	static ArrayList<HouseAppInfo> builtInApps()
	{
		ArrayList<HouseAppInfo> apps = new ArrayList<HouseAppInfo>();
		apps.add (new HouseAppInfo ("com.minevex.theoddnewsapp", "The Odd News App", "http://www.houseapps.example/icons/oddnews.png"));
		apps.add (new HouseAppInfo ("com.minevex.dailycomic", "Daily Comic", "http://www.houseapps.example/icons/dailycomic.png"));
		apps.add (new HouseAppInfo ("com.minevex.thegossipapp", "The Gossip App", "http://www.houseapps.example/icons/gossipapp.png"));
		apps.add (new HouseAppInfo ("com.minevex.lefootball", "Football: Learn n Earn", "http://www.houseapps.example/icons/lefootball.png"));
		return apps;
	}
	
	int totalWidth = 0;
	int totalHeight = 0;
	Random rand;
	HouseInterstitialAd localAd = null;
	HouseAdListener mListener = null;	
	boolean isReady = false;
	String title;
	/**
	 * Zero means setup() works out the row count from the screen height; once it is non-zero, that
	 * value is kept for every later setup.
	 */
	int verticalAdLayers = 0;
	
	
	public void setListener (HouseAdListener listener)
	{
		mListener = listener;
	}
	
	@Override
	public void setupApps (ArrayList<HouseAppInfo> applist)
	{
		// A null or empty list is ignored and the current pool stays.
		if (applist != null && applist.size() > 0)
			apps = applist;
	}
	
	@Override
	public void setTitle (String newTitle)
	{
		if(newTitle !=null && !newTitle.equals(""))
			title = new String (newTitle);
	}
	
	Dialog parentDialog;	
	LinearLayout topLayout;
	
	public void setup()
	{
		// Cleared first, so if building fails partway, show() keeps refusing to display the old or
		// partial dialog.
		isReady = false;
		findDimensions();
		parentDialog = new Dialog(parentActivity);
		parentDialog.setTitle (title);
		// A final local copy, so the anonymous click listener can capture it.
		final Dialog dialog = parentDialog;

		topLayout = new LinearLayout(parentActivity);
		topLayout.setOrientation (LinearLayout.VERTICAL);
		topLayout.setGravity(Gravity.CENTER);

		LinearLayout imgContainerLayout = new LinearLayout(parentActivity);
		imgContainerLayout.setGravity (Gravity.RIGHT);
		
		ImageView imgView = new ImageView (parentActivity);
		imgView.setImageResource(R.drawable.discard);
		imgView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (dialog != null) dialog.dismiss();
				// Back cancels the dialog instead; the slot hears of that through its cancel listener.
				if(mListener != null) mListener.onAdDismissed (localAd);
			}
		});
		imgContainerLayout.addView(imgView);
		
		LinearLayout.LayoutParams lli = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	
		lli.gravity = Gravity.RIGHT;
		
		imgContainerLayout.setLayoutParams(lli);
		topLayout.addView(imgContainerLayout, lli);
		
		if (verticalAdLayers == 0)
			verticalAdLayers = (totalHeight - Utils.dpToPixel(150, parentActivity))/ Utils.dpToPixel (AdUtils.HOUSE_INTERSTITIAL_UNIT_HEIGHT, parentActivity) ;
		
		for (int i=0; i< verticalAdLayers; i++)
		{
			LinearLayout rowLayout = new LinearLayout (parentActivity);
			rowLayout.setOrientation (LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams ll = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ll.gravity = Gravity.CENTER;
			rowLayout.setLayoutParams(ll);
			rowLayout.setGravity(Gravity.CENTER);
			setupHorizontalLayout (rowLayout);
			topLayout.addView(rowLayout, ll);
		}
		LinearLayout.LayoutParams ll = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER;
			
		parentDialog.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		parentDialog.setContentView(topLayout);
		parentDialog.setCancelable(true);
		isReady = true;
		
	}
	
	public void setupHorizontalLayout (LinearLayout horizontalLayout)
	{
		// The tiles per row come from integer division and the leftover width is unused. For
		// example, 1080/300 gives 3 tiles. Both branches below build the same params.
		int numApps = totalWidth / Utils.dpToPixel (AdUtils.HOUSE_INTERSTITIAL_UNIT_WIDTH, parentActivity);
		for (int i=0; i< numApps; i++)
		{
			LinearLayout.LayoutParams ll;
			
			if (i != numApps -1)
			{
				  ll = new LinearLayout.LayoutParams(Utils.dpToPixel (AdUtils.HOUSE_INTERSTITIAL_UNIT_WIDTH, parentActivity),
						Utils.dpToPixel (AdUtils.HOUSE_INTERSTITIAL_UNIT_HEIGHT, parentActivity));
			}
			else
			{
				ll = new LinearLayout.LayoutParams(Utils.dpToPixel (AdUtils.HOUSE_INTERSTITIAL_UNIT_WIDTH, parentActivity),
						Utils.dpToPixel (AdUtils.HOUSE_INTERSTITIAL_UNIT_HEIGHT, parentActivity));
			}
			LinearLayout adLayout = new LinearLayout (parentActivity);
			adLayout.setOrientation (LinearLayout.VERTICAL);
			// Each tile is drawn on its own, so the same app can appear more than once in the
			// grid.
			HouseAppInfo appinfo = apps.get(rand.nextInt(apps.size()));
			HouseAdAppViews appview = new HouseAdAppViews (parentActivity, appinfo);
			// The unit width is used for both sides, so the icon is square.
			LinearLayout.LayoutParams lli = new LinearLayout.LayoutParams(Utils.dpToPixel (AdUtils.HOUSE_INTERSTITIAL_UNIT_WIDTH, parentActivity),
					Utils.dpToPixel (AdUtils.HOUSE_INTERSTITIAL_UNIT_WIDTH, parentActivity));
			appview.getIcon();
			adLayout.addView(appview.getIcon(),lli);
			
			LinearLayout.LayoutParams llt = new LinearLayout.LayoutParams(Utils.dpToPixel (AdUtils.HOUSE_INTERSTITIAL_UNIT_WIDTH, parentActivity),
					 LayoutParams.WRAP_CONTENT);
			adLayout.addView(appview.getText(), llt);
			
			LinearLayout.LayoutParams llr = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adLayout.addView(appview.getRating(), llr);
			
			horizontalLayout.addView(adLayout, ll);
		}
			
	}
	
	public void setupAds()
	{
		setupAds (false);
	}
	
	@Override
	public void setupAds (boolean atInit)
	{
		// false fetches and applies the remote config first; true builds straight from the current
		// pool and title.
		if (atInit == false)
		{
			HouseAdsConfig cfg = new HouseAdsConfig(this, parentActivity.getApplication().getPackageName());
			cfg.fetchApplyConfigAndSetupAds();
		}
		else
		{
			setup();
		}

	}
	
	public boolean isReady()
	{
		return isReady;
	}
	
	public void show()
	{
		if (isReady() && parentDialog != null)
			parentDialog.show();
	}
	
	public void loadNewAd()
	{
		setupAds (true);
		// The listener is told right after setup() returns, in the same call.
		if (mListener != null) mListener.onInterstitialLoaded (this);
	}
	
	public void setVerticalAdLayers (int x)
	{
		// Setting zero turns automatic row sizing back on for the next setup.
		verticalAdLayers = x;
	}
	
	public void addVerticalAdLayer ()
	{
		// Starting from zero this gives one row, which also stops the automatic sizing.
		verticalAdLayers ++;
	}
	
	public boolean findDimensions()
	{
		boolean b = false;
		DisplayMetrics metrics = parentActivity.getResources().getDisplayMetrics();
		// Only a change in width triggers an update, so the height is refreshed only together with
		// the width.
		if(metrics.widthPixels != totalWidth)
		{
			totalWidth = metrics.widthPixels;
			totalHeight = metrics.heightPixels;
			b= true;
		}
		return b;
	}
	
	enum OptoMode {
		AD_NUM,
		AD_SIZE
	}
	
	
	

}
