/*
 * Holds a commit item with its path-at-commit, empty lists of children and dependencies to be
 * filled later, and parent and owner links set after construction; toString shows the item.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class ItemNode {
    final PathAtCommit project;
    final CommitNode item;
    final List children;
    final List dependencies;
    ItemParent parent;
    ItemOwner owner;

    protected ItemNode(PathAtCommit project, CommitNode item) {
        this.children = new ArrayList();
        this.dependencies = new ArrayList();
        this.project = project;
        this.item = item;
    }

    @Override
    public String toString() {
        return this.item.toString();
    }
}
