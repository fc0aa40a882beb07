/*
 * Signals a redirect; a null location means no target was given.
 */
package norterex;

import java.io.IOException;

final class RedirectException extends IOException {
	final String redirectLocation;

	RedirectException(String redirectLocation) {
		this.redirectLocation = redirectLocation;
	}
}
