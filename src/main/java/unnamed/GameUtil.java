/*
 * Static helpers shared by the game: a shared Random, resource text loading, colour gradients,
 * four-int rectangles, fixed-point multiply, single-record persistence through RecordStore,
 * Bresenham line points, a descending sort and word wrapping for BitmapFont. Some state is shared
 * across calls: recordStore stays open after loadRecordStream until closeStore runs, and plotLine
 * writes points at the index kept in pointCount, which resetPointCount rewinds.
 */
package unnamed;

import game.MinerJewels;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameUtil {
    /**
     * One shared generator, so seedRandom makes every later randomInRange call repeat the same
     * sequence.
     */
    private static Random random = new Random();
    private static int curRed;
    private static int curGreen;
    private static int curBlue;
    private static RecordStore recordStore;
    private static int pointCount = 0;

    public static long currentTimeSquared() {
        return System.currentTimeMillis() * System.currentTimeMillis();
    }

    public static void seedRandom(long seed) {
        random.setSeed(seed);
    }

    /**
     * For max greater than min, returns a value from min up to max minus 1; randomInRange(0, 7)
     * gives 0..6. Equal bounds return min without drawing a number.
     */
    public static int randomInRange(int min, int max) {
        if (random == null) {
            random = new Random();
        }
        if (max == min) {
            return min;
        }
        int magnitude = random.nextInt();
        if (magnitude < 0) {
            magnitude = -magnitude;
        }
        // The absolute value keeps the remainder non-negative, so the result never drops below
        // min.
        return min + magnitude % (max - min);
    }

    public static boolean resourceExists(String name) {
        if (SoundManager.getResource(name) != null) {
            return true;
        }
        return false;
    }

    // Reads a resource byte by byte into a string until end of stream
    public static String readResourceText(String name) {
        // Each byte becomes one char with no charset decoding, so text in multi-byte encodings
        // comes out as separate byte values.
        String path = SoundManager.toResourcePath(name, false);
        String text = "";
        DataInputStream in = new DataInputStream(SoundManager.getResource(path));
        try {
            while (true) {
                text = text + (char) in.readUnsignedByte();
            }
        } catch (EOFException e) {
            try {
                in.close();
                return text;
            } catch (Exception e2) {
                return null;
            }
        } catch (Exception e) {
            try {
                in.close();
                return null;
            } catch (Exception e2) {
                return null;
            }
        } catch (Error e) {
            try {
                in.close();
            } catch (Exception e2) {
                return null;
            }
            throw e;
        }
    }

    /**
     * Interpolates each channel linearly, with entry i at i/count of the way, so the last entry
     * stops one step short of rgbTo. Example: count 4 with red from 0 to 255 gives 0, 63, 127,
     * 191. A count of 0 returns an empty array.
     */
    public static int[] buildGradient(int count, int rgbFrom, int rgbTo) {
        int[] colors = new int[count];
        int fr = (rgbFrom & 0xFF0000) >> 16;
        int fg = (rgbFrom & 0xFF00) >> 8;
        int fb = rgbFrom & 0xFF;
        int tr = (rgbTo & 0xFF0000) >> 16;
        int tg = (rgbTo & 0xFF00) >> 8;
        int tb = rgbTo & 0xFF;
        for (int i = 0; i < count; i++) {
            colors[i] = packRgb(fr + (tr - fr) * i / count, fg + (tg - fg) * i / count, fb + (tb - fb) * i / count);
        }
        return colors;
    }

    /**
     * Fills part of a rectangle with a colour ramp from rgbOuter to rgbInner. faceFlag picks the
     * direction and percent sets how much is filled. The ramp always spans the full w, so a
     * half-filled bar shows only the first half of the colours.
     */
    public static void fillGradientRect(Graphics g, int x, int y, int w, int h, int rgbOuter, int rgbInner, int percent, int faceFlag) {
        // Only the upper bound is clamped; a negative percent gives negative sizes.
        if (percent > 100) {
            percent = 100;
        }
        int nr = (rgbOuter & 0xFF0000) >> 16;
        int ng = (rgbOuter & 0xFF00) >> 8;
        int nb = rgbOuter & 0xFF;
        int cr = (rgbInner & 0xFF0000) >> 16;
        int cg = (rgbInner & 0xFF00) >> 8;
        int cb = rgbInner & 0xFF;

        // Without LEFT or RIGHT, the fill is a column of bars that needs TOP or BOTTOM; with
        // neither flag set nothing is drawn.
        if ((faceFlag & Graphics.LEFT) == 0 && (faceFlag & Graphics.RIGHT) == 0) {
            // vertical bars, filled to percent of the height
            if ((faceFlag & Graphics.TOP) != 0 || (faceFlag & Graphics.BOTTOM) != 0) {
                for (int xi = 0; xi < w; xi++) {
                    g.setColor(nr + (cr - nr) * xi / w, ng + (cg - ng) * xi / w,
                            nb + (cb - nb) * xi / w);
                    int top;
                    // With BOTTOM, y is the top edge and the bars grow downward; with TOP, y is
                    // the bottom edge and they grow upward.
                    if ((faceFlag & Graphics.BOTTOM) != 0) {
                        top = y;
                    } else {
                        top = y - h * percent / 100;
                    }
                    g.fillRect(x + xi, top, 1, h * percent / 100);
                }
            }
            return;
        }

        // horizontal fill to percent of the width
        int start;
        int end;
        int idx;
        // With RIGHT, the fill grows right from x and starts at the outer colour. Otherwise it
        // grows left from x, with its leftmost column at index w, the inner colour, counting down
        // toward x.
        if ((faceFlag & Graphics.RIGHT) != 0) {
            start = x;
            end = x + w * percent / 100;
            idx = 0;
        } else {
            start = x - w * percent / 100;
            end = x;
            idx = w;
        }

        for (int xi = start; xi < end; xi++) {
            // Example: w 100 and percent 50 with RIGHT fill columns x..x+49 using indices 0..49.
            // Zero w draws nothing, since the loop then has no columns.
            curRed = nr + (cr - nr) * idx / w;
            curGreen = ng + (cg - ng) * idx / w;
            curBlue = nb + (cb - nb) * idx / w;
            if ((faceFlag & Graphics.RIGHT) != 0) {
                idx++;
            } else {
                idx--;
            }
            // XOR with itself zeroes any negative channel.
            if (curRed < 0) curRed ^= curRed;
            if (curGreen < 0) curGreen ^= curGreen;
            if (curBlue < 0) curBlue ^= curBlue;
            g.setColor(curRed, curGreen, curBlue);
            g.fillRect(xi, y, 1, h);
        }
    }

    /**
     * No masking, so each channel must already be 0..255 or it spills into its neighbour.
     */
    public static final int packRgb(int r, int g, int b) {
        return r << 16 | g << 8 | b;
    }

    /**
     * Truncates toward zero: percentOf(5, 30) is 1 and percentOf(75, 30) is 22. Both arguments are
     * multiplied together, so their order doesn't matter.
     */
    public static int percentOf(int value, int pct) {
        return value * pct / 100;
    }

    /**
     * Rectangles are stored as left, top, right, bottom, and the contains checks below treat both
     * edges as inside.
     */
    public static final void setRect(int[] outRect, int x, int y, int w, int h) {
        outRect[0] = x;
        outRect[2] = x + w;
        outRect[1] = y;
        outRect[3] = y + h;
    }

    public static final boolean rectContains(int[] rects, int px, int py) {
        if (px < rects[0]) return false;
        if (px > rects[2]) return false;
        if (py < rects[1]) return false;
        if (py > rects[3]) return false;
        return true;
    }

    /**
     * Grows the rectangle by margin on all four sides before the inclusive test.
     */
    public static final boolean rectContainsMargin(int[] rects, int margin, int px, int py) {
        if (px < rects[0] - margin) return false;
        if (px > rects[2] + margin) return false;
        if (py < rects[1] - margin) return false;
        if (py > rects[3] + margin) return false;
        return true;
    }

    /**
     * Reads the four values starting at offset, so one array can pack several rectangles in groups
     * of four.
     */
    public static final boolean rectContainsAt(int[] rects, int offset, int px, int py) {
        if (px >= rects[offset + 0] && px <= rects[offset + 2]
                && py >= rects[offset + 1] && py <= rects[offset + 3]) {
            return true;
        }
        return false;
    }

    public static final int rectWidth(int[] rects) {
        return rects[2] - rects[0];
    }

    public static final int rectHeight(int[] rects) {
        return rects[3] - rects[1];
    }

    /**
     * Fixed-point multiply with 10 fraction bits; the long product avoids overflow before the
     * shift. Example: 2048 (2.0) times 1536 (1.5) gives 3072 (3.0).
     */
    public static final int mulShift10(int x, int y) {
        return (int) ((long) x * (long) y >> 10);
    }

    /**
     * Keeps one record per store: deletes the one with the highest issued id, if any, then adds
     * the new bytes. Failures are swallowed and leave nothing to report.
     */
    public static void saveRecord(String storeName, ByteArrayOutputStream bos) {
        recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(MinerJewels.getAppName() + storeName, true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
            }
            byte[] bytes = bos.toByteArray();
            recordStore.addRecord(bytes, 0, bytes.length);
            recordStore.closeRecordStore();
            // Clearing the field after a normal close lets the finally block's closeStore do
            // nothing; on a failure it closes the store left open.
            recordStore = null;
        } catch (Exception e) {
        } finally {
            closeStore();
        }
    }

    /**
     * Reads the record with the highest issued id. On success the store stays open in recordStore,
     * and the caller must call closeStore. An empty store is closed and gives null.
     */
    public static DataInputStream loadRecordStream(String storeName) {
        try {
            recordStore = RecordStore.openRecordStore(MinerJewels.getAppName() + storeName, true);
            if (recordStore != null && recordStore.getNumRecords() > 0) {
                byte[] record = recordStore.getRecord(recordStore.getNextRecordID() - 1);
                ByteArrayInputStream bis = new ByteArrayInputStream(record);
                return new DataInputStream(bis);
            } else {
                recordStore.closeRecordStore();
                recordStore = null;
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void closeStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
            recordStore = null;
        } catch (Exception e) {
        }
    }

    public static final void resetPointCount() {
        pointCount = 0;
    }

    /**
     * Writes at the shared pointCount index, so the arrays must have room for every point since
     * the last resetPointCount.
     */
    private static void addPoint(int[] xArr, int[] yArr, int px, int py) {
        xArr[pointCount] = px;
        yArr[pointCount] = py;
        pointCount++;
    }

    // Bresenham line: stores the points, or only counts them when countOnly is set
    public static int plotLine(boolean countOnly, int[] xOut, int[] yOut,
                               int x1, int y1, int x2, int y2) {
        int lcx = x1;
        int lcy = y1;
        int count = 0;
        int stepX, hiX, loX;
        if (x1 < x2) {
            stepX = 1;
            hiX = x2;
            loX = x1;
        } else {
            stepX = -1;
            hiX = x1;
            loX = x2;
        }
        int dx = hiX - loX;
        int stepY, hiY, loY;
        if (y1 < y2) {
            stepY = 1;
            hiY = y2;
            loY = y1;
        } else {
            stepY = -1;
            hiY = y1;
            loY = y2;
        }
        int dy = hiY - loY;

        // Both endpoints are emitted. A line with equal ends yields just this one point.
        if (!countOnly) {
            addPoint(xOut, yOut, lcx, lcy);
        } else {
            count++;
        }

        // Steps along the longer axis one unit per point and moves the other axis when the error
        // term is non-negative. Example: (0,0) to (3,1) gives (0,0), (1,0), (2,1), (3,1), a count
        // of 4.
        if (dx > dy) {
            int diagStep = (dy - dx) * 2;
            int straightStep = dy * 2;
            int err = straightStep - dx;
            while (lcx != x2) {
                if (err >= 0) {
                    lcx += stepX;
                    lcy += stepY;
                    err += diagStep;
                } else {
                    err += straightStep;
                    lcx += stepX;
                }
                if (!countOnly) {
                    addPoint(xOut, yOut, lcx, lcy);
                } else {
                    count++;
                }
            }
        } else {
            int diagStep = (dx - dy) * 2;
            int straightStep = dx * 2;
            int err = straightStep - dy;
            while (lcy != y2) {
                if (err >= 0) {
                    lcx += stepX;
                    lcy += stepY;
                    err += diagStep;
                } else {
                    err += straightStep;
                    lcy += stepY;
                }
                if (!countOnly) {
                    addPoint(xOut, yOut, lcx, lcy);
                } else {
                    count++;
                }
            }
        }
        // Only countOnly increments count, so storing calls return 0 and the number of points is
        // in pointCount.
        return count;
    }

    /**
     * Bubble sort in place; each pass moves the smallest remaining value to the end, so limit
     * shrinks by one. Arrays of length 0 or 1 are left as they are.
     */
    public static void sortDescending(int[] values) {
        int[] array = values;
        int limit = array.length - 1;

        for (int i = 0; i < array.length - 1; i++) {
            for (int j = 0; j < limit; j++) {
                if (array[j] < array[j + 1]) {
                    int swap = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = swap;
                }
            }
            --limit;
        }
    }

    /**
     * Appends wrapped lines to target and returns its total size, counting any elements it already
     * held. Each break index from findLineBreak is both the end of one substring and the start of
     * the next search, and trimming drops the separator.
     */
    public static int wrapTextLines(Vector target, BitmapFont font, String text, int maxWidth) {
        int searchStart = 0;

        int nl;
        while (searchStart >= 0 && (nl = findLineBreak(searchStart, text, font, maxWidth)) >= 0) {
            String line = text.substring(searchStart, nl);
            line = line.trim();
            int len = line.length();

            if (len > 0) {
                target.addElement(line.replace('\u0093', ' '));
            }

            searchStart = nl;
        }

        return target.size();
    }

    /**
     * Returns one past the last break that still fits maxWidth, or -1 at the end of the text.
     * Example: with room for "ab" but not "ab cd", the text "ab cd" returns 3 and then 5, giving
     * lines "ab" and "cd".
     */
    private static int findLineBreak(int startIdx, String str, BitmapFont font, int maxWidth) {
        int cursor = startIdx;
        int strLen = str.length();
        if (startIdx >= strLen) {
            return -1;
        }
        int lineStart = startIdx;
        int curWidth = 0;

        do {
            char ch;
            if (cursor < strLen) {
                ch = str.charAt(cursor);
                if (ch > 32 || ch == '\u0093') {
                    ++cursor;
                    continue;
                }
                if (cursor < strLen - 1) {
                    ch = str.charAt(cursor + 1);
                    // A space followed by !, ? or : is kept inside the word, so that mark never
                    // starts a new line.
                    if (ch == '!' || ch == '?' || ch == ':') {
                        cursor += 2;
                        continue;
                    }
                    if (cursor > 0) {
                        str.charAt(cursor - 1);
                    }
                }
            }

            curWidth = font.getSubstringWidth(str, lineStart, cursor - lineStart);
            // This applies only while no word has fit yet (startIdx still equals lineStart). Later
            // overflows simply break at the last fitting position.
            if (startIdx == lineStart && curWidth > maxWidth) {
                // a single word is too wide: shrink until it fits
                while (true) {
                    --cursor;
                    if (font.getSubstringWidth(str, lineStart, cursor - lineStart) < maxWidth) {
                        break;
                    }
                    if (cursor < 0) {
                        return -1;
                    }
                    ch = str.charAt(cursor);
                    // After ., , or an ideographic full stop, one more character is removed, so
                    // the cut does not land right after that mark.
                    if (ch != '.' && ch != ',' && ch != '\u3002') {
                        continue;
                    }
                    --cursor;
                }
                startIdx = cursor;
                break;
            }
            if (curWidth <= maxWidth) {
                startIdx = cursor;
            }
            // Scanning goes on past the separator only while the text still fits, more text
            // remains and the separator is not a newline, so newlines force a break.
            if (!(curWidth <= maxWidth && cursor < strLen && '\n' != str.charAt(cursor))) {
                break;
            }
            ++cursor;
        } while (true);
        // Moves past the separator character, so the next search starts at the following word.
        if (startIdx < strLen) {
            ++startIdx;
        }
        return startIdx;
    }

    /**
     * The x argument is passed to drawString after the centred x and grows by one line height per
     * line, so it works as the vertical position. It returns the position below the last line.
     */
    public static int drawLines(Graphics g, Vector lines, BitmapFont font, int x) {
        if (lines == null || font == null) return x;
        int idx = 0;
        while (idx < lines.size()) {
            String line = (String) lines.elementAt(idx);
            // A null Graphics only measures, so callers can get the block height without drawing.
            if (g != null) {
                font.drawString(g, line, font.getCenteredX(line), x);
            }
            x += font.getLineHeight();
            ++idx;
        }
        return x;
    }

    public static int drawCentered(Graphics g, Vector lines, BitmapFont font, int y, int containerLeft, int containerRight) {
        if (lines == null || font == null) return y;
        int idx = 0;
        while (idx < lines.size()) {
            String line = (String) lines.elementAt(idx);
            // Adds half of (containerRight minus the string width) to containerLeft; left 10,
            // right 100 and width 40 give 40.
            int centeredX = containerLeft + (containerRight - font.getStringWidth(line) >> 1);
            if (g != null) {
                font.drawString(g, line, centeredX, y);
            }
            y += font.getLineHeight();
            ++idx;
        }
        return y;
    }
}
