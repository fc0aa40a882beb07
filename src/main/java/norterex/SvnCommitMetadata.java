/*
 * Describes an SVN commit by its root URL, revision and path, and matches it to remote settings:
 * findMatchingEntry picks a candidate whose child URL lies within the root URL, and resolveBranch
 * maps the part of the root URL's path below that location to a branch of the location's ref spec.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class SvnCommitMetadata implements RemoteSelector {
  private RepositoryUrl rootUrl;
  private long revision;
  private String path;

  public SvnCommitMetadata(@NotNull RepositoryUrl rootUrl, long revision, @NotNull String path) {
    this.rootUrl = rootUrl.copy();
    this.revision = revision;
    this.path = path;
  }

  @Override
  @Nullable
  public SvnRemoteSettings findMatchingEntry(@NotNull Collection candidates) {
    // The first candidate in iteration order wins; null when no candidate contains the root URL.
    for (SvnRemoteSettings location : (Collection<SvnRemoteSettings>)candidates) {
      if (PathUtils.isWithin(location.getChildUrl(), rootUrl)) {
        return location;
      }
    }
    return null;
  }

  @Override
  @Nullable
  public BranchBinding resolveBranch(@NotNull SvnRemoteSettings location) {
    String locationPath = location.getChildUrl().getPath();
    String changedPath = getRootUrl().getPath();

    // Leading slashes are removed from both paths so the ancestor test compares them in one form.
    if (locationPath.startsWith("/")) {
      locationPath = PathUtils.stripLeadingSlash(locationPath);
    }
    if (changedPath.startsWith("/")) {
      changedPath = PathUtils.stripLeadingSlash(changedPath);
    }
    if (SVNPathUtil.isAncestor(locationPath, changedPath)) {
      String suffixPath = PathUtils.relativize(locationPath, changedPath);
      return location.getRefSpec().findBranchByRef(suffixPath);
    }
    return null;
  }

  @NotNull
  public RepositoryUrl getRootUrl() {
    return rootUrl;
  }

  public long getRevision() {
    return revision;
  }

  @NotNull
  public String getPath() {
    return path;
  }

}
