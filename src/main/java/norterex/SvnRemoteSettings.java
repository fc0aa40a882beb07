/*
 * Holds the settings of one svn-remote: its name, a RootLocator that supplies root and head URLs,
 * an optional rewriteUUID and a branch layout built from the fetch, branches, tags,
 * additional-branches and excludeBranches keys. One constructor reads these from a ConfigSource
 * under a subsection and the remote name, and save writes the same keys back, removing those that
 * are unset so a later read sees them as absent. The other constructors take ready-made parts and
 * skip reading and validation. Fields are final; the base and child URLs are derived from the
 * locator on each call.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnRemoteSettings {
	
	private final RemoteName url;
	private final RootLocator locator;
	private final String rewriteUuid;
	private final SvnBranchLayout refSpec;
	private final boolean shared;

	public SvnRemoteSettings(@NotNull GitSvnRepository provider, @NotNull RemoteName name, @NotNull ConfigSource config, String rewriteUuidProp) {
		this(provider, name, config, rewriteUuidProp, false);
	}

	public SvnRemoteSettings(@NotNull GitSvnRepository provider, @NotNull RemoteName name, @NotNull ConfigSource config, String rewriteUuidProp, boolean shared) {
		// Must be assigned before createLocator, which reads url for the config lookup.
		this.url = name; 

		this.locator = createLocator(provider, config, rewriteUuidProp);

		// false means a missing key yields null rather than an error; every read in this class
		// passes false.
		this.rewriteUuid = readProperty(config, rewriteUuidProp, "rewriteUUID", false);

		// Each of these keys holds one binding; a missing or empty value becomes null in the
		// layout.
		BranchBinding trunkRef = readSingleRef(config, rewriteUuidProp, "fetch");
		BranchBinding branchesRef = readSingleRef(config, rewriteUuidProp, "branches");
		BranchBinding tagsRef = readSingleRef(config, rewriteUuidProp, "tags");
		List<BranchBinding> additionalBranchRefs = readRefList(config, rewriteUuidProp, "additional-branches");
		String[] excludedBranchNames = config.getValues(rewriteUuidProp, name.toString(), "excludeBranches");
		// Without any excludeBranches values the layout receives null rather than an empty list.
		List<String> excludedBranchesList = excludedBranchNames == null ? null : Arrays.asList(excludedBranchNames);
		this.refSpec = new SvnBranchLayout(trunkRef, branchesRef, tagsRef, additionalBranchRefs, excludedBranchesList);
		this.shared = shared;
		// Only this constructor validates bindings; the constructors taking a ready layout do not.
		refSpec.validateBranchBindings();
	}
	
	public SvnRemoteSettings(@NotNull RemoteName name, @NotNull RootLocator locator, @NotNull SvnBranchLayout refSpec, @Nullable String rewriteUuid, boolean shared) {
		this.url = name; 
		this.refSpec = refSpec;
		this.locator = locator;
		this.rewriteUuid = rewriteUuid;
		this.shared = shared;
	}

	public SvnRemoteSettings(@NotNull RemoteName name, @NotNull RepositoryUrl head, @NotNull SvnBranchLayout refSpec, @Nullable RepositoryUrl root, @Nullable String rewriteUuid, boolean shared) {
		// Wraps head and root in a DefaultUrlProvider, the only locator type relocate accepts.
		this(name, new DefaultUrlProvider(head, root), refSpec, rewriteUuid, shared);
	}
	
	/**
	 * Name of the svn-remote in Git configuration
	 */
	@NotNull
	public RemoteName getUrl() {
		return url; 
	}
	

	/**
	 * Root URL of the remote SVN repository
	 */
	@NotNull
	public RepositoryUrl getRoot() {
		return getLocator().getRoot();
	}

	/**
	 * Head URL of the remote SVN repository, if known
	 */
	@Nullable
	public RepositoryUrl getHead() {
		return getLocator().getHead();
	}

	@Nullable
	public String getRewriteUuid() {
		return rewriteUuid;
	}

	/**
	 * Ref-list used to import the remote
	 */
	@NotNull
	public SvnBranchLayout getRefSpec() {
		return refSpec;
	}

	@NotNull
	public SvnBranchLayout getLayout() {
		return getRefSpec();
	}

	@NotNull
	public SvnBranchLayout getBranchRegistry() {
		return getRefSpec();
	}

	@NotNull
	public RepositoryUrl getRootUrl() {
		return getRoot();
	}

	@NotNull
	public RepositoryUrl getRepositoryUrl() {
		return getRoot();
	}

	/**
	 * Resolves SVN paths of this remote to locations, relative to the root URL.
	 */
	@NotNull
	public RepositoryUrl getUrlResolver() {
		return getRoot();
	}

	/**
	 * Head URL if known, otherwise the root URL.
	 */
	@NotNull
	public RepositoryUrl getBaseUrl() {
		RepositoryUrl location = getHead(); 
		if (location == null) 
			// No head URL known, use remote root as a base 
			location = getRoot();
		return location;
	}
	
	/**
	 * Parent of the head URL; without a head URL, the root itself, so that the URL below it plus a
	 * branch's path is the branch's URL
	 */
	@NotNull
	public RepositoryUrl getChildUrl() {
		// With head .../repo/trunk the result is .../repo; with no head the root itself is
		// returned, not its parent.
		return getHead() == null ? getRoot() : getBaseUrl().getParent();
	}
	
	public boolean isShared() {
		return shared;
	}
	
	public RootLocator getLocator() {
		return locator;
	}
	
	@NotNull
	private RootLocator createLocator(GitSvnRepository provider, @NotNull ConfigSource config, @NotNull String subsection) {
		return provider.loadUrlProvider(config, subsection, url.toString());
	}
	
	public void save(@NotNull GitSvnRepository provider, @NotNull ConfigSource config, @NotNull String subsection) {
		saveLocator(provider, config, subsection);
		// rewriteUUID is removed when unset so a value from an earlier save does not survive.
		if (rewriteUuid != null) 
			writeProperty(config, subsection, "rewriteUUID", rewriteUuid);
		else
			removeProperty(config, subsection, "rewriteUUID");
		writeRef(config, subsection, "fetch", refSpec.getTrunk());
		writeRef(config, subsection, "branches", refSpec.getBranches());
		writeRef(config, subsection, "tags", refSpec.getTags());
		writeRefs(config, subsection, "additional-branches", refSpec.getExtraBranches());
		// An empty exclusion list removes the key; the reading constructor then passes null to the
		// layout.
		if (refSpec.getExcludedBranches().size() > 0)
			config.setValues(subsection, url.toString(), "excludeBranches", refSpec.getExcludedBranches());
		else
			config.removeValue(subsection, url.toString(), "excludeBranches");
	}

	private void saveLocator(@NotNull GitSvnRepository provider, @NotNull ConfigSource config, @NotNull String subsection) {
		provider.saveUrlProvider(config, subsection, url.toString(), getLocator()); 
	}

	private void writeProperty(ConfigSource config, String subsection, String key, String value) {
		config.setValue(subsection, url.toString(), key, value);
	}

	private void removeProperty(ConfigSource config, String subsection, String key) {
		config.removeValue(subsection, url.toString(), key);
	}

	@Nullable
	private BranchBinding readSingleRef(@NotNull ConfigSource config, String subsection, @NotNull String type) {
		String value = readProperty(config, subsection, type, false);
		// An empty string counts as a missing key, so an empty fetch value means no trunk binding.
		if (value != null && value.length() != 0)
			return BranchBinding.parse(value);
		return null;
	}

	@Nullable
	private List<BranchBinding> readRefList(@NotNull ConfigSource config, String subsection, @NotNull String type) {
		String value = readProperty(config, subsection, type, false);
		if (value != null && value.length() != 0) {
			List<BranchBinding> refs = new ArrayList<>();
			// Refs are stored as a single ';'-separated value
			StringTokenizer tokenizer = new StringTokenizer(value, ";", false);
			while (tokenizer.hasMoreTokens())
				refs.add(BranchBinding.parse(tokenizer.nextToken()));
			return refs;
		}
		return null;
	}

	@SneakyThrows
	@Nullable
	private String readProperty(@NotNull ConfigSource config, String subsection, @NotNull String key, boolean required) {
		String value = config.getValue(subsection, url.toString(), key);
		// Only reached with required true; no call in this class sets it.
		if (required && value == null)
			throw new CommitWalkException("Missing parameter of svn-remote " + subsection + ": " + key);
		return value;
	}

	private void writeRef(@NotNull ConfigSource config, String subsection, @NotNull String type, @Nullable BranchBinding ref) {
		if (ref == null) 
			removeProperty(config, subsection, type);
		else
			writeProperty(config, subsection, type, ref.toString());
	}

	private void writeRefs(@NotNull ConfigSource config, @NotNull String subsection, @NotNull String type, @Nullable Collection<BranchBinding> refs) {
		// A null or empty collection removes the key, matching readRefList, which turns an absent
		// key into null.
		if (refs == null || refs.isEmpty())
			removeProperty(config, subsection, type);
		else {
			StringBuilder builder = new StringBuilder();
			for (BranchBinding ref : refs) {
				builder.append(ref.toString()).append(';');
			}
			String value = builder.toString();
			// Drops the trailing ';' left by the loop: bindings A and B give A;B; then A;B. The
			// collection is non-empty here, so the string has at least one character.
			value = value.substring(0,  value.length() - 1);
			writeProperty(config, subsection, type, value);
		}
	}

	public SvnRemoteSettings relocate(GitSvnRepository newParent) {
		// Only DefaultUrlProvider locators pass, and the same instance is returned unchanged.
		if (!(getLocator() instanceof DefaultUrlProvider))
			throw new UnsupportedOperationException("Unable to move remote config to another repository: only detaul SVN URL providers are supported");
		return this;
	}

}
