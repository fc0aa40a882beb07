/*
 * Selector that ignores its route, selection and modification arguments and always yields a
 * one-element list holding the id it was built with; RevisionEditor.reset installs it so one entry
 * builds on the previous entry's commit.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;

class FixedObjectIdSelector implements ObjectIdSelector {
    final ObjectId objectId;
    final RevisionEditor owner;

    FixedObjectIdSelector(RevisionEditor owner, ObjectId objectId) {
        this.owner = owner;
        this.objectId = objectId;
    }

    @Override
    public List selectIds(GitObjectId route, GitObjectId selection, List modifications) {
        return Collections.singletonList(GitObjectId.fromObjectId(objectId));
    }
}
