/*
 * Canvas whose paint switches on state: 2 draws the logo, 3 the menu, 4 a slot machine frame, 6
 * help, and 10 a pause overlay. The slot machine is created in the constructor and kept for the
 * screen's life. justPressed is cleared after every paint, even when drawing throws, so a press is
 * seen by one frame only.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas {

    /**
     * <code>GameScreen</code> konstruktor instancira canvas.
     */
    public GameScreen(GameMIDlet midlet) {
        super(midlet);
        slots = new SlotMachine(this);
    }

    /**
     * Draws the screen for the current state.
     */
    public final void paint(Graphics g) {
        try {
            g.setFont(font);
            g.setClip(0, 0, 240, 320);

            switch (state) {
			case 2:
				drawLogo( g );
			break;

			case 3:
				drawMenu( g );
			break;

			case 4:
				slots.drawFrame( g );
			break;

			case 6:
				drawHelp( g, helpPanel );
			break;

			case 10:
				// In state 10 input is read during painting: code 17 switches to state 4, and code
				// 18 switches to state 3 with menuIndex set to 1.
				if(consumePress((byte)17))setState((byte)4);
                if(consumePress((byte)18)){
                	
                	setState((byte)3);
                	menuIndex=1;
	                }
				g.setColor(0xFF0000);
				g.fillRect(0+100, 0+160, 40, 20);
				g.fillRect(0, 0+300, 240, 20);
				g.setColor(0xFFFF00);
				g.drawRect(0+100, 0+160, 40-1, 20-1);
				g.drawLine(0, 0+300, 0+240, 0+300);
				g.drawString("Pause",0+120,0+160+2,Graphics.TOP|Graphics.HCENTER);
				g.drawString("Resume",0+2,0+300+18,Graphics.BOTTOM|Graphics.LEFT);
				g.drawString("Quit",0+240-2,0+300+18,Graphics.BOTTOM|Graphics.RIGHT);
				break;

            }
        } catch (Exception e) {
        } finally {
            justPressed = 0;
        }
    }
    
    
}
