/*
 * Untyped LruCache; with the default sizeOf, each entry counts one toward maxSize.
 */
package unnamed;

import androidx.collection.LruCache;

/**
 * A cache of at most maxSize entries; the least recently used entry goes first.
 */
public class SizedStore extends LruCache<Object, Object> {

    public SizedStore(int maxSize) {
        super(maxSize);
    }
}
