/*
 * Draws a character from SlotMachine's shared images, choosing by state: 0 animates, 1 animates
 * and adds the hand image, 2 shows a standing frame chosen by kind. Animation moves one frame per
 * draw call through frameOffset.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerAvatar
{
	public byte kind;
	public byte state;
	private int frameOffset = 108;
	
	public PlayerAvatar( byte kind ) {
		this.kind = kind;
		state = 2;
	}
	
	public final void draw( Graphics g, int x, int y ) {
		g.setClip( x-2, 114, 50, 60 );
		switch( state )
		{
			case 0:
				drawAnimated( g, x, y );
			return;
			
			case 1:
				drawAnimated( g, x, y );
				g.setClip( x + 16, 189, 19, 24 );
				g.drawImage( SlotMachine.handImage, x + 16, 189, Graphics.TOP | Graphics.LEFT );
			return;
			
			case 2:
				g.setClip( x, y, 46, 56 );
				// vertical offset of the standing frame depends on the kind
				switch( kind )
				{
					case 0:
						// Standing frames lie 36 pixels apart: kind 0 at -24, 1 at -60, 2 at -96;
						// any other kind draws nothing.
						g.drawImage( SlotMachine.tzImage, x + 23, y - 24, Graphics.TOP | Graphics.HCENTER );
					break;
					case 1:
						g.drawImage( SlotMachine.tzImage, x + 23, y - 60, Graphics.TOP | Graphics.HCENTER );
					break;
					case 2:
						g.drawImage( SlotMachine.tzImage, x + 23, y - 96, Graphics.TOP | Graphics.HCENTER );
					break;
					default:
					return;
				}
			break;
		}
	}
	
	private void drawAnimated( Graphics g, int ox, int y )
	{	
		// reset if necessary
		if( frameOffset <= 0 ) frameOffset = 108;
		
		// draw body
		frameOffset -= 12;
		g.setClip( ox, y, 46, 56 );
		// frameOffset steps 96, 84 … 0, then the next call resets it and yields 96 again; each
		// kind moves the strip 26 pixels further up.
		g.drawImage( SlotMachine.tmImage, ox + 23, y - frameOffset - 26 * kind, Graphics.HCENTER | Graphics.TOP );
	}
}
