/*
 * Runs the game's front end: a loading phase, an optional opening animation, a main menu that
 * cycles through one label at a time, and sub-screens for loading saves, help, about, volume
 * setup, a scrolling story intro and a recommended-games list. One byte, state, selects both what
 * run advances each tick and what paint draws, while keyPressed moves between states on input. run
 * must be called every tick, since it reads held keys, advances the animation or story scroll and
 * then paints. start shows the loading screen, and loading() loads assets and then picks the
 * opening animation or the menu. The falling-flower sprites, volume-bar heights and arrow image
 * are static, so drawFlower, clearFlower, drawMusicSet and logicOfSetMusic work on shared state,
 * and drawMusicSet sizes itself to SystemPan while SceneCanvas is in STATE_PLAY.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.meteoroid.core.MeteoroidActivity;

/**
 * The STATE_ constants are not contiguous (1 to 5, 7 to 10, 12); only their identity matters,
 * because every branch compares state against them by name.
 */
public final class Menu {
    /** 菜单界面 */
    private final static byte STATE_MENU = 3;

    /** 故事界面 */
    private final static byte STATE_STORYMOV = 7;

    /** 按任意键继续 */
    private final static byte STATE_STORYEND = 8;

    /** 帮助界面 */
    private final static byte STATE_HELP = 4;
    
    /** 关于我们 */
    private final static byte STATE_ABOUT = 9;

    /** 读档界面 */
    private final static byte STATE_LOADSAVE = 10;

    /** 设置界面 */
    private final static byte STATE_SETUP = 5;

    /** 游戏推荐界面 */
    private final static byte STATE_GAME_TuiJian = 12;

    /** 开头动画 */
    private final static byte STATE_STARTMOV = 2;

    /** 加载 */
    static final byte STATE_LOADING = 1;

    /** 当前菜单界面状态 */
    byte state;

    /**
     * Exists only from start until the end of loading(), which sets it to null; paint checks for
     * null before drawing it.
     */
    private Loading loading;

    /** 菜单的背景图 */
    private Image menuBack;

    /** 开头动画 */
    private Animate aniSprite;

    /**
     * Labels for the recommendation list; entry i is paired with the application property "Tj" +
     * (i + 1) + "Url", so the fifth label uses Tj5Url.
     */
    private String[] gameName = new String[] { "下载{ 剑侠奇缘-龙霸天下 }",
            "下载{ 圣斗士星矢 }", "下载{ 傲剑江湖 }", "下载{ 圣斗士紫龙 }",
            "下载{ 宠物之王 }" };

    /**
     * Rebuilt each time the recommendation entry is chosen, with one URL per gameName entry at the
     * same index as the list row.
     */
    private String[] gameUrl;

    /** 故事文本行 */
    private String[] storyArr;

    /** 故事中的速度 */
    private byte storySpeed;

    /**
     * Fixed left margin of the story text, set to 10 when the story starts.
     */
    private short storyX;

    /**
     * Baseline of the first story line; it starts at the screen height and is reduced each tick
     * until it reaches targetY.
     */
    private short storyY;

    /**
     * Negative height of the whole story block; once storyY is at or above this value going
     * upward, every line has left the top of the screen.
     */
    private short targetY;

    /** 游戏帮助 */
    private String helpContent;
    /** 关于我们 */
    private String aboutus;

    /**
     * Built lazily by paint for the help or about screen and set to null on exit, so changing
     * between the two screens rebuilds it with the other text.
     */
    private ColorfulText colortext;

    /**
     * Created only when Config.useStart is set; when it is null the menu and subtitles fall back
     * to text with rArrow markers.
     */
    private Animate menuAni;

    /**
     * Index into usedMenu; wraps at both ends in keyPressed.
     */
    private byte menuIndex;

    /**
     * Direction passed to menuAni.playTo: -1 after moving up or left, 1 after moving down or
     * right.
     */
    private byte playDir;

    /**
     * Target frame of menuAni, menuIndex * 9; for example, selecting index 3 makes it 27.
     */
    private short playToFrame;

    private String story;

    /** 音量条上升速度 */
    private final static byte upSpeed = 4;

    /** 音量条下降速度 */
    private final static byte downSpeed = 1;

    /**
     * Target height in pixels of each lit volume bar; the array length is the number of lit
     * columns.
     */
    static short[] objH;

    /**
     * Current drawn height of each lit volume bar, moving toward objH at the same index.
     */
    static short[] curH;

    /**
     * Menu labels in display order; keyPressed picks actions by comparing these strings, so a
     * label changed in the constructor must also be changed there.
     */
    private String[] usedMenu;

    /**
     * Arrow image drawn as two halves of its width: part 0 to the left of a label, part 1 to the
     * right.
     */
    static Image rArrow;

