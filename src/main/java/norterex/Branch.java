package norterex;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

/**
 * Ref name within the refs/ namespace, or HEAD.
 * 
 * @see org.eclipse.jgit.lib.Constants#R_HEADS
 */
public class Branch {
	/**
	 * HEAD is built directly because ref() accepts only names under refs/. branch() and ref()
	 * return this same instance for "HEAD", so the identity check in getBranchName holds.
	 */
	public static final Branch HEAD = new Branch("HEAD");
	public static final Branch MASTER = branch("master");

	public static final Branch STASH = ref("refs/stash");

	/**
	 * Create branch ref
	 */
	public static @NotNull
	Branch branch(@NotNull String name) {
		Checks.checkNotNull(name);
		// Without this, "HEAD" would become refs/heads/HEAD instead of the shared HEAD constant.
		if ("HEAD".equals(name)) {
			return HEAD;
		}
		return ref(Constants.R_HEADS + name);
	}

	/**
	 * Create arbitrary ref
	 */
	public static @NotNull
	Branch ref(@NotNull String name) {
		Checks.checkNotNull(name);
		if (name.equals("HEAD")) {
			return HEAD;
		}
		// Only full ref names pass: "refs/heads/master" is accepted, while "master" throws.
		Checks.checkArgument(isRefName(name), "Invalid ref " + name);

		return new Branch(name);
	}

	public static
	@NotNull
	Branch tag(@NotNull String name) {
		return Branch.ref(Constants.R_TAGS + name);
	}

	public static boolean isRefName(@NotNull String name) {
		return name.startsWith(Constants.R_REFS);
	}

	private final String name;

	private Branch(@NotNull String name) {
		this.name = name;
	}

	public String toString() {
		return getName();
	}

	/**
	 * Equality and hash depend only on the name, and equals also requires the exact same class.
	 */
	public int hashCode() {
		return name.hashCode();
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Branch other = (Branch) o;
		if (!name.equals(other.name)) {
			return false;
		}

		return true;
	}

	/**
	 * e.g. master -> refs/heads/master
	 */
	public @NotNull
	String getName() {
		return name;
	}

	/**
	 * Get local branch name
	 */
	public @NotNull
	String getBranchName() {
		Checks.checkArgument(isBranch());
		if (this == HEAD) {
			return HEAD.getName();
		}
		// For example, "refs/heads/master" minus the 11-character prefix gives "master".
		return getName().substring(Constants.R_HEADS.length());
	}

	public @NotNull
	String getTagName() {
		Checks.checkArgument(isTag());
		return name.substring(Constants.R_TAGS.length());
	}

	/**
	 * Return true if this can be converted to simple branch name
	 */
	public boolean isBranch() {
		return getName().equals(HEAD.getName()) || getName().startsWith(Constants.R_HEADS);
	}

	/**
	 * Return true if this can be converted to a tag name
	 */
	public boolean isTag() {
		return getName().startsWith(Constants.R_TAGS);
	}

	/**
	 * Return true if this is a remote-tracking branch
	 */
	public boolean isRemote() {
		return getName().startsWith(Constants.R_REMOTES);
	}
}
