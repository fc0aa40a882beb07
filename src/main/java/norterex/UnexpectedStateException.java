package norterex;

/**
 * Code was reached that the state of the program should make unreachable.
 */
public class UnexpectedStateException extends IllegalStateException {

    public UnexpectedStateException() {
        super("Unexpected state");
    }
}
