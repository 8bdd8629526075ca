/*
 * Loads a scene's events and exit areas, detects when the player's box enters a trigger area, and
 * runs the chosen event's script one row at a time. The game calls the check methods with the
 * player's box, and startEvent arms eventObj. executeEvent then runs steps until one of them
 * waits; a waiting step sets waitCount and the callback sources allowed to count it down, and
 * later nextScript calls release it. toExecuteEvent blocks new triggers and exits while a script
 * runs or a new scene loads. endEvent records completion, refreshes the sprite layer and the task
 * marks, and returns the NPC to its normal state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 事件管理: 读取场景事件、特殊自动事件和场景切换点, 检测触发, 逐行执行事件脚本
 * <p>
 * 文件(UTF-8, CRLF, 用Tools读取):
 * <pre>
 * /bin/s&lt;场景&gt;e.txt   本场景事件, 可以没有
 *   events=101,102          事件ID(全局, 完成后记入GameData.finishedEvent)
 *   event101:
 *   type=1                  1自动(主角进入区域) 2手动(区域内按确定) 3特殊区域(每次进入都触发, 不记完成)
 *   area=100,80,40,40       x,y,w,h
 *   phase=0                 可用阶段, 0=任意, 可写范围 2-5
 *   preEvent=0              需先完成的事件, 0=无
 *   repeat=0                1=完成后仍可触发(再次进入区域时)
 *   npc=20                  可选, 相关NPC(对话框、朝向)
 *   script:
 *   (每行一步, 见下)
 *   scriptEnd
 *   event101End
 * /bin/autoEvent.txt      特殊自动事件, 按GameData.autoEventNo编号(从1起)
 *   event1:
 *   focus=3,0,160,120       场景, 视角类型(0=坐标 1=人物), x或人物ID, y
 *   script: ... scriptEnd   (可同上加id=, npc=)
 *   event1End
 * /bin/sceneChange.txt    S&lt;场景&gt;A: 每行 x,y,w,h,目标场景,目标入口(目标场景S&lt;n&gt;P的行号, 从1起)
 * /bin/s&lt;场景&gt;c.txt     NPC对话(GameController读取), 脚本同下
 * </pre>
 * 脚本: 一行一步, 半角逗号分列(文字里用全角"，"), 第一列是命令. 标"等待"的步骤在游戏回调nextScript后才继续.
 * 人物ID 0 = 主角. 跳转标签由 label 行定义, 标签 0 = 不跳.
 * <pre>
 * chat,句子,句子...              对话("说话人ID:内容", 无ID为事件的NPC), 等待关闭
 * note,文字                      提示框(|换行), 等待关闭
 * ask,问题,否时跳到的标签          是/否, 等待
 * alert,文字                     短提示
 * label,名 / goto,名 / stop       标签 / 跳转 / 结束
 * sleep,毫秒,文字 / blank,毫秒,文字  黑屏文字, 等待
 * camera,x,y / cameraRole,ID / cameraBack   视角移到坐标/人物/主角, 等待
 * shake,1或0                     震屏开关
 * effect,av,x,y,次数[,av,x,y,次数...]        地图特效, 等待全部播完
 * walk,ID,x,y,朝向,速度[,ID,x,y,朝向,速度...]  行走(朝向-1不变), 等待全部到达
 * act,ID,动作,次数 / keepAct,ID,动作         播放动作(等待) / 设定并存档动作
 * face,ID,朝向 / show,ID,1或0 / remove,ID
 * emotion,ID,表情号                头顶表情(/bin/emotion.txt第n行), 不等待
 * jump,av,ID,x,y,朝向,动作        跳入动画后放置人物(动作-1不变), 等待
 * teleport,ID,x,y,朝向[,消失av]    瞬移, 等待
 * boss,ID / relive,ID             击败boss(白光消失) / 复活boss(下次载入场景生效)
 * battle,模式,输了跳到的标签,敌人ID...  模式 0普通 1剧情战 2必输, 等待
 * shop,买道具|卖道具|买装备|卖装备,商店号[,名称] / upgrade,商店号   等待关闭
 * pay,事件ID,文字,未付时跳到的标签   付费剧情, 已付过直接继续, 等待
 * join,ID / leave,ID             入队 / 离队
 * item,编号,数量 / mat,编号,数量 / money,数量   负数为减少
 * equip,编号,等级 / skill,人物ID,技能号(负数为移除) / artifact,编号
 * event,ID[,0] / phase,阶段        记为完成(0=取消) / 剧情阶段
 * task,编号 / taskDone,编号,标签   接任务 / 交任务(未达成时跳到标签)
 * music,路径(0=停止)
 * ending,编号,类型                 结局, 类型2看完后继续脚本
 * chapter,编号 / scene,场景,入口 / auto,编号   章节 / 换场景 / 特殊自动事件: 只能是最后一步
 * </pre>
 * 例(回答"是"继续下一行, 否则跳到标签no):
 * <pre>
 * chat,站住！,1:你是谁？
 * ask,要动手吗？,no
 * battle,1,0,5,5
 * event,102
 * stop
 * label,no
 * chat,那就算了。
 * </pre>
 */
