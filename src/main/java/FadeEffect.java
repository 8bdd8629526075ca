/*
 * Draws one frame of a full-screen black transition on each paint call and then advances it. The
 * type picks one of four styles: sliding pillars, a grid of squares, vertical stripes, or
 * staggered horizontal bands. setFadeIn or setFadeOut arms the transition and seeds fadeX, the
 * progress counter that paint reads and steps each frame until a style-specific limit. When either
 * direction ends, the three VKey display flags are set to true, and a finished fade-out also calls
 * SceneCanvas.self.game.start(). inFading reports whether either direction is still running.
 */
import javax.microedition.lcdui.Graphics;

public final class FadeEffect 
{
	private static byte TYPE_PILLAR = 0; 
	private static byte TYPE_blind1 = 1;
	private static byte TYPE_blind2 = 2;
	private static byte TYPE_WaveDown = 3; 
	
	/**
	 * Number of styles; valid type values run from 0 to COUNT - 1.
	 */
	static byte COUNT = 4;
	
	private byte type;
	private int fadeX;
	private boolean showFadeIn;
	private boolean showFadeOut;
	private short toSceneNum;
	private short toScenePos;
	
	/**
	 * Cell side for the square grid and the slot width for stripes; it is also the progress limit
	 * for several styles.
	 */
	private int blindW = 30;
	
	public void setType(int t)
	{
		type = (byte)t;
	}
   
	/**
	 * Only pillar and blind1 seed fadeX here. blind2 and WaveDown keep the current value, which is
	 * 0 after a completed fade-out because those branches reset it.
	 */
	public void setFadeIn(){
		showFadeIn = true;
		showFadeOut = false;
		if (type == TYPE_PILLAR)
			fadeX = 0;
		else if (type == TYPE_blind1)
			fadeX = blindW;  
	} 
	public void setFadeOut(){
		showFadeIn = false;
		showFadeOut = true;            
		// Pillars start one screen width to the left so the black slab slides in from the left
		// edge; every other style grows from 0.
		if (type == TYPE_PILLAR)
			fadeX = -SceneCanvas.self.getWidth();
		else if (type == TYPE_blind1)
			fadeX = 0;
		else
			fadeX = 0;
	}

    
	public boolean inFading(){
		return showFadeIn || showFadeOut;
	}
	
	
	
