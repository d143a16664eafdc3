package com.syrevan.VyctoryElectroFitness;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabHost shadows keep the tabs to themselves; these empty ones let
 * the framework's TabHost run, so the TabWidget holds the tabs and their labels as on a device.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }
}
