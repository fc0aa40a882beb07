/*
 * Callbacks through which LicenseUpdater.requestUpdate reports the outcome of one update request;
 * checkLicense also calls onFailure when there is no cached license to send.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LicenseUpdateHandler {
	void onMessage (@Nullable String id, String title, String description, int flags);

	void onUpToDate ();
	void onUnavailable ();
	void onNewLicense (@NotNull LicenseCheckResult result);
	void onUnchanged ();
	void installLicense (@NotNull byte[] data);
	void onFailure ();
}
