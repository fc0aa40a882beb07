package norterex;

/**
 * How a blame view compares revisions: whether changes of white space count as changes.
 */
public final class Configuration {

    private boolean ignoreWhitespace;

    public boolean isIgnoreWhitespace() {
        return ignoreWhitespace;
    }

    public void setIgnoreWhitespace(boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }
}
