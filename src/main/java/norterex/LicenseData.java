package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of a verified license: licensee, kind, limits and dates.
 */
public interface LicenseData {

    boolean isRegistered();

    boolean isProfessional();

    boolean isEvaluation();

    boolean isDemo();

    boolean isPersonalizedDemo();

    boolean isSubscription();

    boolean isPerpetual();

    boolean isLifelong();

    boolean isActive();

    boolean isPreview();

    boolean isUnlimited();

    @Nullable
    String getName();

    @Nullable
    String getAddress();

    @NotNull
    List<String> getEmails();

    @NotNull
    String getKey();

    int getVersion();

    int getUserCount();

    @Nullable
    Date getExpiryDate();

    @Nullable
    Date getEvaluationEnd();

    @Nullable
    Date getUpdatesUntil();

    @Nullable
    Date getMaintenanceDate();

    @Nullable
    Date getSubscriptionEnd();

    @Nullable
    Date getTrialEnd();

    /** A named extra property, e.g. an add-on; null if the license has none of that name. */
    @Nullable
    String getProperty(@NotNull String name);
}
