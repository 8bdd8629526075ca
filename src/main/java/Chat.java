/*
 * Steps through a script's dialogue lines. Each line's speaker is resolved to a sprite for the
 * name, portrait and bubble position, and the text is wrapped and paged three rows at a time. init
 * prepares the line at msgPoint and has to run again whenever chatArr or msgPoint changes.
 * keyPressed advances the page, then the line, then closes the chat and resumes the event script.
 * close drops the portrait and hides the bubble animation that init places over the speaker.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对话框: 逐句显示脚本中的对话(说话人名字和头像, 折行分页), 并把聊天气泡放在说话人头上.
 */
public class Chat {

	static Image arrow;// 上下箭头, 两帧上下排列

	MySprite chatSprite;// 事件的NPC
	String[] chatArr;// 句子, "说话人ID:内容", 0为主角, 无ID为chatSprite
	int msgPoint;// 当前句子
	boolean visible;
	short id;// 当前说话人ID

	private static final byte ROWS = 3;// 每页行数
	private String name;
	private Image face;
	private String[] lines;
	private int page;

	/** 准备第msgPoint句: 说话人, 名字, 头像, 折行, 气泡位置 */
	void init() {
		lines = null;
		page = 0;
		if (chatArr == null || msgPoint >= chatArr.length) {
			return;
		}
		String s = chatArr[msgPoint];
		// -1 means no ID was given, which keeps chatSprite as the speaker.
		short sid = -1;
		int k = s.indexOf(':');
		// Only a prefix made entirely of digits counts as an ID. "12:hi" names speaker 12, while a
		// colon inside ordinary text stays part of the content.
		if (k > 0) {
			int j = 0;
			while (j < k && Character.isDigit(s.charAt(j))) {
				j++;
			}
			if (j == k) {
				sid = Tools.str2short(s.substring(0, k));
				s = s.substring(k + 1);
			}
		}
		Game game = SceneCanvas.self.game;
		MySprite sp = chatSprite;
		if (sid == 0) {
			sp = GameData.teamRoles[GameData.firstRoleIndex];
		} else if (sid > 0) {
			// Team members are tried before other map sprites with the same ID.
			sp = game.getTeamMemberRole(sid);
			if (sp == null) {
				sp = game.getSprite(sid);
			}
		}
		id = sp != null ? sp.id : sid;
		name = sp != null ? sp.name : null;
		String f = sp != null ? sp.face : null;
		// The role table is consulted only when no sprite was found, and its name and face then
		// replace the empty defaults.
		short ri = sp == null ? GameData.getRoleNumberIndex(id) : -1;
		if (ri >= 0) {// 不在地图上的角色: 从角色表取名字和头像
			name = GameData.roleNames[ri];
			f = GameData.roleFaces[ri];
		}
		// Empty, "0" and "-1" all mean no portrait.
		face = f == null || f.length() == 0 || "0".equals(f) || "-1".equals(f) ? null
				: Pool.getImageFromPool("/face/" + f + ".png", 0);
		lines = Tools.splitStringByWidth(s, SceneCanvas.self.width - 16);
		if (game.chatani != null) {
			// The bubble is hidden when the speaker has no sprite; otherwise it sits chatHeight
			// above the speaker's feet.
			game.chatani.visible = sp != null;
			if (sp != null) {
				game.chatani.setPosition(sp.xPosition, sp.yPosition - sp.chatHeight);
			}
		}
	}

	/** 确定或左软键: 下一页, 下一句; 最后一句后关闭对话并继续脚本 */
	void keyPressed(int key) {
		// Every key other than 8 and the left soft key is ignored.
		if (key != 8 && key != Key.LEFT_SOFT) {
			return;
		}
		if (lines != null && (page + 1) * ROWS < lines.length) {
			page++;
		} else if (chatArr != null && msgPoint + 1 < chatArr.length) {
			msgPoint++;
			init();
		} else {
			Game game = SceneCanvas.self.game;
			game.closeChat();
			if (game.eventManager != null) {
				game.eventManager.nextScript(0, 18);
			}
		}
	}

	/** 屏幕底部的对话框(屏幕坐标) */
	void paint(Graphics g) {
		int w = SceneCanvas.self.width;
		int rowH = Tools.FONT_ROW_SPACE;
		// The box holds a name row plus ROWS text rows, with 8 pixels of padding.
		int h = rowH * (ROWS + 1) + 8;
		int y = SceneCanvas.self.height - h;
		if (face != null) {
			// The portrait is anchored by its bottom edge at the box top, so it stands on the box.
			g.drawImage(face, 2, y, Graphics.LEFT | Graphics.BOTTOM);
		}
		SystemPan.drawMessageBg(g, 0, y, w, h);
		if (name != null) {
			Tools.drawFontWithShadow(g, name, 8, y + 4, 0xFFE25C, 0xEE7217, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(0x373737);
		for (int i = 0; lines != null && i < ROWS && page * ROWS + i < lines.length; i++) {
			g.drawString(lines[page * ROWS + i], 8, y + 4 + rowH * (i + 1), Graphics.LEFT | Graphics.TOP);
		}
		if (arrow == null) {
			arrow = Pool.getImageFromPool("/sys/arrow11.png", 1);
		}
		// threadStep%4<2 shows the arrow on two steps out of every four, so it blinks.
		if (arrow != null && SceneCanvas.self.threadStep % 4 < 2) {
			Tools.drawClipImg(g, arrow, arrow.getWidth(), arrow.getHeight() >> 1, 1, w - 4, y + h - 4,
					Graphics.RIGHT | Graphics.BOTTOM, 0);
		}
	}

	/** 释放头像, 隐藏气泡 */
	void close() {
		face = null;
		lines = null;
		if (SceneCanvas.self.game.chatani != null) {
			SceneCanvas.self.game.chatani.visible = false;
		}
	}
}
