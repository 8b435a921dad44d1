/*
 * Full-screen menu that lists MenuItem entries with icons below an optional title bar, a player
 * greeting line and a banner, and passes the chosen item to GameController.onMenuItem. Rows are
 * drawn once into an off-screen image, rebuilt only when the width changes, and the selected row
 * is then redrawn on top in highlight colours. Key presses move selectedIndex or, when the next
 * row would leave the visible area, shift scrollOffset instead. isItemVisible repeats paint's
 * layout sums to make that choice, so the two must change together.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuCanvas extends Canvas {
    /**
     * Index of the highlighted row; moveUp and moveDown keep it within 0..items.length-1.
     */
    private int selectedIndex;
    /**
     * Vertical translation applied before the greeting, banner and rows; moveUp clamps it at 0, so
     * it is zero or negative.
     */
    private int scrollOffset;
    private final MenuItem items[];
    private final GameController owner;
    private final Font font;
    /**
     * Used for the greeting line, whose height isItemVisible also counts.
     */
    private final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
                                   Font.STYLE_PLAIN,
                                   Font.SIZE_SMALL);
    /**
     * Horizontal strip of square frames, each iconSize wide, with frame n starting at x = n *
     * iconSize.
     */
    private Image iconImage;
    /**
     * Stays 0 when the strip fails to load, so row and title heights then depend on the font
     * alone.
     */
    private int iconSize;
    private Image titleImage;
    private final Image banner;
    /**
     * Cached rows in normal colours, built by buildItemsImage.
     */
    private Image itemsImage;
    private final int originX;
    private final int textColor;
    private final int selectedTextColor;
    private final int selectedBackColor;
    private final int selectedBorderColor;
    private final int itemHeight;
    private final int fontHeight;

    /**
     * ucitaj sliku sa putanje
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * instanciraj meni
     */
    public MainMenuCanvas(GameController owner, MenuItem items[]) {

        super.setTitle("Game Menu");
        super.setFullScreenMode(true);
        this.owner = owner;
        this.items = items;
        this.font = Font.getFont(Font.FACE_SYSTEM,
                                 Font.STYLE_BOLD,
                                 Font.SIZE_LARGE);
        fontHeight = font.getHeight();
        originX = 0;
        textColor = 0x499bd5;
        selectedTextColor = 0x499bd5;
        selectedBackColor = 0x0e283a;
        selectedBorderColor = 0x323232;
        banner = loadImage("/hovr/hovr.png");
        iconImage = loadImage("/hovr/icon.png");

        if (iconImage != null) {
            iconSize = iconImage.getHeight();
        }

        // Row height is the larger of font and icon height, plus 2 pixels above and below; font 22
        // and icon 16 give 26.
        itemHeight = ((fontHeight > iconSize) ? fontHeight : iconSize) + 2 + 2;
    }

    /**
     * nacrtati ikonicu ciji je broj frejma "frame", koordinata (x,y)
     */
    private void drawIcon(Graphics g, int frame, int x, int y) {
        // The strip is shifted left by frame * iconSize under a one-square clip, so only that
        // frame shows; frame 2 at size 16 draws the strip at x - 32. The caller's clip is restored
        // so later drawing isn't cut.
        if (iconImage != null) {
            /**
             * sacuvaj stari clip
             */
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            /**
             * promeni clip
             */
            g.setClip(x, y, iconSize, iconSize);
            /**
             * nacrtaj ikonicu
             */
            g.drawImage(iconImage, x - frame * iconSize, y, Graphics.TOP | Graphics.LEFT);
            /**
             * vrati stari clip
             */
            g.setClip(cx, cy, cw, ch);
        }
    }

    /**
     * nacrtaj sve stavke menija
     */
    private Image buildItemsImage() {
        /**
         * napravi globalnu sliku ako ne postoji ili se sirina ekrana promenila
         */
        int width = getWidth();

        // The rows are drawn once and reused by every paint; only a missing image or a different
        // canvas width forces a rebuild.
        if (itemsImage == null || itemsImage.getWidth() != width) {
            /**
             * napravi novu sliku sa svim stavkama
             */
            itemsImage = Image.createImage(width, items.length * itemHeight);
            Graphics offg = itemsImage.getGraphics();
            offg.setFont(font);
            int y = 0;
            /**
             * nacrtaj sve stavke menija
             */
            for (int i = 0; i < items.length; ++i) {
                // y stays 0 because drawItem adds itemHeight * i itself; the rows get black
                // background and border.
                drawItem(items[i], offg, width, i, y, 0, 0, textColor);
            }
        }

        return itemsImage;
    }

    /**
     * nacrtaj jedan element menija
     */
    private void drawItem(MenuItem item, Graphics g, int w,
                          int i, int y,
                          int backColor, int borderColor, int textColor) {
        /**
         * izracunaj gde crtati
         */
        final int ypos = y + (itemHeight * i);
        /**
         * nacrtaj pravougaonik
         */
        g.setColor(backColor);
        // drawRect covers w+1 by itemHeight+1 pixels, so each row's bottom edge lies on the first
        // line of the next row.
        g.fillRect(originX, ypos, w, itemHeight);

        g.setColor(borderColor);
        g.drawRect(originX, ypos, w, itemHeight);

        /**
         * nacrtaj ikonicu za stavku menija
         */
        String action = item.getAction();
        // The icon frame comes from the action string: start 1, login 2, help 4, community 5, exit
        // 6, and anything else 3, while frame 0 is left for the title bar. The icon is centred
        // vertically, so a 26-pixel row with a 16-pixel icon gives an offset of 5.
        drawIcon(g, ("cmd:start".equals(action)) ? 1
                 : ("cmd:login".equals(action)) ? 2
                 : ("cmd:exit".equals(action)) ? 6
                 : ("cmd:help".equals(action)) ? 4
                 : ("cmd:community".equals(action)) ? 5
                 : 3,
                 originX + 5,
                 ypos + (itemHeight - iconSize) / 2);

        /**
         * ispisi tekst stavke menija
         */
        g.setColor(textColor);
        // The cast means each item must also be a Command at run time. Text starts at iconSize +
        // 10, leaving 5 pixels after the icon placed at originX + 5.
        g.drawString(((Command)item).getLabel(),
                     originX + iconSize + 10,
                     ypos + (itemHeight - font.getHeight()) / 2,
                     Graphics.TOP | Graphics.LEFT);
    }

    /**
     * napravi "naslov menija"
     */
    private Image buildTitleImage() {
        // With no title, no bar is drawn, and paint and isItemVisible add no height for it; the
        // constructor sets a title.
        if (getTitle() == null) {
            return null;
        }

        int width = getWidth();

        if (titleImage == null || titleImage.getWidth() != width) {
            // Bar height is the larger of icon and font height plus 3 pixels on each side; font 22
            // and icon 16 give 28.
            int height = ((iconSize > font.getHeight()) ? iconSize : font.getHeight()) + 3 + 3;
            titleImage = Image.createImage(width, height);

            Graphics offg = titleImage.getGraphics();

            /**
             * pozadina
             */
            offg.setColor(0x282828);
            offg.fillRect(0, 0, width, height);
            offg.setColor(0x3b3b3b);
            // A lighter line on the bar's last pixel row separates it from the content below.
            offg.drawLine(0, height - 1, width, height - 1);
            /**
             * ikona
             */
            drawIcon(offg, 0, 1 + 3, 3);
            /**
             * naslov
             */
            offg.setFont(font);
            offg.setColor(0xff9905);
            // The icon sits at x 4, so starting the text at 8 + iconSize leaves a 4-pixel gap.
            offg.drawString(getTitle(), 8 + iconSize, (height - font.getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);
        }
        return titleImage;
    }

    /**
     * nacrtaj meni
     */
    protected final void paint(Graphics g) {
        /**
         * pripremi stvari za iscrtavanje itemsImage && titleImage
         */
        int width = getWidth();
        int y = 0;

        /**
         *    clear main graphics
         */
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        /**
         * crtaj naslov menija, ako ga ima
         */
        Image image = buildTitleImage();
        if (image != null) {
            g.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
            y += image.getHeight();
            // This clip is set before translate, in screen coordinates, so scrolled content can't
            // draw over the bar; without a title the whole canvas stays drawable.
            g.setClip(0, image.getHeight(), width, getHeight() - image.getHeight());
        }

        /**
         * uradi skrolovanje menija
         */
        g.translate(0, scrollOffset);

        /**
        * show player name
        */
        String[] data = PlayerProfile.getFields();
        // Only a result of exactly three fields supplies a name (the first); anything else, null
        // included, shows "Unregistered".
        String name = null;
        if (data != null && data.length == 3) {
            name = data[0];
        }

        final int textShift = 5;
        g.setColor(textColor);
        g.setFont(smallFont);
        String toDraw = "Unregistered";
        if (name != null) {
            toDraw = "Welcome " + name;
        }

        // Right-aligned by hand: width 240 and text 90 pixels wide put it at x 145, 5 pixels from
        // the edge.
        g.drawString(toDraw, (width - smallFont.stringWidth(toDraw)) - textShift,
                     y, Graphics.TOP | Graphics.LEFT);
        y += smallFont.getHeight();

        if (banner != null) {
            g.drawImage(banner, (width - banner.getWidth()) / 2,
                        y,
                        Graphics.TOP | Graphics.LEFT);
            y += banner.getHeight();
        }

        /**
         * nacrtaj sve stavke menija
         */
        final Image offImg = buildItemsImage();

        if (offImg != null) {
            // Rows start below greeting and banner, so the same y feeds the highlighted row,
            // keeping both aligned.
            g.drawImage(offImg, 0, y, Graphics.TOP | Graphics.LEFT);

            /**
             * preko nje nacrtaj selektovanu stavku
             */
            g.setFont(font);
            // Only the selected row is redrawn over the cached image, so moving the cursor needs
            // no rebuild.
            drawItem(items[selectedIndex], g, width, selectedIndex, y,
                     selectedBackColor, selectedBorderColor, selectedTextColor);
        }
    }

    /**
     * reaguj na dugme
     */
    protected final void keyPressed(int keyCode) {
        // Game actions are tried first; number keys 2, 8 and 5 are checked only when the key maps
        // to none of the handled actions.
        switch (getGameAction(keyCode)) {
		case Canvas.UP:
		case Canvas.LEFT:
			moveUp();
			return;
		case Canvas.DOWN:
		case Canvas.RIGHT:
			moveDown();
			return;
		case Canvas.FIRE:
			activateSelected();
			return;
        }

        switch (keyCode) {
		case KEY_NUM2: // up
			moveUp();
			return;
		case KEY_NUM8: // down
			moveDown();
			return;
		case KEY_NUM5: // enter
			activateSelected();
			return;
        }
    }

    /**
     * aktiviraj selektovanu stavku menija
     */
    private final void activateSelected() {
        // Reached from FIRE or key 5; the controller receives the item itself, not its index.
        MenuItem item = items[selectedIndex];

        if (items != null) {
            owner.onMenuItem(item);
        }
    }

    /**
     * pomeri kursor menija ka dole
     */
    private final void moveDown() {
        /**
         * ako stavka ispod nije vidljiva, skroluj umesto pomeranja kursora
         */
        if (selectedIndex + 1 < items.length) {
            // When the next row isn't fully visible, content scrolls up one row and the cursor
            // stays; a later press re-checks and then moves it.
            if (!isItemVisible(selectedIndex + 1)) {
                scrollOffset -= itemHeight;
            } else {
                ++selectedIndex;
            }
            repaint();
        }
    }

    /**
     * pomeri kursor menija ka gore
     */
    private final void moveUp() {
        /**
         * ako stavka iznad nije vidljiva ili je kursor na vrhu, skroluj
         */
        if (selectedIndex - 1 >= 0) {
            // Scrolling back down before moving keeps the row above inside the visible band that
            // isItemVisible requires.
            if (!isItemVisible(selectedIndex - 1)) {
                scrollOffset += itemHeight;

                // Clamping at 0 stops the layout from moving below its starting position.
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
            } else {
                --selectedIndex;
            }
        } else {
            // At the first row a press only scrolls back toward 0, bringing the greeting and
            // banner into view again.
            scrollOffset += itemHeight;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }

        // Repaints even when nothing changed, such as at the top with scrollOffset already 0.
        repaint();
    }

    /**
     * izracunaj da li je item vidljiv ili je potrebno skrolovanje
     */
    private boolean isItemVisible(int index) {
        int scrollY = 0;
        // Starts from the same offsets paint uses: scroll, then greeting, title and banner heights
        // added in any order.
        scrollY += scrollOffset;

        /**
         * dodaj visinu reda sa imenom igraca
         */
        scrollY += smallFont.getHeight();

        /**
         * dodaj visinu naslova menija (opciono)
         */
        Image image = buildTitleImage();
        if (image != null) {
            scrollY += image.getHeight();

        }

        if (banner != null) {
            scrollY += banner.getHeight();
        }

        /**
         * dodaj visinu svih elemenata koji mu u odnosu na lokalni koordinatni
         * sistem prethode
         */
        int itemY = 0;
        itemY += scrollY;
        // itemY is the row's top in screen coordinates; scroll -52, header 100, row 26 and index 3
        // give 126.
        itemY += itemHeight * index;

        /**
         * da li je item ispao vise nego sto mu je dato?
         */
        if (itemY < itemHeight) {
            // A row whose top is less than one row height from the screen top counts as hidden, so
            // some space stays above it.
            return false;
        }

        /**
         * ispod itema mora ostati mesta za jos jednu stavku
         */
        if (itemY + (itemHeight << 1) > getHeight()) {
            // Room for this row and one more is required below; height 320 with 26-pixel rows
            // hides a row at 270, since 270 + 52 = 322.
            return false;
        }

        return true;
    }

    /**
     *    Fullscreen execution
     */
    protected final void showNotify() {
        // Runs each time the canvas is shown, so full-screen mode is reapplied after other screens
        // were current.
        super.setFullScreenMode(true);
    }

}
