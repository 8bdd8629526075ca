import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEFontManager;

/** 测试辅助: 装一个只有J2SE字体的MicroEmulator设备, 使Font(以及Tools的静态字段)不用模拟器窗口也能用 */
public class FontDevice {
	public static void install() {
		DeviceFactory.setDevice(new J2SEDevice() {
			FontManager fonts = new J2SEFontManager();

			public FontManager getFontManager() {
				return fonts;
			}
		});
	}
}
