/*
 * Holds the remote list and, unless hidden, a read-only combo whose items are the remotes' names
 * in list order. A combo index therefore maps straight to an entry of the list, and selection,
 * lookup and listeners all rely on that shared order.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The choice of the remote repository of a push. With only one remote and hideSingle there is
 * nothing to choose, so no combo is created and that remote is the target.
 */
final class RemotePanel {

    /**
     * The labelled list of the remotes' names.
     */
    private static final class RemoteCombo extends ComboEditor {
        private final Combo combo;
        private final List<EditorListener> listeners = new ArrayList<>();

        RemoteCombo(@NotNull String label, @NotNull List<RemoteTarget> remotes, @NotNull Composite parent) {
            super(label, parent);
            combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
            for (RemoteTarget remote : remotes) {
                combo.add(remote.getName());
            }
            if (!remotes.isEmpty()) {
                // Preselecting the first remote keeps the selection index at or above zero
                // whenever there are remotes.
                combo.select(0);
            }
            combo.addListener(SWT.Selection, event -> {
                // Listeners are notified over a copy, so one that adds or removes listeners while
                // being called does not disturb the loop.
                for (EditorListener listener : new ArrayList<>(listeners)) {
                    listener.editorChanged(this);
                }
            });
        }

        @Override
        @NotNull
        public Control getControl() {
            return combo;
        }
    }

    private final RemoteList remotes;
    @Nullable
    private final RemoteCombo combo;

    RemotePanel(@NotNull String label, @NotNull RemoteList remotes, @NotNull Composite parent, boolean hideSingle) {
        this.remotes = remotes;
        // With hideSingle, zero remotes also leave no combo, and getRemoteEditor then returns
        // null.
        this.combo = hideSingle && remotes.getEntries().size() <= 1 ? null : new RemoteCombo(label, remotes.getEntries(), parent);
    }

    @Nullable
    ComboEditor getRemoteEditor() {
        return combo;
    }

    void select(@NotNull RemoteTarget remote) {
        final int index = remotes.getEntries().indexOf(remote);
        // A target not in the list (index -1) or a hidden combo leaves the selection unchanged.
        if (combo != null && index >= 0) {
            combo.combo.select(index);
        }
    }

    /**
     * The chosen remote; the only one when there is no choice.
     */
    @Nullable
    RemoteTarget getSelectedTarget() {
        final List<RemoteTarget> entries = remotes.getEntries();
        if (combo == null) {
            return entries.isEmpty() ? null : entries.get(0);
        }
        final int index = combo.combo.getSelectionIndex();
        // The bounds check maps a missing selection (-1) to null.
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    void addListener(@NotNull EditorListener listener) {
        // Without a combo the target cannot change, so there is nothing to listen to and the
        // listener is dropped.
        if (combo != null) {
            combo.listeners.add(listener);
        }
    }
}
