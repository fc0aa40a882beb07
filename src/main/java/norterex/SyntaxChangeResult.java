package norterex;

/**
 * Handler of a message dialog's answer.
 */
public interface SyntaxChangeResult extends DialogResultHandler {
    /**
     * Accepts any answer without doing anything.
     */
    SyntaxChangeResult DEFAULT = option -> {
    };
}
