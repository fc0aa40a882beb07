package norterex;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parsed license as the application sees it. Without license data (no license, or a failed
 * check) it describes an unregistered, non-commercial user.
 */
public final class LicenseDetails {

    /**
     * The named extra properties of a license, e.g. its add-ons.
     */
    public static final class Properties {
        @Nullable
        private final LicenseData data;

        Properties(@Nullable LicenseData data) {
            this.data = data;
        }

        @Nullable
        public String get(@NotNull String name) {
            return data != null ? data.getProperty(name) : null;
        }

        @Nullable
        public Date getTrialEnd() {
            return data != null ? data.getTrialEnd() : null;
        }
    }

    @Nullable
    private final LicenseData data;
    /**
     * Set for a license read from a source that marks its licenses as limited.
     */
    private final boolean limited;

    public LicenseDetails() {
        this(null, false);
    }

    public LicenseDetails(@Nullable LicenseData data, boolean limited) {
        this.data = data;
        this.limited = limited;
    }

    public boolean isLimited() {
        return limited;
    }

    public boolean isRegistered() {
        return data != null && data.isRegistered();
    }

    public boolean isProfessional() {
        return data != null && data.isProfessional();
    }

    public boolean isCommercial() {
        return isProfessional();
    }

    /**
     * Restricted are all licenses that are not commercial, including no license at all.
     */
    public boolean isRestricted() {
        return !isProfessional();
    }

    public boolean isEvaluation() {
        return data != null && data.isEvaluation();
    }

    public boolean isTrial() {
        return isEvaluation();
    }

    /**
     * A commercial license that was bought, not one for evaluation.
     */
    public boolean isPurchased() {
        return isProfessional() && !isEvaluation();
    }

    public boolean isDemo() {
        return data != null && data.isDemo();
    }

    public boolean isPersonalizedDemo() {
        return data != null && data.isPersonalizedDemo();
    }

    public boolean isSubscription() {
        return data != null && data.isSubscription();
    }

    public boolean isPerpetual() {
        return data != null && data.isPerpetual();
    }

    public boolean isLifelong() {
        return data != null && data.isLifelong();
    }

    public boolean isActive() {
        return data != null && data.isActive();
    }

    public boolean isPreview() {
        return data != null && data.isPreview();
    }

    public boolean isUnlimited() {
        return data != null && data.isUnlimited();
    }

    /**
     * True once the license's expiry date has passed; a license without one never expires.
     */
    public boolean isExpired() {
        Date expiryDate = getExpiryDate();
        return expiryDate != null && new Date().after(expiryDate);
    }

    /**
     * A bought commercial license whose free-update period has not ended yet.
     */
    public boolean isUpdateEligible() {
        return isPurchased() && LicenseManager.isWithinUpdatePeriod(this, new Date());
    }

    @Nullable
    public String getName() {
        return data != null ? data.getName() : null;
    }

    @Nullable
    public String getLicensee() {
        return getName();
    }

    @Nullable
    public String getAddress() {
        return data != null ? data.getAddress() : null;
    }

    @NotNull
    public List<String> getEmails() {
        return data != null ? data.getEmails() : Collections.emptyList();
    }

    @Nullable
    public String getEmail() {
        List<String> emails = getEmails();
        return emails.isEmpty() ? null : emails.get(0);
    }

    /**
     * The license key; empty without a license.
     */
    @NotNull
    public String getKey() {
        return data != null ? data.getKey() : "";
    }

    @NotNull
    public String getLicenseId() {
        return getKey();
    }

    public int getVersion() {
        return data != null ? data.getVersion() : 0;
    }

    public int getUserCount() {
        return data != null ? data.getUserCount() : 0;
    }

    @Nullable
    public Date getExpiryDate() {
        return data != null ? data.getExpiryDate() : null;
    }

    @Nullable
    public Date getEndDate() {
        return getExpiryDate();
    }

    @Nullable
    public Date getValidUntil() {
        return getExpiryDate();
    }

    @Nullable
    public Date getEvaluationEnd() {
        return data != null ? data.getEvaluationEnd() : null;
    }

    @Nullable
    public Date getDemoUntil() {
        return getEvaluationEnd();
    }

    @Nullable
    public Date getUpdatesUntil() {
        return data != null ? data.getUpdatesUntil() : null;
    }

    @Nullable
    public Date getFreeUpdatesUntil() {
        return getUpdatesUntil();
    }

    @Nullable
    public Date getMaintenanceDate() {
        return data != null ? data.getMaintenanceDate() : null;
    }

    @Nullable
    public Date getSupportUntil() {
        return getMaintenanceDate();
    }

    @Nullable
    public Date getSupportEndDate() {
        return getMaintenanceDate();
    }

    @Nullable
    public Date getSubscriptionEnd() {
        return data != null ? data.getSubscriptionEnd() : null;
    }

    @NotNull
    public Properties getProperties() {
        return new Properties(data);
    }

    /**
     * Short name of the license kind, as written to the log and the usage statistics.
     */
    @NotNull
    public String getDescription() {
        if (isProfessional()) {
            return isEvaluation() ? "commercial-evaluation" : "commercial";
        }
        return isRegistered() ? "non-commercial" : "unregistered";
    }
}
