/*
 * Draws one map object, either a still image or an Animate, anchored by its bottom-centre point,
 * and hands out its block rectangles moved to a given position. Block arrays hold groups of four
 * shorts (x, y, width, height) relative to that anchor; getBlock adds the anchor to x and y. For
 * animations, paint also draws mirrored copies of the visible team sprites, clipped to the mirror
 * rectangles that getBlock returns.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 建筑物，将MAP.java中的图片或动画看作一个建筑物
 */
public final class Building {

	private Image			img;
	public Animate			ani;
	private short[]			block;
	public short[]			size;

	public static final byte	TYPE_IMG	= 0;
	public static final byte	TYPE_ANI	= 1;
	public byte				type		= TYPE_IMG;
	public String			filename;
	short[]				aniBlock;
	boolean				haveGetAniBlock;
	Image					alphaImg;

	public short[] getSize() {
		return size;
	}

	public Building(Image img, short[] block) {
		this.img = img;
		this.block = block;
		if (this.img != null) {
			// Bounds relative to the bottom-centre anchor: a 40x60 image gives {-20, -60, 40, 60}.
			size = new short[] { (short) -(img.getWidth() / 2), (short) -img.getHeight(), (short) img.getWidth(),
			        (short) img.getHeight() };
		}
	}

	public Building(Animate ani, short[] block) {
		type = TYPE_ANI;
		this.ani = ani;
		if (this.ani != null) {
			size = this.ani.av.getMaxSize();
		}
		this.block = block;
	}

	public void paint(Graphics g, int x, int y) {
		switch (type) {
			case TYPE_IMG:
				if (img != null) {
					g.drawImage(img, x, y, Graphics.BOTTOM | Graphics.HCENTER);
				}
				break;
			case TYPE_ANI:
				if (ani != null) {
					ani.xPosition = (short) x;
					ani.yPosition = (short) y;
					ani.paint(g);
					// Reflections are drawn only when a team exists, avatar images are not cut,
					// mirrors are enabled and the first team member is not in the sky.
					if (SpriteLayer.self.teamRoles != null && Config.cutAvImg == 0 && Config.useGlassMirror && !SpriteLayer.self.teamRoles[0].inSky) {
						//x, y 对应avatar的脚位置
						short[] mirrorArea = this.getBlock(x, y, SpriteLayer.mirrorBlockType);
						if (mirrorArea != null) {
							MyLayer[] sortSp;
							// With several members, the copy, not teamRoles itself, is what
							// sortSprite receives.
							if (SpriteLayer.self.teamRoles.length > 1) {
								sortSp = new MyLayer[SpriteLayer.self.teamRoles.length];
								for (int j = 0; j < SpriteLayer.self.teamRoles.length; j++) {
									sortSp[j] = SpriteLayer.self.teamRoles[j];
								}
								SpriteLayer.self.sortSprite(sortSp, 1);
							} else {
								sortSp = SpriteLayer.self.teamRoles;
							}
							for (int i = 0; i < sortSp.length; i++) {
								MyLayer sp = sortSp[i];
								if (sp.visible) {
									int ax = sp.xPosition;
									// Reflects the sprite's y about the building's foot line: with
									// y = 100 and the sprite at 90, the reflection sits at 110.
									int ay = y * 2 - sp.yPosition;
									int mirrorAct = SpriteLayer.getMirrorAct(sp.ani.getActID());
									short[] spMaxSize = sp.ani.getMaxSize();
									// Steps through whole groups of four, so a trailing partial
									// group is never read.
									for (int j = 0; j < mirrorArea.length - 3; j += 4) {
									   
										if (Tools.checkBoxInter(mirrorArea[j], mirrorArea[j + 1], mirrorArea[j + 2], mirrorArea[j + 3],
						                        ax + spMaxSize[0], ay + spMaxSize[1], spMaxSize[2], spMaxSize[3])) {
		                                    // 保存原来的裁切区
											int old_clip_x = g.getClipX();
											int old_clip_y = g.getClipY();
											int old_clip_wid = g.getClipWidth();
											int old_clip_hei = g.getClipHeight();
											g.setClip(mirrorArea[j], mirrorArea[j + 1], mirrorArea[j + 2],
											        mirrorArea[j + 3]);
											if (Config.useAlphaMirror){
												// Alpha copies are built once, on first use;
												// useWhichImg 2 selects them and is reset to 0 after
												// the mirrored paint so normal drawing uses the
												// plain images.
												if (sp.ani.av.imgInMirror == null)
													sp.ani.av.createAlphaPics(80, 2);
											    sp.ani.av.useWhichImg = 2;
											}
											int f = sp.ani.getFrame();
											// The mirrored action can have fewer frames than the
											// current one, so the frame is clamped to its last
											// index.
											if (f > sp.ani.getFrameLength(mirrorAct) - 1) { //对应ani的act的frame与对应av的act的frame不同帧数时
												f = sp.ani.getFrameLength(mirrorAct) - 1;
											}
	                                        sp.ani.av.paint(g, mirrorAct, f, ax, ay, false);
	                                        sp.ani.av.useWhichImg = 0;
	                                        // 恢复原来的裁切区
	                                        g.setClip(old_clip_x, old_clip_y, old_clip_wid, old_clip_hei);
		                                }
	                                }
								}
	                        }
	                    }
	                }
				}
				break;
		}
	}

