/*
 * Decides the status of the installed license and keeps the license file in step with it.
 * loadFromSources parses a source by trying each configured LicenseSource in turn, and
 * evaluateLicense maps the parsed details to a LicenseCheckResult. checkLicense drives
 * resolveLicense, which reads the target file, falls back to a cached or newly found license, then
 * backs up, deletes or clears state depending on the result. checkLicense stores the chosen
 * details for getLicense, and resolveLicense refreshes the raw bytes and details that
 * getCachedLicenseBytes hands out. Subclasses supply the sources and may override isRevoked and
 * isTrialExpired.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.miratra.norterex.LicenseSettings;
import com.miratra.util.io.PathSource;
import com.miratra.util.io.PathUtils;
import com.miratra.util.io.StreamSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Манагер лицензий
 */
public abstract class LicenseManager extends LicenseFile {

    /**
     * Supplies the reference date for the update-period check and is passed to needsRefresh and
     * setActivated.
     */
    private final AppSession session;
    private final JdkLogger logger;
    /**
     * Details chosen by the last checkLicense; written and read under the instance lock, and null
     * before the first check.
     */
    private LicenseDetails currentLicense;
    /**
     * Pair of raw license bytes (first) and parsed details (second), set by resolveLicense from
     * the target file or its backup; null when neither holds a usable license or after an INVALID
     * result.
     */
    private ControlPair cachedLicense;

    /**
     * Источники лицензий
     */
    protected abstract List getLicenseSources();


    public static void appendLicenseInfo(LicenseDetails licenseDetails, LicenseState demoState, StringBuilder status) {
        // A US-locale abbreviated month and day pattern keeps the appended text independent of the
        // default locale.
        appendLicenseInfo(licenseDetails, demoState, status, new SimpleDateFormat("MMM d", Locale.US));
    }

    public static void appendLicenseInfo(LicenseDetails licenseDetails, LicenseState demoState, StringBuilder status, DateFormat shortFormat) {
        // Unrestricted licenses add nothing to the status text.
        if (!licenseDetails.isRestricted()) {
            return;
        }

        // The expiry date shown comes from demoState, not from licenseDetails.
        if (LicenseState.isDemo(demoState, licenseDetails)) {
            final Date expiryDate = demoState.getExpiryDate();

            status.append(" (evaluation until ");
            status.append(shortFormat.format(expiryDate));
            status.append(")");
        } else {
            status.append(" (for non-commercial use only)");
        }
    }

    public static boolean isWithinUpdatePeriod(LicenseDetails licenseDetails, Date currentDate) {
        final Date endSupport = licenseDetails.getUpdatesUntil();
        // A missing updatesUntil means no limit, and the end date itself still counts as inside
        // the period, since only a strictly later currentDate fails.
        return endSupport == null || !currentDate.after(endSupport);
    }


    /**
     * The license file path and the default LicenseConfig go to LicenseFile; session and logger
     * are kept for license resolution.
     */
    protected LicenseManager(@NotNull Path licenseFile, @NotNull AppSession session, @NotNull JdkLogger logger) {
        super(licenseFile, LicenseConfig.defaultConfig());
        this.session = session;
        this.logger = logger;
    }


    @Override
    @NotNull
    public final synchronized LicenseDetails getLicense() {
        // Returns what the last checkLicense stored; synchronized so it sees the value written
        // inside checkLicense's lock.
        LicenseDetails licenseDetails = currentLicense;
        return licenseDetails;
    }

    @Override
    public boolean read(Path preserve) throws IOException, LicenseException {
        // пустой файл лицензии считается принятым
        if (LicenseManager.isEmptyFile(preserve)) {
            return true;
        }

        // A parse failure propagates as an exception rather than a false result; otherwise the
        // answer is isAccepted of the evaluateLicense status.
        final LicenseDetails details = (LicenseDetails) loadFromSources(new PathSource(preserve)).first;
        return evaluateLicense(details).isAccepted();
    }

    @Override
    protected boolean verify(Path path) {
        // A path verifies only if readValidLicenseBytes would hand out bytes for it.
        return readValidLicenseBytes(path) != null;
    }


    @Nullable
    public byte[] readCachedLicenseBytes() {
        // Reads fresh from getConfiguredPath on each call with the same filters as verify, unlike
        // getCachedLicenseBytes, which returns what resolveLicense last stored.
        final Path cachedLicenseFile = getConfiguredPath();
        return readValidLicenseBytes(cachedLicenseFile);
    }