	private void setSceneAfterFadeOut(int num, int pos)
	{
		toSceneNum = (short)num;
		toScenePos = (short)pos;
	}
	
	
	public void paint(Graphics g) 
	{
		g.setColor(0);
		
		if (type == TYPE_PILLAR)
		{
			
			
				if (showFadeIn){ 
					 
				
						// Bars 4, 8, 12 and 16 px wide at 20 px steps lead a solid slab that
						// starts 80 px past fadeX. As fadeX grows by 20, the black moves right and
						// uncovers the scene. For a 240 px width, frames are drawn at fadeX 0
						// through 240 and the fade ends at 260.
						int colSpace = 20;	
						g.fillRect(fadeX, 0, 4, SceneCanvas.self.getHeight());
						g.fillRect(fadeX + colSpace, 0, 8, SceneCanvas.self.getHeight());
						g.fillRect(fadeX + 40, 0, 12, SceneCanvas.self.getHeight());
						g.fillRect(fadeX + 60, 0, 16, SceneCanvas.self.getHeight());
						 
						g.fillRect(fadeX + 80, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
						 					 
						fadeX += 20;
						
						if (fadeX > SceneCanvas.self.getWidth()){
							showFadeIn = false;
					      
							VKey.showFour_Direction = true;
							VKey.show_cancel = true;
							VKey.show_ok = true;
						}
								
				} else if (showFadeOut) {	
							
						// The end test runs before drawing, so the finishing frame, with fadeX
						// clamped to exactly 0, is still painted fully black.
						if (fadeX >= 0) {				 
							showFadeOut = false;
							
							SceneCanvas.self.game.start();
					      	
							VKey.showFour_Direction = true;
							VKey.show_cancel = true;
							VKey.show_ok = true;
						} 
						
						int colSpace = 20;	
						g.fillRect(fadeX, 0, 4, SceneCanvas.self.getHeight());
						g.fillRect(fadeX + colSpace, 0, 8, SceneCanvas.self.getHeight());
						g.fillRect(fadeX + 40, 0, 12, SceneCanvas.self.getHeight());
						g.fillRect(fadeX + 60, 0, 16, SceneCanvas.self.getHeight());
						// The slab runs from fadeX to the right edge and hides the leading bars,
						// while four bars narrowing from 16 to 4 trail off its right side.
						g.fillRect(fadeX, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
						g.fillRect(fadeX + SceneCanvas.self.getWidth() + colSpace - 16, 0, 16, SceneCanvas.self.getHeight());
						g.fillRect(fadeX + SceneCanvas.self.getWidth() + 40 - 12, 0, 12, SceneCanvas.self.getHeight());
						g.fillRect(fadeX + SceneCanvas.self.getWidth() + 60 - 8, 0, 8, SceneCanvas.self.getHeight());
						g.fillRect(fadeX + SceneCanvas.self.getWidth() + 80 - 4, 0, 4, SceneCanvas.self.getHeight());

						// Clamping lets a width that is not a multiple of 20 finish flush; for
						// width 250 the steps run -250, -230 … -10, then 0.
						if (fadeX + 20 <= 0) 
							fadeX += 20;
						else 
							fadeX = 0;
				}
			
		}
		else if (type == TYPE_blind1)
		{
			// One extra column and row so the grid reaches past a partial last cell; both counts
			// are held as bytes.
			byte count = (byte)(SceneCanvas.self.width / blindW + 1);
			
			byte countY = (byte)(SceneCanvas.self.height / blindW + 1);
			 
			if (showFadeIn) { 
				
					for (int i = 0; i < count; i++) {
						for (int j = 0; j < countY; j++)
						{	
							// Each square sits at its cell's top-left corner with side fadeX, so
							// at 30 the cells tile the screen.
							g.fillRect(blindW * i, blindW * j, fadeX, fadeX);
						}   
					}
					
					// Squares shrink from 30 down to 0, where nothing is drawn, and the fade ends
					// once fadeX drops to -3.
					fadeX -= 3;
					
					if (fadeX < 0) {
						showFadeIn = false;
						
						VKey.showFour_Direction = true;
						VKey.show_cancel = true;
						VKey.show_ok = true;
					}
				
					return;
			
			} else if (showFadeOut) {	
						for (int i = 0; i < count; i++){
							for (int j = 0; j < countY; j++){
								g.fillRect(blindW * i, blindW * j, fadeX, fadeX);
							}
						}  
						
						
						fadeX += 3;
						// Squares grow 0, 3 … 30; the fade ends after the full-size frame, when
						// fadeX reaches 33, and fadeX returns to 0.
						if (fadeX > blindW) { 
							showFadeOut = false;
							fadeX = 0;
							SceneCanvas.self.game.start();
							VKey.showFour_Direction = true;
							VKey.show_cancel = true;
							VKey.show_ok = true;
						} 
						
						return;
			}
			
		}
		else if (type == TYPE_blind2)
		{
			// Rounds up so a partial stripe covers the right edge: 8 stripes for a 240 px width, 9
			// for 250.
			int count = SceneCanvas.self.width / blindW;
			if (SceneCanvas.self.width % blindW != 0)
				count++;
			
			if (showFadeIn) { 
				
				for (int i = 0; i < count; i++){
					// Each stripe narrows by 3 px per frame and is gone after ten frames.
					g.fillRect(blindW * i, 0, blindW - fadeX, SceneCanvas.self.height);
				}
				
				fadeX += 3;
				
				if (fadeX >= blindW) {
					showFadeIn = false;
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					VKey.show_ok = true;
				}
			
				return;
					
		    } else if (showFadeOut) {	
				for (int i = 0; i < count; i++){
					g.fillRect(blindW * i, 0, fadeX, SceneCanvas.self.height);
				}
				
				fadeX += 3;
				// The limit of blindW + 6 lets stripes grow past 30, so the frames at 30 and 33
				// cover the screen before the game starts.
				if (fadeX >= blindW + 6) { 
					showFadeOut = false;
					fadeX = 0;
					
					SceneCanvas.self.game.start();
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					VKey.show_ok = true;
				} 
				
				return;
		    }
		}
		else if (type == TYPE_WaveDown)
		{
			if (showFadeIn) { 
				
				// Bands start every 8 px, rounded up to reach the bottom edge; each band is taller
				// than 8, so neighbours overlap.
				int num = SceneCanvas.self.height / 8;
				
				if (SceneCanvas.self.height % 8 != 0)
					num++;
				
				for (int i=0; i<num; i++)
				{
					// Band i is placed from the bottom up with height 30 - fadeX - i, so higher
					// bands are shorter and vanish first. A zero or negative height fills nothing.
					g.setClip(0, (num - 1 - i) * 8, SceneCanvas.self.width, blindW - fadeX - i);
					g.fillRect(0, (num - 1 - i) * 8, SceneCanvas.self.width, blindW - fadeX - i);
				}
				     
				fadeX += 3;
				
				if (fadeX >= blindW) {
					showFadeIn = false;
					
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					VKey.show_ok = true;
				}
					
				return;
					 
		    } else if (showFadeOut) {	
		    	
		    	int num = SceneCanvas.self.height / 8;
		    	if (SceneCanvas.self.height % 8 != 0)
		    		num++;
									
				for (int i = 0; i < num; i++){
						// Band i, counted from the top, has height fadeX - i and covers its 8 px
						// slot once fadeX reaches i + 8, so the black sweeps downward.
						g.setClip(0, i * 8, SceneCanvas.self.width, fadeX - i);
						g.fillRect(0, i * 8, SceneCanvas.self.width, fadeX - i);
				}
				
				fadeX += 3;
				// The last frame painted has fadeX 57, which covers every slot when there are at
				// most 50 bands, meaning heights up to 400 px.
				if (fadeX >= 60) { 
					showFadeOut = false;
					fadeX = 0;
					
					SceneCanvas.self.game.start();
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;
					VKey.show_ok = true;
				} 
				
				return;
		    }
			
			
		}
			
	}

}
