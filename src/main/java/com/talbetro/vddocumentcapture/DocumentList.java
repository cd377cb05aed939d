package com.talbetro.vddocumentcapture;

import java.util.ArrayList;
import java.util.List;

/**
 * Every access holds lock; clone returns a copy, so callers can iterate without holding it.
 */
public final class DocumentList {
    public final ArrayList items;
    public final Object lock;


    public DocumentList(List documents) {
        this.lock = new Object();
        this.items = new ArrayList(documents);
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public final Object first() {
        synchronized (this.lock) {
            return this.items.get(0);
        }
    }

    public final int size() {
        synchronized (this.lock) {
            return this.items.size();
        }
    }

    /**
     * Clears and refills under a single lock, so readers never see a partly replaced list.
     */
    public final void replaceAll(List documents) {
        synchronized (this.lock) {
            this.items.clear();
            this.items.addAll(documents);
        }
    }

    @Override
    public final ArrayList clone() {
        synchronized (this.lock) {
            return new ArrayList(this.items);
        }
    }
}
