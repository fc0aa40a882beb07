package norterex;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * Full name of a ref as Git stores it, e.g. "refs/heads/main", "refs/remotes/origin/main" or
 * "HEAD". Equal when the names are equal.
 */
public class RefName implements NameSource, Comparable<RefName> {

    public static final RefName HEAD = new RefName(Constants.HEAD);

    @NotNull
    private final String name;

    public RefName(@NotNull String name) {
        this.name = name;
    }

    /**
     * Whether the name is HEAD or a valid ref name below refs/.
     */
    public static boolean isValid(@NotNull String name) {
        return Constants.HEAD.equals(name) || (name.startsWith(Constants.R_REFS) && Repository.isValidRefName(name));
    }

    /**
     * Parses a full ref name; fails with BindingFormatException for an invalid one.
     */
    @NotNull
    public static RefName parse(@NotNull String name) {
        if (!isValid(name)) {
            throw new BindingFormatException("Invalid ref name '" + name + "'");
        }
        return Constants.HEAD.equals(name) ? HEAD : new RefName(name);
    }

    @NotNull
    public static RefName of(@NotNull String name) {
        return parse(name);
    }

    @NotNull
    public static RefName fromName(@NotNull String name) {
        return parse(name);
    }

    @NotNull
    public static RefName fromString(@NotNull String name) {
        return parse(name);
    }

    /**
     * The ref for a relative path below a refs directory, with native separators turned to '/'.
     */
    @NotNull
    public static RefName fromPath(@NotNull String path) {
        return parse(path.replace('\\', '/'));
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    /**
     * The name as a relative file path, as refs are stored below .git.
     */
    @NotNull
    public String toPath() {
        return name;
    }

    @NotNull
    public String getPath() {
        return toPath();
    }

    public boolean isBranch() {
        return name.startsWith(Constants.R_HEADS);
    }

    public boolean isRemote() {
        return name.startsWith(Constants.R_REMOTES);
    }

    public boolean isTag() {
        return name.startsWith(Constants.R_TAGS);
    }

    /**
     * Whether the ref is a remote-tracking ref or, if local branches count, a local branch.
     */
    public boolean isRemoteOrBranch(boolean includeLocal) {
        return isRemote() || (includeLocal && isBranch());
    }

    /**
     * The name without its refs/heads/, refs/remotes/ or refs/tags/ prefix.
     */
    @NotNull
    public String getShortName() {
        return Repository.shortenRefName(name);
    }

    /**
     * For a remote-tracking ref the branch name without the remote, e.g. "main" for
     * "refs/remotes/origin/main"; otherwise the short name.
     */
    @NotNull
    public String getNameWithoutRemote() {
        final String shortName = getShortName();
        if (!isRemote()) {
            return shortName;
        }
        final int slash = shortName.indexOf('/');
        return slash >= 0 ? shortName.substring(slash + 1) : shortName;
    }

    @Override
    public int compareTo(@NotNull RefName other) {
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RefName && name.equals(((RefName) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
