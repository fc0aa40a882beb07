package norterex;

// SHELL p32 (being written)
public final class ExceptionHandler {
    private ExceptionHandler() {
    }
}
