package ccc71.at.icons;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String APPLICATION_ID = "ccc71.pmw.icons.lcd.net.total";
    public final static String BUILD_TYPE = "debug";
    public final static String FLAVOR = "lcd_net_total";
    public final static int VERSION_CODE = 406;
    public final static String VERSION_NAME = "4.0.6";
}
