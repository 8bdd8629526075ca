/*
 * Shows one chapter's title, optional background and story, all read from a single chapter block
 * of a file, and pages through the story on any key. readFromFile must succeed before paint or
 * keyPressed is used. After the last page, keyPressed clears game.chapter, sets the scene number
 * and entry when the block names a scene, and starts the game.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 章节画面: 标题, 背景图和章节故事; 按键后进入该章节的场景.
 */
public class Chapter {

	private String title;
	private Image back;
	private short[] scene;// {场景, 入口(从1起)}
	private String[] lines;
	private int page;

	/**
	 * 读 path 中第num章. 格式:
	 * chapter1:
	 * title=第一章 初入江湖
	 * back=/sys/chapter1.png     (可省)
	 * scene=3,1                  (场景编号, 入口行; 可省, 省略时用默认场景或当前场景)
	 * story:
	 * 故事文字, 每行一段
	 * storyEnd
	 * chapter1End
	 * @return 文件或该章不存在时false
	 */
	boolean readFromFile(String path, byte num) {
		// Only the text between this chapter's markers is searched, so properties of other
		// chapters in the same file are never picked up.
		String text = Tools.getSubString(Tools.readUTFFile(path), "chapter" + num + ":", "chapter" + num + "End");
		if (text == null) {
			return false;
		}
		title = Tools.getStrProperty(text, "title");
		String b = Tools.getStrProperty(text, "back");
		if (b != null && b.length() > 0) {
			back = Pool.getImageFromPool(b, 0);
		}
		scene = Tools.getShortArrProperty(text, "scene");
		String story = Tools.getSubString(text, "story:", "storyEnd");
		if (story != null) {
			// Carriage returns become spaces so CRLF files split on '\n' alone. Lines wrap to the
			// screen width less 16, matching the 8-pixel left margin in paint.
			lines = Tools.splitStr(story.replace('\r', ' '), "\n", SceneCanvas.self.width - 16);
		}
		return true;
	}

	/** 每页可显示的故事行数 */
	private int rowsPerPage() {
		// Three rows are reserved for the title and the bottom prompt. At height 320 with 20-pixel
		// rows that leaves (320-60)/20 = 13 story rows, and never fewer than 1.
		return Math.max(1, (SceneCanvas.self.height - Tools.FONT_ROW_SPACE * 3) / Tools.FONT_ROW_SPACE);
	}

	void paint(Graphics g) {
		int w = SceneCanvas.self.width;
		int h = SceneCanvas.self.height;
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (back != null) {
			g.drawImage(back, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		int rowH = Tools.FONT_ROW_SPACE;
		if (title != null) {
			Tools.drawFontWithShadow(g, title, w / 2, rowH / 2, 0xFFE25C, 0xEE7217, Graphics.HCENTER | Graphics.TOP);
		}
		int n = rowsPerPage();
		// Story rows start at row 2, below the title.
		for (int i = 0; lines != null && i < n && page * n + i < lines.length; i++) {
			Tools.drawFontWithShadow(g, lines[page * n + i], 8, rowH * (i + 2), 0xFFFFFF, 0, Graphics.LEFT | Graphics.TOP);
		}
		Tools.drawFontWithShadow(g, "按任意键继续", w / 2, h - 2, 0xFFE25C, 0xEE7217, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/** 任意键翻页; 最后一页后载入本章的场景 */
	void keyPressed(int key) {
		// Turns the page while rows remain past this one. 30 lines at 13 per page give pages 0..2,
		// and a press on page 2 moves on.
		if (lines != null && (page + 1) * rowsPerPage() < lines.length) {
			page++;
			return;
		}
		Game game = SceneCanvas.self.game;
		game.chapter = null;
		if (scene != null) {
			GameData.sceneNum = scene[0];
			// Without an entry column, the player enters at entry 1.
			Game.nextRolePos = (byte) (scene.length > 1 ? scene[1] : 1);
			game.isChapterChangeSence = true;
		}
		game.start();
	}
}
