/*
 * The MIDlet entry point. The first startApp builds the canvas, shows the logo screen and starts
 * the canvas. A later startApp treats the call as a resume and routes the canvas to its
 * external-return state. Menu and game switching replaces the canvas's menu or game object and
 * sets the state before start. Music is handled by a single MusicMaster: every play closes the
 * previous player first, and the last requested name and loop count are kept so the track can be
 * replayed later.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: starts the canvas and its screens, switches between title menu and game, and plays
 * the music (files under /music/, named by the data).
 */
public class Main extends MIDlet {

	static Main self;
	static Display disp;

	/** 当前音乐, 没有载入时为 null */
	static MusicMaster musicMaster;
	/** 最后一次请求的音乐名和循环次数(外部返回时重放) */
	static String musicpath;
	static int musicloop;

	boolean isnewGame;
	boolean iscontinueGame;
	/** 读取的存档位置 */
	byte loadIndex;
	long startGameTime, endGameTime;

	/** 一首载入的音乐: 资源路径和播放器 */
	static class MusicMaster {
		String musicURL;
		Player player;
	}

	protected void startApp() throws MIDletStateChangeException {
		// self differs from this only on the first call; later calls are resumes after pauseApp.
		if (self != this) {
			self = this;
			disp = Display.getDisplay(this);
			// 存档位置: 3个
			GameData.createRmsNames(3);
			new SceneCanvas();
			SceneCanvas.self.logo = new Logo();
			SceneCanvas.state = SceneCanvas.STATE_LOGO;
			disp.setCurrent(SceneCanvas.self);
			SceneCanvas.self.start();
		} else {
			// 从暂停返回: 显示"按5键继续", 按确定后回到原来的画面并重放音乐
			synchronized (SceneCanvas.self) {
				// preState is saved only when not already external, so a second resume does not
				// overwrite the screen to return to with the external state itself.
				if (SceneCanvas.state != SceneCanvas.STATE_EXTERNAL) {
					SceneCanvas.preState = SceneCanvas.state;
					SceneCanvas.state = SceneCanvas.STATE_EXTERNAL;
				}
			}
			// 已是当前画面时不再设置(模拟器会因此发出隐藏通知, 使画面停止刷新)
			if (disp.getCurrent() != SceneCanvas.self) {
				disp.setCurrent(SceneCanvas.self);
			}
		}
	}

	protected void pauseApp() {
		stopMusic();
	}

	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		stopMusic();
		notifyDestroyed();
	}

	/** 显示标题菜单 */
	void showMenu() {
		SceneCanvas.self.game = null;
		SceneCanvas.self.menu = new Menu();
		SceneCanvas.state = SceneCanvas.STATE_MENU;
		SceneCanvas.self.menu.start();
	}

	/** 开始新游戏 */
	void newGame() {
		startGame();
	}

	/** 读取存档 loadIndex 继续游戏 */
	void continueGame() {
		isnewGame = false;
		startGame();
	}

	private void startGame() {
		SceneCanvas.self.menu = null;
		SceneCanvas.self.game = new Game();
		// 状态先于 start 设置, Loading 据此找到要加载的对象
		SceneCanvas.state = SceneCanvas.STATE_PLAY;
		SceneCanvas.self.game.start();
	}

	/**
	 * Plays /music/name, loop -1 = forever. Any track playing is closed first. Nothing plays for a
	 * null name, volume 0, a missing file or no sound device.
	 */
	synchronized void playMusic(String name, int loop, int volume) {
		stopMusic();
		// The name and loop count are stored before the null and volume check, so
		// updateMusicVolume can replay them after the volume is raised from 0.
		musicpath = name;
		musicloop = loop;
		if (name == null || volume <= 0) {
			return;
		}
		MusicMaster m = new MusicMaster();
		m.musicURL = "/music/" + name;
		try {
			InputStream is = getClass().getResourceAsStream(m.musicURL);
			if (is == null) {
				return;
			}
			// MIDI is the default; only the .wav and .mp3 endings choose another content type.
			String type = "audio/midi";
			if (name.endsWith(".wav")) {
				type = "audio/x-wav";
			} else if (name.endsWith(".mp3")) {
				type = "audio/mpeg";
			}
			m.player = Manager.createPlayer(is, type);
			if (m.player == null) {
				return;
			}
			// musicMaster is assigned before realize, so a failure in the steps below lets the
			// catch block's stopMusic close this player.
			musicMaster = m;
			m.player.realize();
			m.player.prefetch();
			m.player.setLoopCount(loop);
			setVolume(volume);
			m.player.start();
		} catch (Throwable e) {
			e.printStackTrace();
			stopMusic();
		}
	}

	/** 继续播放暂停的音乐 */
	synchronized void playMusic() {
		if (musicMaster != null) {
			try {
				musicMaster.player.start();
			} catch (Throwable e) {
			}
		}
	}

	synchronized void pauseMusic() {
		if (musicMaster != null) {
			try {
				musicMaster.player.stop();
			} catch (Throwable e) {
			}
		}
	}

	/** 停止并释放音乐 */
	synchronized void stopMusic() {
		if (musicMaster != null) {
			try {
				musicMaster.player.stop();
			} catch (Throwable e) {
			}
			// close runs even if stop threw, so the player is always released before the reference
			// is cleared.
			musicMaster.player.close();
			musicMaster = null;
		}
	}

	/** 应用 Config.musicVolumn: 0 停止音乐, 从0调大时重新播放最后的音乐 */
	synchronized void updateMusicVolume() {
		if (Config.musicVolumn <= 0) {
			stopMusic();
		} else if (musicMaster == null) {
			// No player while the volume is above 0 means the music was stopped at 0 or never
			// loaded, so the last request is replayed.
			playMusic(musicpath, musicloop, Config.musicVolumn);
		} else {
			setVolume(Config.musicVolumn);
		}
	}

	/** 音量 0..VKey.maxVolume(100), 与 VolumeControl 的范围相同 */
	private void setVolume(int volume) {
		// This needs musicMaster to be set; both callers reach it only after a player exists.
		VolumeControl vc = (VolumeControl) musicMaster.player
				.getControl("VolumeControl");
		if (vc != null) {
			vc.setLevel(volume);
		}
	}
}
