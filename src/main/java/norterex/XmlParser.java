/*
 * Parses a whole stream with the JDK DOM parser and copies the DOM tree into XmlElements by a
 * recursive walk from the document element. It then wraps the copied root in an XmlDocument.
 * Parser configuration and syntax errors come out as XmlException with the original as cause, and
 * an IOException from reading passes through unchanged.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an XML document from a stream into XmlElements.
 */
public class XmlParser {
    private final InputStream input;

    public XmlParser(@NotNull InputStream input) {
        this.input = input;
    }

    @NotNull
    public XmlDocument parse() throws IOException, XmlException {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, tag and attribute names keep any prefix as written,
            // e.g. "x:item".
            factory.setNamespaceAware(false);
            // Entity references that are not expanded stay as nodes of their own, and convert
            // skips those, so their content does not reach any element's text.
            factory.setExpandEntityReferences(false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final org.w3c.dom.Document document = builder.parse(input);
            // Only the document element is converted; comments or processing instructions outside
            // it are dropped.
            return new XmlDocument(convert(document.getDocumentElement()));
        } catch (ParserConfigurationException | SAXException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }

    @NotNull
    private static XmlElement convert(@NotNull Element source) {
        final XmlElement element = new XmlElement(source.getTagName());
        final NamedNodeMap attributes = source.getAttributes();
        // Attributes are copied in the order the DOM map lists them, and that order becomes the
        // XmlElement's insertion order.
        for (int i = 0; i < attributes.getLength(); i++) {
            final Node attribute = attributes.item(i);
            element.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
        }
        final NodeList nodes = source.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            // Element children recurse, so nesting depth is bounded by the call stack; text and
            // CDATA go into this element's own text, and all other node kinds, such as comments,
            // are dropped.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                element.addChild(convert((Element) node));
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                element.appendText(node.getNodeValue());
            }
        }
        return element;
    }
}