    /**
     * Ten falling-flower sprites, created on the first drawFlower call and released by
     * clearFlower.
     */
    private static Animate[] flowerAv;

    /**
     * Per-flower horizontal step in pixels per tick, between -xMaxSpeed and xMaxSpeed.
     */
    private static byte[] xSpeed;

    /**
     * Per-flower downward step in pixels per tick, between 1 and yMaxSpeed, so flowers always move
     * down.
     */
    private static byte[] ySpeed;

    /** x方向最大速度 */
    private static byte xMaxSpeed = 2;

    /** y方向最大速度 */
    private static byte yMaxSpeed = 3;

    /**
     * Selected save slot on the load screen; wraps over GameData.rmsStoreNames.
     */
    private byte loadIndex;

    /** 开头动画的背景图 */
    private Image img_back;

    /**
     * The settings entry is added only when Config.allowMusic is set, so menu indices shift with
     * configuration; dispatch by label keeps the actions correct.
     */
    public Menu() {// 菜单中展示的UI
        Vector v = new Vector();
        v.addElement("初涉江湖");
        v.addElement("再续情缘");
        v.addElement("游戏帮助");
        if (Config.allowMusic) {
            v.addElement("游戏设置");
        }
        v.addElement("关于我们");
        v.addElement("归隐山林");
        // An extra entry from SmsConfig is appended only when it is non-null and non-empty, and
        // the recommendation entry follows it only when that label starts with the QQ game-centre
        // prefix.
        if (SmsConfig.addMenu != null && !SmsConfig.addMenu.equals("")) {
            v.addElement(SmsConfig.addMenu);
            if (SmsConfig.addMenu.startsWith("QQ游戏中心")) {
                v.addElement("精品推荐");
            }
        }

        // The Vector is copied into a fixed array because the menu is never changed after
        // construction.
        usedMenu = new String[v.size()];
        for (int i = 0; i < usedMenu.length; i++) {
            usedMenu[i] = v.elementAt(i).toString();
        }
    }

    /** 游戏启动加载 */
    public void start() {
        // The loading screen is shown first; loading() later replaces this state with the opening
        // animation or the menu.
        loading = new Loading();
        state = STATE_LOADING;
        loading.start();
    }

    /**
     * 加载资源
     */
    private void loadRes() {
        // 清空以前的内存信息
        if (Config.isClearPool) {
            Pool.clearAll();
        }
        GameData.gameMusic = null;
        SmsPan.loadPayData();
        // With useStart, the opening movie and the menu-switch animation are loaded; otherwise
        // only the arrow image is loaded, aniSprite stays null and loading() goes straight to the
        // menu.
        if (Config.useStart) {
            // 加载菜单素材
            loading.loadingPercent = 10;
            menuBack = Pool.getImageFromPool("/movie/menuBack.jpg", 0);
            // The movie is read only once, even if loadRes runs again, and it is centred on the
            // canvas.
            if (aniSprite == null) {
                aniSprite = new Animate();
                aniSprite.readFile("/movie/movie.av", "/movie/pics", 0);
                aniSprite.setPosition(SceneCanvas.self.width / 2,
                        SceneCanvas.self.height / 2);
            }
            menuAni = new Animate();
            menuAni.readFile("/movie/xuanxiang.av", "/movie/pics", 0);
        } else {
            loading.loadingPercent = 10;
            menuBack = Pool.getImageFromPool("/movie/menuBack.jpg", 0); // 游戏除了开始动画以外入口UI图片-文件包
            rArrow = Pool.getImageFromPool("/sys/arrow01.png", 0);
        }
        loading.loadingPercent = 30;
        String storyFile = Tools.readUTFFile("/bin/story.txt");
        // Music and story text both come from the same file: startMusic is a property, and the
        // story lies between the startStory: and startStoryEnd markers.
        GameData.gameMusic = Tools.getStrProperty(storyFile, "startMusic");// 获取开头音乐文件
        story = Tools.getSubString(storyFile, "startStory:", "startStoryEnd");
        // Lines are wrapped to the canvas width minus 40 pixels, leaving room for the 10-pixel
        // left margin.
        storyArr = Tools.splitStr(story, "\r\n", SceneCanvas.self.width - 40);
        // Only the wrapped lines are needed afterwards, so the raw text is released.
        story = null;
        loading.loadingPercent = 50;

        // An empty or missing startMusic property means the menu plays no music; -1 is passed as
        // the loop count.
        if (GameData.gameMusic != null && !GameData.gameMusic.equals("")) {
            Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
        }
        loading.loadingPercent = 100;
        if (Config.isClearPool) {
            Pool.clearAll();
        }
    }