    @Nullable
    public byte[] getCachedLicenseBytes(boolean verified) {
        // Nothing is cached until resolveLicense has run, and an INVALID result clears the cache.
        if (cachedLicense == null) {
            return null;
        }

        // With verified set, limited licenses are withheld even though they passed isUsable.
        if (verified && ((LicenseDetails) cachedLicense.second).isLimited()) {
            return null;
        }

        return (byte[]) cachedLicense.first;
    }


    @NotNull
    public LicenseCheckResult checkLicense(@NotNull LicenseState state, boolean allowServer) {
        // Resolution, including any file backup or deletion, happens before the lock is taken;
        // only storing the result is synchronized.
        final PushDecision decision = this.resolveLicense(state);

        synchronized (this) {
            // A resolution without details, such as MISSING or EXPIRED, stores an empty
            // LicenseDetails so getLicense has an object to return.
            currentLicense = decision.second != null ? (LicenseDetails) decision.second : new LicenseDetails();
            LoggerFactory.getLogger("sc.license").info("License type is '" + (currentLicense != null ? LicenseState.getLicenseDescription(state, currentLicense) : "null") + "'.");
        }

        return (LicenseCheckResult) decision.first;
    }

    /**
     * Checks the license against the activation state kept in the license settings.
     */
    @NotNull
    public LicenseCheckResult checkLicense(@NotNull LicenseSettings settings, boolean allowServer) {
        return checkLicense(settings.getInstallation(), allowServer);
    }

    /**
     * Hook that returns false here; evaluateLicense and isUsable treat true as a revoked license.
     */
    protected boolean isRevoked(@NotNull LicenseDetails licenseDetails) {
        return false;
    }

    /**
     * Hook that returns false here; true makes evaluateLicense report INVALID for both evaluation
     * and full licenses.
     */
    protected boolean isTrialExpired(@NotNull LicenseDetails licenseDetails) {
        return false;
    }

