package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A parsed XML document; as an element it holds the single root element as its child.
 */
public class XmlDocument extends XmlElement {
    private final XmlElement root;

    public XmlDocument(@NotNull XmlElement root) {
        super("#document");
        this.root = root;
        addChild(root);
    }

    @NotNull
    public XmlElement getRoot() {
        return root;
    }
}
