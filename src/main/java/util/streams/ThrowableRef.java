/*
 * A weak-reference key that compares by the identity of the throwable it holds. Its hash is fixed
 * at construction, so it stays the same after the throwable is collected and the reference is
 * enqueued on the supplied queue.
 */
package util.streams;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * ThrowableCache's key: holds the throwable weakly and equals another key holding the same
 * throwable, so a lookup key finds the stored one.
 */
final class ThrowableRef extends WeakReference<Throwable> {
    private final int hashCode;

    ThrowableRef(Throwable throwable, ReferenceQueue<Throwable> queue) {
        super(throwable, queue);
        // The hash is taken now because get() returns null once the referent is cleared.
        this.hashCode = System.identityHashCode(throwable);
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        if (this == other) {
            return true;
        }
        ThrowableRef ref = (ThrowableRef) other;
        // The check uses == rather than equals(), so two distinct throwables with equal contents
        // are still two keys.
        return this.hashCode == ref.hashCode && get() == ref.get();
    }
}
