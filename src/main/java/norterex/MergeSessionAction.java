package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action applied to every item of a merge session; it is enabled while some item is not yet in the
 * state the action produces.
 */
public abstract class MergeSessionAction extends ActionBase implements MergeSessionListener {
    @NotNull
    private final MergeSession session;

    protected MergeSessionAction(@NotNull MergeSession session) {
        this.session = session;
        session.register(this);
    }

    protected abstract boolean isSatisfied(MergeItem item);

    protected abstract void applyTo(MergeItem item);

    @Override
    public void refresh() {
        boolean pending = false;
        for (MergeItem item : session.getItems()) {
            if (!isSatisfied(item)) {
                pending = true;
                break;
            }
        }
        setEnabled(pending);
    }

    @Override
    protected void execute() {
        for (MergeItem item : session.getItems()) {
            if (!isSatisfied(item)) {
                applyTo(item);
            }
        }
        session.refresh();
    }
}
