/*
 * Holds the subscription check times, license version and uid, and mirrors them into a
 * SettingsNode under short keys when one was given. setActivated sets a 31-day expiry with renewal
 * at the halfway point. needsRefresh and isRenewalDue compare those times with the clock, and a
 * clock running more than 31 days behind also counts. Values load in the constructor and again in
 * update, and setters write through at once.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseState implements Identity {
	/**
	 * Counts as demo when the license is registered and the state's expiry time is not
	 * Long.MIN_VALUE.
	 */
	public static boolean isDemo (LicenseState licenseState, LicenseDetails licenseDetails) {
		return licenseDetails.isRegistered() && licenseState.getExpiryDate() != null;
	}

	@Nullable
	public static String getLicenseDescription (LicenseState licenseState, LicenseDetails licenseDetails) {
		// Returns null when either argument is null.
		if (licenseState == null || licenseDetails == null)
			return null;

		if (isDemo(licenseState, licenseDetails))
			return "commercial-demo";
		else
			return licenseDetails.getDescription();
	}

	private final SettingsNode license;  // null when created without a config entry, then nothing is persisted
	private long expiryTime;         // time stamp when the current license will expire, Long.MIN_VALUE => not activated
	private long renewTime;          // time when we want to renew the current license
	private long lastCheckTime;           // time when we last checked for a new license
	private long lastPromptTime = 0;        // time when we last prompted, 0 => not prompted
	private @Nullable String licenseVersion;
	private @Nullable String uid;

	/**
	 * Missing keys fall back to the field defaults: 0 for the times, null for version and uid, so
	 * a fresh entry reads as never checked.
	 */
	public LicenseState (@NotNull SettingsNode entry) {
		license = entry;

		expiryTime = entry.getLong("eUT", expiryTime);
		renewTime = entry.getLong("nRT", renewTime);
		lastCheckTime = entry.getLong("lLCT", lastCheckTime);
		lastPromptTime = entry.getLong("ePP", lastPromptTime);
		licenseVersion = entry.getString("eV", null);
		uid = entry.getString("uid", null);
	}

	public LicenseState () {
		// Without a settings node, every time starts at 0 and no change is persisted.
		license = null;
	}

	/**
	 * Reads the stored times again, e.g. after another window has changed them.
	 */
	public void update () {
		if (license == null)
			return;

		expiryTime = license.getLong("eUT", expiryTime);
		renewTime = license.getLong("nRT", renewTime);
		lastCheckTime = license.getLong("lLCT", lastCheckTime);
		lastPromptTime = license.getLong("ePP", lastPromptTime);
		// Unlike the constructor, a missing version or uid keeps the value already in memory.
		licenseVersion = license.getString("eV", licenseVersion);
		uid = license.getString("uid", uid);
	}

	@Nullable
	public Date getExpiryDate () {
		return expiryTime == Long.MIN_VALUE ? null : new Date(expiryTime);
	}

	public void setActivated (boolean activated, @NotNull AppSession info) {
		if (activated) {
			long now = System.currentTimeMillis();
			// Example: activating at now = 0 gives expiryTime 2,678,400,000 (31 days) and
			// renewTime 1,339,200,000, halfway there; deactivating sets both to the Long.MIN_VALUE
			// marker.
			expiryTime = now + 31L * 24 * 60 * 60 * 1000;
			renewTime = midpoint(now);
		}
		else {
			expiryTime = Long.MIN_VALUE;
			renewTime = Long.MIN_VALUE;
		}

		licenseVersion = info.getVersion();

		// The three values are written together inside one runWrite block.
		if (license != null)
			license.runWrite(() -> {
				license.putLong("eUT", expiryTime);
				license.putLong("nRT", renewTime);
				license.putString("eV", licenseVersion);
				return null;
			});
	}

	public boolean needsRefresh (@NotNull AppSession info) {
		if (expiryTime == Long.MIN_VALUE)
			return false;

		// A version change reactivates the license with a fresh 31-day window and reports that no
		// refresh is needed.
		if (isVersionChanged(info)) {
			setActivated(true, info);
			return false;
		}

		return isExpiredNow();
	}

	public boolean isVersionChanged (@NotNull AppSession info) {
		return !Objects.equals(licenseVersion, info.getVersion());
	}

	public boolean isRenewalDue () {
		if (renewTime == Long.MIN_VALUE)
			return false;

		//noinspection RedundantIfStatement
		long now = System.currentTimeMillis();
		if (now > renewTime)
			return true;
		// A renew time more than 31 days ahead can only happen if the clock went back, so that
		// also counts as due.
		if (now < renewTime - (31L * 24 * 60 * 60 * 1000))
			return true;

		return false;
	}

	public void refreshRenewTime () {
		renewTime = midpoint(System.currentTimeMillis());
		if (license != null)
			license.putLong("nRT", renewTime);
	}

	public boolean isNeverChecked () {
		// True while either time still holds the 0 default, set neither from settings nor by
		// setActivated.
		return expiryTime == 0 || renewTime == 0;
	}

	@Nullable
	public String getUid () {
		return uid;
	}

	public void setUid (String uid_) {
		uid = uid_;
		if (license != null)
			license.putString("uid", uid_);
	}

	public long getLastCheckTime () {
		return lastCheckTime;
	}

	public void markChecked () {
		lastCheckTime = System.currentTimeMillis();
		if (license != null)
			license.putLong("lLCT", lastCheckTime);
	}

	public void setPrompted (boolean prompted) {
		lastPromptTime = prompted ? System.currentTimeMillis() : 0;
		if (license != null)
			license.putLong("ePP", lastPromptTime);
	}

	private boolean isExpiredNow () {
		if (expiryTime == Long.MIN_VALUE)
			return false;

		long now = System.currentTimeMillis();
		return now > expiryTime || now < expiryTime - (31L * 24 * 60 * 60 * 1000);
	}

	private long midpoint (long now) {
		// Half the time left until expiry: with the expiry 10 days away, the renew time falls 5
		// days from now.
		return now + (expiryTime - now) / 2;
	}
}
