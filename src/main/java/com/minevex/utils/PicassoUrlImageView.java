package com.minevex.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.net.URL;

/**
 * An ImageView that shows the image at a URL, downloaded and cached by Picasso.
 */
public class PicassoUrlImageView extends ImageView {

	public PicassoUrlImageView(Context context) {
		super(context);
	}

	/**
	 * A null url throws NullPointerException. Picasso loads the image in the background and sets
	 * it when done.
	 */
	public void setImageURL(URL url) {
		Picasso.with(getContext()).load(url.toString()).into(this);
	}
}
