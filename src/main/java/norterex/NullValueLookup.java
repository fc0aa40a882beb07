/*
 * ValueLookup that keeps nothing: find returns null and store discards its value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullValueLookup implements ValueLookup {

	@Override
	public NodeValue find (@NotNull RootedRepository repo) {
		return null;
	}

	@Override
	public void store (@NotNull RootedRepository repo, @Nullable NodeValue value) {
	}
}
