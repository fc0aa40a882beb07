package norterex;

/**
 * Shared outputs.
 */
public final class Outputs {
    /**
     * Discards everything.
     */
    public static final Output NONE = Output.NULL_OUTPUT;

    private Outputs() {
    }
}
