/*
 * Keeps the attributes files along one path, in the order they were added, and answers attribute
 * queries for a path. accept walks the files from the last added to the first. It gets candidate
 * lines from each file, then uses JGit's AttributesRule to check each candidate against the path
 * relative to that file's directory. Every attribute of a matching rule goes to the request's
 * handler.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.attributes.AttributesRule;
import org.jetbrains.annotations.NotNull;

public class AttributesFileList extends PatternList {
  private final List attributesFiles = new ArrayList();

  @Override
  public List getFiles() {
    return this.attributesFiles;
  }

  @Override
  public void addFile(PatternEntry pattern) {
    // A non-empty list requires the new path to pass PathUtils.isPrefixPath against the last
    // file's path; an entry that is not an AttributesFile is rejected.
    Checks.assertTrue(this.attributesFiles.size() == 0 || PathUtils.isPrefixPath(pattern.getPath(), ((AttributesFile)this.attributesFiles.get(this.attributesFiles.size() - 1)).getPath(), true));
    AttributesFile attributesFile = this.castAttributesFile(pattern);
    this.attributesFiles.add(attributesFile);
  }

  /**
   * Hands the attributes that apply to the request's path to its handler, innermost file and last
   * line first. A file's patterns are matched relative to its directory.
   */
  public void accept(@NotNull ContentDigester request) {
    final AttributeHandler handler = request.getHandler();
    if (!handler.isEnabled()) {
      return;
    }
    for (int i = this.attributesFiles.size() - 1; i >= 0; i--) {
      final AttributesFile file = (AttributesFile)this.attributesFiles.get(i);
      final String relative = PathUtils.relativize(file.getPath(), request.getPath());
      // A null result means the path is outside this file's directory, and an empty one means the
      // path is the directory itself.
      if (relative == null || relative.length() == 0) {
        continue;
      }
      for (Object line : file.matchingAttributes(relative, true)) {
        // A line is the pattern followed by its attributes, separated by white space.
        final String text = ((IgnoreLine)line).getText().trim();
        final String[] parts = text.split("\\s+", 2);
        // Lines with no attributes after the pattern, and comment lines, give no rule.
        if (parts.length < 2 || text.startsWith("#")) {
          continue;
        }
        // Map lookups only narrow by exact key and list groups give every line, so each candidate
        // is matched again here, as a non-directory.
        final AttributesRule rule = new AttributesRule(parts[0], parts[1]);
        if (!rule.isMatch(relative, false)) {
          continue;
        }
        for (org.eclipse.jgit.attributes.Attribute attribute : rule.getAttributes()) {
          handler.setAttribute(Attribute.of(attribute));
        }
      }
    }
  }

  private AttributesFile castAttributesFile(PatternEntry pattern) {
    if(!(pattern instanceof AttributesFile)) {
      throw new IllegalArgumentException("Bad argument type");
    } else {
      return (AttributesFile)pattern;
    }
  }
}
