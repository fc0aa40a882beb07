/*
 * Defines the five reset modes as shared constants; the private constructor means no other
 * instances exist, so identity comparison works.
 */
package norterex;

public final class ResetMode  extends MergeModeBase {

    public static final ResetMode MIXED = new ResetMode("mixed");
    public static final ResetMode SOFT = new ResetMode("soft");
    public static final ResetMode HARD = new ResetMode("hard");
    public static final ResetMode MERGE = new ResetMode("merge");
    public static final ResetMode KEEP = new ResetMode("keep");
    
    private final String value;
    
    private ResetMode(String value) {
        // The same text also goes to the superclass.
        super(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
}
