/**
 * Copy-protection check: the game runs on handsets only; a PC (an emulator on a desktop Java)
 * is refused.
 */
public class CopyRight {

	/**
	 * Returns true only when loading java.awt.Frame fails; any Throwable, not just
	 * ClassNotFoundException, counts as a pass.
	 */
	static boolean check() {
		try {
			Class.forName("java.awt.Frame");// 桌面Java才有
			return false;
		} catch (Throwable e) {
			return true;
		}
	}
}
