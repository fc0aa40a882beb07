package norterex;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug: each call keeps another 64 MB on the heap, to test the behaviour when memory runs low.
 */
final class DebugAllocateMemoryAction extends ActionBase {

    private static final int CHUNK = 64 << 20;
    private static final List<byte[]> retained = new ArrayList<>();

    DebugAllocateMemoryAction() {
        super("Allocate Memory");
    }

    @Override
    protected void execute() {
        synchronized (retained) {
            retained.add(new byte[CHUNK]);
        }
    }
}
