package norterex;

import java.util.Set;

/**
 * Answer to whether tracking is configured for the pushed branches (first choice) or skipped;
 * either way the push goes on with the local branches to confirm.
 */
final class ConfigureTrackingCallback extends ChoiceCallback {

    private final TrackingConfigurer configurer;
    private final Set localBranchesToConfirm;
    private final DialogParent parent;
    private final Runnable waitTask;

    ConfigureTrackingCallback(TrackingConfigurer configurer, Set localBranchesToConfirm, DialogParent parent, Runnable waitTask) {
        this.configurer = configurer;
        this.localBranchesToConfirm = localBranchesToConfirm;
        this.parent = parent;
        this.waitTask = waitTask;
    }

    @Override
    protected void onFirstChoice() {
        configurer.trackingConfigured = true;
        configurer.confirmPushLocalBranches(localBranchesToConfirm, parent, waitTask);
    }

    @Override
    protected void onSecondChoice() {
        configurer.trackingConfigured = false;
        configurer.confirmPushLocalBranches(localBranchesToConfirm, parent, waitTask);
    }
}
