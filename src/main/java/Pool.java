/*
 * Two-level cache for images and raw file bytes, with each level holding its own maps keyed by the
 * requested path. A lookup checks both pools and loads into the chosen pool only on a miss, so
 * clearing pool 0 keeps long-lived pool 1 entries. Loading goes through Package, with ".gf" names
 * read as ".png".
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 图片和文件字节的缓存池. 池0放短期资源(面板、背景、战斗图片), 池1放长期保留的资源.
 * 取时先在两个池中找, 没有再读入所给的池. 文件不存在返回null.
 * 动画中的图片名 "name.gf" 对应 "name.png"
 */
public class Pool {
	private static Hashtable[] images = { new Hashtable(), new Hashtable() };
	private static Hashtable[] files = { new Hashtable(), new Hashtable() };

	/** 取池pool中的图片, 没有则读入; 读不出返回null */
	public static Image getImageFromPool(String path, int pool) {
		// The key is the path as given, so a name ending in .gf is cached under that name even
		// though the .png bytes are read.
		Image img = (Image) find(images, path);
		if (img == null) {
			byte[] b = Package.getBytes(toPng(path));
			if (b != null) {
				try {
					img = Image.createImage(b, 0, b.length);
					// Only an image that decodes is cached; a failed decode returns null and is
					// tried again on the next call.
					images[pool].put(path, img);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return img;
	}

	/** 取池0中的图片 */
	public static Image getImageFromPool(String path) {
		return getImageFromPool(path, 0);
	}

	/** 取文件的原始字节(与别人共用, 不可改动), 没有返回null */
	public static byte[] getFileBytesFromPool(String path, int pool) {
		byte[] b = (byte[]) find(files, path);
		if (b == null) {
			b = Package.getBytes(toPng(path));
			if (b != null) {
				files[pool].put(path, b);
			}
		}
		return b;
	}

	private static Object find(Hashtable[] pools, String path) {
		Object o = pools[0].get(path);
		// Pool 0 is searched first, so a path cached in both pools returns the pool 0 entry.
		return o != null ? o : pools[1].get(path);
	}

	private static String toPng(String path) {
		return path.endsWith(".gf") ? path.substring(0, path.length() - 3) + ".png" : path;
	}

	/** 清空一个池 */
	public static void clear(int pool) {
		images[pool].clear();
		files[pool].clear();
	}

	/** 清空两个池(已存到别处的图片不受影响) */
	public static void clearAll() {
		clear(0);
		clear(1);
	}
}
