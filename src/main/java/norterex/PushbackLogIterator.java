/*
 * Serves pushed-back objects before any from the source, newest first, because they are kept on a
 * Stack.
 */
package norterex;

import java.util.Stack;

/**
 * This iterator can be used as an unlimited pushback buffer.
 */
public class PushbackLogIterator implements LogIterator {

    private final CommitIterator source;
    private final Stack pushed;

    public PushbackLogIterator(CommitIterator source) {
        this.source = source;
        pushed = new Stack();
    }

    @Override
    public boolean hasNext() {
        // Reports true while anything is pushed back, even when the source is exhausted.
        if (pushed.size() > 0) return true;
        return source.hasNext();
    }

    @Override
    public Object next() {
        if (pushed.size() > 0) return pushed.pop();
        return source.next();
    }

    @Override
    public void push(Object commit) {
        pushed.push(commit);
    }
}
