/*
 * Adapts NodeFilter's untyped callbacks to hooks typed by the view state; each hook by default
 * calls the NodeFilter version, so subclasses override only what they change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class HistoryAction<T extends ViewState> extends NodeFilter {
	protected HistoryAction(@NotNull ViewState context) {
		super(context);
	}

	protected boolean isEnabledFor(@NotNull T state) {
		// super here is NodeFilter, so this does not loop back through the accepts override below.
		return super.accepts(state);
	}

	/**
	 * Whether the action is shown for the state.
	 */
	protected boolean isHeadEnabled(@NotNull T state) {
		return super.isVisible(state);
	}

	protected void runOn(@NotNull T state) {
		super.process(state);
	}

	@Override
	protected boolean accepts(@NotNull GenericNode node) {
		return isEnabledFor((T) node);
	}

	@Override
	protected boolean isVisible(@NotNull Object node) {
		return isHeadEnabled((T) node);
	}

	@Override
	protected void process(@NotNull Object node) {
		runOn((T) node);
	}
}
