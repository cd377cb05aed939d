/*
 * Keeps a list of documents whose reads, replacement and copying all synchronize on one lock
 * object, so callers see either the old list or the new one in full.
 */
package com.talbetro.vddocumentcapture;

import java.util.ArrayList;
import java.util.List;

public final class DocumentQueue<T> {
    public final ArrayList<T> ids;
    public final Object lock;


    public DocumentQueue(List<T> documents) {
        this.lock = new Object();
        // The given list is copied, so later changes to it do not reach the queue.
        this.ids = new ArrayList<>(documents);
    }

    public final T first() {
        synchronized (this.lock) {
            // Throws IndexOutOfBoundsException when the queue is empty.
            return this.ids.get(0);
        }
    }

    public final int size() {
        synchronized (this.lock) {
            return this.ids.size();
        }
    }

    public final void setDocuments(List<T> documents) {
        synchronized (this.lock) {
            // Clear and refill happen under the lock, so a locked reader never sees the list half
            // replaced.
            this.ids.clear();
            this.ids.addAll(documents);
        }
    }

    @Override
    public final ArrayList<T> clone() {
        synchronized (this.lock) {
            // Returns a new ArrayList snapshot, not a DocumentQueue.
            return new ArrayList<>(this.ids);
        }
    }
}
