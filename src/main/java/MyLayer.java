/*
 * A drawable map object positioned by its feet. type chooses between an animation, which is moved
 * to the feet position before drawing or querying, and a single image drawn bottom-centred on that
 * point. Collision boxes come from the animation or from the image bounds, shifted into map
 * coordinates by getBlock.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图上的图层基类（MySprite、Box、Emotion），坐标为地图坐标，对应脚下位置.
 */
public class MyLayer {
	public short xPosition, yPosition; //脚下位置（地图坐标）
	public boolean visible = true;
	public Animate ani; //动画（type == 1）
	public Image roleImg; //图片（type == 0）
	public String imgPath; //图片路径
	public byte type; //0图片 1动画
	public byte layerType; //1 MySprite, 12 Box
	public short id;
	public String name;
	public short width, height, chatHeight;
	public byte currentDirect; //0下1上2左3右，4-7站立
	public boolean inSky; //是否在天上

	public void setPosition(int x, int y) {
		xPosition = (short) x;
		yPosition = (short) y;
	}

	/** 在自己的位置绘制：动画，或底部居中的图片 */
	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		if (type == 1 && ani != null) {
			ani.setPosition(xPosition, yPosition);
			ani.paint(g);
		}
		else if (type == 0 && roleImg != null) {
			g.drawImage(roleImg, xPosition, yPosition, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	/** 调试：画出碰撞框 */
	public void paintBlock(Graphics g) {
		short[] b = getBlock(1);
		for (int i = 0; b != null && i < b.length; i += 4) {
			g.drawRect(b[i], b[i + 1], b[i + 2], b[i + 3]);
		}
	}

	/** 指定类型的碰撞框{x,y,w,h}*，地图坐标，每次返回新数组 */
	public short[] getBlock(int blockType) {
		// The animation is moved to the current feet position first, so its boxes come back in map
		// coordinates.
		if (type == 1 && ani != null) {
			ani.setPosition(xPosition, yPosition);
			return ani.getBlock(blockType);
		}
		// For an image the box is the image bounds around the feet: a 32x48 image at (100,200)
		// gives {-16,-48,32,48} and then {84,152,32,48}.
		short[] s = getMaxSize();
		if (s != null) {
			s[0] += xPosition;
			s[1] += yPosition;
		}
		return s;
	}

	/** 最大区域{x,y,w,h}，相对于脚下位置 */
	public short[] getMaxSize() {
		if (type == 1 && ani != null) {
			return ani.getMaxSize();
		}
		if (roleImg != null) {
			return new short[] {(short) -(roleImg.getWidth() / 2), (short) -roleImg.getHeight(),
					(short) roleImg.getWidth(), (short) roleImg.getHeight()};
		}
		return null;
	}
}
