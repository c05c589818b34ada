// Stand-in for the 3D engine's GL helpers (com.soltador.opengllib), which are not available.
// There is no GL context: textures get ids but hold nothing, and the frame read back is blank.
package com.soltador.opengllib;

import android.graphics.Bitmap;

import com.soltador.opengllib.renderer.GLRenderer;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class OpenGLUtil {
    private static final AtomicInteger sLastTexture = new AtomicInteger();

    public static int loadTexture(Bitmap bitmap, boolean mipmap) {
        return sLastTexture.incrementAndGet();
    }

    /** Reuses the given texture id, or hands out a new one for 0. */
    public static int loadTexture(Bitmap bitmap, boolean mipmap, int texture) {
        return texture != 0 ? texture : loadTexture(bitmap, mipmap);
    }

    /** A blank frame of the view's size. */
    public static IntBuffer readFullPixels() {
        return IntBuffer.wrap(new int[GLRenderer.getWidth() * GLRenderer.getHeight()]);
    }

    public static Bitmap createBitmapFromIntBuffer(IntBuffer buffer, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        if (buffer.remaining() >= width * height && width > 0 && height > 0) {
            int[] pixels = new int[width * height];
            buffer.duplicate().get(pixels);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return bitmap;
    }
}
