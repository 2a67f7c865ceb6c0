/*
 * Implemented by anything that restyles itself from a ThemeManager and the resource names it
 * supplies.
 */
package com.galnovio.ahome.theme;

import com.galnovio.ahome.theme.support.ThemeRescourcesName;

public interface IThemable {

    public void applyTheme(ThemeManager themeManager, ThemeRescourcesName rescourcesName);

}
