/*
 * Direction of a review link: each constant has a label, shown first in a link's text, and flags
 * for reading, writing or both.
 */
package norterex;

public enum LinkDirection {
    in("in>", true, false),
    out(">out", false, true),
    inout("<io>", true, true);

    final String label;

    private final boolean readable;
    private final boolean writable;

    /**
     * The first flag is stored as readable, the second as writable.
     */
    LinkDirection(String label, boolean oneWay, boolean reverseOneWay) {
        this.label = label;
        this.readable = oneWay;
        this.writable = reverseOneWay;
    }

    public boolean isReadable() {
        return readable;
    }

    public boolean isWritable() {
        return writable;
    }
}
