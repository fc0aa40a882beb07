/*
 * Tracks which file revisions are selected, by object identity, in a set that is guarded by this
 * instance's lock.
 */
package norterex;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Which graphs of a view are selected.
 */
public class NodeOptions {

    public static final NodeOptions DEFAULT = new NodeOptions();

    /**
     * Two equal but distinct revision objects are selected separately, since membership uses
     * identity.
     */
    private final Set<FileRevision> selected = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Adding an already selected revision or removing an absent one leaves the set unchanged.
     */
    public synchronized void setSelected(@NotNull FileRevision revision, boolean selected) {
        if (selected) {
            this.selected.add(revision);
        } else {
            this.selected.remove(revision);
        }
    }

    public synchronized boolean isSelected(@NotNull FileRevision revision) {
        return selected.contains(revision);
    }
}
