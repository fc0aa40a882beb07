/*
 * PaneListener that copies pane info into the folder tab and refreshes the selection state of an
 * attached EmbeddedPane.
 */
package norterex;

class PaneAdapter implements PaneListener {

    final EmbeddedPane embeddedPane;

    PaneAdapter(EmbeddedPane embeddedPane) {
        this.embeddedPane = embeddedPane;
    }

    @Override
    public void infoChanged() {
        // Needs the pane to be attached; EmbeddedPane removes this listener in reparent and on
        // disposal of the folder, where content becomes null.
        embeddedPane.content.setInfo(embeddedPane.pane.getInfo());
    }

    @Override
    public void selectionChanged() {
        embeddedPane.updateSelection();
    }

}
