/**
 * Static settings of this build: which effects, caches and debug tools the game uses.
 */
public class Config {

	/**
	 * Both debug switches start off.
	 */
	static boolean alowDebug = false;// 允许调试键
	static boolean debug = false;// 调试模式(作弊、碰撞框、免费飞行)

	static boolean allowMusic = true;// 菜单中显示音乐设置
	static boolean playMusic = true;// 音乐开启
	/**
	 * The event script's music step passes this value as the volume whenever it starts a track.
	 */
	static byte musicVolumn = 0;// 音量 0..VKey.maxVolume

	static boolean useStart = true;// 片头动画和动态菜单
	static boolean allowUseFrameSkip = false;// 隔帧刷新
	static boolean isClearPool = false;// 频繁清空图片缓存(低内存手机)
	static boolean moreSleep = false;// 切换时回收内存并稍停
	static boolean unloadBeforeBattle = false;// 战斗时释放场景图片

	static byte cutAvImg = 0;// 0:允许倒影
	static byte cutImg = 0;// >0:数字为单独图片
	static byte pansShowType = 2;// 列表样式, >1 显示图标
	/**
	 * The three mirror switches are independent of each other, and each one starts enabled.
	 */
	static boolean useAlphaMirror = true;
	static boolean useGlassMirror = true;
	static boolean useWaterMirror = true;
	static boolean useEnemyFlash = true;// 敌人受击闪白
	static boolean useImgColorTable = true;// 建筑图片换色

	static boolean freeScroll = false;// 自由查看地图
	static byte freeScrollSpeed = 5;

	static String model = "";// 手机型号
}
