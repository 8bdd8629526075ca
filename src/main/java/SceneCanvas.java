/*
 * Runs the MIDlet's game loop on one canvas: a thread started by start() calls repaint and
 * serviceRepaints each frame, and paint picks what to draw from the static state. It hands drawing
 * to the Logo, Menu or Game object, or draws the sound prompt, copy-check, external and empty
 * screens itself, all into an off-screen image. Key dispatch is routed by the same state under the
 * canvas lock that paint holds, so a key is never dispatched halfway through a frame. On top of
 * the scene it layers a Message box and a queue of timed alerts, then copies the buffer to the
 * screen directly or through VKey.drawVKpad.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;

public final class SceneCanvas extends Canvas implements Runnable, CommandListener {

	/** 空状态 **/
	static final byte STATE_NONE = 0;
	/** 音乐开关 **/
	static final byte STATE_SOUND = 1;
	/** logo页面 **/
	static final byte STATE_LOGO = 2;
	/** 菜单界面 **/
	static final byte STATE_MENU = 3;
	/** 非法拷贝时显示 **/
	static final byte STATE_CHECK_PC = 6;
	/** 游戏 **/
	static final byte STATE_PLAY = 5;
	/** 需要进入外部程序 **/
	static final byte STATE_EXTERNAL = 7;
	/** 当前状态 **/
	static byte state;
	/** 上一状态 **/
	static byte preState;

	Logo logo;
	Menu menu;
	Game game;
	Message meg;

	/**
	 * Wrapped lines of the alert at the head of the queue; drawAlert builds it lazily and resets
	 * it to null whenever the head is removed.
	 */
	private String[] showAlertArr;
	
	/**
	 * Frames per second from the last frame, written by run and shown only in the debug overlay.
	 */
	private long fps;
	private long frameStart, paintEnd, frameEnd;

	/** 屏幕 **/
	short width, height;
	/**
	 * Static handle set in the constructor so static code can reach the canvas; the last canvas
	 * constructed wins.
	 */
	static SceneCanvas self;

	/** 随机数 **/
	static Random ran;

	/**
	 * Game actions currently held, kept free of duplicates by keyPressedEx and trimmed by
	 * keyReleasedEx; null means no key is held.
	 */
	int[] pressedKey;

	byte time = 1;

	byte shock;

	/**
	 * Off-screen buffer sized from VKey.fullScreenWidth and fullScreenHeight rather than the
	 * canvas size; it keeps that size when sizeChanged fires.
	 */
	Image gameScreenImg;

	/**
	 * 消息
	 */
	boolean showMeg;

	/**
	 * 上次提示时间
	 */

	private long alertTime;

	Form textForm;
	TextField text;

	/**
	 * Queue of pending alert texts; clipW holds the wrap width for the entry at the same index,
	 * and both are appended and trimmed at index 0 together, so they must stay aligned.
	 */
	private String[] alertStr;
	boolean showAlert;

	Alert noteAlert;

	private boolean isRun;
	private Thread thread;
	private boolean threadRunning;
	/**帧率 默认是33 单位毫秒**/
	private short delay;

	/**
	 * Graphics of the buffer image: all scene painting uses this, and paint's own argument is used
	 * only for the final copy.
	 */
	Graphics g;

	private Animate alertAni;
	/**是否有提示窗口暂停**/
	private boolean alertPause;
	/**只显示一次，不会自动消失**/
	private boolean noClearAlertBytime;
	private short[] clipW;

	/**
	 * False on the sound prompt and logo, and while the menu, game or battle is loading; true
	 * otherwise, including when the menu or game object is null. For example, STATE_PLAY with
	 * game.state loading returns false, so paint copies the buffer at 0,0 without the keypad.
	 */
	private boolean isShowVKey() {
		if (state == STATE_SOUND || state == STATE_LOGO)
			return false;
		if (state == STATE_MENU) {
			if (menu != null) {
				if (menu.state != Menu.STATE_LOADING)
					return true;
				return false;
			} else {
				return true;
			}
		} else if (state == STATE_PLAY) {
			if (game != null) {
				if (game.state == Game.STATE_LOADING) {
					return false;
				}
				if (game.state == Game.STATE_GAMEING) {
					if (game.gameState == Game.GAME_BATTLE) {
						if (game.battle != null
								&& game.battle.state == Battle.ST_LOADING) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * 游戏构造函数
	 */
	protected SceneCanvas() {

		// Full-screen mode is set before the size is read at the end of the constructor; later
		// changes reach the cached size through sizeChanged.
		setFullScreenMode(true);
		// 自身对象
		self = this;
		// 帧率 默认是33 单位毫秒
		delay = 33;

		/** 启动定时器的标志 */
		isRun = false;
		/** 主动暂停 */
		isPause = false;

		// 实例化随机数类
		if (ran == null) {
			// The generator is static and created only once, even if several canvases are
			// constructed.
			ran = new Random();
			ran.setSeed(System.currentTimeMillis());
		}

		// super is needed because getWidth and getHeight are overridden to return these cached
		// fields, which are not set yet.
		width = (short) super.getWidth();
		height = (short) super.getHeight();
		// 创建游戏画面缓冲
		gameScreenImg = Image.createImage(VKey.fullScreenWidth,
				VKey.fullScreenHeight);
		// 获取画笔
		g = gameScreenImg.getGraphics();
	}

	public void sizeChanged(int w, int h) {
		width = (short) w;
		height = (short) h;
		repaint();
		serviceRepaints();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	// 启动游戏定时器
	public void start() {
		/** 启动定时器的标志 */
		isRun = true;
		// A later start() only sets isRun, so a second loop thread is never created; threadRunning
		// is cleared only when run exits.
		if (thread == null && !threadRunning) {
			thread = new Thread(this);
			thread.start();
			threadRunning = true;
		}
	}

	public void stop() {

	}

	boolean isPause;

	/**
	 * With isPause set, run stops painting and polls every two seconds instead.
	 */
	protected void hideNotify() {
		// 游戏停止
		Main.self.pauseMusic();
		isPause = true;
	}

	protected void showNotify() {
		// 游戏继续
		Main.self.playMusic();
		isPause = false;
		// Keys released while the canvas was hidden would otherwise stay marked as held.
		pressedKey = null;
	}

	protected void keyPressed(int keyCode) {
		int gameAction = Key.getGameKey(keyCode);
		keyPressedEx(gameAction);
	}

	protected void keyPressedEx(int gameAction) {
		// In the external state an alert pause is lifted first, so the confirm key can still get
		// through.
		if (state == STATE_EXTERNAL) {
			alertPause = false;
		}
		// While an alert pauses input, the key is dropped completely and not even recorded in
		// pressedKey.
		if (alertPause) {
			return;
		}
		if (!Tools.intArrContain(pressedKey, gameAction)) {
			pressedKey = Tools.addToIntArr(pressedKey, gameAction);
		}
		if (Config.alowDebug) {
			if (gameAction == Canvas.KEY_STAR) {
				Config.debug = !Config.debug;
			}
		}

		synchronized (this) {
			// An open Message box takes every key before the current screen does, except in the
			// external state.
			if (showMeg && meg != null && state != STATE_EXTERNAL) {
				meg.keyPressed(gameAction);
			} else if (state == STATE_LOGO) {
				if (logo != null) {
					logo.keyPressed(gameAction);
				}
			} else if (state == STATE_MENU) {
				if (menu != null) {
					menu.keyPressed(gameAction);
				}
			} else if (state == STATE_PLAY) {
				if (game != null) {
					game.keyPressed(gameAction);
				}
			} else if (state == STATE_SOUND) {
				// FIRE or the left soft key turns music on at half of VKey.maxVolume and the right
				// soft key sets it to 0; both move to the menu and drop the icon image.
				// updateMusicVolume runs for any key here, even one that changes nothing.
				if (gameAction == Canvas.FIRE
						|| gameAction == Key.LEFT_SOFT) {
					Config.musicVolumn = (byte) (VKey.maxVolume / 2);
					Main.self.showMenu();
					musicIcon = null;

				} else if (gameAction == Key.RIGHT_SOFT) {
					Config.musicVolumn = 0;
					Main.self.showMenu();
					musicIcon = null;

				}
				Main.self.updateMusicVolume();
			} else if (state == STATE_CHECK_PC) {
				try {
					Main.self.destroyApp(true);
				} catch (MIDletStateChangeException e) {
					e.printStackTrace();
				}
			} else if (state == STATE_EXTERNAL) {
				// Only FIRE leaves: music restarts from the stored path and loop settings, and the
				// previous state returns with held keys cleared.
				if (gameAction == Canvas.FIRE) {
					Main.self.playMusic(Main.musicpath, Main.musicloop,
							Config.musicVolumn);
					state = preState;
					pressedKey = null;
				}
			}
		}

	}

	protected void keyReleased(int keyCode) {
		int gameAction = Key.getGameKey(keyCode);
		keyReleasedEx(gameAction);
	}

	protected void keyReleasedEx(int gameAction) {
		if (Tools.intArrContain(pressedKey, gameAction)) {
			pressedKey = Tools.removeNumberFromIntArr(pressedKey, gameAction);
		}
	}

	public void pointerPressed(int x, int y) {

		// The virtual keypad sees every tap first, whatever the state.
		VKey.pointerPressed(x, y);
		// 调试模式开启关闭
		if (Config.alowDebug) {

			// Debug taps use the 20 by 20 pixel top corners: top-left toggles debug, top-right
			// starts a battle when debug is on.
			if (x < 20 && y < 20) {
				Config.debug = !Config.debug;
			} else if (x > self.getWidth() - 20 && y < 20) {
				if (self.game != null && Config.debug) {
					self.game.gotoBattle();
				}
			}
		}

		if (showMeg) {
			byte act = 0;
			if (meg != null) {
				// checkTouchedCmd result 1 maps to the left soft key and 2 to the right; any other
				// result is ignored.
				act = meg.checkTouchedCmd(x, y);
			}
			if (act == 2) {
				keyPressedEx(Key.RIGHT_SOFT);
			} else if (act == 1) {
				keyPressedEx(Key.LEFT_SOFT);
			}
		} else {
			// 判断是否点击的是左右功能键 1 左 2右
			byte softKey = 0;
			byte LEFT_BOTTOM = 1;
			byte RIGHT_BOTTOM = 2;

			// 判断是否点击的是左右功能键
			if (x < 30 && y > self.getHeight() - 20) {

				softKey = LEFT_BOTTOM;
			} else if (x > self.getWidth() - 30 && y > self.getHeight() - 20) {
				softKey = RIGHT_BOTTOM;
			}
			if (state == STATE_PLAY) {
				if (game != null) {
					game.pointerPressed(x, y);
					// The game handles the raw tap first; a soft key is forwarded only when
					// smsservice is null, and if the game set isIngore, this tap's soft key is
					// skipped once and the flag reset.
					if (game.smsservice == null) {
						if (self.game.isIngore) {
							self.game.isIngore = false;
						} else if (softKey == LEFT_BOTTOM) {
							game.keyPressed(Key.LEFT_SOFT);
						} else if (softKey == RIGHT_BOTTOM) {
							game.keyPressed(Key.RIGHT_SOFT);
						}
					}

				}
			} else if (state == STATE_SOUND) {
				if (softKey == LEFT_BOTTOM) {
					keyPressedEx(Key.LEFT_SOFT);
				} else if (softKey == RIGHT_BOTTOM) {
					keyPressedEx(Key.RIGHT_SOFT);
				}
			} else if (state == STATE_MENU) {
				if (menu != null) {
					if (softKey == LEFT_BOTTOM) {
						menu.keyPressed(Key.LEFT_SOFT);
					} else if (softKey == RIGHT_BOTTOM) {
						menu.keyPressed(Key.RIGHT_SOFT);
					}
				}
			} else if (state == STATE_CHECK_PC) {
				try {
					Main.self.destroyApp(true);
				} catch (MIDletStateChangeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void pointerDragged(int x, int y) {
		VKey.pointerDragged(x, y);
	}

	public void pointerReleased(int x, int y) {
		VKey.pointerReleased(x, y);
	}


	/**
	 * Each frame aims for delay ms. With delay 33 and a paint that takes 13 ms, the loop sleeps 20
	 * ms. fps is 1000 divided by the frame time, e.g. 33 ms gives 30. The frameEnd > frameStart
	 * check avoids a division by zero. While paused, the loop checks again every 2 s.
	 */
	public void run() {
		while (isRun) {
			if (!isPause) {
				frameStart = System.currentTimeMillis();
				// 绘图
				repaint();
				serviceRepaints();
				paintEnd = System.currentTimeMillis();
				if ((paintEnd - frameStart) < delay) {
					try {
						Thread.sleep(delay - (paintEnd - frameStart));
					} catch (InterruptedException e) {
					}
				}
				frameEnd = System.currentTimeMillis();
				if (frameEnd > frameStart) {
					fps = 1000 / (frameEnd - frameStart);
				}
			} else {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}

		}
		threadRunning = false;
	}



	public void showAlert(String msg) {
		showAlert(msg, false);
	}
	


	public void showAlert(String msg, boolean pause) {
		// The default wrap width is the message's pixel width in Tools.myFont, so it stays on one
		// line unless split by "#".
		showAlert(msg,pause,false,Tools.myFont.stringWidth(msg));
	}
	public void showAlert(String msg, boolean pause,boolean noRemoveAlertBytime) {
		showAlert(msg,pause,noRemoveAlertBytime,Tools.myFont.stringWidth(msg));
	}

	public void showAlert(String msg, boolean pause,boolean noRemoveAlertBytime,int clipw) {
		showAlert(msg,pause,noRemoveAlertBytime,clipw,false);
	}
	/**
	 * noContinueAdd 为 true 且已有提示显示时，不再追加新提示
	 * @param msg
	 * @param pause
	 * @param noRemoveAlertBytime
	 * @param clipw
	 * @param noContinueAdd
	 */
	public void showAlert(String msg, boolean pause,boolean noRemoveAlertBytime,int clipw,boolean noContinueAdd) {
		if(noContinueAdd&&showAlert){
			return;
		}
		// The pause and no-expiry flags apply to the whole queue, and the latest call sets them.
		alertPause = pause;
		alertStr = Tools.addToStrArr(alertStr, msg);
		/** 固定宽度 **/
		clipW = Tools.addToShortArr(clipW, clipw);
		noClearAlertBytime = noRemoveAlertBytime;
		// The timer starts only when the queue was empty, so appending does not extend the alert
		// already showing.
		if (!showAlert) {
			showAlert = true;
			alertTime = System.currentTimeMillis();
		}
	}

	/**
	 * Draws only the head of the queue. With an animation, the text appears only on its last
	 * frame. Without one, the first frame just wraps the text and draws nothing, and later frames
	 * draw a centred box 18 px wider than the wrap width and 18 px plus one row per line high,
	 * e.g. width 100 and 2 lines at row space 16 give 118 by 50.
	 */
	private void drawAlert(Graphics g) {
		// 单独绘制
		if (showAlert) {
			if (alertAni != null) {
				alertAni.setPosition(self.getWidth() / 2, self.getHeight() / 2);
				alertAni.paint(g);
				alertAni.nextFrame(false);
				if (alertAni.getFrame() == alertAni.getFrameLength(alertAni
						.getActID()) - 1) {
					g.setColor(0x142867);
					if (alertStr != null && alertStr[0]!=null)
						g.drawString(alertStr[0], self.getWidth() / 2, self
								.getHeight()
								/ 2 + Tools.FONT_ROW_SPACE / 2, Graphics.BOTTOM
								| Graphics.HCENTER);
				}
			} else {
				if (alertStr != null && clipW != null && alertStr[0] != null) {
					if (showAlertArr == null) {
						if (clipW != null) {
							showAlertArr = Tools.splitStr(alertStr[0], "#",
								clipW[0]);
						}
					} else {
						if (clipW != null) {
							int off=18;
							int bgW=clipW[0]+off;
							int bgH=off+Tools.FONT_ROW_SPACE*showAlertArr.length;
							int bgX=(self.width-bgW)/2;
							int bgY=(self.height-bgH)/2;
							SystemPan.drawMessageBg(g,bgX, bgY, bgW, bgH);
							g.setColor(0x373737);
							for (int i = 0; i < showAlertArr.length; i++) {
								g.drawString(showAlertArr[i], self.getWidth() / 2,bgY+9
										+ Tools.FONT_ROW_SPACE * i,
										Graphics.TOP | Graphics.HCENTER);
							}
						}
					}
				}
			}
			// After 500 ms the head is removed; if more remain, the timer restarts and the
			// animation rewinds, and a null array is taken as an empty queue, which ends the
			// pause. With no-expiry set, the alert stays until clearAlert.
			if (!noClearAlertBytime && System.currentTimeMillis() - alertTime > 500) {
				alertStr = Tools.removeOneFromStrArr(alertStr, 0);
				clipW = Tools.removeOneFromShortArr(clipW, 0);
				showAlertArr=null;
				if (alertStr != null) {
					alertTime = System.currentTimeMillis();
					if (alertAni != null) {
						alertAni.setFrame(0);
					}
				} else {
					alertPause = false;
					showAlert = false;
				}
			}
		}

	}
	
	/**
	 * Drops the whole queue and its animation at once and releases any input pause.
	 */
	public void clearAlert() {
		alertPause = false;
		showAlert = false;
		noClearAlertBytime = false;
		alertStr=null;
		alertAni=null;
		clipW=null;
		showAlertArr = null;
	}

	/**
	 * Draws the scene into the buffer, then the message and alert overlays, then the debug text,
	 * then copies the buffer to the screen in one step.
	 */
	protected void paint(Graphics trueG) {
		
		synchronized (this) {
			g.setFont(Tools.myFont);
			if (state == STATE_LOGO) {
				if (logo != null) {
					logo.paint(g);
				}
			} else if (state == STATE_MENU) {
				if (menu != null) {
					menu.run(g);
				}
			} else if (state == STATE_PLAY) {

				if (game != null) {
					// A failure inside the game frame is printed and swallowed, so the buffer is
					// still copied and the loop continues.
					try {
						game.run(g);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else if (state == STATE_SOUND) {
				g.setColor(0);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				// On the first sound-prompt frame only the icon is loaded; the icon and question
				// appear from the next frame, while the yes and no labels are drawn every frame.
				if (musicIcon == null) {
					musicIcon = Pool.getImageFromPool("/sys/musicIcon.png", 0);
				}else {
					int musicIconY=self.getHeight() / 2 - Tools.FONT_ROW_SPACE * 2-8;
					g.drawImage(musicIcon,
							self.getWidth() / 2,
							musicIconY, 3);
					int noteY=musicIcon.getHeight()/2+musicIconY+3;
					Tools.drawFontWithShadow(g, "是否开启音乐？",
							self.getWidth() / 2,
							noteY, 0xffff00, 0, Graphics.TOP
									| Graphics.HCENTER);
					g.setColor(0Xff0000);
	
					g.drawString("（关闭音乐可以",
							self.getWidth() / 2,
							noteY+Tools.FONT_ROW_SPACE, Graphics.TOP
									| Graphics.HCENTER);
					g.drawString("使游戏更流畅）",
							self.getWidth() / 2,
							noteY+Tools.FONT_ROW_SPACE*2, Graphics.TOP
									| Graphics.HCENTER);
				}
				g.setColor(0xffff00);
				g.drawString("否", self.getWidth() - 1, self.getHeight() - 1,
						Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString("是", 1, self.getHeight() - 1, Graphics.BOTTOM
						| Graphics.LEFT);
			} else if (state == STATE_CHECK_PC) {
				g.setColor(0);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				g.setColor(0xff0000);
				g.drawString("支持正版!", self.getWidth() / 2, self.getHeight() / 2
						- Tools.FONT_ROW_SPACE, 33);
				g.drawString("请在手机上", self.getWidth() / 2, self.getHeight() / 2,
						33);
				g.drawString("进行游戏", self.getWidth() / 2, self.getHeight() / 2
						+ Tools.FONT_ROW_SPACE, 33);
			} else if (state == STATE_EXTERNAL) {
				g.setColor(0);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				g.setColor(0xffffff);
				g.drawString("按5键/确定键继续", self.getWidth() >> 1, self.getHeight() >> 1,
						Graphics.BOTTOM | Graphics.HCENTER);
			} else if (state == STATE_NONE) {
				g.setColor(0);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
			}

			// Overlays are skipped on the external screen, and because expiry happens inside
			// drawAlert, queued alerts neither draw nor expire there.
			if (state != STATE_EXTERNAL) {
				paintMeg(g);
				if (alertStr != null && showAlert) {
					drawAlert(g);
				}
			}

			// Scene code may narrow the clip, so it is reset to the full screen before the debug
			// text.
			g.setClip(0, 0, self.getWidth(), self.getHeight());
			if (Config.debug) {
				g.setColor(0xff0000);
				// Free and total heap, shifted right by 10 to show kilobytes.
				g.drawString("内存:"
						+ (Runtime.getRuntime().freeMemory() >> 10)
						+ "/"
						+ (Runtime.getRuntime().totalMemory() >> 10), 2, self
						.getHeight()
						- 2, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("FPS:" + self.fps, 2, self.getHeight()
						- Tools.FONT_ROW_SPACE - 2, Graphics.BOTTOM | Graphics.LEFT);
			}
			if (isShowVKey()) {
				VKey.drawVKpad(trueG, gameScreenImg);
			} else {
				trueG.drawImage(gameScreenImg, 0, 0, Graphics.LEFT
						| Graphics.TOP);
			}
			// threadStep wraps within 0..126, and shock switches between 0 and 3 every fourth
			// frame. Because 127 is not a multiple of 4, the toggle at the wrap comes after three frames.
			threadStep++;
			if (threadStep >= 127) {
				threadStep = 0;
			}
			if (self.threadStep % 4 == 0) {
				if (shock == 0) {
					shock = 3;
				} else {
					shock = 0;
				}
			}
			
		}
	}

	private Image musicIcon;
	short threadStep;

	public void showMeg(String note, byte showType, int operateType) {
		// An empty note is ignored and leaves any open message as it is.
		if ("".equals(note)) {
			return;
		}
		showMeg = true;
		if (meg == null) {
			meg = new Message();
		}
		// The box is four rows plus 10 px high and centred vertically, with a 15 px side margin,
		// or 5 px when the width is 128 or less: width 176 gives x 15, w 146; width 128 gives x 5,
		// w 118.
		int x = 15;
		int w = self.width - 30;
		int h = Tools.FONT_ROW_SPACE* 4+10;
		int y = (self.height - h) / 2;
		if (self.width <= 128) {
			x = 5;
			w = self.width - 10;
		}
		meg.setPosotion(x, y);
		meg.setSize(w, h);
		meg.showMessage(note, showType);
		meg.operateType = (byte) operateType;
	}

	private void paintMeg(Graphics g) {
		if (!showMeg) {
			return;
		}
		if (meg != null) {
			meg.paint(g);
		}
	}

	/**
	 * Result runs from start up to end minus 1: start 3 and end 7 take the value modulo 4, giving
	 * 0 to 3, plus 3, giving 3 to 6.
	 */
	public static int getRandomNumber(int start, int end) {
		return Math.abs(ran.nextInt()) % (end - start) + start;
	}

	public void goToSetForm() {
		// The form is built once and reused, so entered text stays between visits; this canvas
		// listens for its commands.
		if (textForm == null) {
			textForm = new Form("秘籍");
			text = new TextField("", "", 15, TextField.ANY);
			textForm.append(text);
			textForm.addCommand(new Command("返回", Command.BACK, 1));
			textForm.addCommand(new Command("确定", Command.OK, 1));
			textForm.setCommandListener(this);
		}
		Main.disp.setCurrent(textForm);
	}

	public void commandAction(Command command, Displayable displayable) {
		// Commands are told apart by label, so these strings must match the labels given in
		// goToSetForm.
		String cmd = command.getLabel();
		if (cmd.equals("确定")) {
			// Empty input does nothing and leaves the form on screen.
			if (text.getString() == null || text.getString().equals("")) {
				return;
			}
			if (text.getString().equals("moonic")) {
				// A match switches back to the canvas and, only when a game exists, changes scene
				// and records a finished event.
				Main.disp.setCurrent(self);
				if (self.game != null) {
					self.game.changeScene((short) 1, (byte) 6);
					GameData.addFinishedEvent(4251);
				}
			} else {
				// A wrong entry shows a 1.5 second info alert, after which the display returns to
				// the form.
				noteAlert = new Alert("提示", null, null, AlertType.INFO);
				noteAlert.setString("秘籍错误");
				noteAlert.setTimeout(1500);
				Main.disp.setCurrent(noteAlert);
			}
		} else if (cmd.equals("返回")) {
			Main.disp.setCurrent(self);
		}
	}
}
