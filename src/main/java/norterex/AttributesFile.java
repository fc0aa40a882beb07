/*
 * Holds the parsed lines of one directory's attributes file and builds a lazy index of them as a
 * list of AttributeEntryGroup objects. Rooted patterns with no wildcard go into mapped groups
 * keyed by exact path, and other patterns go into list groups. matchingAttributes builds the index
 * on first use and gathers candidate lines from every group. collectPatterns and insertEntry keep
 * a built index in step with removed or added lines, and they do nothing before the first build.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AttributesFile extends PatternEntry {
  /**
   * Null until the first matchingAttributes call; the groups keep the order of the lines.
   */
  private List groups;

  public AttributesFile() {
  }

  public AttributesFile(String path) {
    super(path);
  }

  /**
   * The attributes file of the directory at the path ("" for the root), from its lines; comments
   * and empty lines are left out.
   */
  @NotNull
  public static AttributesFile parse(@NotNull String directoryPath, @NotNull List textLines) {
    AttributesFile file = new AttributesFile(directoryPath);
    for (Object text : textLines) {
      AttributeLine line = new AttributeLine((String) text);
      // Lines whose parsed pattern is null are never stored.
      if (line.getPattern() != null) {
        file.lines.add(line);
      }
    }
    return file;
  }

  @NotNull
  public Iterable matchingAttributes(@NotNull String filePath, boolean order) {
    if(this.groups == null) {
      this.groups = this.buildGroups(this.lines);
    }

    ArrayList matches = new ArrayList();
    Iterator it = this.groups.iterator();

    while(it.hasNext()) {
      AttributeEntryGroup group = (AttributeEntryGroup)it.next();
      group.collectMatches(filePath, matches);
    }

    // Reversing puts later lines first; groups giving [a, b, c] come back as [c, b, a].
    if(order) {
      Collections.reverse(matches);
    }

    return matches;
  }

  /**
   * Removes each given line from every group.
   */
  public void collectPatterns(Collection collectedLines) {
    if(this.groups == null) {
      return;
    }

    Iterator it = this.groups.iterator();

    while(it.hasNext()) {
      AttributeEntryGroup group = (AttributeEntryGroup)it.next();
      group.removeEntries(collectedLines);
    }

  }

  /**
   * position is the new line's index among all lines. The loop subtracts each group's count until
   * the index falls inside a group. For example, with group counts [3, 2] and position 4, the
   * first group leaves i = 1 at offset 3, and the line goes into the second group at 1 if its kind
   * matches.
   */
  public void insertEntry(int position, IgnoreLine newLine, IgnoreLine previousLine) {
    if(this.groups == null) {
      return;
    }

    // The new line must have a pattern; its kind decides whether it fits a mapped group.
    boolean isKeyValue = isPlainPathEntry(newLine, newLine.getPattern().getText());
    int i = position;
    // index in the lines list of the first entry of the current group
    int offset = 0;

    AttributeEntryGroup currentGroup;
    for(int lastVisited = 0; lastVisited < this.groups.size(); ++lastVisited) {
      currentGroup = (AttributeEntryGroup)this.groups.get(lastVisited);
      // At the end of a group, the line is appended if the kinds match. Otherwise it goes to the
      // start of the next group, or into a new group between the two.
      if(i == currentGroup.getEntryCount()) {
        if(currentGroup.isMapped() == isKeyValue) {
          currentGroup.insertEntry(i, newLine, previousLine);
          return;
        }

        if(lastVisited + 1 < this.groups.size()) {
          AttributeEntryGroup newGroup = (AttributeEntryGroup)this.groups.get(lastVisited + 1);
          if(newGroup.isMapped() == isKeyValue) {
            newGroup.insertEntry(0, newLine, previousLine);
            return;
          }

          EntryGroupBuilder groupBuilder = new EntryGroupBuilder();
          groupBuilder.add(newLine);
          this.groups.addAll(lastVisited + 1, groupBuilder.build());
          return;
        }
      } else {
        if(i < currentGroup.getEntryCount()) {
          if(currentGroup.isMapped() == isKeyValue) {
            currentGroup.insertEntry(i, newLine, previousLine);
            return;
          }

          // Inside a group of the other kind, the group is rebuilt from the lines list. It reads
          // count + 1 lines from offset, so the new line is expected to be in that list already.
          if(i != 0) {
            EntryGroupBuilder splitBuilder = new EntryGroupBuilder();
            List accumulatedEntries = this.getLines();

            for(int j = 0; j < currentGroup.getEntryCount() + 1; ++j) {
              splitBuilder.add((IgnoreLine)accumulatedEntries.get(j + offset));
            }

            List newEntries = splitBuilder.build();
            this.groups.remove(lastVisited);
            this.groups.addAll(lastVisited, newEntries);
            return;
          }

          // At index 0 of the first group, the line gets a new group of its own in front.
          if(lastVisited == 0) {
            EntryGroupBuilder debugBuilder = new EntryGroupBuilder();
            debugBuilder.add(newLine);
            this.groups.addAll(0, debugBuilder.build());
            return;
          }

          StringBuilder builder = new StringBuilder();
          Iterator builderIt = this.lines.iterator();

          while(builderIt.hasNext()) {
            IgnoreLine entryLine = (IgnoreLine)builderIt.next();
            builder.append(entryLine).append('\n');
          }

          Checks.reportError("An error occurred while building .gitattributes index, i = " + lastVisited + ", position = " + i + ", config is: \n" + builder.toString());
        } else {
          i -= currentGroup.getEntryCount();
        }
      }

      offset += currentGroup.getEntryCount();
    }

    // A position past every group adds a new group at the end.
    EntryGroupBuilder fallbackBuilder = new EntryGroupBuilder();
    fallbackBuilder.add(newLine);
    this.groups.addAll(fallbackBuilder.build());
  }

  @NotNull
  private List buildGroups(@NotNull List originalLines) {
    EntryGroupBuilder groupBuilder = new EntryGroupBuilder();
    Iterator it = originalLines.iterator();

    while(it.hasNext()) {
      IgnoreLine line = (IgnoreLine)it.next();
      groupBuilder.add(line);
    }

    return groupBuilder.build();
  }

  private static boolean isPlainPathEntry(IgnoreLine line, String text) {
    return line.getPattern().isRooted() && !containsWildcard(text);
  }

  private static boolean containsWildcard(String text) {
    for(int i = 0; i < text.length(); ++i) {
      char c = text.charAt(i);
      // Space, [, ], backslash, !, * and ? all count as wildcard characters here.
      if(c == 32 || c == 91 || c == 93 || c == 92 || c == 33 || c == 42 || c == 63) {
        return true;
      }
    }

    return false;
  }
}
