package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives feedback messages; an implementation can report them with or without extra detail text.
 */
public interface MessageSink {
	/**
	 * Reports a feedback message.
	 *
	 * @param message message to report | not null
	 */
	void report(@NotNull final String message);

	/**
	 * Reports a feedback message with related information about it.
	 *
	 * @param message    message to report | not null
	 * @param additional additional information | not null
	 */
	void reportWithDetail(@NotNull final String message, @NotNull final String additional);
}
