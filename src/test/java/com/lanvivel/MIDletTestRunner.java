package com.lanvivel;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric loads the app into its sandbox but leaves every javax.* class to the JVM, MIDP's
 * javax.microedition too, which would then see another copy of MicroEmulator than the app. So the
 * whole MIDlet side (MicroEmulator, the game, the purchase module) stays with the JVM as well, and
 * only the Android side (com.lanvivel, org.microemu.android) is in the sandbox. PKCanvasView is
 * instrumented, so that its clock (System.currentTimeMillis) is Robolectric's and tests move it.
 */
public class MIDletTestRunner extends RobolectricTestRunner {
    public MIDletTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        for (String pkg : new String[] {"unnamed", "com.garsario", "nanoxml", "com.barteo",
                "org.microemu.app", "org.microemu.applet", "org.microemu.cldc", "org.microemu.device",
                "org.microemu.log", "org.microemu.microedition", "org.microemu.midp", "org.microemu.util"}) {
            builder.doNotAcquirePackage(pkg + ".");
        }
        for (String name : new String[] {"DisplayAccess", "DisplayComponent", "EmulatorContext",
                "GameCanvasKeyAccess", "Injected", "MIDletAccess", "MIDletBridge", "MIDletContext",
                "MIDletEntry", "MicroEmulator", "RecordStoreManager"}) {
            builder.doNotAcquireClass("org.microemu." + name);
        }
        builder.addInstrumentedClass("com.lanvivel.PKCanvasView");
        builder.addInstrumentedClass("com.lanvivel.PKCanvasView$Element");
        return builder.build();
    }
}
