/*
 * Serializes an XmlElement tree by a depth-first recursive walk: each start tag with its
 * attributes, the element's trimmed text, its children one indent deeper, then the end tag. Each
 * element's line starts with a prefix made of the initial indent plus one indent per level, and it
 * ends with a newline only when newLines is set. A document is unwrapped to its root, and the
 * writer is flushed once after the whole tree but not closed.
 */
package norterex;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Writes XmlElements as XML text, one element per line when indenting.
 */
public class XmlWriter {
    private final Writer writer;
    private final String indent;
    private final boolean newLines;
    private final String initialIndent;

    /**
     * @param indent        added per nesting level
     * @param newLines      whether each element starts on its own line
     * @param initialIndent put before the outermost elements
     */
    public XmlWriter(@NotNull Writer writer, @NotNull String indent, boolean newLines, @NotNull String initialIndent) {
        this.writer = writer;
        this.indent = indent;
        this.newLines = newLines;
        this.initialIndent = initialIndent;
    }

    /**
     * A document is written as its root element.
     */
    public void write(@NotNull XmlElement element) throws IOException {
        if (element instanceof XmlDocument) {
            write(((XmlDocument) element).getRoot(), initialIndent);
        } else {
            write(element, initialIndent);
        }
        // Flushed after each top-level write so the text reaches the underlying writer while the
        // caller keeps it open.
        writer.flush();
    }

    private void write(@NotNull XmlElement element, @NotNull String prefix) throws IOException {
        writer.write(prefix);
        writer.write('<');
        writer.write(element.getName());
        for (Map.Entry<String, String> attribute : element.getAttributes().entrySet()) {
            writer.write(' ');
            writer.write(attribute.getKey());
            writer.write("=\"");
            writer.write(escape(attribute.getValue()));
            writer.write('"');
        }
        final String text = element.getText();
        // An element with neither children nor text left after trimming is written self-closed,
        // e.g. <a x="1"/>.
        if (element.getChildren().isEmpty() && text.isEmpty()) {
            writer.write("/>");
            newLine();
            return;
        }
        writer.write('>');
        // Text goes right after the start tag, before the children's newline: <a> with text t and
        // child <b/>, an indent of two spaces and newLines on, gives "<a>t\n  <b/>\n</a>\n".
        writer.write(escape(text));
        if (!element.getChildren().isEmpty()) {
            newLine();
            for (XmlElement child : element.getChildren()) {
                write(child, prefix + indent);
            }
            // The end tag of an element with children goes back to its own prefix; a text-only
            // element closes on the same line.
            writer.write(prefix);
        }
        writer.write("</");
        writer.write(element.getName());
        writer.write('>');
        newLine();
    }

    private void newLine() throws IOException {
        // With newLines off the prefixes are still written, so a non-empty indent leaves spaces
        // between tags on one line.
        if (newLines) {
            writer.write('\n');
        }
    }

    @NotNull
    private static String escape(@NotNull String value) {
        // & is replaced first; replacing it after < would turn the &lt; just produced into
        // &amp;lt;. The same escaping serves attribute values and text, hence the quote.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
