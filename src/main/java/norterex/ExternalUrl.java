/*
 * Holds an SVN external's URL either as a parsed absolute RepositoryUrl or as raw relative text.
 * Relative text is classified by its prefix: "^/" is repository-relative, "//" is double-slash,
 * "/" is root-relative, and anything else is plain. resolve turns relative text into an absolute
 * URL. It first checks that the SvnRemoteResolver supplies the repository URL or root that form
 * needs, then hands the text to SVNKit's SVNExternal.resolveURL. Equality and hashing compare only
 * the toString form.
 */
package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.internal.wc.SVNExternal;
import org.tmatesoft.svn.core.wc.SVNRevision;

public class ExternalUrl {
  /**
   * The String constructor fills exactly one of these two fields and leaves the other null;
   * isAbsolute tests only absoluteUrl.
   */
  private final String relativePath;
  private final RepositoryUrl absoluteUrl;

  /**
   * Returns the absolute remote unchanged when there is no target, when the target is not an
   * ancestor of the remote, or when no relative path can be computed; otherwise it returns the
   * relative path behind a "^/" marker.
   */
  public static ExternalUrl makeRelative(RepositoryUrl remote, RepositoryUrl target) {
    if (target == null) return new ExternalUrl(remote);
    if (!SvnPaths.isAncestor(target, remote)) return new ExternalUrl(remote);
    String relative = SvnPaths.getRelativePath(target, remote);
    if (relative == null) return new ExternalUrl(remote);
    return new ExternalUrl("^/" + relative);
  }

  public ExternalUrl(RepositoryUrl absoluteUrl) {
    this.relativePath = null;
    this.absoluteUrl = absoluteUrl;
  }

  /**
   * Whether the text becomes absolute is decided only by RepositoryUrl.isUrl; any other text is
   * stored verbatim as a relative path.
   */
  public ExternalUrl(String relativePath) {
    if (isValidUrl(relativePath)) {
      this.absoluteUrl = RepositoryUrl.parse(relativePath);
      this.relativePath = null;
    }
    else {
      this.relativePath = relativePath;
      this.absoluteUrl = null;
    }
  }

  @Override
  public String toString() {
    return relativePath == null ? absoluteUrl.toString() : relativePath;
  }

  @Override
  public int hashCode() {
    // Consistent with equals, since both depend only on toString.
    return toString().hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    else if (other != null && getClass() == other.getClass()) {
      ExternalUrl jg = (ExternalUrl)other;
      return this.toString().equals(jg.toString());
    }
    else {
      return false;
    }
  }

  public boolean isAbsolute() {
    return this.absoluteUrl != null;
  }

  private boolean isPlainRelative() {
    // Covers relative text with none of the recognised prefixes, such as "lib" or "../lib".
    return this.isRelative() && !this.isRepositoryRelative() && !this.isDoubleSlashRelative() && !this.isRootRelative();
  }

  /**
   * The prefix is split off before joining and put back afterwards, so SvnPaths.append only sees
   * the path part. For example, "^/lib" with "trunk" splits into "^/" and "lib"; "lib" is joined
   * with "trunk", and "^/" is prefixed again.
   */
  public ExternalUrl appendPath(String relativePath) {
    if (this.isAbsolute()) {
      return new ExternalUrl(this.absoluteUrl.resolveChild(relativePath, false));
    }
    else {
      String prefix = relativePrefix(this.relativePath);
      String newRelativePath = this.relativePath.substring(prefix.length());
      newRelativePath = SvnPaths.append(newRelativePath, relativePath);
      return new ExternalUrl(prefix + newRelativePath);
    }
  }

  @NotNull
  public RepositoryUrl resolve(@NotNull SvnRemoteResolver urls, @Nullable String owner) {
    if (this.isAbsolute()) {
      return this.absoluteUrl;
    }
    else if (this.isRelative()) {
      return this.resolveRelative(urls, owner);
    }
    else {
      throw new IllegalStateException("submodule url can be either absolute or relative");
    }
  }

  @Nullable
  public String findSubpath(@NotNull ExternalUrl subexternal) {
    if (this.isAbsolute() != subexternal.isAbsolute()) {
      return null;
    }
    else if (this.isAbsolute()) {
      return SvnPaths.isAncestor(this.absoluteUrl, subexternal.absoluteUrl) ? SvnPaths.getRelativePath(this.absoluteUrl, subexternal.absoluteUrl) : null;
    }
    else {
      return SVNPathUtil.isAncestor(this.relativePath, subexternal.relativePath) ? SVNPathUtil.getPathAsChild(this.relativePath, subexternal.relativePath) : null;
    }
  }