public class EventManager {
	/**
	 * Loaded from autoEvent.txt the first time it is needed and kept across scenes; auto event
	 * number no sits at index no-1.
	 */
	static Event[] specialAutoEvents;
	/**
	 * Set true only by the auto step, together with GameData.autoEventNo, just before the scene
	 * change.
	 */
	static boolean loadAutoEventScene;

	/**
	 * True while a script runs and while a scene change is pending. Every check method triggers
	 * nothing while it is set.
	 */
	boolean toExecuteEvent;
	boolean inEventAutoPlay;
	boolean inManualEvent;
	Event manualEvent;
	Event eventObj;
	/**
	 * Holds the matched changeArea row itself, the same array as in GameData.allSceneChangeArea.
	 */
	short[] newSceneChangeEvent;
	/**
	 * Set by the battle step from its mode column: 1 sets storyBattle, 2 sets mustLose, and any
	 * other value sets neither. battleResult is reset to 0 at the same time.
	 */
	boolean storyBattle;
	boolean mustLose;
	byte battleResult;

	private Event[] events;
	private short[][] changeArea;// x,y,w,h,目标场景,目标入口
	/**
	 * Remembering the last area hit is what makes auto and special-area events fire only on entry.
	 * While the player stays inside, hit returns the same event and enter skips it.
	 */
	private Event lastAuto;// 上次检测时所在的自动/特殊区域事件, 只在进入时触发
	private Event lastSpecial;

	/**
	 * line already points past the row being run while step executes, so jump and stop simply
	 * overwrite it.
	 */
	private int line;// 下一步的行号
	/**
	 * executeEvent keeps looping only while this is 0, and each accepted nextScript call lowers it
	 * by one.
	 */
	private int waitCount;// 还需等待的回调次数
	/**
	 * These are the source codes compared against nextScript's from argument; the step that arms
	 * the wait decides which codes count.
	 */
	private int[] waitFrom;// 可结束等待的回调来源
	/**
	 * -1 means there is no failure source. When the failure source arrives, the script jumps to
	 * failLabel before the wait is counted down.
	 */
	private int failFrom;// 此来源时跳到failLabel
	private String failLabel;

	/**
	 * Source code 0, which appearSpriteOfTeleport passes to nextScript itself.
	 */
	private static final int TELEPORT = 0;
	/**
	 * Each name is wrapped in commas so the lookup is exact: indexOf(",camera,") is -1 even though
	 * "cameraRole" contains "camera". For these commands the second column is resolved to a sprite
	 * before dispatch.
	 */
	private static final String ID_STEPS = ",cameraRole,act,keepAct,face,show,remove,teleport,join,skill,emotion,";// 第二列是人物ID

	/** 读本场景事件; phase由检测时的GameData.phase决定, 剧本可中途改变阶段 */
	public void readFile(String path, byte phase) {
		String text = Tools.readUTFFile(path);
		int[] ids = Tools.getIntArrProperty(text, "events");
		Vector v = new Vector();
		for (int i = 0; ids != null && i < ids.length; i++) {
			// Each listed id's block runs from event<id>: to event<id>End; an id with no block is
			// dropped.
			Event e = readEvent(Tools.getSubString(text, "event" + ids[i] + ":", "event" + ids[i] + "End"));
			if (e != null) {
				// The id from the events list replaces any id= inside the block.
				e.id = ids[i];
				v.addElement(e);
			}
		}
		// events is replaced as a whole, so the previous scene's events no longer match.
		events = new Event[v.size()];
		v.copyInto(events);
	}

	private static Event readEvent(String b) {
		if (b == null) {
			return null;
		}
		Event e = new Event();
		// id= matters for autoEvent.txt blocks; scene events get their id from readFile
		// afterwards.
		e.id = Tools.getIntProperty(b, "id");
		e.type = Tools.getByteProperty(b, "type");
		e.area = Tools.getShortArrProperty(b, "area");
		e.phase = getShortArrPropertyEx(b, "phase");
		e.preEvent = Tools.getIntArrProperty(b, "preEvent");
		e.repeat = Tools.getByteProperty(b, "repeat") == 1;
		e.npc = Tools.getShortProperty(b, "npc");
		e.focus = Tools.getShortArrProperty(b, "focus");
		e.script = Tools.getStrLineArrEx2(b, "script:", "scriptEnd", null);
		return e;
	}

