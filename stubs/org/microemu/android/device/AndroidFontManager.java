/*
 * Stand-in for MicroEmulator's Android port (org.microemu.android.device.AndroidFontManager), which
 * no registry serves. The port caches the Android fonts it builds at MicroEmulatorActivity.config's
 * sizes, and clear() drops them so that the next fonts take new sizes. Here the MIDlet draws with
 * MicroEmulator's Java SE renderer, which builds no Android fonts, so the cache is empty.
 */
package org.microemu.android.device;

public class AndroidFontManager {

    public static void clear() {
    }
}