  @NotNull
  private RepositoryUrl resolveRelative(SvnRemoteResolver urlResolver, String owner) {
    // Root-relative, plain and repository-relative forms need the repository URL and an owner.
    // Double-slash and repository-relative forms need the fallback repository. The checks run
    // before resolution, so a missing setting raises its own message instead of an SVNKit error. A
    // double-slash URL with no owner reaches resolution with a null base.
    Diagnostics.require(this.isRelative());

    if (this.isRootRelative() || this.isPlainRelative() || this.isRepositoryRelative()) {
      this.checkRepositoryUrl(urlResolver);
      this.requireOwner(owner);
    }

    if (this.isDoubleSlashRelative() || this.isRepositoryRelative()) {
      this.checkRepositoryRoot(urlResolver);
    }

    RepositoryUrl referenceUrl = urlResolver.getFallbackRepository();
    RepositoryUrl baseUrl = this.appendTo(owner, urlResolver.getRepository());

    return this.resolveAgainstBase(referenceUrl, baseUrl);
  }

  @NotNull
  private RepositoryUrl resolveAgainstBase(@Nullable RepositoryUrl referenceUrl, @Nullable RepositoryUrl baseUrl) {
    // The SVNExternal is built only to reach resolveURL. Its first argument serves as the
    // repository root and its second as the owner directory URL.
    SVNExternal external = new SVNExternal("", this.relativePath, SVNRevision.HEAD, SVNRevision.HEAD, false, false, true);
    try {
      return RepositoryUrl.fromSvnUrl(external.resolveURL(referenceUrl == null ? null : referenceUrl.toSvnUrl(),
                                                                       baseUrl == null ? null : baseUrl.toSvnUrl()));
    } catch (SVNException e) {
      return this.unableToTranslate(e);
    }
  }

  @Nullable
  private RepositoryUrl appendTo(@Nullable String owner, @Nullable RepositoryUrl url) {
    // Yields null if either part is missing, and resolveAgainstBase passes that on as a null base.
    return url != null && owner != null ? url.appendPath(owner) : null;
  }

  private void requireOwner(@Nullable String owner) {
    if (owner == null) {
      this.ownerRequired();
    }
  }

  private void checkRepositoryRoot(@NotNull SvnRemoteResolver urls) {
    if (urls.getFallbackRepository() == null) {
      this.cannotObtainRepositoryRoot(urls);
    }
  }

  private void checkRepositoryUrl(@NotNull SvnRemoteResolver urls) {
    if (urls.getRepository() == null) {
      this.cannotSuggestRepositoryUrl();
    }
  }

  @SneakyThrows
  private RepositoryUrl unableToTranslate(Exception e) {
    throw new RevisionParseException("Unable to translate relative url \"" + this.relativePath + "\": " + e.getMessage());
  }

  @SneakyThrows
  private RepositoryUrl ownerRequired() {
    throw new RevisionParseException("You should specify \"owner\" to use relative url " + this.relativePath);
  }

  @SneakyThrows
  private RepositoryUrl cannotSuggestRepositoryUrl() {
    throw new RevisionParseException("Unable to resolve " + this.relativePath + " : can't suggest the repository url, check the configuration");
  }

  @SneakyThrows
  private RepositoryUrl cannotObtainRepositoryRoot(SvnRemoteResolver urls) {
    throw new GitSvnException("Unable to resolve " + this.relativePath + " : can't obtain the repository's root url, check the network connection" + (urls.getRepository() != null ? " to " + urls.getRepository() : ""));
  }

  private boolean isRootRelative() {
    // "//" is excluded so that root-relative and double-slash never both hold for the same text.
    return this.isRelative() && this.relativePath.startsWith("/") && !this.relativePath.startsWith("//");
  }

  private boolean isDoubleSlashRelative() {
    return this.isRelative() && this.relativePath.startsWith("//");
  }

  private boolean isRepositoryRelative() {
    return this.isRelative() && this.relativePath.startsWith("^/");
  }

  private boolean isRelative() {
    return !this.isAbsolute();
  }

  @NotNull
  private static String relativePrefix(String path) {
    if (path.startsWith("^/")) {
      return "^/";
    }
    else if (path.startsWith("//")) {
      return "//";
    }
    else {
      return path.startsWith("/") ? "/" : "";
    }
  }

  private static boolean isValidUrl(String url) {
    return RepositoryUrl.isUrl(url);
  }
}
