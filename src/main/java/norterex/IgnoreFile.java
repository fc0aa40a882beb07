/*
 * In-memory copy of a Git ignore file, held as a list of lines plus the line separator it was read
 * with. load reads the file, or starts empty with the default separator when the file does not
 * exist. addEntry and removeDuplicates change the list, and save rewrites the whole file, ending
 * every line, the last one included, with the stored separator.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.miratra.common.io.DecodingStream;
import com.miratra.common.io.LineEncoder;
import com.miratra.common.io.LineSeparator;

final class IgnoreFile {
  private final Path file;
  private final List lines;
  private final LineSeparator encoding;

  public static IgnoreFile load(Path file) throws IOException {
    if (!Files.exists(file)) {
      return new IgnoreFile(file, new ArrayList<>(), LineSeparator.DEFAULT);
    }

    List lines = new ArrayList();
    LineSeparator encoding;

    DecodingStream st = new DecodingStream(com.miratra.common.io.PathUtils.openStream(file, false));
    try (BufferedReader reader = new BufferedReader(st)) {
      String line = reader.readLine();
      while (line != null) {
        lines.add(new GitIgnoreLine(line));
        line = reader.readLine();
      }
    }
    // The separator is taken from the stream after the whole file has been read, and a null result
    // falls back to the default.
    encoding = st.getInfo().getEncoding();
    if (encoding == null) {
      encoding = LineSeparator.DEFAULT;
    }

    return new IgnoreFile(file, lines, encoding);
  }

  private IgnoreFile(Path file, List lines, LineSeparator encoding) {
    this.file = file;
    this.lines = lines;
    this.encoding = encoding;
  }

  public void addEntry(IgnorePattern pattern) {
    lines.add(new GitIgnoreLine(IgnorePattern.patternOf(pattern)));
  }

  public void removeDuplicates() {
    Set set = new HashSet();
    List unique = new ArrayList();

    for (Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
      IgnoreLine line = (IgnoreLine)iterator.next();
      String code = StringHelpers.trimToEmpty(line.getText());
      // Blank and comment lines are always kept, and other lines are compared after trimming. For
      // example, "build/" followed later by " build/" keeps only the first.
      if (code.equals("") || code.startsWith("#") || set.add(code)) {
        unique.add(line);
      }
    }

    // The same list object is cleared and refilled rather than replaced, since the field is final.
    lines.clear();
    lines.addAll(unique);
  }

  public void save() throws IOException {
    try (Writer writer = com.miratra.common.io.PathUtils.openForWriting(file)) {
      for (Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
        IgnoreLine line = (IgnoreLine)iterator.next();
        String text = line.getText();
        if (UiPlatform.isWindows()) {
          text = LineEncoder.encode(text);
        }
        writer.write(text);
        encoding.writeTo(writer);
      }
    }
  }
}