    /**
     * Reads about.txt only while help or about text is still missing; SmsConfig.aboutus, when set,
     * takes precedence over the file's aboutUs section.
     */
    private void loadHelpRes() {
        if (helpContent == null || aboutus == null) {
            String aboutFile = Tools.readUTFFile("/bin/about.txt");
            helpContent = Tools.getSubString(aboutFile, "help:", "helpEnd");
            if (SmsConfig.aboutus != null) {
                aboutus = SmsConfig.aboutus;
            } else {
                aboutus = Tools.getSubString(aboutFile, "aboutUs:",
                        "aboutUsEnd");
            }
        }
    }

    /** 根据按住的键调整故事滚动速度 */
    private void input() {
        // Raw key codes 6 and 8 are looked up in the held-key list; holding either speeds the
        // story from 2 to 10, which is 6 or 30 pixels per tick after run multiplies by 3.
        if (state == STATE_STORYMOV) {
            if (!Tools.intArrContain(SceneCanvas.self.pressedKey, 6)
                    && !Tools.intArrContain(SceneCanvas.self.pressedKey, 8)) {
                storySpeed = 2;
            } else {
                storySpeed = 10;
            }
        }
    }

    /** 游戏按键事件处理 */
    protected void keyPressed(final int gameAction) {
        // The opening movie can be skipped only if a previous run recorded that it was watched, or
        // in debug mode; otherwise the keys are ignored until it ends.
        if (state == STATE_STARTMOV) {
            if (gameAction == Key.LEFT_SOFT
                    || gameAction == Canvas.FIRE) {
                if (havePlayedStartMovie() || Config.alowDebug) {
                    if (aniSprite != null) {
                        aniSprite.setFrame(aniSprite.getFrameLength(aniSprite
                                .getActID()) - 1);
                    }
                    if (aniSprite != null) {
                        aniSprite.setAct(1);
                    }
                    state = STATE_MENU;
                    aniSprite = null;
                }
            }
        } else if (state == STATE_MENU) {
            // The value 8 equals Canvas.FIRE, so fire and the left soft key both confirm.
            if (gameAction == Key.LEFT_SOFT
                    || gameAction == 8) {// 初始化游戏

                if (usedMenu[menuIndex].equals("初涉江湖")) {
                    Main.self.isnewGame = true;
                    Main.self.startGameTime = System.currentTimeMillis();
                    if (CopyRight.check()) {// 版权校验通过才可以进行下面的行为
                        // Story set-up: with 12 lines and a 16-pixel font, targetY is -192, and
                        // the text starts just below the screen at storyY equal to the height.
                        if (storyArr != null) {// 进入故事
                            // The speed of 1 set here lasts only until input() runs on the next
                            // tick and replaces it with 2 or 10.
                            storySpeed = 1;
                            storyX = 10;
                            storyY = (short) SceneCanvas.self.height;
                            targetY = (short) -(storyArr.length * Tools.myFont
                                    .getHeight());
                            state = STATE_STORYMOV;
                        } else {
                            // Without story text, the menu images are released and a new game
                            // starts at once.
                            aniSprite = null;
                            menuBack = null;
                            // 直接开始游戏
                            if (Main.self.isnewGame) {
                                Main.self.newGame();
                            }
                        }
                        // Flowers are released on both paths because the menu is being left.
                        clearFlower();
                    } else {
                        SceneCanvas.state = 6;
                    }
                    // 继续游戏
                } else if (usedMenu[menuIndex].equals("再续情缘")) {
                    if (CopyRight.check()) {// 版权校验通过才可以进行下面的行为
                        state = STATE_LOADSAVE;
                        // Save summaries are refreshed before the load screen draws them.
                        GameData.updateRmsInfo();
                    } else {
                        SceneCanvas.state = 6;
                    }
                } else if (usedMenu[menuIndex].equals("游戏帮助")) { // 游戏帮助
                    loadHelpRes();
                    state = STATE_HELP;
                } else if (usedMenu[menuIndex].equals("游戏设置")) { // 设置
                    state = STATE_SETUP;
                } else if (usedMenu[menuIndex].equals("关于我们")) {
                    loadHelpRes();
                    state = STATE_ABOUT;
                } else if (usedMenu[menuIndex].equals("精品推荐")) {
                    // URLs are read from the application properties each time this entry is
                    // chosen, and the method returns at once so no other menu branch runs.
                    if (gameName != null) {
                        gameUrl = new String[gameName.length];
                        for (byte i = 0; i < gameName.length; i++) {
                            gameUrl[i] = Main.self.getAppProperty("Tj"
                                    + (i + 1) + "Url");
                        }
                        SystemPan.initSelecteList(gameName, false, false);
                        state = STATE_GAME_TuiJian;
                        return;
                    }
                } else if (usedMenu[menuIndex].equals(SmsConfig.addMenu)) {
                    if (SmsConfig.addMenu.startsWith("QQ游戏中心")) {
                        openURL(Main.self.getAppProperty("QQGameUrl"));
                    } else {
                        openURL(SmsConfig.addMenuLink);
                    }

                } else if (usedMenu[menuIndex].equals("归隐山林")) {
                    try {
                        Main.self.destroyApp(true);
                    } catch (MIDletStateChangeException e) {
                        e.printStackTrace();
                    }
                }
            } else if (gameAction == Canvas.LEFT
                    || gameAction == Canvas.UP) {
                // Wraps: moving up from index 0 selects the last entry.
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = (byte) (usedMenu.length - 1);
                }
                playDir = -1;
                playToFrame = (short) (menuIndex * 9);
            } else if (gameAction == Canvas.RIGHT
                    || gameAction == Canvas.DOWN) {
                // Wraps: moving down from the last entry selects index 0.
                if (menuIndex < usedMenu.length - 1) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                playDir = 1;
                playToFrame = (short) (menuIndex * 9);
            }
        } else if (state == STATE_LOADSAVE) {// 读档
            if (gameAction == Key.RIGHT_SOFT) {// 后退
                state = STATE_MENU;
            } else if (gameAction == Canvas.UP) {// 向上
                if (loadIndex > 0) {
                    loadIndex--;
                } else {
                    loadIndex = (byte) (GameData.rmsStoreNames.length - 1);
                }
            } else if (gameAction == Canvas.DOWN) {// 向下
                // Same wrap as the menu, over the number of save slot names.
                if (loadIndex < GameData.rmsStoreNames.length - 1) {
                    loadIndex++;
                } else {
                    loadIndex = 0;
                }
            } else if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {// 选择
                // An empty slot shows an alert and leaves the load screen open.
                if (GameData.rmsInfo[loadIndex] == null) {
                    SceneCanvas.self.showAlert("没有存档数据", true);
                    return;
                }

                // Menu images and flowers are released before continueGame so the game starts
                // without them; Main receives the chosen slot index first.
                Main.self.startGameTime = System.currentTimeMillis();
                aniSprite = null;
                menuBack = null;
                Main.self.iscontinueGame = true;
                Main.self.loadIndex = loadIndex;
                Main.self.continueGame();
                clearFlower();
            }
        } else if (state == STATE_HELP || state == STATE_ABOUT) {
            if (gameAction == Key.RIGHT_SOFT) {
                state = STATE_MENU;
                // Releasing the text makes paint rebuild it for whichever of help or about opens
                // next.
                colortext = null;// 释放帮助文本
            } else if (colortext != null) {

                // Any key other than back is passed to the text for paging.
                colortext.upDownByPage(gameAction);
            }
        } else if (state == STATE_SETUP) {// 游戏音乐设置键盘逻辑
            if (gameAction == Key.RIGHT_SOFT) {
                state = STATE_MENU;
                // Clearing the bar arrays makes the equaliser grow again from zero the next time
                // it opens.
                curH = null;
                objH = null;
            } else {// 设置声音键盘逻辑
                logicOfSetMusic(gameAction);

            }

        } else if (state == STATE_STORYEND) {
            // Any key at the end of the story starts the new game.
            aniSprite = null;
            menuBack = null;
            // 直接开始游戏
            if (Main.self.isnewGame) {
                Main.self.newGame();
            }
        } else if (state == STATE_GAME_TuiJian) {
            // Keys are ignored until the selection list exists and has entries.
            if (SystemPan.listPan == null || SystemPan.listPan.getSize() <= 0) {
                return;
            }
            if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
                // The selected row is checked against both ends of gameUrl before it is used.
                if (gameUrl != null
                        && SystemPan.listPan.selectedIndex < gameUrl.length
                        && SystemPan.listPan.selectedIndex >= 0) {
                    openURL(gameUrl[SystemPan.listPan.selectedIndex]);
                }
            } else if (gameAction == Key.RIGHT_SOFT) {
                state = STATE_MENU;
                // The list is released on exit; it is built again the next time the entry is
                // chosen.
                SystemPan.listPan = null;
            } else if (gameAction == Canvas.UP) {
                SystemPan.listPan.upItem(true);
            } else if (gameAction == Canvas.DOWN) {
                SystemPan.listPan.downItem(true);
            }
        }
    }

    /** 游戏的绘制 */
    private void paint(Graphics g) {
        // Every frame starts from a white canvas, so screens that draw no background show white.
        g.setColor(0xffffff);
        g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        if (state == STATE_LOADING) {
            if (loading!=null) {
				loading.drawLoading(g);
			}
        } else if (state == STATE_STARTMOV) {// 游戏的开始动画
			// Virtual direction and cancel keys are hidden during the movie and shown again in the
			// menu.
			VKey.showFour_Direction = false;
			VKey.show_cancel = false;
			if (img_back==null) {
				img_back = Pool.getImageFromPool("/sys/back.jpg", 0);
			}
			if (img_back!=null) {
				g.drawImage(img_back, (SceneCanvas.self.width>>1), (SceneCanvas.self.height>>1), Graphics.HCENTER|Graphics.VCENTER);
			} 
            if (aniSprite != null) {
                // The movie is clipped to a centred 240 by 320 area; on a 480 by 800 canvas the
                // clip starts at (120, 240). The full clip is restored afterwards for later
                // drawing.
                int offX = SceneCanvas.self.width - 240;
                int offY = SceneCanvas.self.height - 320;
                g.setClip(offX / 2, offY / 2, 240, 320);
                aniSprite.paint(g);
                g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            }
        } else if (state == STATE_MENU) {// 游戏的主页
            VKey.showFour_Direction = true;
            VKey.show_cancel = true;
            if (menuBack != null) {
                g.drawImage(menuBack, SceneCanvas.self.width >> 1,
                        SceneCanvas.self.height >> 1, Graphics.HCENTER
                                | Graphics.VCENTER);
            }

            drawMenu(g);
            drawFlower(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        } else if (state == STATE_LOADSAVE) {// 读档
            drawBackGround(g);
            drawSubTitle(g);
            byte conX = 15;
            byte conY = 45;
            GameData.drawRmsRecord(g, loadIndex, conX, conY,
                    SceneCanvas.self.width - 30);
            MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3,
                    SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
        } else if (state == STATE_HELP || state == STATE_ABOUT) {// 帮助
            drawBackGround(g);
            drawSubTitle(g);
            int conX = 15;
            int conY = 45;
            int conW = SceneCanvas.self.width - 30;
            // Text area: 15 pixels in from each side, starting 45 pixels down below the subtitle,
            // and ending one row space above the bottom edge.
            int conH = SceneCanvas.self.height - conY
                    - Tools.FONT_ROW_SPACE;
            if (colortext == null) {
                colortext = new ColorfulText();
                colortext.setPosotion(conX, conY);
                colortext.setSize(conW, conH);
                if (state == STATE_HELP) {
                    // Both texts use "|" as their separator; help is drawn in dark grey and about
                    // in blue.
                    colortext.addText(helpContent, "|", 0x373737);
                } else {
                    colortext.addText(aboutus, "|", 0xff);
                }
                colortext.setTextPageCount();
            }
            colortext.drawTextByPage(g, 0);
            MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3,
                    SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
        } else if (state == STATE_SETUP) {
            drawBackGround(g);
            drawSubTitle(g);
            drawMusicSet(g, Config.musicVolumn);
            MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3,
                    SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
        } else if (state == STATE_STORYMOV) { // 故事动画
            // Held keys are read again here, so the speed is current even when paint is reached
            // through run.
            input();
            g.setColor(0);
            g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            g.setColor(0xffffff);
            for (int i = 0; (storyArr != null) && (i < storyArr.length); i++) {
                g.drawString(storyArr[i], storyX, storyY + Tools.FONT_ROW_SPACE
                        * i, Graphics.LEFT | Graphics.BOTTOM);
            }
        } else if (state == STATE_STORYEND) {
            Tools.drawFontWithShadow(g, "按任意键开始",
                    SceneCanvas.self.width / 2, SceneCanvas.self.height
                            - Tools.FONT_ROW_SPACE, 0xffe951, 0x212121,
                    Graphics.BOTTOM | Graphics.HCENTER);

        } else if (state == STATE_GAME_TuiJian) {
            drawBackGround(g);
            int baseX = 10;
            int baseY = 10;
            MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3,
                    SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
            if (gameName != null) {
                int panW = SceneCanvas.self.width - 20;
                int panH = 80;
                // Canvases at least 262 pixels tall get a 150-pixel list; smaller ones get 80.
                if (SceneCanvas.self.height >= 262) {
                    panH = 150;
                }
                SystemPan.drawSelecteList(g, baseX, baseY, panW, panH,
                        Tools.FONT_ROW_SPACE);

                String note = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
                int scrollX = 23;
                // The notice scrolls in the space between the list and the bottom of the screen,
                // inset 23 pixels on each side.
                MyTools.drawScrollText(g, note, scrollX, baseY + panH,
                        SceneCanvas.self.width - (scrollX * 2), SceneCanvas.self.height
                                - (baseY + panH) - 5, 8, 1,
                        0x373737);

            }
        }
    }

    private void drawBackGround(Graphics g) {
        SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width,
                SceneCanvas.self.height);
        SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width,
                SceneCanvas.self.height);
    }

    // 每次不停循环调用
    public void run(Graphics g) {
        input();// 根据按键调整故事滚动速度
        if (state == STATE_STARTMOV) {// 第一个动画-帧动画实现
            if (aniSprite != null) {
                // The movie advances one frame every second tick until its last frame.
                if (aniSprite.getFrame() < aniSprite.getFrameLength(aniSprite
                        .getActID()) - 1) {
                    if ((SceneCanvas.self.threadStep % 2) == 0) {
                        aniSprite.nextFrame(true);
                    }
                } else {
                    // On the last frame, the store marking the movie as watched is created, so
                    // later launches allow skipping, and the menu takes over.
                    aniSprite.setAct(aniSprite.getActLength() - 1);
                    aniSprite.setFrame(0);
                    this.saveStartMovHavePlay();// 标注开始动画播放过了--在rms中存一个文件
                    state = STATE_MENU;
                    aniSprite = null;
                }

            }
        } else if (state == STATE_STORYMOV) {// 故事移动界面
            // At 6 pixels per tick, a 320-pixel screen with targetY -192 needs 86 ticks before the
            // story ends.
            storyY -= storySpeed * 3;// 文字逐渐向上移动来输出故事内容
            if (storyY <= targetY) {
                aniSprite = null;
                state = STATE_STORYEND;
            }
        }
        this.paint(g);
    }

    /**
     * Runs resource loading synchronously, then picks the first screen: the opening movie if
     * loadRes created one, otherwise the menu.
     */
    public void loading() {
        loadRes();
        if (aniSprite != null) {
            state = STATE_STARTMOV;
        } else {
            state = STATE_MENU;
        }
        loading = null;
    }

    /**
     * The label sits 48 pixels above the bottom of the screen.
     */
    private void drawMenu(Graphics g) {
        // 绘制菜单，如果是有动画就播动画，如果没有动画就画箭头和文字
        short menuY = (short) (SceneCanvas.self.height - 48);
        if (menuAni != null) {
            // While the target frame is before menuAni's last frame, the switch animation is drawn
            // and stepped toward playToFrame; otherwise the label is drawn as text.
            if (playToFrame < (menuAni.getFrameLength() - 1)) {// 播放菜单切换动画
                menuAni.setPosition(SceneCanvas.self.width >> 1, menuY);
                menuAni.paint(g);
                menuAni.playTo(playToFrame, playDir);
            } else {
                Tools.drawFontWithShadow(g, usedMenu[menuIndex],
                        (SceneCanvas.self.width >> 1), menuY - Tools.FONT_ROW_SPACE / 2,
                        0xffe951, 0x000000, Graphics.TOP | Graphics.HCENTER);
            }
            // 绘制菜单上下两边的箭头
            if (Chat.arrow == null) {
                Chat.arrow = Pool.getImageFromPool(
                        "/sys/arrow11.png", 1);
            } else {
                Tools.drawClipImg(g, Chat.arrow, Chat.arrow
                        .getWidth(), Chat.arrow.getHeight() >> 1, 0,
                        SceneCanvas.self.width >> 1, menuY - 15
                                - SceneCanvas.self.shock, Graphics.BOTTOM
                                | Graphics.HCENTER, 0);// 上
                Tools.drawClipImg(g, Chat.arrow, Chat.arrow
                        .getWidth(), Chat.arrow.getHeight() >> 1, 1,
                        SceneCanvas.self.width >> 1, menuY + 19 + SceneCanvas.self.shock, Graphics.TOP
                                | Graphics.HCENTER, 0);
            }
        } else {
            // Text fallback: arrows are placed 4 pixels outside the label's measured width and
            // pushed further out by shock.
            int ww = Tools.myFont.stringWidth(usedMenu[menuIndex]);
            Tools.drawClipImg(g, rArrow, rArrow
                    .getWidth() >> 1, rArrow.getHeight(), 0,
                    ((SceneCanvas.self.width / 2) - ww / 2) - 4
                            - SceneCanvas.self.shock,
                    menuY + Tools.FONT_ROW_SPACE / 2,
                    Graphics.RIGHT | Graphics.VCENTER, 0);
            Tools.drawClipImg(g, rArrow, rArrow
                    .getWidth() >> 1, rArrow.getHeight(), 1,
                    ((SceneCanvas.self.width / 2) + ww / 2) + 4
                            + SceneCanvas.self.shock,
                    menuY + Tools.FONT_ROW_SPACE / 2,
                    Graphics.LEFT | Graphics.VCENTER, 0);
            Tools.drawFontWithShadow(g, usedMenu[menuIndex],
                    (SceneCanvas.self.width >> 1), menuY, 0xffe951, 0x000000,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** 每个界面的小标题 */
    private void drawSubTitle(Graphics g) {
        // Sub-screens reuse the menu animation at the top of the screen, or the selected label as
        // a title when there is no animation.
        if (menuAni != null) {
            menuAni.setPosition(SceneCanvas.self.width >> 1, 20);
            menuAni.paint(g);
            menuAni.playTo(playToFrame, playDir);
        } else {
            Tools.drawFontWithShadow2(g, usedMenu[menuIndex],
                    SceneCanvas.self.getWidth() / 2, 7, 0xffff00, 0x000000,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** 绘制飘花 */
    public static void drawFlower(Graphics g, int startX, int startY,
            int width, int height) {
        // 游戏主页面，树叶飘零
        byte flowerCount = 10;
        // The first call only creates and places the flowers; drawing starts on the following
        // call.
        if (flowerAv == null) {
            flowerAv = new Animate[flowerCount];
            xSpeed = new byte[flowerCount];
            ySpeed = new byte[flowerCount];
            for (int i = 0; i < flowerAv.length; i++) {
                flowerAv[i] = new Animate();
                flowerAv[i].readFile("/movie/piaohua.av", 1);
                byte actId = (byte) (SceneCanvas.ran.nextInt() % flowerAv[i]
                        .getActLength());
                flowerAv[i].setAct(actId);
                // x = startX + width - |r % width|, which falls between startX + 1 and startX +
                // width; y is placed the same way within the height.
                flowerAv[i].xPosition = (short) (startX + width - Math
                        .abs(SceneCanvas.ran.nextInt()
                                % width));
                flowerAv[i].yPosition = (short) (startY + height - Math
                        .abs(SceneCanvas.ran.nextInt()
                                % height));
                xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
                ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
            }
        } else {
            for (int i = 0; i < flowerAv.length; i++) {
                flowerAv[i].paint(g);
                // Each flower moves every tick but changes animation frame only on every third
                // tick.
                if ((SceneCanvas.self.threadStep % 3) == 0) {
                    flowerAv[i].nextFrame(true);
                }
                flowerAv[i].xPosition += xSpeed[i];
                flowerAv[i].yPosition += ySpeed[i];
                // The right and bottom limits use width and height alone, which match the area's
                // edges when startX and startY are 0, as in the menu's call.
                if ((flowerAv[i].xPosition < (startX - 10))// 超出左边界10个像素
                        || (flowerAv[i].xPosition > (width + 10))// 超出右边界10个像素
                        || (flowerAv[i].yPosition > (height + 10))) {// 超出底部10个像素
                    // 重新定位飘花
                    flowerAv[i].xPosition = (short) (startX + width - Math
                            .abs(SceneCanvas.ran.nextInt()
                                    % width));
                    // Respawned flowers start between 10 and 1 pixels above startY, so they fall
                    // into view from the top.
                    flowerAv[i].yPosition = (short) (startY
                            + Math.abs(SceneCanvas.ran.nextInt() % 10) - 10);
                    xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
                    ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
                }
            }
        }
    }

    /**
     * After this, the next drawFlower call rebuilds all ten flowers at new random places.
     */
    public static void clearFlower() {
        flowerAv = null;
        xSpeed = null;
        ySpeed = null;
    }

    /**
     * The marker is the existence of the record store itself; it is created if missing and closed,
     * and no record is written.
     */
    private void saveStartMovHavePlay() {
        try {
            RecordStore rs = RecordStore.openRecordStore(GameData.movsave,
                    true);
            rs.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if a record store named GameData.movsave exists; a null list counts as
     * none.
     */
    private boolean havePlayedStartMovie() {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; (stores != null) && i < stores.length; i++) {
            if (stores[i].equals(GameData.movsave)) {
                return true;
            }
        }
        return false;
    }

    public static void drawMusicSet(Graphics g, int volume) {
        int ww = SceneCanvas.self.width;
        int hh = SceneCanvas.self.height;
        // In STATE_PLAY the panel size from SystemPan is used instead of the full canvas.
        if (SceneCanvas.state == SceneCanvas.STATE_PLAY) {// 在场景中
            ww = SystemPan.width;
            hh = SystemPan.height;
        }
        // The grid has 15 rows by 20 columns of 5 by 2 pixel pieces with a 7-pixel column pitch
        // and a 4-pixel row pitch, so it is 140 by 60 pixels, centred and raised by 10.
        byte rows = 15;
        byte columns = 20;
        int gridH = rows * 4;
        g.setColor(0xD4B8AF);
        byte pieceW = 5;
        byte pieceH = 2;
        byte rowSpace = 2;
        int x = (ww - columns * 7) / 2;
        int y = ((hh - gridH) / 2) - 10;
        int i, j;
        for (i = 0; i < rows; i++) {
            for (j = 0; j < columns; j++) {
                g.fillRect(x + j * 7, y + i * 4, pieceW, pieceH);
            }
        }

        // scale is the random range for target heights. With gridH = 60, targets fall in 0..59
        // pixels, so a bar never exceeds the grid height.
        int scale = 1;
        if (gridH > 0) {
            scale = gridH;
        }
        // Maps volume to 0 to 20 lit columns with integer division: full volume gives 100 / 5 =
        // 20, and half of maxVolume gives 10.
        int curColumns = volume * 100 / VKey.maxVolume/ 5;// 音量滚动条总值为20
        if (curH != null && objH != null) {// 控制实际显示的总数
            // When volume drops, both arrays are cut to the new count by copying their first
            // entries; a count of 0 clears them.
            if (curColumns < curH.length && curColumns < objH.length) {// cut
                // 游戏中音量滚动条中，实际显示的值大于实际的值
                if (curColumns == 0) {
                    curH = null;
                    objH = null;
                } else {
                    short[] tmp = new short[curColumns];
                    System.arraycopy(curH, 0, tmp, 0, curColumns);
                    curH = tmp;
                    tmp = new short[curColumns];
                    System.arraycopy(objH, 0, tmp, 0, curColumns);
                    objH = tmp;
                }
            } else {
                // When volume rises, one new bar is appended for each missing column, starting at
                // height 0 with a random target.
                int addCount = curColumns;
                if (objH != null) {
                    addCount -= objH.length;
                }
                for (i = 0; i < addCount; i++) {
                    curH = Tools.addToShortArr(curH, 0);
                    objH = Tools.addToShortArr(objH, Math
                            .abs(SceneCanvas.ran.nextInt())
                            % scale);
                }
            }
        } else {// add
            for (i = 0; i < curColumns; i++) {
                curH = Tools.addToShortArr(curH, 0);
                objH = Tools.addToShortArr(objH, Math.abs(SceneCanvas.ran
                        .nextInt())
                        % scale);
            }
        }
        // 滚动条的颜色
        for (i = 0; curH != null && objH != null && i < curH.length
                && i < objH.length; i++) {// 画美化后的音量条
            // Bars rise 4 pixels per frame and fall 1; on reaching the target, each gets a new
            // random target below 60, so the bars keep moving.
            if (curH[i] < objH[i]) {
                curH[i] += upSpeed;
                if (curH[i] >= objH[i]) {
                    curH[i] = objH[i];
                    objH[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()) % scale);
                }
            } else {
                curH[i] -= downSpeed;
                if (curH[i] <= objH[i]) {
                    curH[i] = objH[i];
                    objH[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()) % scale);
                }
            }
            // Each bar grows upward from the bottom row of the grid, with its base rowSpace pixels
            // above the grid's lower edge.
            int changeY = y + gridH - rowSpace;
            changeY -= curH[i];
            g.setColor(0x476BCF);
            g.fillRect(x + i * 7, changeY, pieceW, curH[i]);
        }
        g.setColor(0);
        // The label shows volume as a whole percentage of VKey.maxVolume.
        String volumeNote = "音量："+ volume * 100/ VKey.maxVolume;
        int volumeNoteY = y + gridH + 10;
        g.drawString(volumeNote, ww / 2, volumeNoteY, Graphics.HCENTER
                | Graphics.TOP);
        int volumeNoteW = Tools.myFont.stringWidth(volumeNote);
        // The arrows sit 10 pixels outside the label plus the shock offset. If the image is
        // missing, it is loaded instead, and the arrows appear from the next frame.
        if (rArrow != null) {
            Tools.drawClipImg(g, rArrow, rArrow.getWidth() / 2, rArrow.getHeight(), 0,
                    ww / 2 - volumeNoteW / 2 - 10 - SceneCanvas.self.shock, volumeNoteY,
                    Graphics.RIGHT | Graphics.TOP, 0);
            Tools.drawClipImg(g, rArrow, rArrow.getWidth() / 2, rArrow.getHeight(), 1,
                    ww / 2 + volumeNoteW / 2 + 10 + SceneCanvas.self.shock, volumeNoteY,
                    Graphics.LEFT | Graphics.TOP, 0);
        } else {
            rArrow = Pool.getImageFromPool("/sys/arrow01.png", 1);
        }
    }

    /**
     * Left and right change the volume by 15 and clamp it to the range 0 to VKey.maxVolume; for
     * example, 10 minus 15 becomes 0. Main then applies the new value.
     */
    public static void logicOfSetMusic(int gameAction) {
        if (gameAction == Canvas.LEFT) {// 音量减
            Config.musicVolumn -= 15;
            if (Config.musicVolumn < 0) {
                Config.musicVolumn = 0;
            }
            Main.self.updateMusicVolume();
        } else if (gameAction == Canvas.RIGHT) {// 音量加
            Config.musicVolumn += 15;
            if (Config.musicVolumn > VKey.maxVolume) {
                Config.musicVolumn = VKey.maxVolume;
            }
            Main.self.updateMusicVolume();
        }
    }

    /**
     * Shows a confirmation prompt with the given link rather than opening it directly.
     */
    private void openURL(String url) {
        MeteoroidActivity.self.showUrlAlert("确定离开游戏浏览更多游戏吗？",url);
    }
}
