/*
 * Empty shadows for TabHost and TabHost.TabSpec. Because they intercept nothing, the framework's
 * own methods run and the tab indicators sit inside the TabWidget, where MainActTest looks them
 * up.
 */
package com.taltador.zbszx1;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code, as on a device, in place of Robolectric's
 * stand-in shadows, which put the tab indicators in the TabHost itself rather than in its
 * TabWidget (robolectric.properties names both).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
