/*
 * Runs a background load and shows its progress. start picks the one owner (menu, game or battle)
 * from the current states and starts a thread. run loads the global data if it is still missing,
 * then calls the owner's loading(), which writes loadingPercent. drawLoading reads that value on
 * the paint side and shows a randomly chosen tip.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Loading screen: runs the loading() of the menu, game or battle that is loading on its own
 * thread, and draws a progress bar with a tip from /bin/tips.txt.
 */
public class Loading implements Runnable {

	/** 进度 0..100, 由加载线程写入 */
	int loadingPercent;

	/** 正在加载的对象, 只有一个不为 null */
	private Menu menu;
	private Game game;
	private Battle battle;

	private String[] tip;

	/**
	 * The owner is the one that has just set its state to loading before calling start: the menu
	 * (canvas in menu state), the game (game in loading state), or else the battle.
	 */
	void start() {
		SceneCanvas c = SceneCanvas.self;
		// The menu state is tested first; the battle is the fallback when neither the menu nor a
		// loading game is found.
		if (SceneCanvas.state == SceneCanvas.STATE_MENU) {
			menu = c.menu;
		} else if (c.game.state == Game.STATE_LOADING) {
			game = c.game;
		} else {
			battle = c.game.battle;
		}
		new Thread(this).start();
	}

	public void run() {
		// tips 与角色表一起由 GameData 读取
		if (GameData.tips == null) {
			GameData.readGlobalData();
		}
		if (menu != null) {
			menu.loading();
		} else if (game != null) {
			game.loading();
		} else {
			battle.loading();
		}
	}

	void drawLoading(Graphics g) {
		int w = SceneCanvas.self.getWidth();
		int h = SceneCanvas.self.getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		int barW = w - 80;
		int barX = 40;
		int barY = h / 2;
		g.setColor(0xffe951);
		g.drawString("加载中..." + loadingPercent + "%", w / 2, barY - 4,
				Graphics.BOTTOM | Graphics.HCENTER);
		g.drawRect(barX, barY, barW, 8);
		// The fill scales to the bar: with w = 240, barW is 160, and at 50% the fill is
		// (160-3)*50/100 = 78 pixels.
		g.fillRect(barX + 2, barY + 2, (barW - 3) * loadingPercent / 100, 5);
		// 随机选一条提示, 折行显示在进度条下方
		if (tip == null && GameData.tips != null && GameData.tips.length > 0) {
			tip = Tools.splitStringByWidth(GameData.tips[SceneCanvas
					.getRandomNumber(0, GameData.tips.length)], barW);
		}
		g.setColor(0xffffff);
		for (int i = 0; tip != null && i < tip.length; i++) {
			g.drawString(tip[i], barX, barY + 20 + i * Tools.FONT_ROW_SPACE,
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
