/*
 * Reads and writes per-remote Subversion settings in a Git-style config file under the metadata
 * directory: repository root, UUID and the branches and tags maxRev counters. Each value lives
 * under the repository's remote section name, with the remote's name as subsection. The
 * constructor does not load the file, so stored values are visible only after reload. Setters
 * change memory only until save writes the file.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;

public class RemoteConfigStore {
  private final RemoteName remote;
  private final String section;
  private final FileBasedConfig config;

  public RemoteConfigStore(GitSvnRepository repo, RemoteName remote) {
    // the remote's settings file, <git>/svn/.metadata
    final File metadataFile = repo.getGitDir().getMetadataDir();
    this.config = new FileBasedConfig(metadataFile, repo.getRepository().getFS());
    this.remote = remote;
    this.section = repo.getRemoteConfig().getRemoteSectionName();
  }

  public RepositoryUrl getReposRoot() {
    final String url = getStringValue("reposRoot");
    if (url == null) {
      return null;
    }
    return RepositoryUrl.parse(url);
  }

  public void setReposRoot(RepositoryUrl url) {
    setStringValue("reposRoot", url.toString());
  }

  public String getUuid() {
    return getStringValue("uuid");
  }

  public void setUuid(String uuid) {
    setStringValue("uuid", uuid);
  }

  public long getBranchesMaxRev() {
    // Returns -1 when the key is unset or cannot be parsed.
    return getLongValue("branches-maxRev", -1L);
  }

  public void setBranchesMaxRev(long rev) {
    setLongValue("branches-maxRev", rev);
  }

  public long getTagsMaxRev() {
    return getLongValue("tags-maxRev", -1L);
  }

  public void setTagsMaxRev(long rev) {
    setLongValue("tags-maxRev", rev);
  }

  public void setLongValue(String name, long value) {
    config.setLong(section, remote.toString(), name, value);
  }

  public long getLongValue(String name, long defaultValue) {
    return readLong(section, remote.toString(), name, defaultValue);
  }

  public void setStringValue(String name, String value) {
    config.setString(section, remote.toString(), name, value);
  }

  public String getStringValue(String name) {
    return readString(section, remote.toString(), name);
  }

  public long readLong(String section, String subSection, String name, long defaultValue) {
    try {
      // Any parse failure, such as a non-numeric value, falls back to defaultValue instead of
      // propagating.
      return config.getLong(section, subSection, name, defaultValue);
    }
    catch (Exception e) {
      return defaultValue;
    }
  }

  public String readString(String section, String subSection, String name) {
    // JGit returns null for a missing key, which getReposRoot passes on as null.
    return config.getString(section, subSection, name);
  }

  public void removeSection(String section, String subSection) {
    config.unsetSection(section, subSection);
  }

  public void reload() throws IOException, ConfigInvalidException {
    config.load();
  }

  @SneakyThrows
  public void save() {
    try {
      config.save();
    }
    catch (IOException e) {
      // A failed write surfaces as the wrapped exception.
      throw CommitWalkException.wrap(e);
    }
  }
}
