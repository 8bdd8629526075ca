/*
 * Reads whole resources from the jar and keeps their bytes in a path-keyed cache until clearCache
 * is called.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/** 资源文件读取: 按路径从jar读出字节, 缓存到clearCache为止 */
public class Package {
	private static Hashtable cache = new Hashtable();

	/** 读资源文件的全部字节, 不存在返回null */
	static byte[] getBytes(String path) {
		byte[] b = (byte[]) cache.get(path);
		if (b != null) {
			return b;
		}
		InputStream in = Package.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reading stops when read returns -1 at the end of the stream.
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			// On a read error the exception comes before this line, so b stays null and nothing is
			// cached.
			b = out.toByteArray();
			cache.put(path, b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return b;
	}

	/** 清空缓存(每次场景、战斗、面板载入卸载后调用) */
	public static void clearCache() {
		cache.clear();
	}
}
