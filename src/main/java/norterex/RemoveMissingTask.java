/*
 * Carries out a confirmed removal of missing repositories inside the grouping's runWrite. It
 * narrows the given set, removes those repositories from the frame, then removes from the grouping
 * every one that is not active.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

class RemoveMissingTask extends Task {
    final RepositoryGrouping repository;
    final Set missing;
    final RepositoryFrame frame;

    RemoveMissingTask(RepositoryGrouping repositorygroup, Set set, RepositoryFrame repositoryframe) {
        super();
        this.repository = repositorygroup;
        this.missing = set;
        this.frame = repositoryframe;
    }

    @Override protected void run() {
        this.repository.runWrite(() -> {
            // The set is edited in place: only repositories still in the grouping and still
            // selected in the frame remain; for example, three given, one already gone and one
            // deselected, leaves one.
            this.missing.retainAll(this.repository.getRepositories());

            this.missing.retainAll(this.frame.getSelectedRepositories());
            if (this.missing.isEmpty())
                return;

            this.frame.removeRepositories(this.missing);

            // Active repositories leave the frame but stay in the grouping; only the rest are
            // removed there, together with no groups.
            for (Iterator<StoredRepository> iterator1 = this.missing.iterator(); iterator1.hasNext();) {
                StoredRepository repository = iterator1.next();
                if (repository.isActive())
                    iterator1.remove();
            }

            if (this.missing.isEmpty())
                return;

            this.repository.removeRepositoriesAndGroups(this.missing, Collections.emptySet());
        });
    }
}
