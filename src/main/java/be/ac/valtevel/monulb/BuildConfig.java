package be.ac.valtevel.monulb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "be.ac.valtevel.monulb";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2024040813;
  public static final String VERSION_NAME = "5.1.4";
}
