/*
 * Word-wraps a string into lines once, at construction, and then draws them inside a fixed clip
 * rectangle from a scroll position. A newline ends a line, dropping a preceding carriage return.
 * Otherwise a line breaks at its last space once the measured text reaches wrapWidth, or mid-word
 * when it has no space. draw, the scroll methods and the static getters all work on the stored
 * lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableText {

    private String text;
    public int viewHeight;
    private int viewX,viewY,wrapWidth;
    private int lineHeight, lineSpacing;
    private int lineCount;
    private Vector lines;
    private Font font=null;
    private int scrollIndex=0;


    public ScrollableText (String text,
                           int x, int y,
                           int width, int height,
                           int spacing, Font font)
    {
        this.text=text;
        viewX=x;
        viewY=y;
        wrapWidth=width;
        viewHeight=height;

        lineSpacing=spacing;
        this.font=font;

        int startIndex=0;
        int lastWhiteSpace=-1;

        lineHeight=font.getHeight();
        lineCount=0;
        lines=new Vector(5,2);

        for (int i=0; i<this.text.length(); ++i)
        {
            char c=this.text.charAt(i);

            if (c==' ' || c=='\n')
            {
                lastWhiteSpace=i;
            }

            // A newline or the last character closes the line; only in the last-character case is
            // that character kept in it.
            if (i==this.text.length()-1 || c=='\n')
            {
                if(c=='\n')
                    lines.addElement(this.text.substring(startIndex,
                            (i>startIndex && this.text.charAt(i-1)=='\r') ? i-1 : i));
                else
                    lines.addElement(this.text.substring(startIndex,i+1));

                lastWhiteSpace=startIndex;
                startIndex=(c=='\n') ? i+1 : i;

                ++lineCount;
                continue;
            }
            // The line keeps growing while the span from startIndex through i stays narrower than
            // wrapWidth; with width 100 it breaks once the span measures 100 or more.
            if (font.stringWidth(this.text.substring(startIndex,i+1)) < wrapWidth)
            {
                continue;
            }
            if (lastWhiteSpace>startIndex)
            {
                lines.addElement(this.text.substring(startIndex,lastWhiteSpace));
                // The next line starts just after the space, so the space itself is dropped.
                i=lastWhiteSpace+1;
            }
            else
            {
                // With no space on this line, it breaks before character i, which begins the next
                // line.
                lines.addElement(this.text.substring(startIndex,i));
            }

            // Setting lastWhiteSpace to the old start keeps earlier spaces from meeting
            // lastWhiteSpace > startIndex on the new line.
            lastWhiteSpace=startIndex;
            startIndex=(c=='\n') ? i+1 : i;
            ++lineCount;
        }
    }

    public final void draw (Graphics g, int x, int y)
    {
        int cx=g.getClipX();
        int cy=g.getClipY();
        int cw=g.getClipWidth();
        int ch=g.getClipHeight();
        // Lines past viewHeight are cut by this clip; the caller's clip is restored afterwards.
        g.setClip(viewX,viewY,wrapWidth,viewHeight);
        g.setFont(font);
        for (int i=scrollIndex;i<lines.size();++i)
        {
            // Line k after scrollIndex sits at viewY + k * (lineHeight + lineSpacing); every
            // remaining line is drawn and the clip hides overflow.
            g.drawString((String)lines.elementAt(i),viewX,viewY+(i-scrollIndex)*(lineHeight+lineSpacing),
                         Graphics.TOP|Graphics.LEFT);
        }
        g.setClip(cx,cy,cw,ch);
    }


    public final boolean hasMoreBelow ()
    {
        // With 10 lines, view 60 and a 20-pixel step, this is true while scrollIndex < 9 - 3 = 6.
        return (scrollIndex < (lines.size()-1)-
                viewHeight / (lineHeight+lineSpacing));
    }


    public final void scrollDown ()
    {
        // Bounded by lineCount, which equals lines.size(), so it can scroll on until only the last
        // line shows.
        if (scrollIndex < lineCount - 1)
        {
            scrollIndex++;
        }
    }


    public final boolean hasMoreAbove ()
    {
        return scrollIndex > 0;
    }


    public final void scrollUp ()
    {
        if (scrollIndex > 0)
        {
            scrollIndex--;
        }
    }


   public static Vector getLines (ScrollableText sg)
   {
       // Returns the internal Vector itself, so changes made through it alter what draw shows.
       return sg.lines;
   }	

   public static int getLineHeight (ScrollableText sg)
   {
       return sg.lineHeight;
   }	

   public static int getLineSpacing (ScrollableText sg)
   {
       return sg.lineSpacing;
   }	

   public static int getScrollIndex (ScrollableText sg)
   {
       return sg.scrollIndex;
   }	

}
