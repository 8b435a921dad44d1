/*
 * A full-screen MIDP canvas that runs its own repaint loop, keeps key input as bit masks, and
 * draws the logo sequence, the main menu and a scrolling help page. run() paces repaints at least
 * 50 ms apart on a thread made by startThread and ended by stopThread. keyPressed and keyReleased
 * update heldKeys and justPressed, which drawMenu and drawHelp read through isPressed and
 * consumePress. setState switches the shared state byte and clears both masks every time, so a
 * screen never starts with leftover input. paint is not implemented here, so the draw methods only
 * run when a subclass calls them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas implements Runnable {
    /**
     * Gates menu entry 1: drawMenu leaves the menu for it only when this is true.
     */
    public boolean started = false;
    private GameMIDlet midlet = null;
    public Font font;
    public byte state = 0;
    private long frameStart;
    /**
     * Volatile so run() sees stopThread's null without locking; the loop ends once this field no
     * longer names the running thread.
     */
    private volatile Thread thread;
    /**
     * 当前被按下的按键位掩码
     * 位 0-9: 数字键, 10-14: 左/上/右/下/确认, 15: *, 16: #, 17-19: 键码 -6/-7/-5
     */
    private int heldKeys = 0;
    /**
     * 新按下的按键位掩码
     */
    public int justPressed = 0;
    private Image logoImage = null;
    /**
     * Counts drawLogo calls: images load at 0 and 20, and at 40 the sequence ends.
     */
    private byte logoFrame = 0;
    
    private Image menuImage = null;
    /**
     * Index into GameUtil.menuLabelIds; drawMenu treats 0 as new game, 1 as continue, 2 as help
     * and 3 as quit.
     */
    public byte menuIndex = 0;
    
    public boolean ready = false;
    public SlotMachine slots;
    
    private byte phase = 0;
    /**
     * Field initializers run in textual order before the constructor body, so helpText must stay
     * above helpPanel, which is built from it.
     */
    private String helpText = loadHelpText("/help.txt");
    public ScrollableText helpPanel = new ScrollableText(helpText, 13, 18, 210, 269, 2,
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)); // 创建滚动文本对象

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;

        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        setState((byte)2);

        GameUtil.frameCounter = 0;
    }

    public final void setState(byte state) {
        this.state = state;
        
        switch(this.state) {
            case 3:
                // drawMenu drops menuImage when a game starts or continues, so it is reloaded here
                // on return; an image still held is reused.
                if (menuImage == null)
                    menuImage = GameUtil.loadImage("/menu.png");

                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                break;

            case 6:
                phase = 0;
                break;
        }

        resetKeys();
    }

    public final synchronized void startThread() {
        // Each call makes a new thread; any earlier loop exits on its next check because the field
        // no longer names it.
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final synchronized void stopThread() {
        // Nulling the field ends run()'s loop after the current frame; nothing interrupts the
        // thread, so a pending wait still runs out first.
        this.thread = null;
    }

    public void run() {
        Thread cur = Thread.currentThread();
        while(cur == this.thread) {
            try {
                // The counter cycles 0 to 119: it is reset as soon as it reaches 120.
                if(++GameUtil.frameCounter == 120) {
                    GameUtil.frameCounter = 0;
                }

                frameStart = System.currentTimeMillis();

                // 如果组件未显示就不重绘
                if(this.isShown()) {
                    // repaint only queues a paint; serviceRepaints blocks until it has run, so the
                    // time measured below includes drawing.
                    repaint();
                    this.serviceRepaints();
                }

                frameStart = System.currentTimeMillis() - frameStart;

                // With a 12 ms frame it waits 38 ms, about 50 ms per frame; a frame of 50 ms or
                // more only yields.
                if(frameStart < 50L) {
                    synchronized (this) {
                        wait(50L - frameStart);
                    }
                } else {
                    Thread.yield();
                }

            } catch(Exception ex) {
            }
        }

    }

    /**
     * Sets one bit per recognised code; an unrecognised code changes no bit but still copies
     * heldKeys into justPressed.
     */
    @Override
    public void keyPressed(int keyCode) {
        // 直接键码检测
        switch (keyCode) {
        case Canvas.KEY_NUM0:
            heldKeys |= 1 << 0;
            break;
        case Canvas.KEY_NUM1:
            heldKeys |= 1 << 1;
            break;
        case Canvas.KEY_NUM2:
            heldKeys |= 1 << 2;
            break;
        case Canvas.KEY_NUM3:
            heldKeys |= 1 << 3;
            break;
        case Canvas.KEY_NUM4:
            heldKeys |= 1 << 4;
            break;
        case Canvas.KEY_NUM5:
            heldKeys |= 1 << 5;
            break;
        case Canvas.KEY_NUM6:
            heldKeys |= 1 << 6;
            break;
        case Canvas.KEY_NUM7:
            heldKeys |= 1 << 7;
            break;
        case Canvas.KEY_NUM8:
            heldKeys |= 1 << 8;
            break;
        case Canvas.KEY_NUM9:
            heldKeys |= 1 << 9;
            break;
        case Canvas.KEY_POUND:
            heldKeys |= 1 << 16;
            break;
        case Canvas.KEY_STAR:
            heldKeys |= 1 << 15;
            break;
        case -6:
            heldKeys |= 1 << 17;
            break;
        case -7:
            heldKeys |= 1 << 18;
            break;
        case -5:
            heldKeys |= 1 << 19;
            break;
        }

        // 游戏动作检测
        switch (this.getGameAction(keyCode)) {
        // The game action is checked even when the first switch matched, so one code can set two
        // bits, such as 2 and 11 where KEY_NUM2 maps to UP.
        case Canvas.LEFT:
            heldKeys |= 1 << 10;
            break;
        case Canvas.RIGHT:
            heldKeys |= 1 << 12;
            break;
        case Canvas.UP:
            heldKeys |= 1 << 11;
            break;
        case Canvas.DOWN:
            heldKeys |= 1 << 13;
            break;
        case Canvas.FIRE:
            heldKeys |= 1 << 14;
            break;
        }
        
        // justPressed takes the whole held mask, so keys still down from earlier presses are
        // flagged as new as well, and new bits of keys already released are dropped.
        justPressed = heldKeys;
    }

    /**
     * Clears the same bits keyPressed sets but leaves justPressed alone, so a quick tap still
     * reads as new until it is consumed or the next key is pressed.
     */
    @Override
    public void keyReleased(int keyCode) {
        // 直接键码检测
        switch (keyCode) {
            case Canvas.KEY_NUM0:
                heldKeys &= ~(1 << 0);
                break;
            case Canvas.KEY_NUM1:
                heldKeys &= ~(1 << 1);
                break;
            case Canvas.KEY_NUM2:
                heldKeys &= ~(1 << 2);
                break;
            case Canvas.KEY_NUM3:
                heldKeys &= ~(1 << 3);
                break;
            case Canvas.KEY_NUM4:
                heldKeys &= ~(1 << 4);
                break;
            case Canvas.KEY_NUM5:
                heldKeys &= ~(1 << 5);
                break;
            case Canvas.KEY_NUM6:
                heldKeys &= ~(1 << 6);
                break;
            case Canvas.KEY_NUM7:
                heldKeys &= ~(1 << 7);
                break;
            case Canvas.KEY_NUM8:
                heldKeys &= ~(1 << 8);
                break;
            case Canvas.KEY_NUM9:
                heldKeys &= ~(1 << 9);
                break;
            case Canvas.KEY_POUND:
                heldKeys &= ~(1 << 16);
                break;
            case Canvas.KEY_STAR:
                heldKeys &= ~(1 << 15);
                break;
            case -6:
                heldKeys &= ~(1 << 17);
                break;
            case -7:
                heldKeys &= ~(1 << 18);
                break;
            case -5:
                heldKeys &= ~(1 << 19);
                break;
        }

        // 游戏动作检测
        switch (this.getGameAction(keyCode)) {
            case Canvas.LEFT:
                heldKeys &= ~(1 << 10);
                break;
            case Canvas.RIGHT:
                heldKeys &= ~(1 << 12);
                break;
            case Canvas.UP:
                heldKeys &= ~(1 << 11);
                break;
            case Canvas.DOWN:
                heldKeys &= ~(1 << 13);
                break;
            case Canvas.FIRE:
                heldKeys &= ~(1 << 14);
                break;
        }
    }
    /**
     * 检测按键是否新按下或仍被按住，新按下的标记会被清除
     */
    public final boolean isPressed(byte key) {
        // A new press is reported first and its new bit cleared; later calls fall back to the held
        // bit, so a key kept down returns true on every frame.
        if ((justPressed >>> key & 1) == 1) {
            justPressed &= ~(1 << key);
            return true;
        } else if ((heldKeys >>> key & 1) == 1) {
            return true;
        }

        return false;
    }
    /**
     * 消费一次新按下的输入，同时清除其持续按键状态
     */
    public final boolean consumePress(byte key) {
        // Clearing the held bit as well makes isPressed return false for this key until it is
        // pressed again, even while it stays down.
        if ((justPressed >>> key & 1) == 1) {
            justPressed &= ~(1 << key);
            heldKeys &= ~(1 << key); // 清除持续按键状态
            return true;
        }
        return false;
    }
    /**
     * 清空按键状态
     */
    private void resetKeys() {
        justPressed = 0;
        heldKeys = 0;
    }

    /**
     * Runs when the canvas leaves the display; from state 4, which drawMenu enters for a new game
     * or continue, the cursor moves to entry 1, and every state falls back to state 3.
     */
    public void hideNotify() {
        if (this.state == 4) {
            menuIndex = 1;
        }
        setState((byte) 3);
    }

    public final void drawLogo(Graphics g) {
        // logo显示结束，回到menu
        if(logoFrame == 40) {
            if(logoImage != null) {
                 logoImage = null;
                 System.gc();
            }
            
            logoFrame = 0;
            setState((byte)3);
            resetKeys();
            return;
        }
        
        // 动态加载logo_x.png
        switch(logoFrame) {
            // Images load only on frames 0 and 20 and are dropped right after one draw, so the
            // frames in between draw nothing here.
            case 0:
                logoImage = GameUtil.loadImage("/logo_0.png");
                break;
            case 20:
                logoImage = GameUtil.loadImage("/logo_1.png");
                break;
        }
        
        if (logoImage != null) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(logoImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            logoImage = null; // 释放logo内存
        }
        logoFrame++;
    }

    public final void drawMenu(Graphics g) {
        boolean isMenuHandled = false;
        
        // Input is read only on frames with a new press, and resetKeys below makes each press act
        // once even if the key stays down.
        if (justPressed != 0) {
            // Select is FIRE (bit 14) or code -6 (bit 17); the or short-circuits, so bit 17 is
            // checked only when FIRE is not set.
            if (isPressed((byte) 14) || isPressed((byte) 17)) {
                switch (menuIndex) {
                    case 0: // 游戏
                        // Setting level to 1 is what makes SlotMachine.drawFrame run its loading
                        // steps.
                        this.ready = false;
                        menuImage = null; // 释放menu内存
                        StateHolder.level = 1;
                        this.setState((byte) 4);
                        break;
                    case 1: // 继续
                        // Continue does nothing until a game has started; the menu then stays and
                        // is redrawn below.
                        if (this.started) {
                            menuImage = null; // 释放menu内存
                            this.setState((byte) 4);
                            isMenuHandled = true;
                        }
                        break;
                    case 2: // help
                        this.setState((byte) 6);
                        break;
                    case 3: // Quit
                        stopThread();
                        WRAPPER.shutdown(midlet);
                }
                
                // Entry 1 sets the flag itself only when it left the menu; every other selection
                // counts as handled.
                if (menuIndex != 1) {
                    isMenuHandled = true;
                }
                
            } else if (isPressed((byte) 10) || isPressed((byte) 11)) {
                // Left or up moves back and right or down forward, both wrapping; with 4 labels, 0
                // goes back to 3 and 3 forward to 0.
                menuIndex--;
                // menuIndex is a byte, so this wrap relies on menuLabelIds having at most 127
                // entries.
                if (menuIndex < 0) {
                    menuIndex = (byte) (GameUtil.menuLabelIds.length - 1);
                }
            } else if (isPressed((byte) 12) || isPressed((byte) 13)) {
                menuIndex++;
                if (menuIndex == GameUtil.menuLabelIds.length) {
                    menuIndex = 0;
                }
            }
            resetKeys();
        }
        
        // 已切换到其他界面，则不需要再绘制menu
        if (isMenuHandled) {
            return;
        }

        // 绘制背景和菜单
        g.drawImage(menuImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        // menuLabelIds maps the cursor position to the string id of the entry label.
        GameUtil.drawOutlinedText(g, GameUtil.getString(GameUtil.menuLabelIds[menuIndex]), 120, 289, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
    }

    /**
     * Back (bit 17) is consumed and switches to state 3, yet the rest of this frame is still
     * drawn; up and down use isPressed, so holding them scrolls one step per frame.
     */
    public final void drawHelp(Graphics g, ScrollableText scrollableText) {
        // 返回主菜单
        if (consumePress((byte) 17)) {
            setState((byte) 3);
        }
        // 处理向上和向下滚动
        if (isPressed((byte) 11)) {
            scrollableText.scrollUp();
        } else if (isPressed((byte) 13)) {
            // 根据右边滚动条判断
            if (scrollableText.hasMoreBelow()) {
                 scrollableText.scrollDown();
            }
        }

        g.setColor(0x678fa8);
        g.fillRect(0, 0, 240, 320);
        // 绘制help页面基本背景
        g.setColor(0xa4c0d2);
        g.fillRect(5, 10, 230, 285);      
        // 绘制边框
        g.setColor(0xFFFFFF);
        g.drawLine(5, 10, 235, 10);  // 上边框
        g.drawLine(5, 10, 5, 295);   // 左边框
        g.drawLine(235, 10, 235, 295); // 右边框
        g.drawLine(5, 295, 235, 295); // 下边框
        // 绘制滚动条
        if (scrollableText.hasMoreBelow() || scrollableText.hasMoreAbove()) {
            int barHeight = 276;
            int totalLines = ScrollableText.getLines(scrollableText).size(); 
            // maxIndex is the last scroll index, total lines minus one minus the lines that fit;
            // 30 lines with 20 fitting gives 9, and a thumb of 276 / 10 = 27 px.
            byte maxIndex = (byte) (totalLines - 1 - (scrollableText.viewHeight / (ScrollableText.getLineHeight(scrollableText) + ScrollableText.getLineSpacing(scrollableText)))); // 最大索引
            byte thumbHeight = (byte) (barHeight / (maxIndex + 1)); // 滚动条滑块高度
            g.setColor(0xFFFFFF); // 背景颜色
            g.fillRect(226, 15, 6, barHeight); // 滚动条背景
            g.setColor(0x678fa8); // 滑块颜色
            int scrollIndex = ScrollableText.getScrollIndex(scrollableText);
            if (maxIndex <= 0) {
                g.fillRect(226, barHeight+15-thumbHeight, 6, thumbHeight); // 滚动条滑块
            }else{
                // The thumb moves thumbHeight pixels per scroll step, down from the top of the
                // 276 px track at y 15.
                g.fillRect(226, 15 + scrollIndex * thumbHeight, 6, thumbHeight); // 滚动条滑块
            }
        }

        g.setColor(0xFFFFFF);
        if (scrollableText.hasMoreBelow() || scrollableText.hasMoreAbove()) {
            // The outline is one pixel larger than the track on every side.
            g.drawRect(225, 14, 7, 277); // 边框矩形
        }

        g.setColor(0);
        scrollableText.draw(g, 13, 18);
        GameUtil.drawOutlinedText(g, "BACK", 6, 315, Graphics.BOTTOM | Graphics.LEFT, 0, 0xffffff);
    }

    /**
     * Skips two bytes, then reads big-endian UTF-16 characters with readChar up to the first '$',
     * which is not kept; any exception, a missing resource included, yields the empty string.
     */
    private String loadHelpText(String filename) {
        DataInputStream in = null;
        char[] helpChar = new char[1024];
        int length = 0;
        char c;
        String helpStr = "";
        try {
            in = new DataInputStream(getClass()
                    .getResourceAsStream(filename));
            in.skip(2);//跳过字节序标记
            while ((c = in.readChar()) != '$') {
                helpChar[length++] = c;
            }
            in.close();
            helpStr = String.valueOf(helpChar, 0, length);
        } catch (Exception e) {
            System.out.println("read_Uni_b_e error!" + e.getMessage());
        }
        return helpStr;
    }
    
}
