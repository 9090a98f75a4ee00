import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
*	绘制开始菜单
*/

public final class IntroScreen
{
	/**
	 * Frame counter shared by all calls. Each draw advances it by one unless lock is set.
	 */
	static int i = 0;
	static boolean lock = false;
	
	public static void drawIntro( Graphics g,Image logo3 , Image logo , Image logo2 ,  Image background , Image start , Image about , Image p1,Image p2, Image p3 , Image p4, int sw , int sh )
	{
		
		if (!lock)
		{
			i++;
		}

		g.setColor( 0x000000 );
		// Clears a fixed 500x500 area. After frame 79 nothing else is drawn.
		g.fillRect( 0,0,500,500 );
		
		
		if( i<20 )		//描绘标志
		{
			g.drawImage( logo2, sw/2, 30, Graphics.HCENTER | Graphics.TOP );
			g.drawImage( logo, sw/2, sh/2, Graphics.HCENTER | Graphics.TOP );
	
			
		}
		else if( i==20 )
		{
			
			// Freezes i at 20, so the sound prompt stays on screen until lock is cleared.
			lock = true;
			g.drawImage( logo2, sw/2, 30, Graphics.HCENTER | Graphics.TOP );
			g.drawImage( logo, sw/2, sh/2, Graphics.HCENTER | Graphics.TOP );
			// setColor ignores the top byte, so this is white.
			g.setColor(0xffffffff);
			g.drawString( "是否开启音效", sw/2, sh-70, Graphics.HCENTER | Graphics.TOP );
            g.drawImage( logo3, 0, sh-logo3.getHeight(), 0);
		}
        //频闪效果
		else if( i>20 && i<30 )
		{
			// Frames 21 to 29 show the background with three static images.
			g.drawImage( background, sw/2, sh/2, Graphics.HCENTER | Graphics.VCENTER );
			g.drawImage( logo, 42, 130, 0 );
			g.drawImage( start, 94, 130, 0 );
			g.drawImage( about, 146, 130, 0 );
		}
		else if( i>=30 && i<80 )
		{
		    //先把背景描绘出来
			g.drawImage( background, sw/2, sh/2, Graphics.HCENTER | Graphics.VCENTER );
					
            //频闪效果
			if( i<32 )
			{
				// Frames 30 and 31. From 32 to 38 the p1/p2 pair swaps every frame.
				g.drawImage( p1, 42, 120, 0 );
				g.drawImage( p2, 94, 120, 0 );
				g.drawImage( p1, 146, 120, 0 );
			}
			else if( i>=32 && i<33 )
			{
				g.drawImage( p2, 42, 120, 0 );
				g.drawImage( p1, 94, 120, 0 );
				g.drawImage( p2, 146, 120, 0 );
			}
			else if( i>=33 && i<34 )
			{
				g.drawImage( p1, 42, 120, 0 );
				g.drawImage( p2, 94, 120, 0 );
				g.drawImage( p1, 146, 120, 0 );
			}
			else if( i>=34 && i<35 )
			{
				g.drawImage( p2, 42, 120, 0 );
				g.drawImage( p1, 94, 120, 0 );
				g.drawImage( p2, 146, 120, 0 );
			}
			else if( i>=35 && i<36 )
			{
				g.drawImage( p1, 42, 120, 0 );
				g.drawImage( p2, 94, 120, 0 );
				g.drawImage( p1, 146, 120, 0 );
			}
			else if( i>=36 && i<37 )
			{
				g.drawImage( p2, 42, 120, 0 );
				g.drawImage( p1, 94, 120, 0 );
				g.drawImage( p2, 146, 120, 0 );
			}
			else if( i>=37 && i<38 )
			{
				g.drawImage( p1, 42, 120, 0 );
				g.drawImage( p2, 94, 120, 0 );
				g.drawImage( p1, 146, 120, 0 );
			}
			else if( i>=38 && i<39 )
			{
				g.drawImage( p2, 42, 120, 0 );
				g.drawImage( p1, 94, 120, 0 );
				g.drawImage( p2, 146, 120, 0 );
			}
			else if( i>=39 && i<40 )
			{
				System.gc();

				// Frames 39 and 40 shift the images by 4 pixels. From 41 to 79 they rest at fixed
				// offsets.
				g.drawImage( p4, 42, 118, 0 );
				g.drawImage( logo, 94, 122, 0 );
				g.drawImage( p3, 146, 118, 0 );
			}
			else if( i>=40 && i<41 )
			{
				g.drawImage( p4, 42, 122, 0 );
				g.drawImage( logo, 94, 118, 0 );
				g.drawImage( p3, 146, 122, 0 );
			}
		 
			else
			{	
				g.drawImage( p4, 42, 125, 0);
				g.drawImage( logo, 94, 120, 0 );
				g.drawImage( p3, 146, 130, 0 );
				
			}	
	}
}
}
