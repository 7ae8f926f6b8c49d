/*
 * Builds a banner ad view that promotes an Amazon Associates product search. The constructor
 * initializes the Associates API and inflates a banner or MREC layout whose image, title and
 * button all start a search. refresh sets a new colour scheme, catch phrase and product, then
 * reports the ad as loaded to the listener; a click logs an analytics event with the title text
 * and opens the Amazon search page.
 */
package com.minevex.libads;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.AssociatesAPI.Config;
import com.amazon.device.associates.LinkService;
import com.amazon.device.associates.NotInitializedException;
import com.amazon.device.associates.OpenSearchPageRequest;
import com.minevex.libads.AmazonAssociatesHelper.NewColorScheme;
import com.minevex.utils.GoogleAnalyticsTracker;

import java.util.Random;

public class AmazonAssociatesBannerAd {
  String AMZN_ID;
  /**
   * Default product until the first refresh picks one.
   */
  String currentProduct = "Electronics";
  Activity activity;
  LinearLayout layout;
  AmazonAssociatesAdListener mListener;
  TextView titleView;
  Button searchButton;
  BannerAdSlot.BannerSize adSize;
  Random rand;

  AmazonAssociatesBannerAd(Activity activity, String id, 
      BannerAdSlot.BannerSize size,
      AmazonAssociatesAdListener listener)
  {
    createInstance(activity, id, size, listener);
  }
  /**
   * Passes a null listener, so refresh notifies no one.
   */
  AmazonAssociatesBannerAd(Activity activity, String id) {
    this(activity, id, null);
  }
  /**
   * Defaults the size to BANNER.
   */
  AmazonAssociatesBannerAd(Activity activity, String id, AmazonAssociatesAdListener listener) {
    this(activity, id, BannerAdSlot.BannerSize.BANNER, listener);
  }

  private void createInstance(Activity context, String id, BannerAdSlot.BannerSize adSize,
      AmazonAssociatesAdListener listener) {
    // With a null activity no field is set, so getView returns null.
    if(context != null) {
      this.activity = context;
      AMZN_ID = id;
      mListener = listener;
      rand = new Random();
      AmazonAssociatesHelper.getNewColorScheme();
      AssociatesAPI.initialize(new Config(AMZN_ID, activity));

      LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
      // Only MREC uses the taller layout; BANNER and any other size, including null, get the
      // standard banner layout.
      if(adSize == BannerAdSlot.BannerSize.MREC) {
        layout = (LinearLayout) inflater.inflate(R.layout.amznassocmrecbanner, null);
      }
      else {
        layout = (LinearLayout) inflater.inflate(R.layout.amznassocbanner, null);
      }

      layout.setGravity(Gravity.CENTER);

      ImageButton iv = (ImageButton) layout.findViewById(R.id.iv);
      // The image button is optional in the layout, while the title and search button are used
      // without a null check.
      if(iv != null) {
        iv.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            doAmazonSearch();
          }
        });
      }
      titleView = (TextView) layout.findViewById(R.id.tv);
      titleView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          doAmazonSearch();
        }
      });

      searchButton = (Button) layout.findViewById(R.id.searchButton);
      searchButton.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          doAmazonSearch();
        }
      });
    }
  }

  private String getSearchTerm() {
    String product = currentProduct;
    // Remainders of nextInt keep its sign, giving -9 to 9; the phrase is appended only for
    // remainders 3 to 9.
    if((rand.nextInt() % 10) > 2)
      product += AmazonAssociatesHelper.getSearchPhrase();
    return product;
  }

  private void doAmazonSearch() {
    String product = getSearchTerm();
    // Tracked before the search so the event uses the title text shown at the moment of the click.
    trackEvent();

    OpenSearchPageRequest openPageRequest = new OpenSearchPageRequest(product);
    try {
      LinkService linkService = AssociatesAPI.getLinkService();
      linkService.openRetailPage(openPageRequest);
    } 
    catch (NotInitializedException e) {
      ;
    }    
  }

  public View getView() {
    return layout;
  }

  public void refresh() {
    NewColorScheme newColor = AmazonAssociatesHelper.getNewColorScheme();
    // A background resource of 0 keeps the previous background.
    if(newColor.getBgRes() != 0)
      layout.setBackgroundResource(newColor.getBgRes());
    String phrase = AmazonAssociatesHelper.getCatchPhrase();
    currentProduct = AmazonAssociatesHelper.getProduct();
    titleView.setTextColor(newColor.getTxtColor());
    // Example: phrase "Deals on" and product "Books" show as two lines, "Deals on" then "Books".
    titleView.setText(phrase + "\n" + currentProduct);
    searchButton.setBackgroundResource(newColor.getButtonRes());
    searchButton.setTextColor(newColor.getButtonTxtColor());

    // Each refresh counts as a fresh load for the listener.
    if(mListener != null)
      mListener.onAdLoaded(this);
  }

  private void animateObjectColor(View v, String prop, int startcolor, int endcolor, int duration,
                                  int repeat) {
     ValueAnimator anim = ObjectAnimator.ofInt(v, prop, new int[] {startcolor, endcolor} );
     // duration is in seconds and converted to milliseconds; repeat -1 means repeat forever, and
     // REVERSE makes the colour go back and forth.
     anim.setDuration(duration*1000);
     anim.setEvaluator(new ArgbEvaluator());
     anim.setRepeatCount((repeat == -1) ? ValueAnimator.INFINITE : repeat);
     anim.setRepeatMode(ValueAnimator.REVERSE);
     anim.start();
  }

  public void pause() {

  }

  public void resume() {

  }

  public void destroy() {

  }

  public void trackEvent() {
    GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
    // No event is sent when no tracker instance exists; otherwise category "amznclick" with value
    // 1.
    if(tracker != null) {
      String category = "amznclick";
      String action = titleView.getText().toString();
      tracker.trackEvent(category, action, 1);
    }
  }
}
