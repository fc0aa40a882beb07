/*
 * Checks a subscription license against a remote endpoint and applies the reply. scheduleCheck
 * decides how often to ask from how close the subscription end is, and checkLicense posts the
 * cached license bytes. requestUpdate decodes the response and passes the result to a
 * LicenseUpdateHandler, while writeLicenseFile writes replacements with an optional timestamped
 * backup. The license state records the time of each completed check, and currentJob tracks the
 * reminder on screen so a new one can replace it.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import com.miratra.common.io.ByteSlice;
import com.miratra.common.io.IoUtils;
import com.miratra.common.io.LimitedInputStream;
import com.miratra.common.io.PathUtils;
import com.miratra.sc.application.ApplicationLifecycle;
import com.miratra.sc.application.SslConfigurer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseUpdater {
	private static final JdkLogger log = LoggerFactory.getLogger("sc.licenseUpdater");
	/**
	 * Read once when the class loads; when true, the URL gets "&forceSend" appended and
	 * scheduleCheck skips its waiting branches.
	 */
	private static final boolean forceCheck = Settings.getBoolean("startup.checkForLatestSubscriptionLicense", false);
	private final SettingsHolder httpConfig;
	private final BackgroundContext executor;
	private final ConnectionProvider proxy;
	private final LicenseProvider provider;
	private final AppSession versionInfo;
	private final LicenseValidator factory;
	private final URL url;
	final LicenseManager licenseFile;
	final LicenseState licenseState;
	/**
	 * Set by LicenseUpdateJob.show and shared by all reminder jobs of this updater.
	 */
	ReminderAction currentJob;

	public LicenseUpdater (@NotNull String licenseSupportGate, @NotNull LicenseManager licenseFile, @NotNull LicenseState state, @NotNull SettingsHolder httpConfig, @NotNull BackgroundContext executor, @NotNull ConnectionProvider proxy, @NotNull LicenseProvider provider, @NotNull AppSession versionInfo, @NotNull LicenseValidator factory_) {
		this.licenseFile = licenseFile;
		this.licenseState = state;
		this.httpConfig = httpConfig;
		this.executor = executor;
		this.proxy = proxy;
		this.provider = provider;
		this.versionInfo = versionInfo;
		this.factory = factory_;

		try {
			// A malformed URL is rethrown as an unchecked WrappedException, so construction fails.
			url = new URL(licenseSupportGate + (forceCheck ? "&forceSend" : ""));
		}
		catch (MalformedURLException e) {
			throw new WrappedException(e);
		}
	}

	@NotNull
	public Dialog createActivationTask (@Nullable LicenseCheckResult licenseCheckResult_, @Nullable ApplicationLifecycle host, @NotNull DialogParent dialogParent) {
		// Both factories pass this updater's shared state, license file, validator and provider to
		// the objects they create.
		return new LicenseSetupPage(licenseCheckResult_, httpConfig, licenseState, this, licenseFile, versionInfo, factory, provider, host, dialogParent);
	}

	@NotNull
	public PendingLicenseWrite createReplaceTask (@Nullable Path replacingLicenseFile, @NotNull LicenseWizardStep licenseWizardStep, @NotNull DialogParent dialogParent) {
		return new PendingLicenseWrite(replacingLicenseFile, this, licenseFile, httpConfig, factory, provider, licenseWizardStep, dialogParent);
	}

	public void check (@NotNull NodeListener nodeListener) {
		// Runs the scheduling decision on the background executor rather than on the caller's
		// thread.
		executor.execute(() -> scheduleCheck(nodeListener));
	}

	public BackgroundContext getExecutor () {
		return executor;
	}

	public ConnectionProvider getProxy () {
		return proxy;
	}

	public void requestUpdate (LicenseUpdateHandler callback, byte[] data) {
		try {
			// HTTPS connections get the application's SSL setup before connecting.
			HttpURLConnection c = (HttpURLConnection) HttpConnections.open(url, httpConfig, proxy);
			if (c instanceof HttpsURLConnection) {
				SslConfigurer.configure((HttpsURLConnection) c);
			}

			c.setDoInput(true);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.connect();

			// The request body is the current license bytes; the stream is closed before the
			// response is read.
			try (OutputStream os = c.getOutputStream()) {
				os.write(data);
			}

			ByteArrayOutputStream os = new ByteArrayOutputStream(5000);
			// The response is read through a LimitedInputStream with limit 10000 into a buffer
			// that starts at 5000 bytes.
			IoUtils.copy(new LimitedInputStream(IoUtils.responseStream(c), 10000), os);

			byte[] buf = os.toByteArray();

			// Marked only after a response has been read; an IOException before this point leaves
			// the last check time unchanged, so checkAfterDelay will try again.
			licenseState.markChecked();

			// An empty body means there is nothing new.
			if (buf.length < 1) {
				callback.onUpToDate();
				return;
			}

			// first byte: 1 = message with flags and properties, 2 = license data
			byte type = buf[0];

			// Message layout: the byte after the type holds the flags, and the rest is Properties
			// text with "message" as the title and "info" as the description. A body of only the
			// type byte is reported as unavailable.
			if (type == 1) {
				if (buf.length < 2) {
					log.warn("invalid message result");
					callback.onUnavailable();
					return;
				}

				int flags = buf[1];
				Properties p = new Properties();

				p.load(new ByteArrayInputStream(buf, 2, buf.length - 2));

				callback.onMessage("scLicenseUpdaterMessage", p.getProperty("message"), p.getProperty("info"), flags);
				return;
			}

			// Any type byte other than 1 or 2 is reported as a failure.
			if (type != 2) {
				callback.onFailure();
				return;
			}

			ControlPair newLicense;

			try {
				// The license data starts after the type byte; a LicenseException while loading is
				// reported as a failure rather than thrown.
				newLicense = licenseFile.loadFromSources(new ByteSlice(buf, 1));
			}
			catch (LicenseException e) {
				callback.onFailure();
				return;
			}

			LicenseCheckResult newLicenseInfo = licenseFile.evaluateLicense((LicenseDetails) newLicense.first);

			// A result other than NONE is reported as a new license, and nothing is installed
			// here.
			if (newLicenseInfo != LicenseCheckResult.NONE) {
				log.info("New license: " + newLicenseInfo.getLabel());

				callback.onNewLicense(newLicenseInfo);
				return;
			}

			byte[] newLicenseData = (byte[]) newLicense.second;

			// Bytes identical to the ones sent mean the server returned the same license.
			if (Arrays.equals(data, newLicenseData)) {
				callback.onUnchanged();
				return;
			}

			callback.installLicense(newLicenseData);
		}
		catch (IOException e) {
			log.error("Could not check subscription license state", e);

			callback.onFailure();
		}
	}

	@Nullable
	public Path writeLicense (@NotNull byte[] data) {
		return writeLicenseFile(data, true);
	}

	@Nullable
	public Path writeLicenseFile (@NotNull byte[] data, boolean createBackup) {
		Path path = licenseFile.getTargetPath();
		try {
			if (createBackup) {
				// Backup: a temp path named "license-replaced-" plus a yyMMdd-HHmmss stamp is
				// created next to the target and then deleted, and the current file is moved there
				// before the new bytes are written.
				String timeStamp = new SimpleDateFormat("yyMMdd-HHmmss").format(new Date());

				Path tmpPath = IoUtils.createTempPath("license-replaced-" + timeStamp + "-", null, path.getParent());
				PathUtils.delete(tmpPath);

				PathUtils.move(path, tmpPath);
			}
			// Files.newOutputStream without options creates the target or truncates it.
			try (OutputStream os = Files.newOutputStream(licenseFile.getTargetPath())) {
				IoUtils.copy(new ByteArrayInputStream(data), os);
			}
			return null;
		}
		catch (IOException e) {
			log.error("Failed to write license file " + path, e);
		}
		return path;
	}

	public String getHost() {
		return url.getHost();
	}

	final void scheduleCheck (NodeListener reminders) {
		LicenseDetails licenseDetails = licenseFile.getLicense();

		Date nextExpiry = licenseDetails.getSubscriptionEnd();
		if (licenseDetails.isSubscription() && nextExpiry != null) {
			long now = System.currentTimeMillis();

			long expiryTime = nextExpiry.getTime();

			// For a subscription ending on day E: before E minus 14 days it checks once the last
			// check is 30 days old, and from E minus 14 to E minus 3 once it is a day old,
			// re-arming a one-hour task in both cases. From E minus 3 on, or when forced, it runs
			// a LicenseExpiryCheck with E plus 7 days and starts no task. Licenses without a
			// subscription use the 30-day rule.
			if (now < expiryTime - 14L * 24 * 60 * 60 * 1000 && !forceCheck) {
				checkAfterDelay(30L * 24 * 60 * 60 * 1000, reminders);
				// 24 * 60 * 60 * 1000 / 24 is 3,600,000 ms, one hour, which fits in an int.
				startTimer(24 * 60 * 60 * 1000 / 24, reminders);
			}
			else if (now < expiryTime - 3L * 24 * 60 * 60 * 1000 && !forceCheck) {
				checkAfterDelay(24 * 60 * 60 * 1000, reminders);
				startTimer(24 * 60 * 60 * 1000 / 24, reminders);
			}
			else
				checkLicense(new LicenseExpiryCheck(this, reminders, reminders, now, expiryTime + 7L * 24 * 60 * 60 * 1000, nextExpiry, licenseDetails));
		}
		else {
			checkAfterDelay(30L * 24 * 60 * 60 * 1000, reminders);
			startTimer(24 * 60 * 60 * 1000 / 24, reminders);
		}
	}

	private void startTimer (long interval, NodeListener reminders) {
		new LicenseCheckTask(this, interval, false, reminders).start();
	}

	private void checkAfterDelay (long interval, NodeListener reminders) {
		long now = System.currentTimeMillis();
		// Example: with the last check at day 0 and a 30-day interval, no request is made until
		// day 30.
		long nextCheck = licenseState.getLastCheckTime() + interval;

		if (now < nextCheck)
			return;

		checkLicense(new LicenseMessageListener(this, reminders));
	}

	private void checkLicense (LicenseUpdateListener listener) {
		log.info("Checking for new license");

		// Without cached bytes there is nothing to send, so the listener gets onFailure and no
		// request is made.
		byte[] licenseData = licenseFile.getCachedLicenseBytes(false);
		if (licenseData == null) {
			listener.onFailure();
			return;
		}

		requestUpdate(listener, licenseData);
	}
}
