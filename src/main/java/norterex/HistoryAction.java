package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Common base for the history actions; each subclass casts the node it receives to ViewState.
 */
abstract class HistoryAction extends NodeFilter {
	protected HistoryAction(@NotNull ViewState context) {
		super(context);
	}
}
