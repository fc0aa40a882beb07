/*
 * Collects the unpublished history behind the working directory. Starting from the working
 * revision, it loads each queued revision's log entry and keeps those in the secret or draft
 * phase. It queues the parents of kept entries only, so the walk stops at any public revision.
 * After each addition the queue is sorted in descending order, so the highest queued revision
 * number is taken next. The result holds the collected entries in the order they were visited.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AncestorCollector {

    public static AncestorCollector collect(LocalHgRepository repo) {
        List entries = new ArrayList();
        Set ids = new HashSet();
        List ancestors = new ArrayList();
        ancestors.add(repo.getWorkingRevision());

        while (!ancestors.isEmpty()) {
            // The queue is kept sorted descending, so removing index 0 takes the largest revision
            // number: a queue of [7, 5] yields 7 first.
            int id = (Integer) ancestors.remove(0);
            // A one-slot array lets the lambda hand its record back, because a lambda can only
            // capture effectively final locals.
            final LogEntry[] mainEntry = new LogEntry[1];
            new LogCommand(repo).logRange(
                    id, id, logEntry -> {
                        mainEntry[0] = logEntry.getRecord();
                        return false;
                    },
                    ProgressDisplay.DEFAULT, ProgressMonitor.DEFAULT
            );
            LogEntry entry = mainEntry[0];
            // A revision the log query did not report is skipped rather than ending the walk.
            if (entry == null) {
                continue;
            }
            if (!ids.add(entry.getRevision())) {
                // A revision seen a second time ends only this branch, not the whole walk.
                continue;
            }

            ChangesetPhase phase = entry.getPhase();
            if (phase == ChangesetPhase.SECRET || phase == ChangesetPhase.DRAFT) {
                entries.add(entry);

                // add parents
                int parent = entry.getParentIndex();
                if (parent != -1) {
                    ancestors.add(parent);
                }

                parent = entry.getChangeCount();
                if (parent != -1) {
                    ancestors.add(parent);
                }

                Collections.sort(ancestors);
                Collections.reverse(ancestors);
            }
        }

        return new AncestorCollector(entries);
    }

    private final List entries;

    private AncestorCollector(List entries) {
        this.entries = entries;
    }

    public List getEntries() {
        return Collections.unmodifiableList(this.entries);
    }
}
