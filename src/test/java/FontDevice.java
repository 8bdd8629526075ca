/*
 * Installs a headless MicroEmulator device so that lcdui Font and Image, and the static fields of
 * Tools that use them, work without starting the game. The display is set to colour, 65536
 * colours, 256 alpha levels, a white background and a black foreground. Each call replaces the
 * global device through DeviceFactory.
 */
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.impl.Color;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

/**
 * 测试辅助: 装一个有J2SE字体和图片显示的MicroEmulator设备(不开窗口), 使Font、Image(以及Tools的静态字段)
 * 不用启动游戏也能用
 */
public class FontDevice {
	public static void install() {
		final J2SEDeviceDisplay d = new J2SEDeviceDisplay(null);
		d.setIsColor(true);
		d.setNumColors(65536);
		d.setNumAlphaLevels(256);
		d.setBackgroundColor(new Color(0xffffff));
		d.setForegroundColor(new Color(0));
		// The anonymous device hands back its own J2SE font manager and the display built above.
		DeviceFactory.setDevice(new J2SEDevice() {
			FontManager fonts = new J2SEFontManager();

			public FontManager getFontManager() {
				return fonts;
			}

			public DeviceDisplay getDeviceDisplay() {
				return d;
			}
		});
	}
}
