/*
 * Single-method callback that produces a dialog handle, given an owner component that may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface Resolver {
	DialogHandle resolve(@Nullable DialogParent ownerComponent);
}
