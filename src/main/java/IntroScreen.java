/*
 * Draws one frame of the intro per call, picking the stage from the static frame counter. The
 * stages run as logo, a sound prompt at frame 20, menu images, an alternating blink, then a
 * settled final layout. frame stops advancing while soundPromptShown is set, so the caller must
 * clear that flag after the prompt is answered for the sequence to go on. From frame 80 on, only
 * the black fill is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
*	绘制开始菜单
*/

public final class IntroScreen
{
	/**
	 * Frame counter shared by all calls. Each draw advances it by one unless soundPromptShown is set.
	 */
	static int frame = 0;
	static boolean soundPromptShown = false;
	
	public static void drawIntro( Graphics g,Image promptBar , Image logo , Image header ,  Image background , Image start , Image about , Image blinkFrameA,Image blinkFrameB, Image finalRight , Image finalLeft, int screenWidth , int screenHeight )
	{
		
		if (!soundPromptShown)
		{
			// The increment happens before drawing, so the first call draws frame 1.
			frame++;
		}

		g.setColor( 0x000000 );
		// A fixed 500 by 500 area is cleared whatever screenWidth and screenHeight are.
		g.fillRect( 0,0,500,500 );
		
		
		// Frames 1 to 19 show only the header and logo.
		if( frame<20 )		//描绘标志
		{
			g.drawImage( header, screenWidth/2, 30, Graphics.HCENTER | Graphics.TOP );
			g.drawImage( logo, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.TOP );
	
			
		}
		else if( frame==20 )
		{
			
			// Freezes frame at 20, so the sound prompt stays on screen until soundPromptShown is cleared.
			soundPromptShown = true;
			g.drawImage( header, screenWidth/2, 30, Graphics.HCENTER | Graphics.TOP );
			g.drawImage( logo, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.TOP );
			g.setColor(0xffffffff);
			g.drawString( "是否开启音效", screenWidth/2, screenHeight-70, Graphics.HCENTER | Graphics.TOP );
            // Anchor 0 is top-left, so the bar sits flush with the bottom edge.
            g.drawImage( promptBar, 0, screenHeight-promptBar.getHeight(), 0);
		}
        //频闪效果
		else if( frame>20 && frame<30 )
		{
			// Frames 21 to 29 show the still menu images before the blink starts.
			g.drawImage( background, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER );
			g.drawImage( logo, 42, 130, 0 );
			g.drawImage( start, 94, 130, 0 );
			g.drawImage( about, 146, 130, 0 );
		}
		else if( frame>=30 && frame<80 )
		{
		    //先把背景描绘出来
			g.drawImage( background, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER );
					
            //频闪效果
			if( frame<32 )
			{
				// Frames 30 and 31. From 32 to 38 the blinkFrameA/blinkFrameB pair swaps every frame.
				g.drawImage( blinkFrameA, 42, 120, 0 );
				g.drawImage( blinkFrameB, 94, 120, 0 );
				g.drawImage( blinkFrameA, 146, 120, 0 );
			}
			else if( frame>=32 && frame<33 )
			{
				g.drawImage( blinkFrameB, 42, 120, 0 );
				g.drawImage( blinkFrameA, 94, 120, 0 );
				g.drawImage( blinkFrameB, 146, 120, 0 );
			}
			else if( frame>=33 && frame<34 )
			{
				g.drawImage( blinkFrameA, 42, 120, 0 );
				g.drawImage( blinkFrameB, 94, 120, 0 );
				g.drawImage( blinkFrameA, 146, 120, 0 );
			}
			else if( frame>=34 && frame<35 )
			{
				g.drawImage( blinkFrameB, 42, 120, 0 );
				g.drawImage( blinkFrameA, 94, 120, 0 );
				g.drawImage( blinkFrameB, 146, 120, 0 );
			}
			else if( frame>=35 && frame<36 )
			{
				g.drawImage( blinkFrameA, 42, 120, 0 );
				g.drawImage( blinkFrameB, 94, 120, 0 );
				g.drawImage( blinkFrameA, 146, 120, 0 );
			}
			else if( frame>=36 && frame<37 )
			{
				g.drawImage( blinkFrameB, 42, 120, 0 );
				g.drawImage( blinkFrameA, 94, 120, 0 );
				g.drawImage( blinkFrameB, 146, 120, 0 );
			}
			else if( frame>=37 && frame<38 )
			{
				g.drawImage( blinkFrameA, 42, 120, 0 );
				g.drawImage( blinkFrameB, 94, 120, 0 );
				g.drawImage( blinkFrameA, 146, 120, 0 );
			}
			else if( frame>=38 && frame<39 )
			{
				g.drawImage( blinkFrameB, 42, 120, 0 );
				g.drawImage( blinkFrameA, 94, 120, 0 );
				g.drawImage( blinkFrameB, 146, 120, 0 );
			}
			else if( frame>=39 && frame<40 )
			{
				// Runs once per pass through the sequence, on frame 39 only.
				System.gc();

				g.drawImage( finalLeft, 42, 118, 0 );
				g.drawImage( logo, 94, 122, 0 );
				g.drawImage( finalRight, 146, 118, 0 );
			}
			else if( frame>=40 && frame<41 )
			{
				g.drawImage( finalLeft, 42, 122, 0 );
				g.drawImage( logo, 94, 118, 0 );
				g.drawImage( finalRight, 146, 122, 0 );
			}
		 
			else
			{	
				// Frames 41 to 79 hold this layout, after frames 39 and 40 bounced the three
				// images between y 118 and 122.
				g.drawImage( finalLeft, 42, 125, 0);
				g.drawImage( logo, 94, 120, 0 );
				g.drawImage( finalRight, 146, 130, 0 );
				
			}	
	}
}
}
