package com.lordalia.paylib.view;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a nine-patch chunk as Bitmap.getNinePatchChunk() gives it (Android's serialized
 * Res_png_9patch, in the device's byte order): four counts, the x and y div offsets, then the
 * padding as left, right, top, bottom.
 */
public class NinePatchChunk {
    public final Rect mPaddings = new Rect();

    public static NinePatchChunk deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        buffer.position(4 + 4 + 4);
        NinePatchChunk chunk = new NinePatchChunk();
        chunk.mPaddings.left = buffer.getInt();
        chunk.mPaddings.right = buffer.getInt();
        chunk.mPaddings.top = buffer.getInt();
        chunk.mPaddings.bottom = buffer.getInt();
        return chunk;
    }
}
