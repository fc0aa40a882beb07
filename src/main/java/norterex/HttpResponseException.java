/*
 * Wraps an IOException together with the HTTP status code of the failed response, keeping the
 * cause's message.
 */
package norterex;

import java.io.IOException;

public final class HttpResponseException extends IOException {
	private final int statusCode;

	HttpResponseException(IOException cause, int statusCode) {
		super(cause.getMessage(), cause);
		this.statusCode = statusCode;
	}

	protected int getStatusCode() {
		return statusCode;
	}
}
