package norterex;

/**
 * Debug: throws an OutOfMemoryError, to test how the application reports it.
 */
final class DebugThrowOomeAction extends ActionBase {

    DebugThrowOomeAction() {
        super("Throw OutOfMemoryError");
    }

    @Override
    protected void execute() {
        throw new OutOfMemoryError("Debug: thrown on request");
    }
}
