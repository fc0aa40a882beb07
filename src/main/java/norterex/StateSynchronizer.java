/*
 * Checkable action that toggles the tree viewer's detailed mode. Its check state is read from the
 * viewer once, at construction, and running it pushes the current check state back to the viewer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class StateSynchronizer extends ActionBase {
    private final TreeViewer source;

    public StateSynchronizer(@NotNull TreeViewer p_source) {
        // p_source cannot be null
        source = p_source;
        setVisible(true);
        syncState();
    }

    @Override
    protected void onRun() {
        source.setDetailed(isChecked());
    }

    private void syncState() {
        setChecked(source.isDetailed());
    }
}
