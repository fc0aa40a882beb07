/*
 * Keeps ignore files in the order they were added and accepts only IgnorePatternFile entries.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class IgnoreFileList extends PatternList {
  private final List ignoreFiles = new ArrayList();

  @Override
  public List getFiles() {
    return this.ignoreFiles;
  }

  @Override
  public void addFile(PatternEntry ignoreFile) {
    // Each new path must pass PathUtils.isPrefixPath against the last file's path.
    Checks.assertTrue(this.ignoreFiles.size() == 0 || PathUtils.isPrefixPath(ignoreFile.getPath(), ((IgnorePatternFile)this.ignoreFiles.get(this.ignoreFiles.size() - 1)).getPath(), true));
    IgnorePatternFile casted = this.castIgnoreFile(ignoreFile);
    this.ignoreFiles.add(casted);
  }

  private IgnorePatternFile castIgnoreFile(PatternEntry ignoreFile) {
    if(!(ignoreFile instanceof IgnorePatternFile)) {
      throw new IllegalArgumentException("Bad argument type");
    } else {
      return (IgnorePatternFile)ignoreFile;
    }
  }
}
