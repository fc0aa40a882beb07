/*
 * Splits a path on '/' with StringTokenizer, which skips empty parts, so "/a//b" yields "a" then
 * "b"; calling next once the tokens are exhausted throws NoSuchElementException.
 */
package norterex;

import java.util.Iterator;
import java.util.StringTokenizer;

class PathTokenIterator implements Iterator {
    final StringTokenizer tokenizer;
    final PathIterable source;

    PathTokenIterator(PathIterable source) {
        this.source = source;
        this.tokenizer = new StringTokenizer(this.source.path, "/", false);
    }

    @Override
    public boolean hasNext() {
        return this.tokenizer.hasMoreTokens();
    }

    public String nextPart() {
        return this.tokenizer.nextToken();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        return this.nextPart();
    }
}
