/*
 * Holds the attribute lines of one group, either in a map from pattern text to the lines with that
 * text, or in a single list, and keeps a running count of the lines it holds. When mapped,
 * collectMatches only returns the lines whose pattern text equals the path exactly. In list form
 * it returns every line and leaves matching to the caller. removeEntries and insertEntry change
 * the containers and adjust the count to match, so getEntryCount stays equal to the number of
 * lines held.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class AttributeEntryGroup {
  /**
   * Keyed by pattern text; each value lists the lines with that text, in order.
   */
  private final Map entriesByKey;
  private final List entryList;
  /**
   * Cached total over all lists; every change to the containers must adjust it by the real change
   * in size.
   */
  private int entryCount;

  public AttributeEntryGroup(Map entriesByKey, List entryList) {
    // Exactly one of the two containers must be non-null, and that one decides the group's mode.
    assert (entriesByKey == null?1:0) != (entryList == null?1:0);

    this.entriesByKey = entriesByKey;
    this.entryList = entryList;
    int entries = 0;
    Iterator it;
    if(entriesByKey != null) {
      it = entriesByKey.entrySet().iterator();

      while(it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        List subList = (List)entry.getValue();
        // A null list under a key counts as zero lines.
        if(subList != null) {
          entries += subList.size();
        }
      }
    } else if(entryList != null) {
      entries = entryList.size();
    }

    this.entryCount = entries;
  }

  final boolean isMapped() {
    return this.entriesByKey != null;
  }

  final int getEntryCount() {
    return this.entryCount;
  }

  public void collectMatches(@NotNull String path, List targetList) {
    if(this.entriesByKey != null) {
      List matches = (List)this.entriesByKey.get(path);
      if(matches != null) {
        targetList.addAll(matches);
      }
    } else if(this.entryList != null) {
      targetList.addAll(this.entryList);
    }

  }

  public void removeEntries(Collection targetCollection) {
    Iterator it = targetCollection.iterator();

    while(true) {
      while(it.hasNext()) {
        IgnoreLine attributesLine = (IgnoreLine)it.next();
        int oldLength;
        if(this.entriesByKey != null) {
          GlobPattern pattern = attributesLine.getPattern();
          if(pattern == null) {
            continue;
          }

          List entries = (List)this.entriesByKey.get(pattern.getText());
          if(entries == null) {
            continue;
          }

          oldLength = entries.size();
          // remove drops only the first equal line, so the count falls by 1, or by 0 when the line
          // is absent.
          entries.remove(attributesLine);
          this.entryCount -= oldLength - entries.size();
          // An emptied key is removed, so a later get returns null rather than an empty list.
          if(entries.size() == 0) {
            this.entriesByKey.remove(pattern.getText());
          }
        } else if(this.entryList != null) {
          oldLength = this.entryList.size();
          this.entryList.remove(attributesLine);
          this.entryCount -= oldLength - this.entryList.size();
        }
      }

      return;
    }
  }

  /**
   * position is used only in list mode; in mapped mode afterLine picks the place in the key's
   * list, and a missing afterLine (indexOf gives -1) puts the line first.
   */
  public void insertEntry(int position, IgnoreLine attributesLine, IgnoreLine afterLine) {
    if(this.entriesByKey != null) {
      GlobPattern pattern = attributesLine.getPattern();
      if(pattern != null) {
        List entries = (List)this.entriesByKey.get(pattern.getText());
        if(entries == null) {
          entries = new ArrayList(1);
          entries.add(attributesLine);
          this.entriesByKey.put(pattern.getText(), entries);
          ++this.entryCount;
        } else {
          if(afterLine == null) {
            entries.add(0, attributesLine);
          } else {
            int afterLineIndex = entries.indexOf(afterLine);
            entries.add(afterLineIndex + 1, attributesLine);
          }

          ++this.entryCount;
        }
      }
    } else if(this.entryList != null) {
      this.entryList.add(position, attributesLine);
      ++this.entryCount;
    }

  }

}
