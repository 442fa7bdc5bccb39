package com.alnenix.icarusblueplus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  
  public static final String APPLICATION_ID = "com.alnenix.icarusblueplus";
  
  public static final String BUILD_TYPE = "release";
  
  public static final String FLAVOR = "IcarusBlue";
  
  public static final int VERSION_CODE = 59;
  
  public static final String VERSION_NAME = "59.0";
}
