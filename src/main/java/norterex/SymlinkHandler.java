/*
 * Converts symlinks between Git's form, a blob holding the target, and Subversion's form, a file
 * holding "link " plus the target with svn:special set. onDirectoryEntered rewrites each symlink
 * blob into the Subversion form and records the path. onDirectoryVisited looks up svn:special on
 * the Subversion side for small regular files whose content starts with "link ". setProperty also
 * records values. updateSymlinkTargets then uses the recorded values to fix the mode and blob of
 * entries directly under a prefix. specialProperties is the state these methods share, keyed by
 * full path.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jgit.errors.LargeObjectException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectLoader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.SVNRepository;

public class SymlinkHandler extends NoOpHandler {
  /**
   * One shared map, returned for every entry that has a special value.
   */
  private static final Map SPECIAL_PROPERTY_MAP =
    Collections.singletonMap("svn:special", SVNPropertyValue.create("*"));
  private final GitSvnRepository objectDatabase;
  private final SvnRemote repositoryProvider;
  private final long revision;
  private final BranchBinding pathResolver;
  private final long headRevision;
  /**
   * Full path to svn:special value; updateSymlinkTargets removes each entry once it has been
   * processed.
   */
  private final Map specialProperties;

  public SymlinkHandler(GitSvnRepository objectDatabase, SvnRemote repositoryProvider, long revision,
                        BranchBinding pathResolver, long headRevision) {
    this.objectDatabase = objectDatabase;
    this.repositoryProvider = repositoryProvider;
    this.revision = revision;
    this.pathResolver = pathResolver;
    this.headRevision = headRevision;
    this.specialProperties = new HashMap();
  }

  @Override
  public boolean isSpecialProperty(String name) {
    return "svn:special".equals(name);
  }

  @Override
  public void updateSymlinkTargets(TreeEntry model, String prefix) {
    // Only paths one level under prefix are handled, and others stay for a later call. With prefix
    // "a", "a/l" is processed, while "a/b/l", "c/l" and "a" itself are skipped.
    Iterator it = this.specialProperties.keySet().iterator();
    while(true) {
      String symlinkPath;
      String entryPath;
      do {
        do {
          do {
            do {
              if(!it.hasNext()) {
                return;
              }

              symlinkPath = (String)it.next();
            } while(!PathUtils.isPrefixPath(symlinkPath, prefix, true));

            entryPath = PathUtils.relativize(prefix, symlinkPath);
          } while(entryPath == null);
        } while(entryPath.length() == 0);
      } while(entryPath.contains("/"));

      Checks.getLogger().debug("Processing symlink or former symlink \"" + symlinkPath + "\"");
      model.moveTo(entryPath);
      GitTreeEntry entryState = model.current();
      // Skipped entries and non-file entries are only removed from the map.
      if(!entryState.isSkipped() && entryState.getFileMode().isFile()) {
        SVNPropertyValue symlinkProperty = (SVNPropertyValue)this.specialProperties.get(symlinkPath);
        Checks.getLogger().debug("New svn:special value of \"" + symlinkPath + "\" is \"" + SVNPropertyValue.getPropertyAsString(symlinkProperty) + "\"");
        GitObjectId linkTargetRef = this.readLinkTarget(entryState.getObjectId());
        boolean fileIsSymlink = entryState.getFileMode() == EntryType.SYMLINK;
        // An entry becomes a link only when it has a value and its blob starts with "link ". A
        // symlink without both turns into a regular file and keeps its blob, and a file with both
        // turns into a symlink to the stripped blob.
        boolean newEntryIsLink = symlinkProperty != null && linkTargetRef != null;
        if(fileIsSymlink && newEntryIsLink) {
          entryState.setObjectId(linkTargetRef);
        } else if(fileIsSymlink) {
          entryState.setFileMode(EntryType.FILE);
        } else if(newEntryIsLink) {
          entryState.setFileMode(EntryType.SYMLINK);
          entryState.setObjectId(linkTargetRef);
        }
      }

      // Removing through the iterator drops the processed path without a concurrent modification
      // error.
      it.remove();
    }
  }

  @Override
  public Map getProperties(TreeEntry model, String entryPath) {
    // A path stored with a null value counts as having no special property.
    return model.current().getFileMode() == EntryType.SYMLINK?SPECIAL_PROPERTY_MAP:(this.specialProperties.get(entryPath) != null?SPECIAL_PROPERTY_MAP:GitTreeEntry.EMPTY_MAP);
  }

  @Override
  public PathMapSource getPropertyValue(TreeEntry model, String entryPath) {
    return null;
  }

  @Override
  public void onDirectoryEntered(TreeEntry model, String dirPath, boolean isParentSymlink) {
    // The walk stops at the first skipped entry.
    model.reset();

    while(true) {
      model.next();
      GitTreeEntry entryState = model.current();
      if(entryState.isSkipped()) {
        return;
      }

      if(entryState.getFileMode() == EntryType.SYMLINK) {
        // The blob gets "link " in front, and the path is marked special so svn:special is
        // reported for it.
        entryState.setObjectId(this.storeLinkTarget(entryState.getObjectId()));
        this.specialProperties.put(PathUtils.joinPath(dirPath, entryState.getPath()), SVNPropertyValue.create("*"));
      }
    }
  }

  @Override
  public void setProperty(TreeEntry model, String path, String name, SVNPropertyValue value) {
    // Any value is stored, null included; in updateSymlinkTargets a null value turns an existing
    // symlink into a regular file.
    this.specialProperties.put(path, value);
  }

  @Override
  public void onDirectoryVisited(TreeEntry model, String entryPath) {
    try {
      GitTreeEntry entryState = model.current();
      // Only regular files that are not symlinks are checked for the link form.
      if(entryState.getFileMode() != EntryType.SYMLINK && entryState.getFileMode().isFile()) {
        GitObjectId objectId = entryState.getObjectId();

        try {
          boolean allowSpecialFile;
          ObjectLoader loader = null;

          try {
            loader = this.objectDatabase.getRepository().open(objectId.getObjectId());
            // Blobs over 8192 bytes, or too large to load, are never treated as links.
            allowSpecialFile = loader.getSize() <= 8192L;
          } catch (LargeObjectException e) {
            allowSpecialFile = false;
          }

          if(!allowSpecialFile) {
            return;
          }

          // The svn:special value of entryPath under the branch's svn path is fetched at this
          // handler's revision and recorded only if it is set.
          if(startsWithBytes(loader.getBytes(), "link ")) {
            SVNRepository svnRepository = this.repositoryProvider.getRepositoryUnchecked();

            try {
              SVNProperties properties = new SVNProperties();
              svnRepository.getFile(PathUtils.joinPath(this.pathResolver.getSvnPath(), entryPath), this.revision, properties, null);
              SVNPropertyValue specialProperty = properties.getSVNPropertyValue("svn:special");
              if(specialProperty != null) {
                this.specialProperties.put(entryPath, specialProperty);
              }
            } catch (SVNException e) {
              // A path that is absent in Subversion at that revision records nothing; any other
              // error is wrapped.
              if(e.getErrorMessage().getErrorCode() == SVNErrorCode.FS_NOT_FOUND) {
                return;
              }

              throw CommitWalkException.wrap(e);
            } finally {
              // The session is closed after each lookup, whether it succeeds or fails.
              svnRepository.closeSession();
            }

            return;
          }
        } catch (MissingObjectException e) {
          throw CommitWalkException.wrap(e);
        } catch (IOException e) {
          throw CommitWalkException.wrap(e);
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Strips the "link " prefix from a blob, or returns null if the blob has no such prefix.
  @Nullable
  private GitObjectId readLinkTarget(GitObjectId objectId) {
    byte[] targetContent = this.objectDatabase.readBlob(objectId);
    // A blob "link ../x" gives a new blob "../x".
    return !startsWithBytes(targetContent, "link ")?null:this.objectDatabase.writeBlob(dropLeadingBytes("link ".length(), targetContent));
  }

  // Stores a copy of the blob with the "link " prefix prepended.
  @NotNull
  private GitObjectId storeLinkTarget(GitObjectId objectId) {
    // The prefix bytes come from the platform default charset; "../x" becomes "link ../x".
    byte[] objectData = concatBytes("link ", this.objectDatabase.readBlob(objectId));
    return this.objectDatabase.writeBlob(objectData);
  }

  private static boolean startsWithBytes(@NotNull byte[] content, @NotNull String startsWith) {
    // Each character is compared with the byte at the same index; shorter content never matches.
    if(content.length < startsWith.length()) {
      return false;
    } else {
      for(int i = 0; i < startsWith.length(); ++i) {
        if(startsWith.charAt(i) != content[i]) {
          return false;
        }
      }

      return true;
    }
  }

  private static byte[] concatBytes(@NotNull String prefix, @NotNull byte[] targetContent) {
    try {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

      try {
        outputStream.write(prefix.getBytes());
        outputStream.write(targetContent);
        return outputStream.toByteArray();
      } catch (IOException e) {
        throw CommitWalkException.wrap(e);
      } finally {
        SvnFileUtils.closeQuietly(outputStream);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static byte[] dropLeadingBytes(int dropLength, @NotNull byte[] origin) {
    // Dropping more bytes than the array holds fails the check.
    Checks.assertTrue(origin.length >= dropLength);
    byte[] result = new byte[origin.length - dropLength];
    System.arraycopy(origin, dropLength, result, 0, result.length);
    return result;
  }

  // Rethrows the given throwable unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Callers write "throw sneakyThrow(e)" so that the method ends in a throw; T is inferred as an
    // unchecked type, so no throws clause is needed.
    throw (T) thrown;
  }
}
