/*
 * On API 9 and 10 only, and only for the options panel, swaps the icon menu and expanded menu
 * themes for this app's styles. It does this by writing into a private THEME_RES_FOR_TYPE array
 * reached by reflection on the menu's class.
 */
package com.gartera.android.app;

import android.os.Build;
import android.view.Menu;
import android.view.Window;

import com.gartera.timesheet.resources.StyleIds;

import java.lang.reflect.Field;

public final class MenuThemes {

    public static void applyIconMenuTheme(int featureId, Menu menu) {
        if (Build.VERSION.SDK_INT > 8 && Build.VERSION.SDK_INT < 11 && featureId == Window.FEATURE_OPTIONS_PANEL) {
            try {
                // A missing field or a value of another type throws, the exception is swallowed
                // below, and the menu keeps its default themes.
                Field field = menu.getClass().getDeclaredField("THEME_RES_FOR_TYPE");
                field.setAccessible(true);
                int[] THEME_RES_FOR_TYPE = (int[])field.get(menu);
                // index 0: icon menu, index 1: expanded menu
                THEME_RES_FOR_TYPE[0] = StyleIds.Theme_IconMenu;
                THEME_RES_FOR_TYPE[1] = StyleIds.Theme_ExpandedMenu;
            } catch (Exception e) {
            }
        }
    }
}
