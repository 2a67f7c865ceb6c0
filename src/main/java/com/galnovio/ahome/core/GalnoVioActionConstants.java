/*
 * Holds fixed action strings that other code can refer to by name instead of retyping them. Most
 * use the app's own prefix; ACTION_AHOME_THEME and ACTION_OPEN_HOME_THEME use other package
 * prefixes, so changing any value changes what outside code has to match.
 */
package com.galnovio.ahome.core;

public class GalnoVioActionConstants {
    public static final String ACTION_AHOME_CONSOLE = "com.galnovio.ahome.action.CONSOLE";

    public static final String ACTION_AHOME_PREFERENCE = "com.galnovio.ahome.action.PREFENCE";

    public static final String ACTION_AHOME_APPLY_PREFERENCE = "com.galnovio.ahome.action.APPLY_PREFERENCE";
    
    public static final String ACTION_AHOME_MAIN = "com.galnovio.action.AHOME";

    public static final String ACTION_AHOME_THEME = "mobi.callavex.ahome.THEME";

    public static final String ACTION_AMARKET_MAIN = "com.galnovio.action.AMARKE";

    public static final String ACTION_OPEN_HOME_THEME = "com.betterandroid.launcher2.skins";
    
    public static final String ACTION_AHOME_THEME_MANAGE = "com.galnovio.ahome.action.THEMEMANAGE";
    
    public static final String ACTION_AHOME_HELP = "com.galnovio.ahome.action.HELP";
}
