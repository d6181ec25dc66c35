package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, which is not served: with() starts no kit, so nothing is reported.
 */
public class Fabric {

    /**
     * Empty here, while Fabric starts the kits it is given.
     */
    public static void with(Context context, Object... kits) {
    }
}
