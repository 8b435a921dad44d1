/*
 * Static helpers shared across the game: a string table read by index, image loading that yields
 * null on failure, a non-negative random source and outlined text drawing. It also holds a global
 * score and frame counter.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {

    public static byte frameCounter;

	public static int score;
	/**
	 * Indexes into strings for the main menu entries, so 7 gives "Quit"; each value must be a
	 * valid index.
	 */
	public final static short[] menuLabelIds = new short[]{ 0, 1, 5, 7 };
	 
	private static String[] strings = { 
						"New Game", 
						"Resume", 
						"调出记录", 
						"排行榜", 
						"游戏设置", 
						"About", 
						"关于", 
						"Quit", 
						".......关于中的内容", 
						"游戏简介", 
						"使用规则", 
						"操作方法", 
						"客服信息", 
						"......1游戏简介具体内容", 
						"......2使用规则具体内容", 
						"......3操作方法具体内容", 
						"......4客服信息具体内容", 
						"声音", 
						"Loading...", 
						"确定", 
						"返回", 
						"请输入姓名：", 
						"选择", 
						"后退", 
						"", 
						"开", 
						"关", 
						"", 
						"", 
						"", 
						"俄罗斯方块", 
						"老虎机", 
						"返回" };

	/**
	 * No bounds check is made: strings has 33 entries, so an index outside 0..32 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getString( int index ) {
		return strings[index];
	}
	
	public static Image loadImage(String path){
		Image image = null;
		try{
			image = Image.createImage( path );
		} catch(Exception e) {
			System.out.println( "Image :\"" + path + "\" load fail." );
		}
		return image;
	}

    private static Random random = new Random();

    public static int nextRandom(){
        // Shifting left, then unsigned right by one, clears the sign bit, giving
        // 0..Integer.MAX_VALUE; -1 becomes 2147483647.
        return random.nextInt() << 1 >>> 1;
    }

    public static void drawOutlinedText ( Graphics g, String text, int x, int y, int anchor, int innerColor, int outlineColor )
	{
		// The outline colour is drawn at all eight one-pixel neighbours first, so the inner colour
		// drawn last stays on top.
		g.setColor( outlineColor );

		g.drawString( text, x+1, y, anchor );
		g.drawString( text, x-1, y, anchor );
		g.drawString( text, x, y+1, anchor );
		g.drawString( text, x, y-1, anchor );

		g.drawString( text, x+1, y+1, anchor );
		g.drawString( text, x-1, y-1, anchor );
		g.drawString( text, x-1, y+1, anchor );
		g.drawString( text, x+1, y-1, anchor );

		g.setColor( innerColor );
		g.drawString( text, x, y, anchor );
	}

}
