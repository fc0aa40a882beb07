/*
 * Holds one node of the tree that XmlParser builds and XmlWriter prints: a name fixed at
 * construction, attributes, child elements in the order they were added, and text gathered by
 * appending. Its mutators are package-private, so other code can only read an element, and the
 * getters return unmodifiable views.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of a parsed XML document: its name, attributes, text and child elements.
 */
public class XmlElement {
    private final String name;
    /**
     * LinkedHashMap keeps insertion order, which XmlWriter reproduces; setting an existing name
     * again replaces its value but keeps its first position.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<XmlElement> children = new ArrayList<>();
    /**
     * Collects every text and CDATA piece in arrival order, including the pieces between child
     * elements; getText trims only the ends, so <x>a <b/> c</x> gives "a  c".
     */
    private final StringBuilder text = new StringBuilder();

    public XmlElement(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /**
     * The element's own text, without that of its children, trimmed.
     */
    @NotNull
    public String getText() {
        return text.toString().trim();
    }

    void appendText(@NotNull String value) {
        text.append(value);
    }

    @Nullable
    public String getAttribute(@NotNull String attributeName) {
        return attributes.get(attributeName);
    }

    void setAttribute(@NotNull String attributeName, @NotNull String value) {
        attributes.put(attributeName, value);
    }

    @NotNull
    Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    void addChild(@NotNull XmlElement child) {
        children.add(child);
    }

    @NotNull
    public List<XmlElement> getChildren() {
        // A read-only view over the live list, so children added later show up in it.
        return Collections.unmodifiableList(children);
    }

    @NotNull
    public Iterator<XmlElement> childIterator() {
        return getChildren().iterator();
    }

    /**
     * The first child element of that name, or null.
     */
    @Nullable
    public XmlElement getChild(@NotNull String childName) {
        // A linear scan; with duplicate names only the first one is returned, and a missing name
        // gives null rather than an exception (XmlUtils.getChild throws instead).
        for (XmlElement child : children) {
            if (child.getName().equals(childName)) {
                return child;
            }
        }
        return null;
    }
}
