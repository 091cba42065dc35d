/*
 * Runs a timed board effect and two board animations, all kept in static fields. start() sets the
 * active flag with a ten-second deadline, and checkTimeout() or stopAnimation() clears it. While
 * the effect is active, update() cycles the frame of the border that paintFeverFrame draws around
 * the bounds from computeBounds, and markAdjacent grows the marked zone and starts the hit
 * animation that drawHitAnimation paints. fireStar empties one column and a random row and arms
 * the staggered sweep that drawStarSweep plays until finishIfDone calls release. init must run
 * before drawParticles, which restarts and draws particle bursts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BattleScreen {
    /**
     * Time, in GameController.currentSeconds() units, after which checkTimeout ends the effect;
     * start sets it ten seconds ahead.
     */
    private static int deadline;
    /**
     * Frame index into image set 18 for the hit animation; update advances it by one per call
     * while animating is set.
     */
    private static int animStep;
    private static boolean active;
    private static boolean animating;

    /**
     * Border frame shared by image sets 22 and 23; update advances it on every third call and
     * wraps it past the last index of set 23.
     */
    private static int frame;
    private static int frameTick;

    /**
     * Board rectangle widened by one jewel plus 5% of a jewel on each side; computeBounds fills it
     * and paintFeverFrame draws along it.
     */
    private static int boardLeft;
    private static int boardTop;
    private static int boardRight;
    private static int boardBottom;

    // per-cell frame counters and "started" flags of the column and row sweep
    private static int[] colFrames;
    private static int[] rowFrames;
    private static boolean[] colDone;
    private static boolean[] rowDone;

    /**
     * Row emptied by fireStar and swept by drawStarSweep, drawn from 0 to 6 by randomInRange(0,
     * 7).
     */
    private static int startRow;

    private static boolean sweeping;

    /**
     * Particle tuning written by init and read by drawParticles on every call; emitterCount must
     * match the length of emitters.
     */
    public static int spawnChance;
    public static int emitterCount;
    public static int burstWidth;
    public static int burstHeight;
    public static int burstDepth;
    public static int particleLife;
    public static int passes;
    private static ParticleBurst[] emitters;
    private static Image particleImage;

    /**
     * Only computeBounds here reads Board and Jewel sizes, so call reset after those are known, or
     * the border uses stale bounds.
     */
    public static void reset() {
        setActive(false);
        animStep = 0;
        deadline = 0;
        stopAnimation();
        computeBounds();
    }

    public static final boolean isActive() {
        return active;
    }

    private static void setActive(boolean v) {
        active = v;
    }

    /**
     * Clears board flashes, drops every cell's hit flag through clearHits and rewinds the hit
     * animation, so nothing stays highlighted after the effect ends.
     */
    public static void stopAnimation() {
        Board.resetFlashes();
        clearHits();
        setActive(false);
        animating = false;
        animStep = 0;
    }

    public static void start() {
        // The two effects play only when the sound command is at or above stopCommand; the effect
        // still starts when they don't.
        if (SoundManager.getPlayCommand() >= SoundManager.stopCommand) {
            SoundManager.playEffect(17, false);
            SoundManager.playEffect(18, false);
        }
        frameTick = 0;
        frame = 0;
        // checkTimeout stops the effect only once the clock is strictly past this value, so it
        // lasts just over ten seconds at whole-second resolution.
        deadline = GameController.currentSeconds() + 10;
        setActive(true);
    }

    /**
     * Example: boardX 10 and max jewel width 20 give padX = 20*5/100 = 1, left = 10-20-1 = -11 and
     * right = 10+140+1 = 151.
     */
    private static void computeBounds() {
        int padX = GameUtil.percentOf(5, Jewel.getMaxWidth());
        int padY = GameUtil.percentOf(5, Jewel.getMaxHeight());
        boardLeft = Board.getBoardX() - Jewel.getMaxWidth() - padX;
        boardTop = Board.getBoardY() - Jewel.getMaxHeight() - padY;
        boardRight = Board.getBoardX() + Jewel.getMaxWidth() * 7 + padX;
        boardBottom = Board.getBoardY() + Jewel.getMaxHeight() * 8 + padY;
    }

    /**
     * Draws a tiled top edge from set 22, left and right edges from set 23 (the right one turned
     * 180 degrees), a bottom edge turned 270 degrees, and resource 41 at four corners. Edges run
     * until they pass boardRight or boardBottom, so the last tile may overhang.
     */
    public static void paintFeverFrame(Graphics g) {
        if (!isActive()) return;

        Image[] set23 = ImageBank.getImageSet(23);
        Image[] set22 = ImageBank.getImageSet(22);
        Image tile = set22[frame];

        int x = boardLeft + GameUtil.percentOf(75, tile.getWidth());
        int y = boardTop;
        // A do-while always draws at least one tile, even when the bounds are empty or inverted.
        do {
            GameScreen.drawImage(g, tile, x, y, 0);
            x += tile.getWidth();
        } while (x < boardRight);

        x = boardLeft;
        y = boardTop + GameUtil.percentOf(75, tile.getHeight());
        Image mid = set23[frame];
        do {
            GameScreen.drawImage(g, mid, x, y, 0);
            g.drawRegion(mid, 0, 0, mid.getWidth(), mid.getHeight(), Sprite.TRANS_ROT180, boardRight, y, 0);
            y += mid.getHeight();
        } while (y < boardBottom);

        x = boardLeft + GameUtil.percentOf(75, mid.getWidth());
        y = boardBottom;
        do {
            g.drawRegion(mid, 0, 0, mid.getWidth(), mid.getHeight(), Sprite.TRANS_ROT270, x, y, 0);
            x += mid.getWidth();
        } while (x < boardRight);

        // Corner offset is 8% of the width of resource 41; the right-hand corners mirror the left
        // ones by subtracting from the screen width less the sprite width.
        int offX = GameUtil.percentOf(8, ResourceCache.getWidth(41));
        int offY = boardTop;
        GameScreen.drawSprite(g, 41, boardLeft + offX, offY + GameUtil.percentOf(15, mid.getHeight()), 0);
        int nudge = GameScreen.getScreenWidth() - (ResourceCache.getWidth(41));
        GameScreen.drawSpriteRegion(g, 41, nudge - boardLeft - offX, offY + GameUtil.percentOf(15, mid.getHeight()), 5);
        int bottom = GameScreen.getScreenWidth() - (ResourceCache.getWidth(41));
        GameScreen.drawSpriteRegion(g, 41, bottom - boardLeft - offX, boardBottom - offX, 3);
        GameScreen.drawSpriteRegion(g, 41, boardLeft + offX, boardBottom - offX, 6);
    }

    public static void checkTimeout() {
        if (isActive() && deadline < GameController.currentSeconds()) {
            stopAnimation();
        }
    }

    private static void clearHits() {
        // Runs safely before the board exists; otherwise it assumes a 7 by 8 grid of non-null
        // cells.
        if (Board.cells == null) return;
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                Board.cells[r][c].active = false;
            }
        }
    }

    public static void update() {
        // frameTick counts 0, 1, 2, and the next call resets it and advances frame, so the border
        // changes once every three calls.
        if (frameTick > 1) {
            frameTick = 0;
            Image[] set23 = ImageBank.getImageSet(23);
            frame = frame >= set23.length - 1 ? 0 : frame + 1;
        } else {
            frameTick++;
        }

        // When animStep reaches the length of set 18, the animation ends and the hit flags are
        // cleared, so drawHitAnimation stops painting.
        if (isActive() && animating) {
            animStep++;
            if (animStep >= ImageBank.getImageSet(18).length) {
                animating = false;
                clearHits();
            }
        }
    }

    public static void drawHitAnimation(Graphics g, Jewel j) {
        if (isActive() && animating && j.active) {
            Board.drawTileImage(g, 18, j, animStep);
        }
    }

    /**
     * Grows every -2 cell in Board.matchMarks into its eight neighbours, then stores in
     * selected.count how many -2 cells there are. A lone -2 in the middle yields 9 and one at a
     * corner yields 4. Does nothing unless the effect is active.
     */
    public static void markAdjacent(Gem selected) {
        if (!isActive()) return;

        SoundManager.playEffect(19, false);
        clearHits();

        // Expand zone marks (-2) to neighbors (-3)
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                // New neighbours get -3 rather than -2 so that cells marked in this pass don't
                // spread again later in the same scan; the second loop turns them into -2.
                if (Board.matchMarks[r][c] != -2) continue;
                if (r > 0) {
                    if (Board.matchMarks[r - 1][c] != -2) Board.matchMarks[r - 1][c] = -3;
                    if (c > 0 && Board.matchMarks[r - 1][c - 1] != -2) Board.matchMarks[r - 1][c - 1] = -3;
                    if (c < 7 && Board.matchMarks[r - 1][c + 1] != -2) Board.matchMarks[r - 1][c + 1] = -3;
                }
                if (r < 6) {
                    if (Board.matchMarks[r + 1][c] != -2) Board.matchMarks[r + 1][c] = -3;
                    if (c > 0 && Board.matchMarks[r + 1][c - 1] != -2) Board.matchMarks[r + 1][c - 1] = -3;
                    if (c < 7 && Board.matchMarks[r + 1][c + 1] != -2) Board.matchMarks[r + 1][c + 1] = -3;
                }
                if (c > 0 && Board.matchMarks[r][c - 1] != -2) Board.matchMarks[r][c - 1] = -3;
                if (c < 7 && Board.matchMarks[r][c + 1] != -2) Board.matchMarks[r][c + 1] = -3;
            }
        }

        // Expansion marks become zone marks (-2)
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                if (Board.matchMarks[r][c] == -3) {
                    Board.matchMarks[r][c] = -2;
                }
            }
        }

        // Count all zone marks
        selected.count = 0;
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                if (Board.matchMarks[r][c] == -2) {
                    selected.count++;
                }
            }
        }

        animating = true;
    }

    public static void resetAnimation() {
        animStep = 0;
    }

    /**
     * Empties the star jewel, every non-special cell in column 7 and the non-special cells of one
     * random row, counting each emptied board cell in the returned Gem. The Board wait state and
     * the sweep animation are started here.
     */
    public static Gem fireStar(Jewel jewel) {
        Gem gem = new Gem();
        jewel.type = -1;

        int col = 0;
        for (int r = 0; r < 7; r++) {
            if (!Board.cells[r][7].isSpecial()) {
                Board.cells[r][7].type = -1;
                ++gem.count;
            }
        }

        startRow = GameUtil.randomInRange(0, 7);
        for (int c = 0; c < 8; c++) {
            // Skipping cells already at -1 stops the cell where the row meets column 7 from being
            // counted twice.
            if (!Board.cells[startRow][c].isSpecial() && Board.cells[startRow][c].type != -1) {
                Board.cells[startRow][c].type = -1;
                ++gem.count;
            }
        }

        // Sizes follow the grid: one counter per row of column 7 and one per column of startRow.
        // Index 0 starts each sweep, and drawStarSweep starts the later cells.
        colFrames = new int[7];
        colDone = new boolean[7];
        rowFrames = new int[8];
        rowDone = new boolean[8];
        colDone[0] = true;
        rowDone[0] = true;
        Board.enterWait(5);
        setSweeping(true);
        return gem;
    }

    /**
     * Dropping the arrays matters because drawStarSweep only reads them while sweeping is set.
     */
    public static void release() {
        colFrames = null;
        colDone = null;
        rowFrames = null;
        rowDone = null;
        setSweeping(false);
    }

    private static boolean isSweeping() {
        return sweeping;
    }

    private static void setSweeping(boolean v) {
        sweeping = v;
    }

    /**
     * Releases once every cell's started flag is set. Returns early after release, since the
     * arrays are then null.
     */
    public static void finishIfDone() {
        if (rowDone == null || colDone == null) return;
        boolean allDone = true;
        for (int i = 0; i < colDone.length; i++) {
            if (!colDone[i]) allDone = false;
        }
        for (int i = 0; i < rowDone.length; i++) {
            if (!rowDone[i]) allDone = false;
        }
        if (allDone) {
            release();
        }
    }

    /**
     * Each call advances every started cell by one frame of set 21 and stops drawing it once it
     * reaches the last frame. Frame speed therefore follows the paint rate.
     */
    public static void drawStarSweep(Graphics g) {
        if (!isSweeping()) return;

        Image[] set21 = ImageBank.getImageSet(21);
        int targetRow = 0;

        for (int i = 0; i < 7; i++) {
            if (!colDone[i]) continue;
            boolean doDraw = true;
            if (colFrames[i] < set21.length - 1) {
                colFrames[i]++;
            } else {
                doDraw = false;
            }
            // A cell starts its neighbour once its own frame passes 1, so the sweep runs down
            // column 7 and along startRow as a wave, two frames apart.
            if (colFrames[i] > 1 && i + 1 < 7) {
                colDone[i + 1] = true;
            }
            if (doDraw) {
                int cx = Board.cells[i][7].drawX;
                int cy = Board.cells[i][7].drawY;
                GameScreen.drawImage(g, set21[colFrames[i]], cx, cy, 0);
            }
        }

        targetRow = startRow;
        for (int i = 0; i < 8; i++) {
            if (!rowDone[i]) continue;
            boolean doDraw = true;
            if (rowFrames[i] < set21.length - 1) {
                rowFrames[i]++;
            } else {
                doDraw = false;
            }
            if (rowFrames[i] > 1 && i + 1 < 8) {
                rowDone[i + 1] = true;
            }
            if (doDraw) {
                int cx = Board.cells[targetRow][i].drawX;
                int cy = Board.cells[targetRow][i].drawY;
                GameScreen.drawImage(g, set21[rowFrames[i]], cx, cy, 0);
            }
        }
    }

    /**
     * Builds the emitters with particleLife, so changing emitterCount or particleLife later has no
     * effect until init runs again.
     */
    public static void init(Image image) {
        particleImage = image;
        spawnChance = 20;
        emitterCount = 1;
        burstWidth = 400;
        burstHeight = 50;
        burstDepth = 200;
        particleLife = 100;
        passes = 3;
        emitters = new ParticleBurst[emitterCount];
        for (int i = 0; i < emitterCount; i++) {
            emitters[i] = new ParticleBurst(particleLife);
        }
    }

    /**
     * Draws every emitter passes times per call and restarts any idle one before each draw.
     */
    public static void drawParticles(Graphics g) {
        int bx = 0, by = 0, bz = 0;
        boolean allIdle = true;
        for (int i = 0; i < emitterCount; i++) {
            allIdle = allIdle && emitters[i].idle;
        }
        // The roll fires only when every emitter is idle, and it succeeds half the time: with
        // spawnChance 20, 20 of the 40 values from 0 to 39 pass.
        if (allIdle
                && GameUtil.randomInRange(0, spawnChance << 1) < spawnChance) {
            // With the init values, bx falls in 101..600, by in 13..37 and bz is fixed at 251.
            // When the roll fails, idle emitters restart at 0, 0, 0.
            bx = GameUtil.randomInRange(0, burstWidth * 5 / 4)
                    + burstWidth / 4 + 1;
            by = GameUtil.randomInRange(0, burstHeight * 2 / 4)
                    + burstHeight / 4 + 1;
            bz = burstDepth * 4 / 4 + burstDepth / 4 + 1;
        }
        for (int p = 0; p < passes; p++) {
            for (int i = 0; i < emitterCount; i++) {
                if (emitters[i].idle) {
                    emitters[i].start(bx, by, bz);
                }
                emitters[i].draw(g, particleImage);
            }
        }
    }
}
