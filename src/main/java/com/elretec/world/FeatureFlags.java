/*
 * Compile-time switches for edition and ads, each parsed once from a fixed string.
 */
package com.elretec.world;

public final class FeatureFlags {

  public static final boolean isProVersion =
      Boolean.parseBoolean("false");

  public static final boolean adsEnabled =
      Boolean.parseBoolean("true");

  public static final boolean useTestAds =
      Boolean.parseBoolean("false");
}
