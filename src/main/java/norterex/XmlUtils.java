package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for reading parsed XML elements.
 */
public class XmlUtils {
    /**
     * The first child of that name; a missing child is an error in the document.
     */
    @NotNull
    public static XmlElement getChild(@NotNull XmlElement element, @NotNull String name) throws XmlException {
        final XmlElement child = element.getChild(name);
        if (child == null) {
            throw new XmlException("Element <" + element.getName() + "> has no child <" + name + ">");
        }
        return child;
    }
}
