/*
 * Selectable option that stands for one merge layout and keeps its selected state in step with the
 * shared session. It registers itself with the session as a listener. Each refresh sets it
 * selected only when the session's current mode is its mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeModeOption extends ActionBase implements MergeSessionListener {
	private final MergeLayout mode;
	private final MergeSession session;

	public MergeModeOption(@NotNull MergeLayout mode, @NotNull MergeSession session) {
		this.mode = mode;
		this.session = session;
		setEnabled(true);
		setVisible(true);
		// Registration comes before the first sync, so the initial selection already matches the
		// session's current mode.
		session.register(this);
		syncSelection();
	}

	@Override protected void applyMode() {
		session.setMode(mode);
	}

	@Override public void refresh() {
		syncSelection();
	}

	private void syncSelection() {
		setSelected(session.currentMode() == mode);
	}
}