	public static void readSpecialAutoEvents() {
		String text = Tools.readUTFFile("/bin/autoEvent.txt");
		Vector v = new Vector();
		Event e;
		// Numbers must run 1, 2, 3 without gaps: reading stops at the first missing event<n>:
		// block, so later blocks are never loaded.
		while ((e = readEvent(Tools.getSubString(text, "event" + (v.size() + 1) + ":", "event" + (v.size() + 1) + "End"))) != null) {
			v.addElement(e);
		}
		specialAutoEvents = new Event[v.size()];
		v.copyInto(specialAutoEvents);
	}

	/** 本场景的切换点 */
	public void readSceneChangeFile(short scene) {
		// Loads the shared change table before looking up this scene's row. An unknown scene
		// leaves changeArea null, which means the scene has no exits.
		GameData.getSceneChangeLib();
		int i = GameData.getChangeSceneNumberIndex(scene);
		changeArea = i < 0 ? null : GameData.allSceneChangeArea[i];
	}

	/** 同Tools.getShortArrProperty, 另可写范围 a-b */
	public static short[] getShortArrPropertyEx(String text, String key) {
		// Each comma piece is a single number or a range a-b; indexOf('-', 1) skips a leading
		// minus, so "-3" stays one number. For example "0,2-4" gives {0,2,3,4}, a reversed range
		// such as 5-3 adds nothing, and with no pieces the result is null.
		String[] p = Tools.splitStr(Tools.getStrProperty(text, key), ",");
		short[] r = null;
		for (int i = 0; p != null && i < p.length; i++) {
			int k = p[i].indexOf('-', 1);
			int a = Tools.str2int(k < 0 ? p[i] : p[i].substring(0, k));
			int b = k < 0 ? a : Tools.str2int(p[i].substring(k + 1));
			for (; a <= b; a++) {
				r = Tools.addToShortArr(r, a);
			}
		}
		return r;
	}

	/*************************** 触发 ***************************/

