package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The filter a log graph was built with: the options of the follower that filtered the commits and,
 * where the filter gave one, the text that describes the filtered log (e.g. "Quick lookup of commit
 * '*1a2b*'").
 */
public final class AppliedLogFilter implements GraphFilterState {
	@NotNull
	private final RefDescriptor options;
	@Nullable
	private final String description;

	public AppliedLogFilter(@NotNull RefDescriptor options, @Nullable String description) {
		this.options = options;
		this.description = description;
	}

	@NotNull
	public RefDescriptor getOptions() {
		return options;
	}

	/** The branch filter the graph was built with: the followed ref. */
	@NotNull
	@Override
	public RefDescriptor getDescriptor() {
		return options;
	}

	@Nullable
	public String getDescription() {
		return description;
	}
}
