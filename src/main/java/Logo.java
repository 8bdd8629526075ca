/*
 * Logo screen. The first paint records the start time, and each paint draws the logo centred on
 * white. After SHOW_TIME milliseconds, or on any key, it removes itself from the canvas and
 * switches to the sound screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first screen: the logo for two seconds (any key skips it), then the music question.
 */
public class Logo {

	/** 显示时间(毫秒) */
	private static final int SHOW_TIME = 2000;

	private Image logoImg = Pool.getImageFromPool("/sys/logo.png", 0);
	private long startTime;

	void paint(Graphics g) {
		// The timer starts at the first paint, not at construction, so slow startup does not use
		// up the display time.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		g.setColor(0xffffff);
		g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		if (logoImg != null) {
			g.drawImage(logoImg, SceneCanvas.self.getWidth() / 2,
					SceneCanvas.self.getHeight() / 2, Graphics.HCENTER
							| Graphics.VCENTER);
		}
		if (System.currentTimeMillis() - startTime > SHOW_TIME) {
			end();
		}
	}

	void keyPressed(int gameAction) {
		end();
	}

	/** 进入音乐开关画面 */
	private void end() {
		SceneCanvas.self.logo = null;
		SceneCanvas.state = SceneCanvas.STATE_SOUND;
	}
}
