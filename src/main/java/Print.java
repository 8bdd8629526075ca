/**
 * Debug log: prints only in debug mode.
 */
public class Print {

	static void printStr(String str) {
		// Config.debug is read on every call, so switching it takes effect immediately.
		if (Config.debug) {
			System.out.println(str);
		}
	}
}
