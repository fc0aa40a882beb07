package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the answer of the license server shortly before or after a subscription ends. Once the
 * subscription has expired, a reminder asks to renew the license (or to check the connection
 * when the server could not be reached); past the grace period it is shown as an error.
 */
class LicenseExpiryCheck extends LicenseUpdateListener {

	final Date expiryDate;
	final LicenseState licenseState;
	private final NodeListener reminders;
	private final LicenseMessageListener messages;
	private final long now;
	private final long graceEnd;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	LicenseExpiryCheck (LicenseUpdater updater, NodeListener reminders, NodeListener messageReminders, long now, long graceEnd, Date expiryDate, LicenseDetails licenseDetails) {
		super(updater);

		this.expiryDate = expiryDate;
		this.licenseState = updater.licenseState;
		this.reminders = reminders;
		this.messages = new LicenseMessageListener(updater, messageReminders);
		this.now = now;
		this.graceEnd = graceEnd;
	}

	@Override
	public void onMessage (@Nullable String id, String title, String description, int flags) {
		messages.onMessage(id, title, description, flags);
	}

	@Override
	public void onUpToDate () {
		showRenewMessage();
	}

	@Override
	public void onUnchanged () {
		showRenewMessage();
	}

	@Override
	public void onFailure () {
		if (isExpired()) {
			new ExpiredUpdateFailedMessage(this, "Subscription license expired", getIcon(), reminders, dateFormat).show();
		}
	}

	@Override
	public void onUnavailable () {
		onFailure();
	}

	/**
	 * The server has no newer license, so the user has to renew.
	 */
	private void showRenewMessage () {
		if (isExpired()) {
			new ExpiredRenewMessage(this, "Subscription license expired", getIcon(), reminders, dateFormat).show();
		}
	}

	private boolean isExpired () {
		return now >= expiryDate.getTime();
	}

	@NotNull
	private Icon getIcon () {
		return now >= graceEnd ? Icon.ERROR : Icon.WARNING;
	}
}
