/*
 * Holds a list of layers with no null slots. paint shifts the Graphics origin so each layer's map
 * coordinates land on screen. clearDeleted compacts the list by dropping layers that have hidden
 * themselves.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 简单的图层管理(现用于表情层Game.emotionLayer)：按视窗画出各层，隐藏的层由clearDeleted清除.
 */
public class MyLayerManager {

	public MyLayer[] layers; //没有空位
	private int viewX, viewY;

	/** 加到最上面 */
	public void append(MyLayer l) {
		layers = SpriteLayer.append(layers, l);
	}

	/** 视窗左上角(地图坐标); 宽高不用 */
	public void setViewWindow(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
	}

	/** 视窗左上角画在屏幕(x, y) */
	public void paint(Graphics g, int x, int y) {
		// The translation is undone after the loop, so callers get their origin back unchanged.
		g.translate(x - viewX, y - viewY);
		for (int i = 0; layers != null && i < layers.length; i++) {
			layers[i].paint(g);
		}
		g.translate(viewX - x, viewY - y);
	}

	/** 去掉已隐藏(播完)的层 */
	public void clearDeleted() {
		int n = 0;
		for (int i = 0; layers != null && i < layers.length; i++) {
			if (layers[i].visible) {
				n++;
			}
		}
		if (layers == null || n == layers.length) {
			return;
		}
		// When no layer is still visible the array becomes null instead of empty; append and paint
		// accept null.
		MyLayer[] t = n == 0 ? null : new MyLayer[n];
		n = 0;
		for (int i = 0; t != null && i < layers.length; i++) {
			if (layers[i].visible) {
				t[n++] = layers[i];
			}
		}
		layers = t;
	}
}
