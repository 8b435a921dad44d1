/*
 * Runs the slot machine screen one frame per drawFrame call. While StateHolder.level is 1 it loads
 * images and builds three reels over successive frames behind a progress bar, then sets
 * GameUtil.score to 500 and clears level. After that each frame reads the canvas key state and
 * advances a phase machine that takes a bet, stops the reels one FIRE press at a time, scores the
 * result and pays it out. Every play frame draws the machine, reels, bet and score, with the reels
 * as PlayerAvatar objects whose state and kind this class sets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotMachine {
    private GameScreen canvas; // 游戏画布引用
    /**
     * Always a multiple of 10: bets move it in steps of 10 and wins multiply it by 2, 3 or 5, so
     * phase 5 counts it down to exactly 0.
     */
    private int wager; // 当前赌注
    /**
     * 0 betting, 1 to 3 one reel spinning each, 4 scoring, 5 paying out, 6 game over.
     */
    private byte phase;
    /**
     * 0 none, 1 to 3 three of kind 0, 1 or 2, 4 the run 0, 1, 2; selects which box is lit.
     */
    private byte resultKind;
    /**
     * Static, so every SlotMachine sees the same images, set in loading steps 3 to 5.
     */
    public static Image tzImage; // 图片资源
    public static Image tmImage;
    public static Image handImage;
    private Image introImage;
    private Image numberImage;
    private Image cashPlusImage;
    private Image cashLowerImage;
    private Image panelImage;
    private Image banditImage;
    private Image loseImage;
    private PlayerAvatar[] reels = new PlayerAvatar[3]; // 三个轮盘，每个轮盘为一个player对象
    /**
     * Advances once per loading frame: 1 to 5 load, 6 to 9 only move the bar, 10 raises ready.
     */
    private byte step = 0; // 资源加载进度

    public SlotMachine(GameScreen canvas) {
        this.canvas = canvas;
    }

    public final void drawFrame(Graphics g) {
        // 加载机台内容
        if(StateHolder.level == 1) {
            // ready was raised at step 10 on the previous frame; this frame only resets the game
            // and clears level, drawing nothing.
            if(this.canvas.ready) {
                step = 0;
                GameUtil.score = 500;
                wager = 0;
                this.canvas.ready = false;
                resultKind = 0;
                phase = 0;

                canvas.started = true;
                StateHolder.level = 0;
                return;
            }

            switch(step) {
                case 1:
                    numberImage = GameUtil.loadImage("/num.png");
                    introImage = GameUtil.loadImage("/intro.png");
                    cashPlusImage = GameUtil.loadImage("/cashplus.png");
                    cashLowerImage = GameUtil.loadImage("/cashlower.png");
                    panelImage = GameUtil.loadImage("/panela.png");
                    loseImage = GameUtil.loadImage("/lose.png");
                    break;
                case 2:
                    reels[0] = new PlayerAvatar((byte)0);
                    reels[1] = new PlayerAvatar((byte)1);
                    reels[2] = new PlayerAvatar((byte)2);
                    break;
                case 3:
                    banditImage = GameUtil.loadImage("/bandit.png");
                    handImage = GameUtil.loadImage("/hand.png");
                    break;
                case 4:
                    tmImage = GameUtil.loadImage("/tm.png");
                    break;
                case 5:
                    tzImage = GameUtil.loadImage("/tz.png");
                    break;
                case 10:
                    this.canvas.ready = true;
                    break;
            }

            step++;

            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString(GameUtil.getString(18), 120, 60, Graphics.HCENTER | Graphics.TOP);
            // Bar width is min(step, 10) * 10 px, so it stops at 100 px from x 38.
            g.fillRect(38, 100, ((step > 10) ? 10 : step) * 10, 5);

            return;

        }else{
            boolean actionProcessed = false; // 标记是否已处理动作
            // Bit 17 returns to the menu with cursor 1 so the game can be continued; bit 18
            // switches to state 10; either way nothing is drawn this frame.
            if (canvas.justPressed != 0) {
                if (canvas.consumePress((byte) 17)) {
                    canvas.setState((byte) 3);
                    canvas.menuIndex = 1;
                    actionProcessed = true;
                } else if (canvas.consumePress((byte) 18)) {
                    canvas.setState((byte) 10);
                    actionProcessed = true;
                }
            }
            if (actionProcessed) {
                return;
            }
        }

        // 绘制背景和轮盘
        g.drawImage(banditImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        // 根据状态处理逻辑
        switch (phase) {
            case 0:
                // consumePress runs first, so a FIRE press is used up even when wager is 0 and
                // nothing starts.
                if (canvas.consumePress((byte) 14) && wager > 0) { // 按下确认键和wager不能为0
                    reels[0].state = 1; // 启动转盘
                    reels[1].state = 0;
                    reels[2].state = 0;
                    resultKind = 0;
                    phase = 1;
                }
                break;
                
            case 1:
                if (canvas.consumePress((byte) 14)) {
                    // Each FIRE press fixes the spinning reel's kind from nextRandom() % 3 and
                    // starts the next reel.
                    reels[0].kind = (byte) (GameUtil.nextRandom() % 3);
                    reels[0].state = 2; // 停止转盘
                    reels[1].state = 1; // 启动其他转盘
                    phase = 2;
                }
                break;
                
            case 2:
                if (canvas.consumePress((byte) 14)) {
                    reels[1].kind = (byte) (GameUtil.nextRandom() % 3);
                    reels[1].state = 2; // 停止转盘
                    reels[2].state = 1; 
                    phase = 3;
                }
                break;
                
            case 3:
                if (canvas.consumePress((byte) 14)) {
                    reels[2].kind = (byte) (GameUtil.nextRandom() % 3);
                    reels[2].state = 2; 
                    phase = 4;
                }
                break;
                
            case 4:
                // 判断结果类型
                if (reels[0].kind == reels[1].kind && reels[0].kind == reels[2].kind) {
                    // 三个相同
                    switch (reels[0].kind) {
                        // With wager 30, three 2s make 90 and resultKind 3; 0, 1, 2 in order makes
                        // 150.
                        case 0:
                            resultKind = 1;
                            wager <<= 1;
                            break;
                        case 1:
                            resultKind = 2;
                            wager <<= 1;
                            break;
                        case 2:
                            resultKind = 3;
                            wager *= 3;
                            break;
                    }
                } else {
                    // Only the exact order 0, 1, 2 pays; any other mix loses the whole wager,
                    // which was already taken from the score.
                    if (reels[0].kind == 0 && reels[1].kind == 1 && reels[2].kind == 2) {
                        resultKind = 4; // 依次为 0、1、2
                        wager *= 5;
                    }else{
                        resultKind = 0; // 无结果
                        wager = 0;
                    }
                }
                
                // 下注大于0时，开始计分
                if (wager != 0) {
                    // A win pays out in phase 5; after a loss, a score of 0 ends the game,
                    // otherwise betting resumes.
                    phase = 5;
                } else if (GameUtil.score == 0) {
                    phase = 6; // Game over
                } else {
                    phase = 0; // 回到空闲状态
                }
                break;
                
            case 5:
                // Pays 10 per frame, so a 150 wager takes 15 frames to move into the score.
                wager -= 10;
                GameUtil.score += 10; 
                if (wager == 0) {
                    phase = 0; // 结束计分
                }
                break;
                
            case 6:
                // Cursor 0 with started false leaves only a new game open from the menu.
                if (canvas.consumePress((byte) 14)) {
                    canvas.setState((byte)3); // 返回菜单
                    canvas.menuIndex = 0;
                    canvas.started = false;
                }
                break;
        }
        g.setColor(0x4b4b4b);
        // The red bar for resultKind is drawn over this box and under introImage.
        g.fillRect(62, 89, 119, 20);
        g.setColor(0xff3300);
        switch(resultKind) {
            case 1:
                g.fillRect(64, 89, 47, 8);
                break;
            case 2:
                g.fillRect(134, 89, 47, 8);
                break;
            case 3:
                g.fillRect(64, 101, 47, 8);
                break;
            case 4:
                g.fillRect(134, 101, 47, 8);
                break;
        }
        g.drawImage(this.introImage, 62, 89, Graphics.LEFT | Graphics.TOP);

        if(this.wager == 0 && GameUtil.score > 0) {
            g.drawImage(this.panelImage, 76, 191, Graphics.LEFT | Graphics.TOP);
        }
        if(phase == 0) {
            // Betting uses isPressed, so holding UP adds 10 per frame up to 100 while score is
            // above 0, and holding DOWN refunds 10 per frame down to 10.
            if(canvas.isPressed((byte) 11) && wager < 100 && GameUtil.score > 0) {
                wager+=10;
                GameUtil.score-=10;
                g.drawImage(this.cashPlusImage, 125, 210, Graphics.LEFT | Graphics.TOP);
            }else if(canvas.isPressed((byte) 13) && wager > 10) {
                wager-=10;
                GameUtil.score+=10;
                g.drawImage(this.cashLowerImage, 125, 226, Graphics.LEFT | Graphics.TOP);
            }
        }
        if(phase == 0 && wager > 0) {
            g.drawImage(handImage, 182, 221, Graphics.LEFT | Graphics.TOP);
        }

        // 绘制轮盘
        reels[0].draw(g, 45, 116);
        reels[1].draw(g, 97, 116);
        reels[2].draw(g, 149, 116);

        drawNumber(g, this.numberImage, 118, 214, 20, 19, wager);
        drawNumber(g, this.numberImage, 198, 62, 20, 19, GameUtil.score);

        if(this.phase == 6) {
            // drawNumber leaves a 20 px clip, so the full screen is restored first.
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.loseImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    /**
     * Draws the number right-aligned at baseX, one width x height cell per digit, from the units
     * leftwards. 0 draws one digit, and values above 9999999 show only their low 7 digits.
     */
    private static void drawNumber(Graphics g, Image image, int baseX, int baseY, int width, int height, int number) {
        // 根据数字大小确定位数
        byte digitCount = (byte) (number >= 1000000 ? 7 : (number >= 100000 ? 6 : (number >= 10000 ? 5 : 
            (number >= 1000 ? 4 : (number >= 100 ? 3 : (number >= 10 ? 2 : 1))))));

        // Pass i draws the digit at 10^i inside a clip cell from baseX - (i+1)*width to baseX -
        // i*width.
        for (byte i = 0; i < digitCount; i++) {
            // 设置裁剪区域
            g.setClip(baseX - width - i * width, baseY, width, height);
            
            int posX = baseX - i * width; // 每个数字的起始X坐标
            // result becomes 10^i: 1 for units, 10 for tens, and above that the loop multiplies by
            // 10 another i-1 times; for 305 at baseX 118, i 0 gives digit 5 and stripX 218, and i
            // 2 gives digit 3, posX 78 and stripX 138.
            int result = 10;
            
            if (i > 1) {
                // 计算适当的10的幂，避免使用Math.pow以提高效率
                byte count = 0;
                while (count < i - 1) {
                    result *= 10;
                    count++;
                }
            } else if (i == 1) {
                result = 10; // 十位
            } else if (i == 0) {
                result = 1; // 个位
            }
            // Each digit value shifts the strip width px, so that digit's cell lands inside the clip.
            int stripX = posX + number / result % 10 * width; // 计算绘制的X坐标
            
            // 绘制数字图像
            g.drawImage(image, stripX, baseY, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
