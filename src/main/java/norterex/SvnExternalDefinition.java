/*
 * Holds, unchanged after construction, one external's owner, full path, URL, revision, branch
 * binding and flags. fromSvnExternal builds one from an SVNKit external: it joins the owner onto
 * the external's path and fills the remaining fields with the same defaults as
 * SvnExternalBuilder.createEmpty. getResolvedUrl appends the binding's SVN path to the stored URL,
 * and toSvnExternal renders that resolved URL back into svn:externals text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.internal.wc.SVNExternal;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * A single definition of SVN external - combination of path&url from version control
 * and the autoResolve flag.
 */
public class SvnExternalDefinition {

  private final String owner;
  private final long revision;
  private final String path;
  private final String name;
  private final BranchBinding rootUrlProvider;
  private final SvnBranchLayout pegRevisionKind;
  private final ExternalUrl url;
  private final RemoteName depth;
  private final boolean autoResolve;

  public static SvnExternalDefinition fromSvnExternal(@NotNull String externalOwner, @NotNull SVNExternal external, boolean resolve) {
    // The stored path is owner plus external path, so getPath and getFullPath both return the
    // joined value.
    return new SvnExternalDefinition(
      externalOwner,
      SvnPaths.append(externalOwner, external.getPath()),
      external.getRevision().getNumber(),
      new ExternalUrl(external.getUnresolvedUrl()),
      SvnBranchLayout.INITIAL.getTrunk(),
      RemoteName.DEFAULT,
      SvnBranchLayout.INITIAL,
      null,
      resolve
    );
  }

  /**
   * Package-private; outside callers must use fromSvnExternal or SvnExternalBuilder.
   */
  SvnExternalDefinition(String owner,
                        String path,
                        long revision,
                        ExternalUrl url,
                        BranchBinding rootUrlProvider,
                        RemoteName depth,
                        SvnBranchLayout pegRevisionKind,
                        String name,
                        boolean autoResolve) {
    this.owner = owner;
    this.path = path;
    this.url = url;
    this.revision = revision;
    this.rootUrlProvider = rootUrlProvider;
    this.name = name;
    this.depth = depth;
    this.pegRevisionKind = pegRevisionKind;
    this.autoResolve = autoResolve;
  }

  /**
   * The stored path already includes the owner, as built in fromSvnExternal.
   */
  public String getFullPath() {
    return path;
  }

  public ExternalUrl getResolvedUrl() {
    // Returns a new ExternalUrl and leaves the stored url as it is, keeping any relative prefix.
    return url.appendPath(rootUrlProvider.getSvnPath());
  }

  public long getRevision() {
    return revision;
  }

  public String getPath() {
    return path;
  }

  public String getOwner() {
    return owner;
  }

  public String getName() {
    return this.name == null ? "<no name>" : this.name;
  }

  public SvnBranchLayout getPegRevisionKind() {
    return pegRevisionKind;
  }

  public BranchBinding getRootUrlProvider() {
    return rootUrlProvider;
  }

  public ExternalUrl getUrl() {
    return url;
  }

  public RemoteName getDepth() {
    return depth;
  }

  public boolean isAutoResolve() {
    return autoResolve;
  }

  public String getEffectiveOwner() {
    Diagnostics.require((Object) path);
    // Without an explicit owner, the parent directory of the full path serves as owner.
    return this.owner == null ? SvnPaths.getParentPath(path) : this.owner;
  }

  public String toSvnExternal() {
    // Writes the full path and the resolved URL, with the stored revision as the operative
    // revision and BASE as the peg.
    return new SVNExternal(getFullPath(), getResolvedUrl().toString(), SVNRevision.BASE, SVNRevision.create(revision), true, false, true).toString();
  }
}
