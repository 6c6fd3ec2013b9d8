package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, the crash-reporting service's entry point (not served here): starting it
 * with its kits does nothing, so the screens that call it open as usual.
 */
public class Fabric {

    /**
     * Does nothing, unlike Fabric, which starts the kits.
     */
    public static void with(Context context, Object... kits) {
    }
}
