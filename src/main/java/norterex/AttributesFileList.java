package norterex;

import java.util.ArrayList;
import java.util.List;

public class AttributesFileList extends PatternList {
  private final List attributesFiles = new ArrayList();

  @Override
  public List getFiles() {
    return this.attributesFiles;
  }

  @Override
  public void addFile(PatternEntry pattern) {
    // Each added file's path must have the previous file's path as a prefix, so the list runs from
    // outer directories to inner ones.
    Checks.assertTrue(this.attributesFiles.size() == 0 || PathUtils.isPrefixPath(pattern.getPath(), ((AttributesFile)this.attributesFiles.get(this.attributesFiles.size() - 1)).getPath(), true));
    AttributesFile attributesFile = this.castAttributesFile(pattern);
    this.attributesFiles.add(attributesFile);
  }

  private AttributesFile castAttributesFile(PatternEntry pattern) {
    if(!(pattern instanceof AttributesFile)) {
      // Only AttributesFile instances are accepted.
      throw new IllegalArgumentException("Bad argument type");
    } else {
      AttributesFile casted = (AttributesFile)pattern;
      return casted;
    }
  }
}
