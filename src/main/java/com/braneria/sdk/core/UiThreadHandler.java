/*
 * Keeps one static Handler, created by initialize() on the calling thread's looper, so post() can
 * queue Runnables there; initialize must run before any post.
 */
package com.braneria.sdk.core;

import android.os.Handler;
import android.os.Looper;

public class UiThreadHandler {

	private static Handler handler = null;
	
	private UiThreadHandler(){}
	
	public static void initialize(){
		
		Looper.getMainLooper();
		
	
		if(handler == null){
			
			//Assumes the UI thread has id 1
			if(Thread.currentThread().getId()!= 1)
				Log.e("Initializing UiThreadHandler from a non-UI Thread!");
				
			handler = new Handler();
			
		}
	}
	
	public static boolean post(Runnable action){
		return handler.post(action);
	}
	
}
