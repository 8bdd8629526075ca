/**
 * Billing and title-menu settings: the extra menu item, its link and the About text come from the
 * application descriptor (properties addMenu, addMenuLink, aboutus), else null.
 */
public class SmsConfig {

	/** 标题菜单附加项的文字 */
	static String addMenu = Main.self.getAppProperty("addMenu");
	/** 附加项打开的网址 */
	static String addMenuLink = Main.self.getAppProperty("addMenuLink");
	/** 代替 about.txt 的"关于我们"文字 */
	static String aboutus = Main.self.getAppProperty("aboutus");

	/** 免费赠送所有计费点: 永远不 */
	static final boolean useFreeCode = false;
	/** 累计付费上限(之后免费): 不用 */
	static final int maxPayTotal = 0;
}
