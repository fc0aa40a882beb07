/*
 * Receives the refresh token that GenerateTokenDialog obtains, on the UI thread before the
 * dialog's OK handling.
 */
package norterex;

public interface TokenCallback {
	void onToken(String token);
}
