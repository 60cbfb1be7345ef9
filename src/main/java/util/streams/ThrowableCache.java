/*
 * Maps each throwable to a shared list of suppressed exceptions, created on first request. The
 * stored keys are given a reference queue. Each call first drains that queue and removes the
 * entries it returns.
 */
package util.streams;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class ThrowableCache {
    private final ConcurrentHashMap<ThrowableRef, List<Throwable>> cache =
            new ConcurrentHashMap<ThrowableRef, List<Throwable>>(16, 0.75f, 10);
    private final ReferenceQueue<Throwable> referenceQueue = new ReferenceQueue<Throwable>();

    public final List<Throwable> getSuppressedExceptions(Throwable throwable, boolean createIfAbsent) {

        // Drop entries whose throwables have been garbage collected.
        Reference<? extends Throwable> ref;
        while ((ref = referenceQueue.poll()) != null) {
            cache.remove(ref);
        }

        // This key, built without the queue, is used only for the lookup; the key stored below is
        // given the queue.
        final ThrowableRef storageKey = new ThrowableRef(throwable, null);
        final List<Throwable> existingCacheEntry = cache.get(storageKey);

        if (existingCacheEntry != null) {
            return existingCacheEntry;
        }

        final Vector<Throwable> freshCacheEntry = new Vector<Throwable>(2);
        final ThrowableRef key = new ThrowableRef(throwable, referenceQueue);
        // If another thread stored a list first, that list is returned, so every caller shares one
        // list per throwable.
        final List<Throwable> oldEntry = cache.putIfAbsent(key, freshCacheEntry);
        return oldEntry == null ? freshCacheEntry : oldEntry;
    }
}
