package com.elretec.world;

public final class FeatureFlags {

  /**
   * Parsing from strings keeps these flags out of compile-time constant inlining.
   */
  public static final boolean featureA =
      Boolean.parseBoolean("false");

  public static final boolean featureB =
      Boolean.parseBoolean("true");

  public static final boolean featureC =
      Boolean.parseBoolean("false");
}
