/*
 * Collects the fields of an SvnExternalDefinition through chained setters and checks them in
 * build. createEmpty starts from defaults: revision -1, the initial layout's trunk binding,
 * RemoteName.DEFAULT and autoResolve off. from copies an existing definition so that single fields
 * can be changed. build requires a path and a URL, checks the path against the owner, and only
 * then constructs the definition.
 */
package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class SvnExternalBuilder {

  private String owner;
  private String path;
  private ExternalUrl url;
  private long revision;
  private SvnBranchLayout pegRevisionKind;
  private String name;
  private BranchBinding rootUrlProvider;
  private RemoteName depth;
  private boolean autoResolve;

  public static SvnExternalBuilder createEmpty() {
    // Path and url start as null, so build fails until both have been set.
    return new SvnExternalBuilder(null, null, -1, null, SvnBranchLayout.INITIAL.getTrunk(), RemoteName.DEFAULT, SvnBranchLayout.INITIAL, null, false);
  }

  public static SvnExternalBuilder from(@NotNull SvnExternalDefinition definition) {
    // getName returns "<no name>" for a missing name, so a copied definition carries that text
    // rather than null.
    return new SvnExternalBuilder(
        definition.getOwner(),
        definition.getPath(),
        definition.getRevision(),
        definition.getUrl(),
        definition.getRootUrlProvider(),
        definition.getDepth(),
        definition.getPegRevisionKind(),
        definition.getName(),
        definition.isAutoResolve()
      );
  }

  /**
   * The parameter order differs from the field order: revision comes before url here.
   */
  private SvnExternalBuilder(String owner, String path, long revision, ExternalUrl url, BranchBinding rootUrlProvider, RemoteName depth, SvnBranchLayout pegRevisionKind, String name, boolean autoResolve) {
    this.owner = owner;
    this.path = path;
    this.revision = revision;
    this.url = url;
    this.rootUrlProvider = rootUrlProvider;
    this.depth = depth;
    this.pegRevisionKind = pegRevisionKind;
    this.name = name;
    this.autoResolve = autoResolve;
  }

  public SvnExternalBuilder setOwner(String owner) {
    this.owner = owner;
    return this;
  }

  public SvnExternalBuilder setPath(String path) {
    this.path = path;
    return this;
  }

  public SvnExternalBuilder setUrl(ExternalUrl url) {
    this.url = url;
    return this;
  }

  public SvnExternalBuilder setRevision(long revision) {
    this.revision = revision;
    return this;
  }

  public SvnExternalBuilder setPegRevisionKind(SvnBranchLayout pegRevisionKind) {
    this.pegRevisionKind = pegRevisionKind;
    return this;
  }

  public SvnExternalBuilder setName(String name) {
    this.name = name;
    return this;
  }

  public SvnExternalBuilder setRootUrlProvider(BranchBinding rootUrlProvider) {
    this.rootUrlProvider = rootUrlProvider;
    return this;
  }

  public SvnExternalBuilder setDepth(RemoteName depth) {
    this.depth = depth;
    return this;
  }

  public SvnExternalBuilder setAutoResolve(boolean autoResolve) {
    this.autoResolve = autoResolve;
    return this;
  }

  public SvnExternalDefinition build() {
    // The cast selects the Object overload of Diagnostics.require. These null checks must come
    // first because validate dereferences path.
    Diagnostics.require((Object) path);
    Diagnostics.require(url);
    validate();
    return new SvnExternalDefinition(
      owner,
      path,
      revision,
      url,
      rootUrlProvider,
      depth,
      pegRevisionKind,
      name,
      autoResolve
    );
  }


  @SneakyThrows
  private void validate() {
    // An owner is optional, but when one is set the path must lie under it.
    if (owner != null && !SvnPaths.isSubpath(path, owner, true)) {
      throw new RevisionParseException("\"Path\" " + path + " is not subpath of \"owner\"" + owner + " config file format");
    }
    // An empty path would make the repository root its own external.
    if (path.length() == 0) {
      throw new RevisionParseException("\"Path\" " + path + " cannot be the root path because the repository cannot be its own svn submodule");
    }
  }
}
