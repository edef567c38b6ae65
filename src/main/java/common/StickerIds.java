package common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new id for each sticker added to the canvas.
 */
public final class StickerIds {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private StickerIds() {
    }

    public static int next() {
        return NEXT.getAndIncrement();
    }
}