	/** 阶段、前置事件、是否已完成 */
	private static boolean usable(Event e) {
		// Events with id 0 are never treated as finished, and repeat events stay usable after they
		// complete.
		if (e.id > 0 && !e.repeat && GameData.isFinishedEvent(e.id)) {
			return false;
		}
		// A phase list of just {0} means any phase. Otherwise GameData.phase must appear in the
		// list, so phase=2-5 allows phases 2 through 5.
		if (e.phase != null && !(e.phase.length == 1 && e.phase[0] == 0)
				&& !Tools.intArrContain(e.phase, GameData.phase)) {
			return false;
		}
		for (int i = 0; e.preEvent != null && i < e.preEvent.length; i++) {
			// A 0 entry is skipped, so preEvent=0 means there is no requirement.
			if (e.preEvent[i] != 0 && !GameData.isFinishedEvent(e.preEvent[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first usable event of the given type whose area overlaps block, in file order;
	 * any later overlapping event is hidden behind it.
	 */
	private Event hit(short[] block, int type) {
		for (int i = 0; block != null && events != null && i < events.length; i++) {
			Event e = events[i];
			if (e.type == type && e.area != null && Tools.checkBoxInter(e.area, block) && usable(e)) {
				return e;
			}
		}
		return null;
	}

	/** 进入区域时开始事件, 返回当前所在区域的事件 */
	private Event enter(short[] block, int type, Event last) {
		// While a script runs, last is returned unchanged, so entry detection pauses. If the
		// player is still inside the area when the script ends, the event does not fire again.
		if (toExecuteEvent) {
			return last;
		}
		Event e = hit(block, type);
		// An event fires only when the hit differs from last: staying inside does nothing, and
		// stepping out (hit is null) re-arms it.
		if (e != null && e != last) {
			startEvent(e);
		}
		return e;
	}

	public void checkSpecialAutoEvent(byte no) {
		if (specialAutoEvents == null) {
			readSpecialAutoEvents();
		}
		// no is 1-based, so 0 or an out-of-range number starts nothing.
		if (!toExecuteEvent && no > 0 && no <= specialAutoEvents.length) {
			startEvent(specialAutoEvents[no - 1]);
		}
	}

	public void checkAutoEvent(short[] block) {
		lastAuto = enter(block, 1, lastAuto);
	}

	public void checkSpecialArea(short[] block) {
		lastSpecial = enter(block, 3, lastSpecial);
	}

	public void checkManualEvent(short[] block) {
		// Only records the candidate; nothing here starts it.
		manualEvent = toExecuteEvent ? null : hit(block, 2);
		inManualEvent = manualEvent != null;
	}

	public void checkSceneChangeEvent(short[] block) {
		// The loop condition includes toExecuteEvent, which is set on the first match, so only the
		// first overlapping exit is taken.
		for (int i = 0; !toExecuteEvent && block != null && changeArea != null && i < changeArea.length; i++) {
			if (changeArea[i] != null && Tools.checkBoxInter(changeArea[i], block)) {
				newSceneChangeEvent = changeArea[i];
				// Column 5 is the 1-based entry row in the target scene, and column 4 is the
				// target scene.
				Game.nextRolePos = (byte) changeArea[i][5];
				toExecuteEvent = true;// 等待载入新场景
				SceneCanvas.self.game.changeScene(changeArea[i][4], (byte) 0);
			}
		}
	}

	/*************************** 执行 ***************************/

	public void startEvent(Event e) {
		// Events without a script are ignored, which also covers blocks whose script: section is
		// missing.
		if (e == null || e.script == null) {
			return;
		}
		if (e.npc > 0) {
			// The NPC is looked up again on every start, so chatSprite is the sprite currently in
			// the scene.
			e.chatSprite = SceneCanvas.self.game.getSprite(e.npc);
		}
		eventObj = e;
		// Resetting line and waitCount drops any wait left from a previous script.
		line = 0;
		waitCount = 0;
		toExecuteEvent = true;
		inEventAutoPlay = true;
		inManualEvent = false;
		SceneCanvas.self.pressedKey = null;
		SceneCanvas.self.game.stopChatSprite();
	}

	/** 执行到需要等待的步骤或脚本结束 */
	public void executeEvent() {
		// Runs as many non-waiting steps as possible in one call. A step that sets waitCount ends
		// the loop, a step returning false leaves the script paused on the next row, and null rows
		// are skipped.
		while (eventObj != null && waitCount == 0) {
			// Running off the end finishes the event; this also happens after stop or after a jump
			// to a label that does not exist.
			if (line >= eventObj.script.length) {
				endEvent();
				return;
			}
			String[] s = eventObj.script[line++];
			if (s != null && !step(s)) {
				return;
			}
		}
	}

	/** 等待的步骤结束; 其余来源(非事件中的战斗、商店等)不起作用 */
	public void nextScript(int kind, int from) {
		// Calls are ignored when there is no event, no pending wait, or a source outside waitFrom.
		// This is why battles or shops outside a script cannot move it.
		if (eventObj == null || waitCount <= 0 || !Tools.intArrContain(waitFrom, from)) {
			return;
		}
		// The failure source jumps first and still counts down, so the script resumes on the row
		// after the label.
		if (from == failFrom) {
			jump(failLabel);
		}
		waitCount--;
	}

	private void waitFor(int[] from, int count, int fail, String label) {
		waitFrom = from;
		waitCount = count;
		failFrom = fail;
		failLabel = label;
	}

	private void waitFor(int from) {
		waitFor(new int[] { from }, 1, -1, null);
	}

	/**
	 * A null label or label "0" leaves line on the next row.
	 */
	private void jump(String label) {
		if (label == null || "0".equals(label)) {
			return;
		}
		String[][] sc = eventObj.script;
		for (line = 0; line < sc.length; line++) {
			if (sc[line] != null && sc[line].length > 1 && "label".equals(sc[line][0].trim()) && label.equals(sc[line][1])) {
				break;
			}
		}
		// After the loop, line points to the row after the matching label. With no match, line
		// ends past the end and the event finishes.
		line++;
	}

	private void endEvent() {
		Event e = eventObj;
		eventObj = null;
		toExecuteEvent = false;
		inEventAutoPlay = false;
		inManualEvent = false;
		manualEvent = null;
		waitCount = 0;
		// Special-area events (type 3) are not recorded as finished, so usable keeps letting them
		// fire on every entry.
		if (e.type != 3) {
			GameData.addFinishedEvent(e.id);
		}
		Game game = SceneCanvas.self.game;
		// Pushes the finished events and the phase to the sprite layer and refreshes every task
		// mark, because the script may have changed either one.
		refreshLayer(game);
		for (int i = 0; GameData.tasks != null && i < GameData.tasks.length; i++) {
			game.updataTaskSign(GameData.tasks[i].number);
		}
		MySprite sp = e.chatSprite;
		if (sp != null) {
			sp.inEvent = false;
			// A prevDirect of 0 or more is turned back to, and the value is then reset to -1.
			if (sp.prevDirect >= 0) {
				sp.changeDirect(sp.prevDirect);
				sp.prevDirect = -1;
			}
			sp.startAutoMove();
		}
		// Custom camera focus is switched off even if the script left it on.
		game.customFocus = false;
	}

	private static void refreshLayer(Game game) {
		if (game.spriteLayer != null) {
			game.spriteLayer.setFinishedEvent(GameData.finishedEvent);
			game.spriteLayer.setCurrentPhase(GameData.phase);
		}
	}

	/**
	 * Missing columns read as 0, so optional numeric arguments default to 0; arg returns null
	 * instead.
	 */
	private static int n(String[] s, int i) {
		return i < s.length ? Tools.str2int(s[i]) : 0;
	}

	private static String arg(String[] s, int i) {
		return i < s.length ? s[i] : null;
	}

	/** 0=主角 */
	private static MySprite sprite(int id) {
		// ID 0 is the team leader, teamRoles[firstRoleIndex]; other IDs are looked up among the
		// scene's sprites and may be null.
		return id == 0 ? GameData.teamRoles[GameData.firstRoleIndex] : SceneCanvas.self.game.getSprite((short) id);
	}

	private static Animate anim(String path) {
		Animate a = new Animate();
		// Pictures are read from the pics folder beside the .av file, for example /effect/a.av
		// uses /effect/pics.
		a.readFile(path, path.substring(0, path.lastIndexOf('/') + 1) + "pics", 1);
		return a;
	}

	/** 执行一步; 返回false时本轮停止 */
	private boolean step(String[] s) {
		Game game = SceneCanvas.self.game;
		// Only the command is trimmed; other columns keep any spaces, and jump compares labels
		// exactly.
		String c = s[0].trim();
		// sp is set only for commands whose second column is a person ID; for every other command
		// it is null.
		MySprite sp = ID_STEPS.indexOf("," + c + ",") >= 0 ? sprite(n(s, 1)) : null;
		if ("chat".equals(c)) {
			// The wait is armed before the chat opens; if it were armed after, an immediate
			// nextScript(18) would be ignored.
			waitFor(18);// Chat关闭最后一句
			game.doChat(s, 1);
		} else if ("note".equals(c)) {
			waitFor(20);
			SceneCanvas.self.showMeg(s[1], Message.SHOW_INFO, Message.OPERATE_EVENT_NOTE);
		} else if ("ask".equals(c)) {
			// Sources 21 and 22 both end the wait. 22 also jumps to the label in column 2, so
			// answering no skips ahead, while yes continues on the next row.
			waitFor(new int[] { 21, 22 }, 1, 22, arg(s, 2));
			SceneCanvas.self.showMeg(s[1], Message.SHOW_OPERATE, Message.OPERATE_EVENT_NOTE);
		} else if ("alert".equals(c)) {
			// alert does not wait, so the script goes straight on.
			SceneCanvas.self.showAlert(s[1]);
		} else if ("goto".equals(c)) {
			jump(s[1]);
		} else if ("stop".equals(c)) {
			// stop only moves line past the end; the next turn of the loop calls endEvent.
			line = eventObj.script.length;
		} else if ("sleep".equals(c)) {
			waitFor(6);
			// A missing time column gives 0 ms, and missing text gives an empty string.
			game.sleepTime = n(s, 1);
			game.sleepStr = s.length > 2 ? s[2] : "";
			game.sleepStartTime = System.currentTimeMillis();
			game.sleeping = true;
		} else if ("blank".equals(c)) {
			waitFor(7);
			game.blankScreenTime = n(s, 1);
			game.blankScreenStr = s.length > 2 ? s[2] : "";
			game.blankScreenStartTime = System.currentTimeMillis();
			game.blankScreen = true;
		} else if (c.startsWith("camera")) {
			// camera, cameraRole and cameraBack all wait for source 8. cameraBack, or cameraRole
			// with an unknown ID, switches custom focus off.
			game.customFocus = true;
			if ("camera".equals(c)) {
				game.customFocusType = 0;
				game.customFocusX = (short) n(s, 1);
				game.customFocusY = (short) n(s, 2);
			} else if ("cameraRole".equals(c) && sp != null) {
				game.customFocusType = 1;
				game.focusSprite = sp;
			} else {
				game.customFocus = false;
			}
			waitFor(8);
			game.customFocusComplete = false;
		} else if ("shake".equals(c)) {
			game.cityShock = n(s, 1) == 1;
		} else if ("effect".equals(c)) {
			// Columns come in groups of four: av, x, y, count. The number of whole groups sets
			// both the array size and the wait count, so 9 columns give 2 effects and 2 awaited
			// source-3 callbacks; leftover columns are ignored.
			int k = (s.length - 1) / 4;
			Animate[] arr = new Animate[k];
			byte[] count = new byte[k];
			for (int i = 0; i < k; i++) {
				arr[i] = anim(s[1 + i * 4]);
				arr[i].setPosition(n(s, 2 + i * 4), n(s, 3 + i * 4));
				count[i] = (byte) n(s, 4 + i * 4);
			}
			waitFor(new int[] { 3 }, k, -1, null);
			game.mapAniPlayCountArr = count;
			game.mapAniArr = arr;
		} else if ("walk".equals(c)) {
			int k = 0;
			// Columns come in groups of five; a trailing partial group is ignored and sprites that
			// are not found are skipped. k therefore counts only the walks actually started, and
			// with k = 0 the script does not wait.
			for (int i = 1; i + 4 < s.length; i += 5) {
				MySprite w = sprite(n(s, i));
				if (w != null) {
					w.walkTo(n(s, i + 1), n(s, i + 2), n(s, i + 3), (byte) n(s, i + 4));
					k++;
				}
			}
			waitFor(new int[] { 11, 12, 13 }, k, -1, null);
		} else if ("act".equals(c)) {
			// Only animated sprites (type 1) play actions; for any other sprite the step neither
			// plays nor waits.
			if (sp != null && sp.type == 1) {
				waitFor(14);
				sp.ani.setAct(n(s, 2));
				sp.actPlayCount = n(s, 3);
				sp.inActPlaying = true;
			}
		} else if ("keepAct".equals(c)) {
			// The action is stored in GameData by ID even when the sprite is not in the scene, and
			// is applied now only when the sprite is animated.
			GameData.addSpriteAct((short) n(s, 1), (byte) n(s, 2));
			if (sp != null && sp.type == 1) {
				sp.ani.setAct(n(s, 2));
			}
		} else if ("face".equals(c)) {
			if (sp != null) {
				sp.changeDirect(n(s, 2));
			}
		} else if ("show".equals(c)) {
			if (sp != null) {
				sp.visible = n(s, 2) == 1;
			}
		} else if ("remove".equals(c)) {
			if (sp != null) {
				// Every removal is followed by sortSprite and clearDeleted on the layer, as in
				// join and leave.
				game.spriteLayer.removeSprite(sp);
				game.spriteLayer.sortSprite();
				game.spriteLayer.clearDeleted();
			}
		} else if ("emotion".equals(c)) {
			if (sp != null && game.emotionLayer != null) {
				game.emotionLayer.append(new Emotion(sp, n(s, 2)));
			}
		} else if ("jump".equals(c)) {
			waitFor(4);
			game.loadAni = anim(s[1]);
			game.loadAni.setPosition(n(s, 3), n(s, 4));
			// loadSpriteData holds {ID, x, y, direction, action}, in the same order as
			// loadSpriteByOrder's parameters.
			game.loadSpriteData = new short[] { (short) n(s, 2), (short) n(s, 3), (short) n(s, 4), (short) n(s, 5), (short) n(s, 6) };
		} else if ("teleport".equals(c)) {
			if (sp != null) {
				// Waits on source 0, which appearSpriteOfTeleport sends. An optional sixth column
				// plays a vanishing animation at the old position, and the sprite is hidden either
				// way.
				waitFor(TELEPORT);
				if (s.length > 5) {
					game.disappearAni = anim(s[5]);
					game.disappearAni.setPosition(sp.xPosition, sp.yPosition);
					game.disappearIng = true;
				}
				sp.visible = false;
				// loadSpriteData holds {ID, x, y, direction}, matching appearSpriteOfTeleport's
				// parameters.
				game.loadSpriteData = new short[] { (short) n(s, 1), (short) n(s, 2), (short) n(s, 3), (short) n(s, 4) };
				game.allowAppear = true;
				game.teleport = true;
			}
		} else if ("boss".equals(c)) {
			// Either source 5 or source 9 ends the wait.
			waitFor(new int[] { 5, 9 }, 1, -1, null);
			game.bossFlash((short) n(s, 1), 0);
		} else if ("relive".equals(c)) {
			waitFor(10);
			game.reliveRoleId(n(s, 1));
		} else if ("battle".equals(c)) {
			storyBattle = n(s, 1) == 1;
			mustLose = n(s, 1) == 2;
			battleResult = 0;
			// Source 26 jumps to the label in column 2 and source 25 just continues; enemy IDs
			// start at column 3.
			waitFor(new int[] { 25, 26 }, 1, 26, arg(s, 2));
			game.doBattle(s, 3);
		} else if ("shop".equals(c)) {
			waitFor(19);
			game.enterShop(s[1], n(s, 2), s.length > 3 ? s[3] : "");
		} else if ("upgrade".equals(c)) {
			waitFor(15);
			game.enterUpEQUIP("升级装备", n(s, 1));
		} else if ("pay".equals(c)) {
			// An event ID that is already paid skips the whole step without waiting. Otherwise
			// source 16 jumps to the label in column 3 and source 17 continues.
			if (!Tools.intArrContain(SmsPan.payedEvent, n(s, 1))) {
				waitFor(new int[] { 16, 17 }, 1, 16, arg(s, 3));
				SmsPan.eventId = (short) n(s, 1);
				game.externalSms(SmsPan.smsAllType[22][0], s[2], 2, Game.GAME_WALK, (byte) 1);
			}
		} else if ("join".equals(c)) {
			GameData.addTeamRole(n(s, 1), null);
			MySprite m = game.getTeamMemberRole((short) n(s, 1));
			// The scene NPC is swapped for the team's own sprite unless they are the same object;
			// the layer is then resorted and given the new team list.
			if (sp != null && sp != m) {// 场景中的NPC
				game.spriteLayer.removeSprite(sp);
			}
			if (m != null && m != sp) {
				game.spriteLayer.addSprite(m);
			}
			game.spriteLayer.sortSprite();
			game.spriteLayer.clearDeleted();
			game.spriteLayer.setTeamRoles(GameData.teamRoles);
		} else if ("leave".equals(c)) {
			MySprite m = game.getTeamMemberRole((short) n(s, 1));
			if (m != null) {
				GameData.removeTeamRole(m.id);
				game.spriteLayer.removeSprite(m);
				game.spriteLayer.sortSprite();
				game.spriteLayer.clearDeleted();
				game.spriteLayer.setTeamRoles(GameData.teamRoles);
			}
		} else if ("item".equals(c)) {
			// A count of 0 goes to the remove branch with 0, and a negative count removes its
			// absolute value: item,5,-2 removes two of item 5.
			if (n(s, 2) > 0) {
				GameData.addItem(n(s, 1), n(s, 2));
			} else {
				GameData.removeItem(n(s, 1), -n(s, 2));
			}
		} else if ("mat".equals(c)) {
			if (n(s, 2) > 0) {
				GameData.addStuff(n(s, 1), n(s, 2));
			} else {
				GameData.removeStuff(n(s, 1), -n(s, 2));
			}
		} else if ("money".equals(c)) {
			// Added directly, so a negative value subtracts.
			GameData.money += n(s, 1);
		} else if ("equip".equals(c)) {
			GameData.addEquipToBag(n(s, 1), n(s, 2));
		} else if ("skill".equals(c)) {
			// A positive skill number adds the skill, and anything else removes its negation:
			// skill,0,-7 removes skill 7 from the leader.
			if (sp != null && n(s, 2) > 0) {
				GameData.addSkill(sp, n(s, 2));
			} else if (sp != null) {
				GameData.removeSkill(sp, -n(s, 2));
			}
		} else if ("artifact".equals(c)) {
			// Every artifact with that number is marked as owned; an unknown number changes
			// nothing.
			for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
				if (GameData.artifacts[i] != null && GameData.artifacts[i].number == n(s, 1)) {
					GameData.artifacts[i].isHave = true;
				}
			}
		} else if ("event".equals(c)) {
			// Only an explicit third column of 0 marks the event as not finished; event,102 and
			// event,102,1 both mark it finished.
			if (s.length > 2 && n(s, 2) == 0) {
				GameData.addNoFinishedEvent(n(s, 1));
			} else {
				GameData.addFinishedEvent(n(s, 1));
			}
			refreshLayer(game);
		} else if ("phase".equals(c)) {
			// The new phase takes effect at once for usable checks and for the sprite layer.
			GameData.phase = (byte) n(s, 1);
			refreshLayer(game);
		} else if ("task".equals(c)) {
			Task.acceptTask(n(s, 1));
		} else if ("taskDone".equals(c)) {
			// If the task cannot be submitted, the script jumps to the label in column 2; label 0
			// or a missing column just continues.
			if (!Task.submitTask(n(s, 1))) {
				jump(arg(s, 2));
			}
		} else if ("music".equals(c)) {
			if ("0".equals(s[1])) {
				Main.self.stopMusic();
			} else {
				Main.self.playMusic(s[1], -1, Config.musicVolumn);
			}
		} else if ("ending".equals(c)) {
			game.endingNum = (byte) n(s, 1);
			game.endingType = (byte) n(s, 2);
			game.loadGameWinRes();
			game.state = Game.STATE_ENDING;
			// Returning false stops executeEvent with line already past this row and no wait
			// pending.
			return false;
		} else if ("chapter".equals(c)) {
			// chapter, scene and auto end the event before switching, so no later rows run; that
			// is why they must be the last step.
			endEvent();
			game.loadStartChapter((byte) n(s, 1));
		} else if ("scene".equals(c) || "auto".equals(c)) {
			short scene = (short) n(s, 1);
			// For auto, the first column is an auto event number, not a scene. The target scene
			// comes from that event's focus[0], so auto,2 loads specialAutoEvents[1].focus[0].
			if ("auto".equals(c)) {
				if (specialAutoEvents == null) {
					readSpecialAutoEvents();
				}
				GameData.autoEventNo = (byte) scene;
				loadAutoEventScene = true;
				scene = specialAutoEvents[scene - 1].focus[0];
			}
			endEvent();
			// Set again after endEvent cleared it, so triggers stay blocked while the new scene
			// loads.
			toExecuteEvent = true;// 等待载入新场景
			game.changeScene(scene, (byte) n(s, 2));
		}
		return true;
	}

	/** 人物跳入动画结束后放置人物 */
	public void loadSpriteByOrder(short id, short x, short y, short dir, short act) {
		Game game = SceneCanvas.self.game;
		MySprite sp = sprite(id);
		// A person who is not in the scene is fetched from GameData and added with spriteType 2;
		// an unknown ID places nothing.
		if (sp == null) {
			sp = GameData.getSpriteById(id, null);
			if (sp == null) {
				return;
			}
			sp.spriteType = 2;
			game.spriteLayer.addSprite(sp);
		}
		sp.setPosition(x, y);
		sp.changeDirect(dir);
		// An act below 0 keeps the current action.
		if (act >= 0 && sp.type == 1) {
			sp.ani.setAct(act);
		}
		sp.visible = true;
		game.spriteLayer.sortSprite();
	}

	/** 瞬移结束: 人物出现, 脚本继续 */
	public void appearSpriteOfTeleport(short id, short x, short y, short dir) {
		Game game = SceneCanvas.self.game;
		game.teleport = false;
		game.allowAppear = false;
		MySprite sp = sprite(id);
		if (sp != null) {
			sp.setPosition(x, y);
			sp.changeDirect(dir);
			sp.visible = true;
			// For the leader, the follower coordinates and the team positions are reset at the new
			// spot.
			if (sp == GameData.teamRoles[GameData.firstRoleIndex]) {
				sp.initFollowCoord();
				GameData.updateTeamPosition();
			}
		}
		// Sent even when the sprite is missing, so a wait on source 0 is always released.
		nextScript(0, TELEPORT);
	}

	/*************************** 绘制(地图坐标) ***************************/

	/** 查看地图时标出切换点及去往的场景 */
	public void paintComeAndGoNote(Graphics g) {
		for (int i = 0; changeArea != null && i < changeArea.length; i++) {
			short[] a = changeArea[i];
			if (a != null) {
				g.setColor(0xffff00);
				g.drawRect(a[0], a[1], a[2], a[3]);
				// The name is drawn centred in the exit only when the target scene is known.
				short k = GameData.getSceneNumberIndex(a[4]);
				if (k >= 0) {
					Tools.drawFontWithShadow(g, GameData.sceneName[k], a[0] + a[2] / 2, a[1] + a[3] / 2,
							0xffff00, 0, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}

	/** 调试: 事件区域(红)和切换区域(黄) */
	public void paintEventBlock(Graphics g) {
		g.setColor(0xff0000);
		for (int i = 0; events != null && i < events.length; i++) {
			if (events[i].area != null) {
				g.drawRect(events[i].area[0], events[i].area[1], events[i].area[2], events[i].area[3]);
			}
		}
		// Event areas are drawn first and the exits second, so the yellow exits sit on top of the
		// red areas.
		paintComeAndGoNote(g);
	}
}
