package com.minevex.findtheboardgame;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
