/*
 * Ref visitor that gathers every visited ref into a list and never reports done; BlobRetriever
 * uses it to collect refs under a path.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ListRefCollector implements RefVisitor {
    @NotNull
    private final List values = new ArrayList();

    public ListRefCollector() {
    }

    @NotNull
    public List getValues() {
        return this.values;
    }

    @Override
    public void visitRef(RefEntry ref) {
        this.values.add(ref);
    }

    @Override
    public boolean isDone() {
        return false;
    }
}
