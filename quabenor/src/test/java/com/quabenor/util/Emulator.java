package com.quabenor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Sets up MicroEmulator's default device in the test JVM the way org.microemu.app.Headless does,
 * without a launcher: lcdui (Image, Canvas, Display), RecordStore (in memory) and media Manager
 * then work headless. One empty MIDlet is current for every thread.
 */
public final class Emulator {

    public static MIDlet midlet;

    private Emulator() {
    }

    public static synchronized void init() {
        if (midlet != null) return;
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent displayComponent = new NoUiDisplayComponent();
            InputMethod inputMethod = new J2SEInputMethod();
            DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        try {
            Common common = new Common(context); // registers itself with MIDletBridge
            common.setDevice(DeviceImpl.create(context, Emulator.class.getClassLoader(),
                    DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
            MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
            common.setRecordStoreManager(rms);
            rms.init(common);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The MIDlet constructor registers its context on this thread; as current MIDlet it is
        // found from every other thread too.
        midlet = new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        };
        MIDletBridge.setCurrentMIDlet(midlet);
    }

    /**
     * Creates cls (a public class with a public no-argument constructor) defined anew by a class
     * loader that also serves resources (name without the leading slash to bytes), so its
     * getClass().getResourceAsStream finds them: e.g. an XCanvas subclass for ImLoader.jpackOpen.
     */
    public static Object withResources(final Class cls, final Hashtable resources) throws Exception {
        init();
        ClassLoader loader = new ClassLoader(cls.getClassLoader()) {
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(cls.getName())) return super.loadClass(name, resolve);
                Class c = findLoadedClass(name);
                if (c != null) return c;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
                    for (int b; (b = in.read()) != -1; ) out.write(b);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
                return defineClass(name, out.toByteArray(), 0, out.size());
            }
            public InputStream getResourceAsStream(String name) {
                byte[] data = (byte[]) resources.get(name);
                return data != null ? new ByteArrayInputStream(data) : super.getResourceAsStream(name);
            }
        };
        return loader.loadClass(cls.getName()).newInstance();
    }
}
