package com.x32.pixel.color.number.coloring.book;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.x32.pixel.color.number.coloring.book.kids";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appKids";
  public static final int VERSION_CODE = 117;
  public static final String VERSION_NAME = "3.1.0";
}
