/*
 * Stand-in for MicroEmulator's Android port (org.microemu.android.MicroEmulatorActivity), which no
 * registry serves. It keeps the members that com.lanvivel uses: the font sizes in `config`, the
 * running activity in `instance`, and startMIDlet, which runs a MIDlet in this process. The MIDlet
 * draws with MicroEmulator's Java SE renderer (its picture is not shown on Android); each repaint
 * of its screen invalidates the CanvasView that the activity shows, so that view redraws once per
 * frame. Its keys come from the AndroidInputMethod that DeviceFactory.getDevice().getInputMethod()
 * returns.
 */
package org.microemu.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.android.device.AndroidInputMethod;
import org.microemu.android.device.ui.CanvasView;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

public abstract class MicroEmulatorActivity extends Activity {

    /** Font sizes in pixels of the MIDP fonts. */
    public static class Config {
        public int FONT_SIZE_SMALL = 16;
        public int FONT_SIZE_MEDIUM = 20;
        public int FONT_SIZE_LARGE = 28;
    }

    public static Config config = new Config();

    /** The activity that runs the emulator, empty while none runs. */
    public static WeakReference<MicroEmulatorActivity> instance = new WeakReference<MicroEmulatorActivity>(null);

    protected Common common;

    private static final Object ENDING = new Object();

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<MicroEmulatorActivity>(this);
    }

    /** Ends the MIDlet this activity started, as closing the app does. */
    protected void onDestroy() {
        if (common != null) {
            // The MIDlet may be quitting by itself on its own thread: one ends its context at a time.
            synchronized (ENDING) {
                MIDletAccess ma = MIDletBridge.getMIDletAccess();
                if (ma != null) {
                    try {
                        ma.destroyApp(true);
                    } catch (MIDletStateChangeException e) {
                    }
                }
            }
            common = null;
        }
        if (instance.get() == this) {
            instance = new WeakReference<MicroEmulatorActivity>(null);
        }
        super.onDestroy();
    }

    /**
     * Starts the MIDlet class on a 320x240 screen, its record stores kept in memory, with the
     * application properties of the JAD file that the app's assets hold under jadAssetName.
     */
    public void startMIDlet(String midletClassName, String jadAssetName) {
        File jad = new File(getCacheDir(), jadAssetName);
        try {
            InputStream in = getAssets().open(jadAssetName);
            try {
                Files.copy(in, jad.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("no JAD " + jadAssetName + " in the assets", e);
        }
        final AndroidInputMethod inputMethod = new AndroidInputMethod();
        EmulatorContext context = new EmulatorContext() {
            // Each repaint of the MIDlet's screen (one per game frame) redraws the view that shows it.
            private final DisplayComponent displayComponent = new NoUiDisplayComponent() {
                public void repaintRequest(int x, int y, int width, int height) {
                    View view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    if (view instanceof CanvasView) {
                        view.postInvalidate();
                    }
                }
            };
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return false;
            }
        };
        // When the MIDlet quits, its context ends and the app closes (instead of MicroEmulator's
        // launcher coming up).
        common = new Common(context) {
            public void notifyDestroyed(MIDletContext midletContext) {
                synchronized (ENDING) {
                    notifyImplementationMIDletDestroyed();
                    MIDletBridge.destroyMIDletContext(midletContext);
                    MIDletBridge.setCurrentMIDlet(null);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        finish();
                    }
                });
            }
        };
        List<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add("memory");
        params.add("--appclassloader");
        params.add("system");
        params.add("--resizableDevice");
        params.add("320");
        params.add("240");
        params.add(midletClassName);
        params.add("--propertiesjad");
        params.add(jad.getPath());
        common.initParams(params, new DeviceEntry("Android", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
    }
}
