package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows over a control that work of the view is running: each source created here, while active
 * for longer than its delay, puts its cursor (an SWT cursor id such as SWT.CURSOR_APPSTARTING) on
 * the control. A registered child factory counts as one source of this one.
 */
public final class SourceFactory {

    private final List<Source> sources = new ArrayList<>();
    private final List<Source> mirrors = new ArrayList<>();
    @Nullable
    private Control control;

    @NotNull
    public SelectionSource createSource(int cursorId, int delay) {
        final Source source = new Source(cursorId, delay);
        synchronized (sources) {
            sources.add(source);
        }
        return source;
    }

    /** The control the cursor is shown over. */
    public void attachControl(@NotNull Control control) {
        this.control = control;
        update();
    }

    /** While any source of the child is active, this factory shows the given cursor too. */
    public void register(@NotNull SourceFactory child, int cursorId) {
        final Source mirror = (Source) createSource(cursorId, 0);
        synchronized (child.sources) {
            child.mirrors.add(mirror);
        }
        mirror.setActive(child.isActive());
    }

    private boolean isActive() {
        synchronized (sources) {
            for (Source source : sources) {
                if (source.active) {
                    return true;
                }
            }
        }
        return false;
    }

    private void changed() {
        final boolean active = isActive();
        final List<Source> toTell;
        synchronized (sources) {
            toTell = new ArrayList<>(mirrors);
        }
        for (Source mirror : toTell) {
            mirror.setActive(active);
        }
        update();
    }

    // Shows the cursor of the first source that has been active for its delay, or none.
    private void update() {
        final Control target = control;
        if (target == null || target.isDisposed()) {
            return;
        }
        target.getDisplay().asyncExec(() -> {
            if (target.isDisposed()) {
                return;
            }
            Source shown = null;
            synchronized (sources) {
                for (Source source : sources) {
                    if (source.active && source.due) {
                        shown = source;
                        break;
                    }
                }
            }
            target.setCursor(shown != null ? target.getDisplay().getSystemCursor(shown.cursorId) : null);
        });
    }

    private final class Source implements SelectionSource {
        private final int cursorId;
        private final int delay;
        private volatile boolean active;
        private volatile boolean due;
        private int generation;

        Source(int cursorId, int delay) {
            this.cursorId = cursorId;
            this.delay = delay;
        }

        @Override
        public void setActive(boolean active) {
            final int scheduled;
            synchronized (this) {
                if (this.active == active) {
                    return;
                }
                this.active = active;
                this.due = false;
                scheduled = ++generation;
            }
            if (active && delay > 0) {
                final Display display = Display.getDefault();
                display.asyncExec(() -> display.timerExec(delay, () -> {
                    synchronized (this) {
                        if (scheduled != generation || !this.active) {
                            return;
                        }
                        due = true;
                    }
                    update();
                }));
            }
            else {
                due = active;
            }
            changed();
        }
    }
}
