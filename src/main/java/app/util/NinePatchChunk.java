/*
 * Reads a nine-patch chunk byte array into division, color and padding arrays. The buffer uses
 * native byte order. A leading zero byte gives null. Next come three byte-sized counts, then
 * skipped ints and padding, then each array's ints in order.
 */
package app.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {

    private int[] xDivisions;
    private int[] yDivisions;
    private int[] colors;
    public final Rect padding = new Rect();

    private static void checkDivision(int c) {
        // A division count must be nonzero and even; for example, 3 or 0 throws.
        if ((c == 0) || ((c & 1) != 0)) {
            throw new RuntimeException("invalid nine-patch: " + c);
        }
    }

    public static NinePatchChunk parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        byte wasSerialized = buffer.get();
        if (wasSerialized == 0) return null;
        NinePatchChunk chunk = new NinePatchChunk();
        chunk.xDivisions = new int[buffer.get()];
        chunk.yDivisions = new int[buffer.get()];
        chunk.colors = new int[buffer.get()];
        checkDivision(chunk.xDivisions.length);
        checkDivision(chunk.yDivisions.length);

        //skip 8 bytes
        buffer.getInt();
        buffer.getInt();

        // Padding is read in the order left, right, top and bottom.
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();

        //skip 4 bytes
        buffer.getInt();

        readDivisions(chunk.xDivisions, buffer);
        readDivisions(chunk.yDivisions, buffer);
        readDivisions(chunk.colors, buffer);

        return chunk;
    }

    private static void readDivisions(int[] divs, ByteBuffer buffer) {
        // Reads one int per slot, so the array must already be sized from the count read earlier.
        for (int i = 0, c = divs.length; i < c; i++) {
            divs[i] = buffer.getInt();
        }
    }
}
