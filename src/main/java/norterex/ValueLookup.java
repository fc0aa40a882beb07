/*
 * Stores and finds a nullable NodeValue for each repository; the default implementation stores
 * nothing and finds null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueLookup {

	static ValueLookup createDefault () {
		return new NullValueLookup();
	}

	@Nullable
	NodeValue find (@NotNull RootedRepository repo);

	void store (@NotNull RootedRepository repo, @Nullable NodeValue value);

}
