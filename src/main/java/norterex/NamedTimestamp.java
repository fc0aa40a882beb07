/*
 * Immutable pair of a name and a long timestamp, with a getter for each.
 */
package norterex;

public class NamedTimestamp {
    private final String name;
    private final long timestamp;

    public NamedTimestamp(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    public String getName() {
        return this.name;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
