// Stand-in for the 3D engine's renderer (com.soltador.opengllib), which is not available. It
// renders nothing; it runs the work enqueued for the render thread when the view's frame loop
// asks, and knows the size of the view.
package com.soltador.opengllib.renderer;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GLRenderer {
    private static int sWidth;
    private static int sHeight;
    private final Queue<Callable<?>> mQueue = new ConcurrentLinkedQueue<>();

    public static int getWidth() {
        return sWidth;
    }

    public static int getHeight() {
        return sHeight;
    }

    public static void setSize(int width, int height) {
        sWidth = width;
        sHeight = height;
    }

    /** Safe from any thread; runs at the next frame. */
    public void enqueue(Callable<?> callable) {
        mQueue.add(callable);
    }

    /** Runs what was enqueued, in order. */
    public void runQueue() {
        Callable<?> callable;
        while ((callable = mQueue.poll()) != null) {
            try {
                callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Vertex buffer objects are a drawing choice; nothing is drawn. */
    public void setUseVBOs(boolean useVBOs) {
    }
}
