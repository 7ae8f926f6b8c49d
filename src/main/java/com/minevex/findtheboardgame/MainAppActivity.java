/*
 * Main screen, set up entirely by LibMainAppActivity once this app's constants are in
 * LibConstants.
 */
package com.minevex.findtheboardgame;

import android.os.Bundle;

import com.minevex.libfindapp.LibMainAppActivity;

public class MainAppActivity extends LibMainAppActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Constants.setupLibConstants();
    super.onCreate(savedInstanceState);
    showToastAfterWord(true);
  }
}
