/*
 * Hands out unique int view ids from one shared atomic counter: 1, then 2, and so on, with no
 * duplicates.
 */
package com.dralatro.screenrecorder;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewId {
    private AtomicInteger idCounter = new AtomicInteger(0);

    private ViewId() {}

    public int getUniqueId() {
        return idCounter.incrementAndGet();
    }

    private static ViewId instance = new ViewId();

    public static ViewId getInstance() {
        return instance;
    }
}
