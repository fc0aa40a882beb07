/*
 * Makes a slash-separated path iterable; each new iterator yields the path's non-empty parts from
 * a fresh tokenizer.
 */
package norterex;

import java.util.Iterator;

class PathIterable implements Iterable {
    final String path;

    PathIterable(String path) {
        this.path = path;
    }

    @Override
    public Iterator iterator() {
        return new PathTokenIterator(this);
    }
}
