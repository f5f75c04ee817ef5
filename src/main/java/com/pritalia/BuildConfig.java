package com.pritalia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pritalia.carrousel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fr_Carrousel";
  public static final int VERSION_CODE = 50601;
  public static final String VERSION_NAME = "5.6.1";
}
