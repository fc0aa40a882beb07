/*
 * Toggle filter that drops entries whose state is unchanged and keeps the rest in their original
 * order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class HideUnchangedFilter extends ViewToggleFilter {

	public HideUnchangedFilter(final @NotNull ActionContext chooser, final @NotNull ListModel model) {
		super(chooser, model);
	}

	@Override
	protected List filter(final List result) {
		final List unchanged = new ArrayList<>();
		for (final Object o : result) {
			// Every element must be a CommitInfo, or the cast throws.
			final CommitInfo file = (CommitInfo)o;
			// An identity comparison, which works because the states are fixed constants.
			if (file.getStatus() != FileStatus.UNCHANGED) {
				unchanged.add(file);
			}
		}
		return unchanged;
	}
}
