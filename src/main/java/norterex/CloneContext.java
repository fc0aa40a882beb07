/*
 * Gathers what clone code needs from its surroundings: the command session, client environment
 * setup, file system access and preferences. setTarget lets the caller record the stored
 * repository that the clone targets.
 */
package norterex;

import com.miratra.q.io.FileSystemAccess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CloneContext extends RepoContext {
	@NotNull
	CommandContext getSession();

	/** Where the operations of the clone context are queued: the session's operation host. */
	@NotNull
	default OperationHost getTaskQueue() {
		return getSession().getOperationHost();
	}

	/**
	 * May return null, so callers must handle a missing result.
	 */
	@Nullable
	OutputSink findBranch(RefreshOptions task);

	@NotNull
	ClientEnvironmentFactory getClientEnvironmentFactory();

	/**
	 * Redeclares the inherited RepoContext method to add a non-null guarantee.
	 */
	@Override
	@NotNull
	ClientEnvironmentConfig getClientEnvironmentConfig(boolean useDefault);

	@NotNull
	FileSystemAccess getFileSystem();

	@NotNull
	RepoPreferences getPreferences();

	@NotNull
	BackgroundContext getRepository();

	@NotNull
	PreferencesModel getPreferencesModel();

	void setTarget(@NotNull StoredRepository path);
}
