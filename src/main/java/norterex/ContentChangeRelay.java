/*
 * Turns every content change notification into a refresh of the owner panel's tree viewer.
 */
package norterex;

class ContentChangeRelay implements ContentChangeListener {

    final CommitListPanel owner;

    ContentChangeRelay( CommitListPanel owner ) {
        this.owner = owner;
    }

    @Override
    public void contentChanged() {
        owner.treeViewer.refreshView();
    }
}
