/*
 * Static helpers on top of Tools for drawing scroll bars, self-scrolling text and OK/return icons,
 * plus number-image loading and slicing, array growth, time formatting, random ranges and
 * state-table lookup. drawScrollText keeps per-slot animation state in four parallel static short
 * arrays, all indexed by scrollIndex-1. They grow on demand and are dropped by updataOffSet, so a
 * caller must pass the same index every frame for its text to move. Images are fetched lazily from
 * Pool. Sliced number and clip images are cached in one shared Hashtable keyed by the source
 * Image.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 工具功能 1、绘制滚动字幕 2、绘制滚动条 3、装载数字图片
 */
public final class MyTools extends Tools {
	/**
	 * Both images are loaded on the first type-3 call. scrollBar1 caps the two ends of the track
	 * and scrollBar2 caps the two ends of the thumb.
	 */
	static Image scrollBar1;
	static Image scrollBar2;
	
	public static void drawScrollBar(Graphics g , int x , int y ,  int height , int barBackColor , int barFaceColor , int percent , int pos , int type){
		// Passing -1 as wide makes type 3 fall back to its default width of 6 pixels.
		drawScrollBar( g, x, y, -1, height, barBackColor, barFaceColor, percent, pos, type);
	}
	/**
	 * 滚动条
	 * @param g Graphic对象
	 * @param x 起点坐标
	 * @param y 起点坐标
	 * @param height 总高度
	 * @param barBackColor 滚动条背景颜色
	 * @param barFaceColor 滚动条前景颜色
	 * @param percent
	 * @param pos
	 */
	public static void drawScrollBar(Graphics g , int x , int y , int wide,  int height , int barBackColor , int barFaceColor , int percent , int pos , int type){
		// A percent outside 1..100 draws nothing at all, for every type.
		if(percent <= 0 || percent > 100){
			return;
		}
		if(type == 1){
			g.setColor(barBackColor);
			// Type 1 uses a fixed 5-pixel track with small arrow marks drawn near its top and
			// bottom.
			g.fillRect(x ,y,5,height);
			
			g.setColor(barFaceColor);
			g.drawLine(x+1,y+2,x+3,y+2);
			g.drawLine(x+2,y+1,x+2,y+1);
			
			g.drawLine(x+1,y+height-3,x+3,y+height-3);
			g.drawLine(x+2,y+height-2,x+2,y+height-2);
			
			// The thumb travels within height minus 8 and starts 4 pixels down. Example: height 58
			// and percent 20 give barmaxlen 50, barlen 10 and free travel 40; pos 50 then gives
			// yAdd 20, so the thumb is drawn at y+24.
			short barmaxlen = (short)(height-8);
			short barlen = (short) (barmaxlen * percent / 100);
			if(barlen == 0){
				barlen= 1;
			}
			short realMaxLen = (short)(barmaxlen - barlen);
			
			// pos is a 0..100 share of the free travel, not of the whole track.
			short yAdd = (short)(realMaxLen * pos / 100);
			g.fillRect(x+1,y+4+yAdd,3,barlen);
		}
		else if(type == 2){
			
		}
		else if(type == 3){
			// 图片未加载时先加载
			if(scrollBar1 == null || scrollBar2 == null){
				// The call that loads the images draws nothing, so the bar first appears on the
				// following frame.
				scrollBar1 = Pool.getImageFromPool("/sys/gundongtiao01.png", 1);
				scrollBar2 = Pool.getImageFromPool("/sys/gundongtiao02.png", 1);
			}
			else{
				// A positive wide overrides the default width; it is cast to byte.
				byte width = 6;
				if(wide > 0){
					width = (byte)wide;
				}
				g.setColor(0xBD9C91);
				g.drawRoundRect(x, y, width-1, height-1, 6, 6);
				
				g.setColor(0xEBD4CD);
				g.drawRoundRect(x+1, y+1, width-2-1, height-2-1, 6, 6);
				
				g.setColor(0x6F5B47);
				g.fillRect(x+2, y+2, width-4, height-4);
				
				g.drawImage(scrollBar1, x, y, Graphics.LEFT|Graphics.TOP);
				// TRANS_MIRROR_ROT180 flips the top cap vertically, and the BOTTOM anchor places
				// it flush with the lower edge.
				drawRegion(g, scrollBar1, 0, 0, scrollBar1.getWidth(), scrollBar1.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y + height, Graphics.LEFT | Graphics.BOTTOM);
			
				
				// Here the whole height is travel, and the thumb is at least 24 pixels so that its
				// 7-pixel end caps leave a body of 10 or more. Example: height 100, percent 10
				// gives barlen 10, raised to 24, so realMaxLen is 76 and pos 50 gives yAdd 38.
				short barmaxlen = (short)(height);
				short barlen = (short) (barmaxlen * percent / 100);
				if(barlen < 24){
					barlen= 24;
				}
				short realMaxLen = (short)(barmaxlen - barlen);
				
				short yAdd = (short)(realMaxLen * pos / 100);
				
				int curY = y+yAdd;
				
				g.setColor(0xFBEFEB);
				// The light body fills the thumb between its end caps, 7 pixels in from each end.
				g.fillRect(x, curY+7, width, barlen-14);
				
				g.setColor(0x6F5B47);
				g.drawRect(x, curY+7, width-1, barlen-14-1);
				
				g.drawImage(scrollBar2, x, curY, Graphics.LEFT|Graphics.TOP);
				drawRegion(g, scrollBar2, 0, 0, scrollBar2.getWidth(), scrollBar2.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, curY + barlen, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		
	}
	/**
	 * 绘制可滚动的文字
	 * @param g Graphic对象
	 * @param text 将要绘制的文字
	 * @param x 起点坐标
	 * @param y 起点坐标
	 * @param w 可绘制的宽度,自动换行
	 * @param h 可绘制的纵向高度行数计算
	 * @param scrollDelayMax 滚动的延迟(未使用，延迟固定为15)
	 * @param scrollIndex 滚动的索引
	 * @param fontColor 文字颜色
	 */
	public static void drawScrollText(Graphics g , String text , int x , int y , int w , int h , int scrollDelayMax, int scrollIndex, int fontColor){
		// Type 0 means plain text, so the outer color is unused.
		drawScrollText(g, text, x, y, w, h, scrollDelayMax, scrollIndex, 0, fontColor, 0);
	}
/**
 * 
 * @param g Graphic
 * @param text 将要绘制的文字
 * @param x 起点
 * @param y 起点
 * @param w  文本区域宽度（设置Clip用）
 * @param h  文本区域高度（设置Clip用）
 * @param scrollDelayMax 滚动延时的最大控制值(未使用，延迟固定为15)
 * @param scrollIndex 滚动的序号
 * @param type
 * @param fontColor
 * @param outerColor
 */
	public static void drawScrollText(Graphics g , String text , int x , int y , int w , int h , int scrollDelayMax, int scrollIndex,int type, int fontColor, int outerColor){
		// The wait before and after each scroll pass is always 15 calls; scrollDelayMax only seeds
		// nothing here.
		final int initialMaxDelay = 15;
		byte wordH = (byte)FONT_ROW_SPACE;
		// The caller's clip is saved so it can be restored at the end, after drawing is confined
		// to the text box.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if(Config.debug){
			g.setColor(0xff0000);
			g.drawRect(x, y, w, h);
		}
		g.setClip(x, y, w, h);
		// More than one row of FONT_ROW_SPACE fitting in h selects vertical scrolling of wrapped
		// lines. Otherwise one line scrolls horizontally.
		short rows = (short)(h/wordH);
		short contentInfoH = 0;
		if(rows > 1){
			// scrollIndex is 1-based: the arrays are grown until slot scrollIndex-1 exists. The
			// shared delay arrays grow alongside whichever offset array is extended.
			if(scrollYOffset == null || scrollIndex >= scrollYOffset.length){
				int addCount = scrollIndex;
				if(scrollYOffset != null){
					addCount = scrollIndex - scrollYOffset.length;
				}
				for(int i=0;i<addCount;i++){
					scrollYOffset= addToShortArr(scrollYOffset , 0);
					scrollDelay= addToShortArr(scrollDelay, 0);
					maxScrollDelay = addToShortArr(maxScrollDelay, initialMaxDelay);
				}
			}
			// 阴影字体时绘制区域缩小
			if(type == 1){
				x = x + 2;
				w = w - 4;
			}
			String[] strArr = splitStringByWidth(text, w);
			
			for(int i=0;i<strArr.length;i++){
				// Only lines within one row above or below the box are drawn. contentInfoH
				// accumulates i*wordH for this test.
				if(scrollYOffset[scrollIndex -1] + contentInfoH > -wordH && scrollYOffset[scrollIndex -1] + contentInfoH < h + wordH ){
					if(type==0){
						g.setColor(fontColor);
						g.drawString(strArr[i], x, scrollYOffset[scrollIndex - 1] + y + i * wordH, Graphics.LEFT|Graphics.TOP);
					}else if(type == 1){
						drawFontWithShadow(g , strArr[i] , x , scrollYOffset[scrollIndex - 1] + y + i * wordH , fontColor , outerColor , Graphics.LEFT|Graphics.TOP);
					}
				}
				contentInfoH+=wordH;
			}
			// Each call waits 15 calls, then moves up 1 pixel per call until the last line's
			// bottom reaches h, then resets the delay. Example: 5 lines of 16 pixels in h 48 stop
			// at offset -32, wait 15 more calls, then snap back to 0 in the branch below.
			if(scrollYOffset[scrollIndex - 1] + strArr.length * wordH > h ){
				if(scrollDelay[scrollIndex-1] < maxScrollDelay[scrollIndex-1]){
					scrollDelay[scrollIndex-1]++;
				}
				else{
					scrollYOffset[scrollIndex - 1]--;
					if(scrollYOffset[scrollIndex - 1] + strArr.length*wordH <= h){
						scrollDelay[scrollIndex-1] = 0;
					}
				}
			}
			else{
				// Text that already fits keeps offset 0; its delay just counts up to 15 and stays
				// there.
				if(scrollDelay[scrollIndex-1] < maxScrollDelay[scrollIndex-1]){
					scrollDelay[scrollIndex-1]++;
				}
				else{
					if(scrollYOffset[scrollIndex - 1] < 0){
						scrollYOffset[scrollIndex - 1] = 0;
						scrollDelay[scrollIndex-1] = 0;
					}
				}
			}
		}
		else{
			// Single-row mode keeps the same wait, scroll and snap-back cycle, using scrollXOffset
			// and the string width in place of line count times row height.
			if(scrollXOffset == null || scrollIndex >= scrollXOffset.length){
				int addCount = scrollIndex;
				if(scrollXOffset != null){
					addCount = scrollIndex - scrollXOffset.length;
				}
				for(int i=0;i<addCount;i++){
					scrollXOffset= addToShortArr(scrollXOffset , 0);
					scrollDelay= addToShortArr(scrollDelay, 0);
					maxScrollDelay = addToShortArr(maxScrollDelay, initialMaxDelay);
				}
			}
			// 阴影字体时绘制区域缩小
			if(type == 1){
				x = x + 2;
				w = w - 4;
			}
			// 简单字体绘制
			if(type==0){
				g.setColor(fontColor);
				g.drawString(text, scrollXOffset[scrollIndex-1]+x, y, Graphics.LEFT|Graphics.TOP);
			}else{
				// 阴影字体绘制
				drawFontWithShadow(g , text , x+scrollXOffset[scrollIndex-1] , y , fontColor , outerColor , Graphics.LEFT|Graphics.TOP);
			}
			
			if(scrollXOffset[scrollIndex - 1] + myFont.stringWidth(text) > w){
				if(scrollDelay[scrollIndex-1] < maxScrollDelay[scrollIndex-1]){
					scrollDelay[scrollIndex-1]++;
				}
				else{
					scrollXOffset[scrollIndex - 1]--;
					if(scrollXOffset[scrollIndex -1] + myFont.stringWidth(text) <= w){
						scrollDelay[scrollIndex-1] = 0;
					}
				}
			}
			else{
				if(scrollDelay[scrollIndex-1] < maxScrollDelay[scrollIndex-1]){
					scrollDelay[scrollIndex-1]++;
				}
				else{
					if(scrollXOffset[scrollIndex - 1] < 0){
						scrollXOffset[scrollIndex - 1] = 0;
						scrollDelay[scrollIndex-1] = 0;
					}
				}
			}
		}
		// The saved clip is restored, so later drawing is not confined to the text box.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	/**
	 * Per-slot pixel offsets: negative values mean content shifted left or up.
	 */
	private static short [] scrollXOffset;
	private static short [] scrollYOffset;
	private static short [] scrollDelay;
	private static short [] maxScrollDelay;
	/**
	 * Dropping all four arrays restarts every slot at offset 0 with no delay; they are rebuilt on
	 * the next drawScrollText call.
	 */
	public static void updataOffSet(){
		scrollXOffset = null;
		scrollYOffset = null;
		scrollDelay = null;
		maxScrollDelay = null;
	}
	/**
	 * Type codes for drawOkReturn; OK_and_RETURN draws both halves.
	 */
	static final byte NONE = 0;//什么都没有
	static final byte OK = 1;//选择到“是”
	static final byte RETURN = 2;//选择到“否”
	static final byte OK_and_RETURN = 3;//选择框同时显示
	static Image imgOkAndReturn ;
	/**
	 * 确认 与 返回 图标
	 * @param g
	 * @param type
	 * @param okX
	 * @param okY
	 * @param returnX
	 * @param returnY
	 */
	public static void drawOkReturn(Graphics g , byte type,int okX,int okY ,int returnX,int returnY){
		// yn.png holds the OK icon in its left half and the return icon in its right half. OK is
		// anchored bottom-left at okX, while the return half is shifted so its right edge meets
		// returnX. With OK_and_RETURN the first call loads the image in the OK branch, so the
		// return half already draws in that same call.
		if(type == OK || type == OK_and_RETURN){
			if(imgOkAndReturn != null){
				drawRegion(g, imgOkAndReturn, 0, 0, imgOkAndReturn.getWidth()/2, imgOkAndReturn.getHeight(), Sprite.TRANS_NONE, okX, okY, Graphics.LEFT | Graphics.BOTTOM);
			}
			else{
				imgOkAndReturn = Pool.getImageFromPool("/sys/yn.png");
			}
		}
		if(type ==RETURN || type == OK_and_RETURN){
			if(imgOkAndReturn != null){
				drawRegion(g, imgOkAndReturn, imgOkAndReturn.getWidth()/2, 0, imgOkAndReturn.getWidth()/2, imgOkAndReturn.getHeight(), Sprite.TRANS_NONE, returnX-imgOkAndReturn.getWidth() / 2, returnY, Graphics.LEFT | Graphics.BOTTOM);
			}
			else{
				imgOkAndReturn = Pool.getImageFromPool("/sys/yn.png");
			}
		}
	}
	
	/**
	 * 返回传入值之间的一个随机数
	 * @param startInt
	 * @param endInt
	 * @return
	 */
	public static int getRandInt(int startInt, int endInt) {
		// The range includes both ends. Example: 3 and 5 give 3 plus a remainder of 3, that is 3,
		// 4 or 5.
		return startInt + Math.abs(SceneCanvas.ran.nextInt()) % (endInt - startInt + 1);
	}
	
	static Image num1;
	static Image num2;
	static Image num3;
	static Image num4;
	static Image num5;
	/**
	 * Glyph cell widths: strip 1 is split into 10 cells and strips 2–5 into 13; the results are
	 * cast to byte.
	 */
	static byte num1W;
	static byte num1H;
	static byte num2W;
	static byte num2H;
	static byte num3W;
	static byte num3H;
	static byte num4W;
	static byte num4H;
	static byte num5W;
	static byte num5H;
	/**
	 * 装载数字图片
	 * @param numberIndex 数字图片编号 1-5
	 */
	public static void loadNumberImg(int numberIndex){
		// Only the requested strip is loaded, and only if it is not loaded yet; a null result from
		// Pool leaves its sizes untouched.
		if(numberIndex == 1 && num1 == null){
			num1 = Pool.getImageFromPool("/sys/num01.png", 0);
			if(num1 != null){
				num1W = (byte)(num1.getWidth() / 10);
				num1H = (byte)num1.getHeight();
			}
		}
		if(numberIndex == 2 && num2 == null){
			num2 = Pool.getImageFromPool("/sys/num02.png", 0);
			if(num2 != null){
				num2W = (byte)(num2.getWidth() / 13);
				num2H = (byte)num2.getHeight();
			}
		}
		if(numberIndex == 3 && num3 == null){
			num3 = Pool.getImageFromPool("/sys/num03.png", 0);
			if(num3 != null){
				num3W = (byte)(num3.getWidth() / 13);
				num3H = (byte)num3.getHeight();
			}
		}
		if(numberIndex == 4 && num4 == null){
			num4 = Pool.getImageFromPool("/sys/num04.png", 0);
			if(num4 != null){
				num4W = (byte)(num4.getWidth() / 13);
				num4H = (byte)num4.getHeight();
			}
		}
		if(numberIndex == 5 && num5 == null){
			num5 = Pool.getImageFromPool("/sys/num05.png", 0);
			if(num5 != null){
				num5W = (byte)(num5.getWidth() / 13);
				num5H = (byte)num5.getHeight();
			}
		}
	}
	/**
	 * 清理数字的图片
	 */
	public static void clearNumImg(){
		// The cell sizes are kept, and loadNumberImg reloads any strip it is asked for afterwards.
		num1 = null;
		num2 = null;
		num3 = null;
		num4 = null;
		num5 = null;
	}
	
/**
 * 返回 小时：分：秒
 * 
 * @param time毫秒
 * @return
 */
	public static String getHourMinuteSecond(long time) {
		String tempHour = "";
		// Example: 3725000 ms gives 3725 s, which is "1:2:5". Fields are not zero-padded.
		long temp = time / 1000;// //得到秒
		short hour = (short) (temp / 3600);// 一小时3600秒
		tempHour += hour + ":";
		byte minute = (byte) (temp % 3600 / 60);// 取出1小时除外多余分钟数
		tempHour += minute + ":";
		byte second = (byte) (temp % 3600 % 60);// 再取出多余分钟数除去的秒数
		tempHour += second;
		return tempHour;
	}

	/**
	 * 添加到一个Animate数组
	 * @param aniArr
	 * @param ani
	 * @return
	 */
	public static Animate[] addToAniArr(Animate[] aniArr, Animate ani) {
		// The result is always a new array one longer, and the input array is left unchanged.
		Animate[] tmp;
		if (aniArr == null) {
			tmp = new Animate[] { ani };
		} else {
			tmp = new Animate[aniArr.length + 1];
			System.arraycopy(aniArr, 0, tmp, 0, aniArr.length);
			tmp[tmp.length - 1] = ani;
		}
		return tmp;
	}
	/**
	 * 从Animate[]中删除一个
	 * @param aniArr
	 * @param index 需要删除的Animate[]下标值
	 * @return
	 */
	public static Animate[] removeOneFromAniArr(Animate[] aniArr, int index) {
		// A null array, or one of length 1, yields null whatever the index. Otherwise the passed
		// array itself is shifted left in place before its first length-1 entries are copied out.
		if (aniArr == null || aniArr.length == 1) {
			return null;
		}

		for (int i = index; i < aniArr.length - 1; i++) {
			aniArr[i] = aniArr[i + 1];
		}
		Animate[] tmp = new Animate[aniArr.length - 1];
		System.arraycopy(aniArr, 0, tmp, 0, aniArr.length - 1);
		return tmp;
	}
	
	// 输入角度传回一个距离中心点的一个坐标；
	public static short[] getRoundLoca(int r, int angle) {
		// A single 360 is subtracted, and the angle in degrees goes through MyMath fixed point.
		// The result is {x, y} relative to the center.
		if (angle > 360)
			angle -= 360;

		short[] loca = new short[2];
		int x = MyMath.mul(MyMath.toFP(r), MyMath.cos(MyMath.toRadians(MyMath.toFP(angle))));
		int y = MyMath.mul(MyMath.toFP(r), MyMath.sin(MyMath.toRadians(MyMath.toFP(angle))));
		loca[0] = (short) MyMath.toInt(x);
		loca[1] = (short) MyMath.toInt(y);
		return loca;
	}
	/**
	 * 算出当前血量占外框宽度的百分比
	 * 
	 * @param nonceHp当前血量
	 * @param MaxHp最大血量
	 * @param frameLength外框宽度
	 * @return血量占外框宽度的百分比
	 */
	public static int getPercent(int nonceHp, int MaxHp, int frameLength) {
		// Example: hp 30, max 120, frame 80 gives 20. An hp at or above max returns the full frame
		// length.
		return (nonceHp < MaxHp ? nonceHp * frameLength / MaxHp : frameLength);
	}
	/**
	 * 添加到二维字符串数组
	 * @param strArr
	 * @param addStr
	 * @return
	 */
	public static String[][] addToStringArr2(String[][] strArr, String[] addStr) {
		// Like addToAniArr, the row reference is stored without being copied.
		String[][] tmp;
		if (strArr == null) {
			tmp = new String[][] { addStr };
		} else {
			tmp = new String[strArr.length + 1][];
			System.arraycopy(strArr, 0, tmp, 0, strArr.length);
			tmp[tmp.length - 1] = addStr;
		}
		return tmp;
	}
	public static final short[][][] addToShortArr3(short[][][] shortArr , short[][] addShortArray){
		// The added 2-D array is stored as a reference; the input array is unchanged.
		short[][][] tmp;
		if(shortArr==null){
			tmp = new short[][][]{addShortArray};
		}
		else{
			tmp = new short[shortArr.length+1][][];
			System.arraycopy(shortArr,0,tmp,0,shortArr.length);
			tmp[tmp.length-1] = addShortArray;
		}
		return tmp;
	}
	
	/**
	 * A cache from source Image to its sliced cells, shared by getNumImgArr and getImageOfClip;
	 * entries are never removed.
	 */
	static Hashtable hashtable = new Hashtable();
	
	public static Image[] getNumImgArr(int number, Image numImg, int w, int h) {
		
		if(!hashtable.containsKey(numImg)){
			// The strip is cut into floor(width/w) cells, each of height h, the first time this
			// image is seen.
			Image[] tempImgArr = new Image[numImg.getWidth()/w];
			for(int i=0;i<tempImgArr.length;i++){
				tempImgArr[i] = Image.createImage(numImg, w*i, 0, w, h,Sprite.TRANS_NONE);
			}
			hashtable.put(numImg , tempImgArr);
		}
		// 格子号同Tools.getNumberClipArr(从1开始, '-'为11)
		short[] cells = getNumberClipArr(number);
		Image[] imgArr = new Image[cells.length];
		for(int i=0;i<cells.length;i++){
			// The entry cells[i] is 1-based, so cell 1 is slice 0.
			imgArr[i] = ((Image[])hashtable.get(numImg))[cells[i] - 1];
		}
		return imgArr;
	}
	
	public static Image[] getImageOfClip(Image img , int clipW , int clipH, short[] indexArr) {
		Image[] imgArr = null;
		if(img == null){
			return imgArr;
		}
		Image[] tempImgArr = null;
		if (!hashtable.containsKey(img)) {
			// The grid is cut row by row: index i maps to row i/columns and column i%columns.
			tempImgArr = new Image[img.getWidth() / clipW * (img.getHeight() / clipH)];

			for (int i = 0, columns = img.getWidth() / clipW; i < tempImgArr.length; i++) {
				int row = i / columns;
				int column = i % columns;
				int srcX = (column * clipW);
				int srcY = (row * clipH);

				try {
					tempImgArr[i] = Image.createImage(img, srcX, srcY, clipW, clipH, Sprite.TRANS_NONE);
				} catch (Exception e) {
					e.printStackTrace();
					// On a failed slice it returns null and nothing is cached.
					return null;
				}
			}
			hashtable.put(img , tempImgArr);
		}
		else{
			tempImgArr = (Image[]) hashtable.get(img);
		}
		if (tempImgArr != null) {
			imgArr = new Image[indexArr.length];
			for (int i = 0; i < indexArr.length; i++) {
				// indexArr entries are 1-based into the row-major grid.
				imgArr[i] = tempImgArr[indexArr[i] - 1];
			}
		}
		return imgArr;
	}
	/**
	 * 根据当前状态和在当前状态下发生的行为取出下个状态
	 * @param currentState 当前状态
	 * @param act 在当前状态下发生的行为
	 * @return 取出的下个状态
	 */
	public static byte getNextStateByAct(byte[][] stateTable , int currentState, int act) {
		// Each table row is {state, act, next}, searched in order with the first match winning. A
		// null table or no match gives 0.
		byte nextState = 0;
		for (byte i = 0; stateTable != null && i < stateTable.length; i++) {
			if (stateTable[i][0] == currentState && stateTable[i][1] == act) {
				nextState = stateTable[i][2];
				break;
			}
		}
		return nextState;
	}

}
