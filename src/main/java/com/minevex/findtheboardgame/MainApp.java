/*
 * Application class that adds nothing to LibAdsMainApp.
 */
package com.minevex.findtheboardgame;

import com.minevex.libadsactivity.LibAdsMainApp;

public class MainApp extends LibAdsMainApp {
}
