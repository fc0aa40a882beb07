/*
 * Wraps one svn-remote: its settings, the Git-side repository and a factory for SVN connections,
 * and answers questions about the remote from the per-remote config store or by asking the server.
 * Root URL, UUID and last fetched revision follow one pattern: read the stored value first, fall
 * back to the server or to scanning branch entries, then write the result back. openRemoteConfig
 * reloads the store on every call, so no stored value is kept in a field; the only mutable state
 * is updateOnAccess. SVNKit and config errors are wrapped into CommitWalkException, and
 * @SneakyThrows lets them propagate from methods that do not declare it.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;

public class SvnRemote {
	private final SvnRemoteSettings config;
	private final GitSvnRepository provider;
	private final SvnRepositoryProvider repositoryFactory;
	/**
	 * Starts true in the constructor; while true, each openEntry stamps the new entry with the
	 * stored last fetched revision, which reloads the remote config once per entry.
	 */
	private boolean updateOnAccess;

	public SvnRemote(SvnRemoteSettings config, GitSvnRepository provider, SvnRepositoryProvider repositoryFactory) {
		this.provider = provider;
		this.config = config;
		this.repositoryFactory = repositoryFactory;
		this.updateOnAccess = true;
	}

	/**
	 * Name of the svn-remote in Git configuration
	 */
	@NotNull
	public RemoteName getUrl() {
		return config.getUrl();
	}

	@NotNull
	public SvnRemoteSettings getConfig() {
		return config;
	}

	/**
	 * Root URL of the remote SVN repository
	 */
	@NotNull
	public RepositoryUrl getRootLocation() {
		return config.getRoot();
	}

	/** 
	 * Request latest (HEAD) revision from remote server.
	 */
	public long getLatestRevision() {
		return fetchLatestRevision(true);
	}

	/**
	 * The revision in which the remote root (trunk for a remote rooted at trunk) last changed.
	 */
	@SneakyThrows
	public long getHeadRevision() {
		try {
			// The empty path means the remote's configured root and -1 asks SVNKit for HEAD, so
			// the result is the last revision that changed that path, not necessarily the
			// repository's latest revision.
			return getRepository().info("", -1).getRevision();
		} catch (SVNException sourceError) {
			throw CommitWalkException.wrap(sourceError);
		}
	}

	/**
	 * Latest revision fetched so far
	 */
	public long getLastFetchedRevision() {
		return resolveLastFetchedRevision(provider.isCompatibilityMode());
	}
	
	/**
	 * Resolve UUID of the repository, possibly contacting SVN remote repository.
	 */
	@Nullable
	public String getUuid() {
		return getUuid(true);
	}
	
	@Nullable
	public String getUuid(boolean verify) {
		String uuid = config.getRewriteUuid();
		// A rewriteUUID from the remote settings wins over anything stored or on the server;
		// otherwise resolveUuid reads the stored UUID and, only when verify is true and none is
		// stored, asks the server and saves the answer.
		return uuid != null ? uuid : resolveUuid(true, verify);
	}
	
	@SneakyThrows
	@NotNull
	public RemoteConfigStore openRemoteConfig() {
		// A fresh store is built and reloaded on every call, so callers see what earlier calls
		// saved, and each caller that edits it must call save itself.
		RemoteConfigStore settingsFile = new RemoteConfigStore(provider, getUrl());
		try {
			settingsFile.reload();
		}
		catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
		catch (ConfigInvalidException e) {
			throw CommitWalkException.wrap(e);
		}
		return settingsFile;
	}
	
	/**
	 * Failures to open or reach the repository are reported through Checks and turned into false
	 * instead of propagating.
	 */
	public boolean checkConnection() {
		try {
			getRepository().testConnection();
			return true;
		}
		catch (CommitWalkException ex) {
			Checks.instance().report(ex.getMessage(), ex);
		} 
		catch (SVNException ex) {
			Checks.instance().report(ex.getMessage(), ex);
		}
		return false;
	}
	
	@NotNull
	public RepositoryUrl getRootOrThrow() {
		// resolveRoot(true, true) falls back to the server, so this call may contact it when no
		// usable root is cached or stored.
		return Checks.check(resolveRoot(true, true));
	}
	
	/**
	 * The earliest revision any branch entry holds, or -1 when none holds one.
	 */
	public long getEarliestRevision() {
		long earliest = -1;
		// Each openEntry here verifies the UUID, which contacts the server when no UUID is stored.
		for (Branch branch : (Collection<Branch>) provider.listSvnFiles()) {
			RevisionIndex log = openEntry(branch);
			long revision = log.getEarliestRevision();
			// Entries reporting -1 are skipped: for entries at -1, 42 and 17 the loop yields 17,
			// and with no branches or only -1 entries the initial -1 is returned.
			if (revision != -1 && (earliest == -1 || earliest > revision))
				earliest = revision;
		}
		return earliest;
	}

	@NotNull
	public String getRelativeUrl() {
		return relativize(getRootOrThrow());
	}
	
	public long resolveLastFetchedRevision(boolean throwIfMissing) {
		RemoteConfigStore settingsFile = openRemoteConfig(); 
		// storeLastFetchedRevision writes both keys with one value, so the minimum is that value;
		// branches at 120 with tags at -1 give -1, which is treated as nothing stored.
		long latestSvnRevision = Math.min(settingsFile.getBranchesMaxRev(), settingsFile.getTagsMaxRev());
		// The flag does not throw here; when it is set and nothing is stored, the highest last
		// fetched revision among layout branches is taken and written back through
		// updateLastFetchedRevision, so later calls find it in the store.
		if (latestSvnRevision == -1 && throwIfMissing) {
			for (Branch branch : (Collection<Branch>) provider.listSvnFiles()) 
				// Only consider branches known to the branch layout
				if (config.getRefSpec().findBranchByPath(branch) != null) {
					// openEntry reads the store with the flag off, so this scan does not recurse
					// into itself.
					RevisionIndex log = this.openEntry(branch);
					long nextRevision = log.getLastFetchedRevision();
					if (latestSvnRevision < nextRevision) 
						latestSvnRevision = nextRevision;
				}
			// Nothing is written when no branch reports a revision, and -1 is returned.
			if (latestSvnRevision != -1)
				updateLastFetchedRevision(latestSvnRevision);
		}
		return latestSvnRevision;
	}

	@Nullable
	public RepositoryUrl resolveRoot(boolean tryCache, boolean throwOnFailure) {
		// Caching applies only when the caller allows it and the locator reports roots as cached.
		boolean useCachedRoot = tryCache && isRootCached();
		RemoteConfigStore settingsFile = null;
		RepositoryUrl root = config.getLocator().getCachedRoot();
		// The store is opened only when it will be used below: it is non-null for the read when
		// root is null and for the save when useCachedRoot is true.
		if (useCachedRoot || root == null) {
			settingsFile = openRemoteConfig();
		}
		if (root == null)
			root = settingsFile.getReposRoot(); 
		// A cached or stored root is returned only if PathUtils.isWithin accepts it against the
		// configured root; otherwise the method continues as if none were found.
		if (root != null && PathUtils.isWithin(root, config.getRoot()))
			return root;
		// Without throwOnFailure the server is never asked and null is returned.
		if (!throwOnFailure)
			return null;
		// The server's root replaces the rejected one and is persisted only when caching is in
		// effect.
		root = fetchRootFromRepository();
		if (useCachedRoot) {
			settingsFile.setReposRoot(root);
			settingsFile.save();
		}
		return root;
	}

	/**
	 * Reads the repository root from the server again and, where roots are cached, stores it.
	 */
	public void refresh() {
		RepositoryUrl root = fetchRootFromRepository();
		// No tryCache choice is offered here; the locator's cache setting alone decides whether
		// the fetched root is saved.
		if (isRootCached()) {
			RemoteConfigStore settingsFile = openRemoteConfig();
			settingsFile.setReposRoot(root);
			settingsFile.save();
		}
	}

	private boolean isRootCached() {
		return config.getLocator().isCached();
	}
	
	@SneakyThrows
	public long fetchLatestRevision(boolean throwIfMissing) {
		// The flag goes to the repository factory as its throwOnFailure argument, which decides
		// how a failed open is handled.
		SVNRepository repository = getRepositoryChecked(throwIfMissing);
		try {
			return repository.getLatestRevision(); 
		} catch (SVNException sourceError) {
			throw CommitWalkException.wrap(sourceError);
		}
	}

	/** 
	 * Verify the UUID recorded for the remote against the repository's UUID, recording it if none is stored yet
	 *  
	 * @throws CommitWalkException when the UUID mismatches
	 */
	public void verifyUuid() throws CommitWalkException {
		RemoteConfigStore settings = openRemoteConfig();
		String recordedUuid = settings.getUuid();
		String remoteUuid = fetchUuid();
		// A null UUID from the server leaves the store untouched; a null recorded UUID is filled
		// in and saved; any other difference throws.
		if (remoteUuid != null) {
			if (recordedUuid == null) {
				settings.setUuid(remoteUuid);
				settings.save();
			}
			else if (!remoteUuid.equals(recordedUuid))
				throw new CommitWalkException("UUID mismatch: an attempt to work with bad repository");
		}
	}

	/**
	 * Read UUID value from SVN live repository 
	 */
	@SneakyThrows
	public String fetchUuid() {
		SVNRepository repository = getRepository();
		try {
			// true forces SVNKit to connect, so the UUID comes from the server rather than from a
			// value SVNKit may hold.
			return repository.getRepositoryUUID(true);
		} catch (SVNException sourceError) {
			throw CommitWalkException.wrap(sourceError);
		}
	}

	@NotNull
	public SVNRepository getRepository() {
		return getRepositoryChecked(true);
	}

	@NotNull
	public SVNRepository getRepositoryUnchecked() {
		return getRepositoryChecked(false);
	}

	@SneakyThrows
	public boolean hasRevision(@NotNull RepositoryUrl repositoryRoot, long latestRevision, boolean checkTemporary) {
		// checkTemporary is passed to the factory as its throwOnFailure argument.
		SVNRepository repository = getRepositoryFor(repositoryRoot, checkTemporary);
		try {
			// A non-null info for the root at that revision is taken as proof the revision exists
			// there.
			return repository.info("", latestRevision) != null;
		} catch (SVNException sourceError) {
			throw CommitWalkException.wrap(sourceError);
		}
	}

	@NotNull
	public SVNRepository getRepositoryAt(@NotNull String path, boolean throwOnFailure) {
		// The path is resolved against the configured root, not against the server's repository
		// root.
		return getRepositoryFor(getRootLocation().resolve(path, false), throwOnFailure);
	}

	@NotNull
	public SVNRepository getRepositoryFor(@NotNull RepositoryUrl location, boolean throwOnFailure) {
		return repositoryFactory.createRepository(location, throwOnFailure);
	}

	@NotNull
	public RevisionIndex openEntry(@NotNull Branch branch) {
		return openEntry(branch, true);
	}

	@NotNull
	public RevisionIndex openEntry(@NotNull Branch branch, boolean forceVerify) {
		String repositoryUuid;
		try {
			// forceVerify is passed as verify, so false never contacts the server and may yield
			// null when no UUID is stored.
			repositoryUuid = getUuid(forceVerify);
		}
		catch (CommitWalkException ex) {
			// A UUID failure is reported and the entry is still created with a null UUID instead
			// of aborting.
			Checks.instance().report(ex.getMessage(), ex);
			repositoryUuid = null;
		}
		RemoteEntryImpl svnFile = new RemoteEntryImpl(provider, repositoryUuid, branch);
		if (updateOnAccess)
			svnFile.setRevision(resolveLastFetchedRevision(false));
		return svnFile;
	}

	public void setUpdateOnAccess(boolean updateOnAccess) {
		this.updateOnAccess = updateOnAccess;
	}
	
	public boolean isUpdateOnAccess() {
		return updateOnAccess;
	}
	
	@NotNull
	private String relativize(@NotNull RepositoryUrl location) {
		return PathUtils.relativePath(location, getRootLocation());
	}

	/**
	 * Update latest fetched revision if the supplied {@code revision} is greater than current value.
	 */
	public void updateLastFetchedRevision(long revision) {
		long current = resolveLastFetchedRevision(false);
		// Keeps the stored value from going down: with 100 stored, 90 writes nothing and 150
		// writes 150.
		if (current >= revision)
			return;
		storeLastFetchedRevision(revision);
	}
	
	/** 
	 * Store latest fetched revision for remote.  
	 */
	@SneakyThrows
	public void storeLastFetchedRevision(long latest) {
		try {
			// Logged before writing, so the message appears even when the reload or save then
			// fails.
			Checks.instance().log("Updating latest fetched revision for svn-remote \"" + config.getUrl() + "\" to r" + latest);
			RemoteConfigStore settings = new RemoteConfigStore(provider, config.getUrl());
			settings.reload();
			// Both keys get the same value so resolveLastFetchedRevision, which takes their
			// minimum, reads it back exactly.
			settings.setBranchesMaxRev(latest);
			settings.setTagsMaxRev(latest);
			settings.save();
		} catch (ConfigInvalidException sourceError) {
			throw CommitWalkException.wrap(sourceError);
		} catch (IOException sourceError) {
			throw CommitWalkException.wrap(sourceError);
		}
	}
	
	@NotNull
	public SvnLogCommand createLogCommand(long earliestRevision, long latestRevision, long startIndex, long count,
			PersonIdentResolver committerResolver, boolean raiseMerges, int sourceOrder) 
	{
		RepositoryUrl impliedHead = getConfig().getChildUrl();
		RepositoryUrl rootHead = getConfig().getRoot();
		// In compatibility mode this may scan branch entries and write the result back; getUuid
		// and getRelativeUrl below may also contact the server.
		long stopOnRevision = getLastFetchedRevision();
		// A positive last fetched revision, say 250, pins the stop-on-copy range to the root at
		// r250; 0 or -1 gives a range on the root with no revision.
		LogRange stopOnCopy = stopOnRevision > 0 ? LogRange.of(rootHead, stopOnRevision) : LogRange.of(rootHead);
		String uuid = getUuid();
		return new LogOperation(repositoryFactory, earliestRevision, latestRevision, stopOnCopy,
			impliedHead, uuid, getRelativeUrl(),
			startIndex, count, committerResolver, raiseMerges, sourceOrder);
	}

	@NotNull
	private SVNRepository getRepositoryChecked(boolean throwOnFailure) {
		return getRepositoryFor(getRootLocation(), throwOnFailure);
	}

	@Nullable
	private String resolveUuid(boolean readLocalUuid, boolean verify) {
		RemoteConfigStore settings = openRemoteConfig();
		// First try reading local copy of UUID
		String remoteUuid = settings.getUuid();
		if (remoteUuid != null || !verify)
			return remoteUuid;
		// Read it from repository and store locally if requested
		remoteUuid = fetchUuid();
		// readLocalUuid gates saving the server's answer; getUuid always passes true.
		if (remoteUuid != null && readLocalUuid) {
			settings.setUuid(remoteUuid);
			settings.save();
		}
		return remoteUuid;
	}

	@SneakyThrows
	@NotNull
	private RepositoryUrl fetchRootFromRepository() {
		SVNRepository repository = getRepository();
		try {
			// true forces SVNKit to ask the server for the root instead of using a value it may
			// hold.
			return RepositoryUrl.of(repository.getRepositoryRoot(true));
		} catch (SVNException sourceError) {
			throw CommitWalkException.wrap(sourceError);
		}
	}
}
