/*
 * Plays one action of a shared emotion animation above a sprite a set number of times, then hides
 * itself. The constructor looks up the action and the repeat count in GameData.emotions. A missing
 * or out-of-range number falls back to action 0, played once. Because paint both draws and
 * advances the animation, it only progresses while it is being painted.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 表情：在owner头顶播放/emotion/em.av的一个动作若干次，播完隐藏(MyLayerManager.clearDeleted清除).
 * 表情表/bin/emotion.txt中 em: 与 emEnd 之间第n行是表情n(从1开始)："动作,次数"，如 "2,3".
 */
public class Emotion extends MyLayer {

	public MySprite owner;
	private int times; //还要播放的次数
	private int tick;

	public Emotion(MySprite owner, int emotionNo) {
		this.owner = owner;
		type = 1;
		String[] row = GameData.emotions != null && emotionNo >= 1 && emotionNo <= GameData.emotions.length
				? GameData.emotions[emotionNo - 1] : null;
		times = row != null && row.length > 1 ? Tools.str2int(row[1]) : 1;
		ani = new Animate();
		ani.readFile("/emotion/em.av", "/emotion/pics", 0);
		ani.setAct(row != null ? Tools.str2int(row[0]) : 0);
	}

	/** 画在owner头顶并前进(每2次一帧) */
	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		setPosition(owner.xPosition, owner.yPosition - owner.chatHeight);
		super.paint(g);
		if (++tick % 2 == 0) {
			if (ani.getFrame() < ani.getFrameLength() - 1) {
				ani.nextFrame(false);
			}
			else if (--times > 0) {
				ani.setFrame(0);
			}
			else {
				visible = false;
			}
		}
	}
}
