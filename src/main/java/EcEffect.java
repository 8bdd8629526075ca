/*
 * Makes a defeated sprite blink between its normal look and an all-white copy for a fixed number
 * of steps, then stop drawing. The constructor builds the white copy once: for an animated sprite
 * it reads a second Animate from the same .av file with a one-colour table, and for an image
 * sprite it rewrites the palette of the image bytes. paint chooses what to draw from step, and
 * move advances step until visible turns false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 白光闪烁：被打败的boss在原地与白色剪影交替闪几下后消失(精灵已从精灵层移除，由本效果绘制).
 */
public class EcEffect {
	private static final int STEPS = 20; //总步数，每2步换一次

	public boolean visible = true;
	private MySprite sp;
	private Animate whiteAni; //动画精灵的白色副本
	private Image whiteImg; //图片精灵的白色副本
	private int step;

	/** @param white 现只传true: 与白色剪影交替 */
	public EcEffect(MySprite sp, boolean white) {
		this.sp = sp;
		if (sp.type == 1 && sp.ani != null && sp.ani.av != null) {
			String path = sp.ani.av.filepath;
			whiteAni = new Animate();
			whiteAni.readFile(path, path.substring(0, path.lastIndexOf('/') + 1) + "pics", null, null, null,
					new int[] {0xffffff}, 0);
			whiteAni.setAct(sp.ani.getActID());
			whiteAni.setFrame(sp.ani.getFrame());
			whiteAni.hMirror = sp.ani.hMirror;
		}
		else if (sp.type == 0 && sp.imgPath != null) {
			byte[] b = Pool.getFileBytesFromPool(sp.imgPath, 0);
			if (b != null) {
				b = ColorTools.changePalette(b, null, 0xffffff);
				whiteImg = Image.createImage(b, 0, b.length);
			}
		}
	}

	/** g为地图坐标 */
	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		// step/2%2 switches every two steps: steps 0-1 are normal, 2-3 white, 4-5 normal, and so
		// on, so STEPS = 20 gives five normal and five white phases.
		if (step / 2 % 2 == 0) {
			sp.paint(g);
		}
		else if (whiteAni != null) {
			whiteAni.paint(g, sp.xPosition, sp.yPosition);
		}
		else if (whiteImg != null) {
			g.drawImage(whiteImg, sp.xPosition, sp.yPosition, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	public void move() {
		if (++step >= STEPS) {
			visible = false;
		}
	}
}
