/*
 * Receives the entries of a Config one at a time, through one callback per supported value type,
 * including child nodes and node lists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ValueVisitor
{
	void putString(@NotNull String name, @NotNull String value);
	void putInteger(@NotNull String name, @NotNull Integer value);
	void putLong(@NotNull String name, @NotNull Long value);
	void putBoolean(@NotNull String name, @NotNull Boolean value);
	void putNode(@NotNull String name, @NotNull Config conf);
	void putList(@NotNull String name, @NotNull NodeList list);
}