    @Nullable
    private ControlPair readLicenseStream(StreamSource licenseStream) {
        final LicenseDetails validStream;

        try {
            // The source is parsed here and opened again below to copy its bytes, so it must be
            // readable twice.
            validStream = (LicenseDetails) loadFromSources(licenseStream).first;
            // Only professional, non-evaluation, non-revoked licenses are cached.
            if (!this.isUsable(validStream)) {
                return null;
            }
        } catch (LicenseException | IOException e) {
            // Parse failures of any kind yield null, so resolveLicense can fall back to the
            // alternate path.
            return null;
        }

        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(2000);
            InputStream is = licenseStream.open();

            try {
                int read = is.read();
                while (read > 0) {
                    baos.write(read);
                    read = is.read();
                }

                // The pair order is bytes then details, the reverse of the details-first pairs
                // that loadFromSources returns.
                return new ControlPair(baos.toByteArray(), validStream);
            } finally {
                // The stream is closed whether copying succeeds or not; an IOException from
                // reading or closing makes the method return null.
                is.close();
            }
        } catch (IOException e) {
            return null;
        }
    }


    // Читает байты построчно, склеивает строки через '\n' и передаёт результат в StringHelpers.trimToNull.
    @Nullable
    public String decodeText(@NotNull byte[] array) {
        try {
            InputStream is = new ByteArrayInputStream(array);

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                StringBuilder result = new StringBuilder(1000);

                // readLine drops each line terminator, so CRLF and CR input come out joined with
                // LF only, and a trailing newline disappears.
                for (String str = reader.readLine(); str != null; str = reader.readLine()) {
                    if (result.length() > 0) {
                        result.append('\n');
                    }

                    result.append(str);
                }

                return StringHelpers.trimToNull(result.toString());
            } finally {
                is.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Загрузчки ключа
     */
    public ControlPair loadFromSources(StreamSource sources) throws IOException, LicenseException {
        // Sources are tried in list order; the first that does not throw LicenseMismatchException
        // decides, and any other exception stops the loop and propagates.
        for (LicenseSource source : (List<LicenseSource>) getLicenseSources()) {
            try {
                // The returned pair holds the parsed LicenseDetails first, as every caller here
                // casts it.
                return readLicense(sources, source.name, source.url, source.cacheable, source.secure);
            } catch (LicenseMismatchException e) {
            }
        }

        // Reached when every source mismatched or the list is empty.
        throw new LicenseMismatchException();
    }

    /**
     * Определяет статус лицензиии на основе данных из объекта LicenseDetails.
     */
    @NotNull
    public LicenseCheckResult evaluateLicense(@NotNull LicenseDetails licenseDetails) {
        // Checks run in a fixed order and the first match wins: non-professional, past expiry,
        // then the evaluation branch or, for full licenses, revocation, update period and the
        // trial hook.
        if (!licenseDetails.isProfessional()) {
            final LicenseCheckResult result = LicenseCheckResult.NON_COMMERCIAL;
            return result;
        } else {
            // Expiry and the evaluation end are compared with the current clock, while the update
            // period uses the session's reference date.
            final Date currentDate = new Date();
            final Date expiryDate = licenseDetails.getExpiryDate();
            // A null expiry date means the license does not expire here.
            if (expiryDate != null && currentDate.after(expiryDate)) {
                final LicenseCheckResult result = LicenseCheckResult.EXPIRED;
                return result;
            } else {
                if (licenseDetails.isEvaluation()) {
                    // The trial hook is consulted before the evaluation end date, so a trial the
                    // hook flags reports INVALID rather than EVALUATION_EXPIRED.
                    if (this.isTrialExpired(licenseDetails)) {
                        final LicenseCheckResult result = LicenseCheckResult.INVALID;
                        return result;
                    }

                    if (currentDate.after(licenseDetails.getEvaluationEnd())) {
                        final LicenseCheckResult result = LicenseCheckResult.EVALUATION_EXPIRED;
                        return result;
                    }

                    final LicenseCheckResult result = LicenseCheckResult.EVALUATION;
                    return result;
                } else if (this.isRevoked(licenseDetails)) {
                    final LicenseCheckResult result = LicenseCheckResult.INVALID;
                    return result;
                } else if (!isWithinUpdatePeriod(licenseDetails, this.session.getReferenceDate())) {
                    final LicenseCheckResult result = LicenseCheckResult.UPDATES_EXPIRED;
                    return result;
                } else if (this.isTrialExpired(licenseDetails)) {
                    final LicenseCheckResult result = LicenseCheckResult.INVALID;
                    return result;
                } else {
                    final LicenseCheckResult result = LicenseCheckResult.VALID;
                    return result;
                }
            }
        }
    }

    @Nullable
    private byte[] readValidLicenseBytes(Path path) {
        final ControlPair pair;

        try {
            pair = loadFromSources(new PathSource(path));
        } catch (LicenseException | IOException e) {
            // Any load failure means no bytes.
            return null;
        }

        // Here pair.first is the details and pair.second the bytes, as loadFromSources returns
        // them.
        LicenseDetails details = (LicenseDetails) pair.first;
        byte[] bytes = (byte[]) pair.second;

        // Bytes are handed out only when the status reports valid, the license is not an
        // evaluation, and it is professional with version 10 or higher.
        if (!this.evaluateLicense(details).isValid()) {
            return null;
        } else if (details.isEvaluation()) {
            return null;
        } else {
            // Example: a professional license of version 9 returns null; one of version 10 returns
            // its bytes.
            return !details.isProfessional() || details.getVersion() < 10 ? null : bytes;
        }
    }

    private PushDecision resolveLicense(@NotNull LicenseState state) {
        // The cache is read first from the target path and, if that holds no usable license, from
        // the alternate path that backupLicenseFile copies to.
        final Path preserve = this.getTargetPath();

        cachedLicense = readLicenseStream(new PathSource(preserve));
        if (cachedLicense == null) {
            cachedLicense = readLicenseStream(new PathSource(getAlternatePath()));
        }

        // An existing empty target file on an installation already checked before, with no valid
        // license found elsewhere, yields an evaluation status without details: EVALUATION_EXPIRED
        // when the state needs a refresh, otherwise EVALUATION. If findUpdatedLicense does find
        // one, it has already run copyTo for it before the branch below.
        if (isEmptyFile(preserve) && !state.isNeverChecked() && null == findUpdatedLicense(null)) {
            return state.needsRefresh(this.session) ? new PushDecision(LicenseCheckResult.EVALUATION_EXPIRED, null) : new PushDecision(LicenseCheckResult.EVALUATION, null);
        } else {
            try {
                LicenseDetails details = null;
                LicenseCheckResult result;

                try {
                    // Only a missing file is handled here; other IO or license failures go to the
                    // outer handlers and end as INVALID, with IO errors logged.
                    final ControlPair pair = loadFromSources(new PathSource(preserve));
                    details = (LicenseDetails) pair.first;
                    result = this.evaluateLicense(details);
                } catch (FileNotFoundException e) {
                    // details stays null on this path.
                    result = LicenseCheckResult.MISSING;
                    // a cached license that is not valid decides the result
                    if (cachedLicense != null) {
                        final LicenseCheckResult cachedResult = this.evaluateLicense((LicenseDetails) cachedLicense.second);
                        if (cachedResult != LicenseCheckResult.VALID) {
                            result = cachedResult;
                        }
                    }
                }

                // These four outcomes trigger a search for another valid license; a hit replaces
                // both details and result, and findUpdatedLicense only returns VALID results.
                if (result == LicenseCheckResult.EXPIRED || result == LicenseCheckResult.UPDATES_EXPIRED || result == LicenseCheckResult.INVALID || result == LicenseCheckResult.MISSING) {
                    final ControlPair pair = findUpdatedLicense(null);
                    if (pair != null) {
                        details = (LicenseDetails) pair.first;
                        result = (LicenseCheckResult) pair.second;
                    }
                }

                // With this setting on (default off), a license already loaded is compared with
                // the found one and replaced only when the found one has newer dates.
                if (details != null && Settings.getBoolean("license.alwaysCheckForNewerDefaultLicense", false)) {
                    final ControlPair pair = this.findUpdatedLicense(details);
                    if (pair != null) {
                        details = (LicenseDetails) pair.first;
                        result = (LicenseCheckResult) pair.second;
                    }
                }

                // Side effects follow the final result: EXPIRED keeps a backup copy,
                // UPDATES_EXPIRED backs up, deletes the target and marks the state activated, and
                // INVALID drops the cache.
                if (result == LicenseCheckResult.EXPIRED) {
                    this.backupLicenseFile();
                } else if (result == LicenseCheckResult.UPDATES_EXPIRED) {
                    this.backupLicenseFile();
                    this.deleteLicenseFile();
                    state.setActivated(true, this.session);
                } else if (result == LicenseCheckResult.INVALID) {
                    cachedLicense = null;
                } else if (result.isValid()) {
                    return new PushDecision(result, details);
                }

                return new PushDecision(result, null);
            } catch (LicenseException e) {
            } catch (IOException e) {
                this.logger.error("", e);
            }

            // Reached only through one of the exceptions above.
            return new PushDecision(LicenseCheckResult.INVALID, null);
        }
    }

    @Nullable
    private ControlPair findUpdatedLicense(@Nullable LicenseDetails old) {
        try {
            // No path from findValidPath means no candidate.
            final Path path = this.findValidPath();
            if (path == null) {
                return null;
            } else {
                final LicenseDetails details = (LicenseDetails) loadFromSources(new PathSource(path)).first;
                final LicenseCheckResult result = this.evaluateLicense(details);
                // Candidates must evaluate to exactly VALID.
                if (result != LicenseCheckResult.VALID) {
                    return null;
                } else {
                    if (old != null) {
                        // Rejects the candidate if any of its three dates is earlier than the old
                        // license's.
                        if (isAfter(old.getUpdatesUntil(), details.getUpdatesUntil()) || isAfter(old.getMaintenanceDate(), details.getMaintenanceDate()) || isAfter(old.getExpiryDate(), details.getExpiryDate())) {
                            return null;
                        }

                        // Also rejects unless at least one date is strictly later; a null on
                        // either side makes that comparison false. Example: same maintenance and
                        // expiry dates but a later updatesUntil passes the first test for all
                        // three dates, the second finds one later date, and the candidate is
                        // taken.
                        if (!isAfter(details.getUpdatesUntil(), old.getUpdatesUntil()) && !isAfter(details.getMaintenanceDate(), old.getMaintenanceDate()) && !isAfter(details.getExpiryDate(), old.getExpiryDate())) {
                            return null;
                        }
                    }

                    // copyTo runs only for an accepted candidate, before the details and result
                    // are returned.
                    this.copyTo(path);
                    return new ControlPair(details, result);
                }
            }
        } catch (IOException | LicenseException e) {
            // Failures are logged and treated as no candidate.
            this.logger.error(e.getMessage(), e);
            return null;
        }
    }

    private void backupLicenseFile() {
        final Path preserve = this.getTargetPath();

        // Nothing is backed up when the target is absent or not a regular file.
        if (Files.isRegularFile(preserve)) {
            final Path alternate = this.getAlternatePath();
            PathUtils.prepareTarget(alternate);
            PathUtils.copy(preserve, alternate);
        }

    }

    private void deleteLicenseFile() {
        // Any IOException from the delete is ignored.
        try {
            // PathUtils.delete may throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            PathUtils.delete(this.getTargetPath());
        } catch (IOException ignore) {
        }
    }

    /**
     * Used by readLicenseStream to decide what may be cached.
     */
    private boolean isUsable(LicenseDetails details) {
        return details.isProfessional() && !details.isEvaluation() && !this.isRevoked(details);
    }

    private static boolean isEmptyFile(Path path) {
        // A missing path is not empty; only an existing regular file of zero bytes counts.
        return Files.isRegularFile(path) && PathUtils.size(path) == 0L;
    }

    private static boolean isAfter(@Nullable Date date, @Nullable Date other) {
        // False when either date is null; equal dates are not after each other.
        return date != null && other != null && date.after(other);
    }
}
