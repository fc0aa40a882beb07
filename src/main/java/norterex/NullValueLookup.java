package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Always answers null from find, so callers must handle a missing value.
 */
class NullValueLookup implements ValueLookup {

	@Override
	public NodeValue find (@NotNull Repository7 repo) {
		return null;
	}

	@Override
	public void store (@NotNull Repository7 repo, @Nullable NodeValue value) {
	}
}
