package norterex;

/**
 * Debug: runs the garbage collector and logs the heap use before and after.
 */
final class DebugRunGcAction extends ActionBase {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.debug");

    DebugRunGcAction() {
        super("Run Garbage Collector");
    }

    @Override
    protected void execute() {
        final Runtime runtime = Runtime.getRuntime();
        final long before = runtime.totalMemory() - runtime.freeMemory();
        System.gc();
        final long after = runtime.totalMemory() - runtime.freeMemory();
        log.info("GC: used heap " + (before >> 20) + " MB -> " + (after >> 20) + " MB of " + (runtime.maxMemory() >> 20) + " MB");
    }
}
