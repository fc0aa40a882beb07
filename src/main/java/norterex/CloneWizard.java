/*
 * Runs a clone wizard whose repository page reports the chosen source back through five callbacks:
 * onGitResult, onSvnResult, handleRemote, onRefsLoaded and handlePath. Each callback defers its
 * work through ResourceManager.runAsync on the wizard's display. Inside that work it records a
 * RepoLocation, proposes a local directory from the recent-paths store, and moves to either the
 * clone progress page or the local directory page. The wizard also holds the clone settings that
 * the pages read and write: location, target path, refs, filter, index and the just-initialize
 * flag. initPages must run before any callback, because every callback uses the two page fields it
 * creates.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.miratra.util.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class CloneWizard extends WizardBase implements PathHandler, OperationListener {
	private final Path initialPath;
	private final RepositoryGrouping repositoryGrouping;
	private final ClientEnvironmentConfig environment;
	private final RecentPathsStore recentPaths;
	private final HostingProviders hostingProviders;
	private final BackgroundContext repositoryStore;
	private final ConnectionSettings connectionSettings;
	/**
	 * Raw list of URLs handed to the repository page; the constructor requires it to be non-empty.
	 */
	private final List urls;
	private final String initialUrl;
	private final ConfigManager configManager;
	private final Preferences preferences;
	private final SearchPathFilter pathFilter;

	private CloneProgressPage cloneProgressPage;
	private LocalDirectoryPage localDirectoryPage;
	private RepoLocation location;
	private Path targetPath;
	private boolean useRemoteHead;
	private boolean justInitialize;
	/**
	 * Set only through setState; the callbacks that lead to the local directory page reset it to
	 * 0.
	 */
	private int index;
	private GitRef fromRef;
	/**
	 * Null unless setState supplies a ref; reset to null together with fromRef and filter.
	 */
	@Nullable
	private GitRef toRef;
	private PostCloneAction filter;

	public CloneWizard(@Nullable String initialUrl, @Nullable Path initialPath, @NotNull RepositoryGrouping repositoryGrouping, @NotNull ClientEnvironmentConfig environment, @NotNull ConnectionSettings connectionSettings,
	                   @NotNull RecentPathsStore recentPaths, @NotNull HostingProviders hostingProviders, @NotNull List urls, @NotNull SearchPathFilter pathFilter, @NotNull ConfigManager configManager,
					   @NotNull Preferences preferences, @NotNull BackgroundContext repositoryStore, @NotNull DialogParent dialogParent) {
		super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgClone", WindowSettings.get(), dialogParent);

		// Precondition: at least one URL must be supplied, so an empty list fails before any field
		// is assigned.
		Assertions.check(urls.size() > 0);

		this.initialUrl = initialUrl;
		this.initialPath = initialPath;
		this.repositoryGrouping = repositoryGrouping;
		this.environment = environment;
		this.connectionSettings = connectionSettings;
		this.recentPaths = recentPaths;
		this.hostingProviders = hostingProviders;
		this.urls = urls;
		this.pathFilter = pathFilter;
		this.repositoryStore = repositoryStore;
		this.configManager = configManager;
		this.preferences = preferences;

		this.setTitle(CloneTexts.getTitle());

	}

	@Override
	protected void initPages() {
		// The repository page is not stored; the wizard is passed to it in three roles, so its
		// results return only through the callbacks below.
		new RepositoryPage(
				"Specify the repository to clone.",
				repositoryGrouping, initialUrl, initialPath, urls, this, recentPaths, hostingProviders,
				environment, connectionSettings, this, this, pathFilter, configManager, repositoryStore, this.getShell());
		// Both pages must exist before a callback fires, because updateLocalDirectory and goToPage
		// dereference these fields.
		cloneProgressPage = new CloneProgressPage(this, preferences, hostingProviders);
		localDirectoryPage = new LocalDirectoryPage(repositoryGrouping, recentPaths, this, this.getDialogParent());
	}

	@Override
	public void onGitResult(@NotNull RemoteUri uri, @NotNull RemoteRefs refs) {
		// The refs are prepared on the calling thread before the deferred block runs; that block
		// then runs the result against the dialog parent.
		Result result = cloneProgressPage.prepareRefs(uri, this.getShell());
		ResourceManager.runAsync(() -> {
			// A Git remote goes into the location's first URI, which the opener clones with Git
			// (the second one is the Mercurial remote of handleRemote).
			setLocation(RepoLocation.fromLocalFile(uri));
			recentPaths.addClonedUrl(uri.toUrlString(false));
			// A null Subversion result clears any earlier one and hides the Subversion options on
			// the local directory page.
			updateLocalDirectory(RepositoryNameUtils.repositoryNameOf(uri), null);
			cloneProgressPage.setRefs(refs.refNames(), refs.headRef());
			result.runInEdt(this.getDialogParent());
			// The refs are already known, so the progress page is marked complete and shown
			// directly.
			this.setPageComplete(cloneProgressPage, true);
			this.goToPage(cloneProgressPage);
		}, this.getDisplay());
	}

	@Override
	public void onSvnResult(@NotNull SvnLocationWithRevision svnInfo) {
		ResourceManager.runAsync(() -> {
			// The same range is used for both refs, and a null start revision is passed.
			setLocation(RepoLocation.fromRefs(svnInfo.getRange(), svnInfo.getRange(), svnInfo.getLayout(), null));
			recentPaths.addClonedUrl(svnInfo.getRange().toString());
			updateLocalDirectory(RepositoryNameUtils.repositoryNameOf(svnInfo), svnInfo);
			// Until a local directory is confirmed, the progress page stays incomplete and all
			// clone state is cleared: remote head off, both refs and the filter null, index 0.
			this.setPageComplete(cloneProgressPage, false);
			setState(false, null, null, null, 0);
			this.goToPage(localDirectoryPage);
		}, this.getDisplay());
	}

	@Override
	public void handleRemote(RemoteUri uri) {
		ResourceManager.runAsync(() -> {
			// A null URI leaves the location, the recent paths and the current page unchanged.
			if (uri == null) {
				return;
			}
			setLocation(RepoLocation.fromRemoteFile(uri));
			recentPaths.addClonedUrl(uri.toUrlString(false));
			updateLocalDirectory(RepositoryNameUtils.repositoryNameOf(uri), null);
			this.setPageComplete(cloneProgressPage, false);
			setState(false, null, null, null, 0);
			this.goToPage(localDirectoryPage);
		}, this.getDisplay());
	}

	@Override
	public void onRefsLoaded(@NotNull Path path, @NotNull List refs) {
		ResourceManager.runAsync(() -> {
			updateLocalDirectory(RepositoryNameUtils.repositoryNameOf(path), null);
			setLocation(RepoLocation.fromLocalPath(path));
			// Refs loaded from a local path come without a head ref.
			cloneProgressPage.setRefs(refs, null);
			this.setPageComplete(cloneProgressPage, true);
			this.goToPage(cloneProgressPage);
		}, this.getDisplay());
	}

	@Override
	public void handlePath(@NotNull Path path) {
		ResourceManager.runAsync(() -> {
			updateLocalDirectory(RepositoryNameUtils.repositoryNameOf(path), null);
			setLocation(RepoLocation.fromRemotePath(path));
			this.setPageComplete(cloneProgressPage, false);
			setState(false, null, null, null, 0);
			this.goToPage(localDirectoryPage);
		}, this.getDisplay());
	}

	public void setLocation(RepoLocation location) {
		this.location = location;
	}

	public Path getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(Path targetPath) {
		this.targetPath = targetPath;
	}

	public RepoLocation getLocation() {
		return location;
	}

	public boolean isUseRemoteHead() {
		return useRemoteHead;
	}

	@Nullable
	public GitRef getFromRef() {
		return fromRef;
	}

	@Nullable
	public GitRef getToRef() {
		return toRef;
	}

	/**
	 * Replaces all five clone settings at once, so callers must pass every value, even the ones
	 * they leave unchanged.
	 */
	public void setState(boolean useRemoteHead, @Nullable GitRef fromRef, @Nullable GitRef toRef, @Nullable PostCloneAction filter, int index) {
		this.useRemoteHead = useRemoteHead;
		this.fromRef = fromRef;
		this.toRef = toRef;
		this.filter = filter;
		this.index = index;
	}

	public boolean isJustInitialize() {
		return justInitialize;
	}

	public void setJustInitialize(boolean justInitialize) {
		this.justInitialize = justInitialize;
	}

	public int getIndex() {
		return index;
	}

	@Nullable
	public PostCloneAction getFilter() {
		return filter;
	}

	/**
	 * Proposes a sibling of the last repository path named after the new repository. For example,
	 * a last path of /home/u/work/old and the name proj give /home/u/work/proj. If the last path
	 * has no parent or equals the default directory, the name is resolved under the default
	 * directory instead. If either input is null, the proposed path is left as it was.
	 */
	private void updateLocalDirectory(@Nullable String repositoryName, @Nullable SvnLocationWithRevision svnInfo) {
		Path lastPath = recentPaths.getLastRepositoryPath();
		if (lastPath != null && repositoryName != null) {
			Path parent = lastPath.getParent();
			Path directory;
			if (parent != null && !lastPath.equals(Paths.get(DefaultPaths.defaultDirectory))) {
				directory = PathUtils.resolve(parent, repositoryName);
			} else {
				directory = PathUtils.resolve(DefaultPaths.defaultDirectory, repositoryName);
			}
			localDirectoryPage.setPath(directory);
		}
		// This runs even when no path was proposed, so a null svnInfo always clears the previous
		// Subversion result.
		localDirectoryPage.setSvnResult(svnInfo);
	}

}
