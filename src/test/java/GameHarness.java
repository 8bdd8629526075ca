/*
 * Boots the real MIDlet "Main" inside MicroEmulator with no window, once per JVM, and restarts it
 * on every later boot. Tests then send keys and touches through the MIDlet's DisplayAccess and
 * wait for the game state by polling, since the events run on the emulator's own thread. get and
 * set reach fields that are not public. newGame and the tests change game state while holding the
 * SceneCanvas.self monitor.
 */
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game headless in MicroEmulator (a 480x320 device, memory RMS) inside the test JVM, so
 * tests send keys and touches and read the game's own static and package fields.
 */
public class GameHarness {

	/** MicroEmulator key codes */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
			SOFT1 = -6, SOFT2 = -7, KEY5 = 53;

	/**
	 * Created on the first boot and reused afterwards, so the emulator parameters, including the
	 * JAD properties, are set only once.
	 */
	private static Common emu;

	/** Starts the game (ending a running one first); returns with the logo showing. */
	public static void boot() {
		boot(null);
	}

	/**
	 * The same, and the first boot in this JVM gives the MIDlet the app properties (getAppProperty)
	 * of jad, a JAD file among the test resources (e.g. "/addMenu.jad"); later boots keep them.
	 */
	public static void boot(String jad) {
		// The context supplies J2SE input, display and fonts; resources load through the current
		// MIDlet's class, and platformRequest always reports false.
		if (emu == null) {
			final NoUiDisplayComponent display = new NoUiDisplayComponent();
			emu = new Common(new EmulatorContext() {
				InputMethod im = new J2SEInputMethod();
				DeviceDisplay dd = new J2SEDeviceDisplay(this);
				FontManager fm = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return display;
				}

				public InputMethod getDeviceInputMethod() {
					return im;
				}

				public DeviceDisplay getDeviceDisplay() {
					return dd;
				}

				public FontManager getDeviceFontManager() {
					return fm;
				}

				public InputStream getResourceAsStream(String name) {
					return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					return false;
				}
			});
			// The last argument names the MIDlet class that the emulator starts.
			ArrayList<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory",
					"--appclassloader", "system", "--resizableDevice", "480", "320", "Main"));
			if (jad != null) {
				params.add("--propertiesjad");
				// getResource gives null for a JAD name that is not on the test classpath, and
				// then this line throws.
				params.add(GameHarness.class.getResource(jad).getFile());
			}
			emu.initParams(params,
					new DeviceEntry("Default device", null,
							"org/microemu/device/default/device.xml", true, false),
					J2SEDevice.class);
		} else if (running()) {
			try {
				// A running game is destroyed before initMIDlet starts a new one.
				midlet().destroyApp(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		emu.initMIDlet(true);
		// Boot returns only once the new Main is current and SceneCanvas has reached the logo
		// state, or it fails after 10 s.
		waitFor("logo", () -> running() && SceneCanvas.state == SceneCanvas.STATE_LOGO);
	}

	/** Starts a new game as Menu does after a passed copy check; returns the new Game. */
	public static Game newGame() {
		// Holds the SceneCanvas.self monitor while the new game is made, so the Game returned is
		// the one newGame installed.
		synchronized (SceneCanvas.self) {
			Main.self.isnewGame = true;
			Main.self.newGame();
			return SceneCanvas.self.game;
		}
	}

	/** True while the game's MIDlet is running (not ended). */
	public static boolean running() {
		return MIDletBridge.getCurrentMIDlet() instanceof Main;
	}

	/** The emulator's handle on the MIDlet, for pauseApp/startApp. */
	public static MIDletAccess midlet() {
		return MIDletBridge.getMIDletAccess();
	}

	/** Presses and releases a key (queued to the emulator's event thread). */
	public static void key(int code) {
		DisplayAccess d = display();// the press may end the MIDlet before the release is sent
		d.keyPressed(code);
		d.keyReleased(code);
		// Press and release are only queued, so a fixed pause of 100 ms gives them time to run
		// before the caller checks any state.
		settle();
	}

	/** Touches and lifts at x,y. */
	public static void tap(int x, int y) {
		DisplayAccess d = display();
		d.pointerPressed(x, y);
		d.pointerReleased(x, y);
		settle();
	}

	/** Waits up to 10 s for cond, else fails the test naming what. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms; the deadline is checked only after a false result, so a condition
		// that is already true returns at once.
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	/** Waits for msg in the alert queue (each alert goes by itself after about half a second). */
	public static void waitForAlert(final String msg) {
		waitFor("alert " + msg, () -> {
			String[] a = (String[]) get(SceneCanvas.self, "alertStr");
			return a != null && Arrays.asList(a).contains(msg);
		});
	}

	/** Reads a field of any visibility, e.g. get(menu, "menuIndex"). */
	public static Object get(Object obj, String name) {
		try {
			// getDeclaredField searches only the runtime class of obj, not its superclasses; any
			// failure comes back as a RuntimeException.
			Field f = obj.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(obj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes a field of any visibility. */
	public static void set(Object obj, String name, Object value) {
		try {
			Field f = obj.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(obj, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static DisplayAccess display() {
		return midlet().getDisplayAccess();
	}

	/** Lets queued events and one frame run. */
	private static void settle() {
		sleep(100);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
