/*
 * Decides whether a piece of content, which may be null, is accepted.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ContentFilter {
	boolean accepts(@Nullable Object content);
}
