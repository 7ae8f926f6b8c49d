/*
 * Options screen from LibSelectOptionsActivity, pointed at this app's MainAppActivity and set to
 * an 8-row by 9-column grid with filler mode on.
 */
package com.minevex.findtheboardgame;

import android.os.Bundle;

import com.minevex.libfindapp.LibSelectOptionsActivity;

public class SelectOptionsActivity extends LibSelectOptionsActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Constants.setupLibConstants();
    // Set before super.onCreate so the main activity is known when the inherited setup runs.
    setMainAppActivityDetails(MainAppActivity.class, "MainAppActivity");
    super.onCreate(savedInstanceState);
    setNumRows(8);
    setNumCols(9);
    setFillerMode(true);
  }
}
