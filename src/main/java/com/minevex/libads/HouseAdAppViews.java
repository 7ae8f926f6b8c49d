/*
 * Builds the three views for one promoted house app: a black name label, an icon and a small
 * rating bar. update refills them from a HouseAppInfo, so the same views can show another app.
 * Tapping the label or the icon calls Utils.showApp with that app's package name.
 */
package com.minevex.libads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RatingBar;
import android.widget.TextView;

import com.minevex.utils.PicassoUrlImageView;
import com.minevex.utils.Utils;

import java.net.URL;

public class HouseAdAppViews {
	
	TextView name;
	PicassoUrlImageView icon;
	RatingBar rating;
	
	public HouseAdAppViews(final Activity act, HouseAppInfo appInfo) {
		name = new TextView(act);
		name.setTextColor(Color.BLACK);
		icon = new PicassoUrlImageView(act);
		rating = new RatingBar(act, null, android.R.attr.ratingBarStyleSmall);
		update(act, appInfo);
	}
	
	public void update(final Activity act, HouseAppInfo appInfo) {
		
		// The package name is copied into a final local, so the click listener keeps this value
		// rather than reading appInfo later.
		final String pkg = new String(appInfo.pkgName);
		OnClickListener clickListener = new OnClickListener()
		{
			@Override public void onClick(View v) {
				Utils.showApp(false, act, pkg);
		} };

		name.setText(appInfo.appName);
		name.setOnClickListener(clickListener);
		
		URL url = null;
		// A malformed or null icon URL makes the constructor throw and leaves url null, so the
		// bundled default_icon is shown instead.
		try {
			url = new URL(appInfo.iconUrl);
		} catch (Exception e) {}
		if (url != null) {
			icon.setImageURL(url);
		} else {
			icon.setImageDrawable(act.getResources().getDrawable(R.drawable.default_icon));
		}
		icon.setOnClickListener(clickListener);
		
		// Disabled so the bar only displays the rating, in quarter-star steps out of five.
		rating.setEnabled(false);
		rating.setNumStars(5);
		rating.setStepSize(0.25f);
		rating.setRating(appInfo.rating);
	}
	
	PicassoUrlImageView getIcon() { return icon; }
	TextView getText() { return name; }
	RatingBar getRating() { return rating; }	
}