	public void paintBlock(Graphics g, int x, int y) {
		// Outlines every block rectangle in red; an animation without its own blocks lets Animate
		// draw its blocks instead.
		g.setColor(0x00FF0000);
		switch (type) {
			case TYPE_IMG:
				for (int i = 0; block != null && i < block.length; i += 4) {
					g.drawRect(block[i] + x, block[i + 1] + y, block[i + 2], block[i + 3]);
				}
				break;
			case TYPE_ANI: {
				if (block != null) {
					for (int i = 0; block != null && i < block.length; i += 4) {
						g.drawRect(block[i] + x, block[i + 1] + y, block[i + 2], block[i + 3]);
					}
				} else if (ani != null) {
					ani.xPosition = (short) x;
					ani.yPosition = (short) y;
					ani.paintBlock(g);
				}
				break;
			}
		}
	}

	public void nextFrame(boolean isRound) {
		if (type != TYPE_ANI || ani == null)
			return;
		ani.nextFrame(isRound);
	}

	public void setFrame(int index) {
		if (type != TYPE_ANI || ani == null)
			return;
		ani.setFrame(index);
	}

	/**
	 * Explicit blocks win for mType 0 or 1; otherwise an animation asks its avatar for a box of
	 * that type. With block {5, -10, 20, 8} at (100, 200), the result is {105, 190, 20, 8}. A copy
	 * is returned, so the stored block is never changed.
	 */
	public short[] getBlock(int x, int y, int mType) {
		short[] b = null;
		switch (type) {
			case TYPE_IMG:
				if (img == null || block == null)
					break;
				b = new short[block.length];
				System.arraycopy(block, 0, b, 0, block.length);
				for (int i = 0; i < b.length; i += 4) {
					b[i] += x;
					b[i + 1] += y;
				}
				break;
			case TYPE_ANI:
				break;
			// A type that is neither image nor animation yields null.
			default:
				return b;
		}
		if (block != null && (mType == 1 || mType==0)) {
			b = new short[block.length];
			System.arraycopy(block, 0, b, 0, block.length);
			for (int i = 0; i < b.length; i += 4) {
				b[i] += x;
				b[i + 1] += y;
			}
		} else if (ani != null) {
			b = ani.av.getRectBox(0, 0, x, y, mType);
		}
		return b;
	}

	/** 播放动画 */
	public void playAnimate() {
		if (type != TYPE_ANI || ani == null)
			return;
		ani.nextFrame(true);
	}
}
