package edu.pelvanix.cs123.webutils;

import edu.pelvanix.cs123.namespaceresolver.UniversalNamespaceCache;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlUtil {
	/**
	 * Every select method below shares this one instance, so a namespace context installed by
	 * getDocument applies to all later queries, whatever document they run against.
	 */
	public static XPath xpath = XPathFactory.newInstance().newXPath();

	// *************************************************************************
	// * public static Document getDocument(String uri)
	public static Document getDocument(String uri) throws Exception {
		// Defaults leave the shared XPath namespace context unchanged.
		return getDocument(uri, false, false);
	}

	// *************************************************************************
	// * public static Document getDocument(String uri, boolean
	// detectNamespaces, boolean topLevelOnly)
	public static Document getDocument(String uri, boolean detectNamespaces,
			boolean topLevelOnly) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Needed for prefixed XPath names from the namespace context to match elements parsed
		// here.
		factory.setNamespaceAware(true);
		// Do not resolve external entities.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(uri);
		// Only replaces the shared context when asked; with false, whatever context an earlier
		// call installed stays in effect.
		if (detectNamespaces)
			xpath.setNamespaceContext(new UniversalNamespaceCache(doc,
					topLevelOnly));
		return doc;
	}

	// *************************************************************************
	// * public static Document getDocument(InputStream in)
	public static Document getDocument(InputStream in) throws Exception {
		// Defaults leave the shared XPath namespace context unchanged.
		return getDocument(in, false, false);
	}

	// *************************************************************************
	// * public static Document getDocument(InputStream in, boolean
	// detectNamespaces, boolean topLevelOnly)
	public static Document getDocument(InputStream in, boolean detectNamespaces,
			boolean topLevelOnly) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Needed for prefixed XPath names from the namespace context to match elements parsed
		// here.
		factory.setNamespaceAware(true);
		// Do not resolve external entities.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(in);
		if (detectNamespaces)
			xpath.setNamespaceContext(new UniversalNamespaceCache(doc,
					topLevelOnly));
		return doc;
	}

	// *************************************************************************
	// * public static void writeToFile(Document doc, OutputStream out)
	public static void writeToFile(Document doc, OutputStream out)
			throws Exception {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// Indenting adds whitespace text between elements in the written output.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Sets a width of four spaces per level. INDENT alone does not fix the width, and this key
		// is read by the Xalan-based transformer the JDK ships with.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		DOMSource source = new DOMSource(doc);
		StreamResult sr = new StreamResult(out);
		// The stream is not closed here, so the caller still owns it and must close it.
		transformer.transform(source, sr);
	}

	// *************************************************************************
	// * public static Element addChild(Element parent, String childName)
	/**
	 * Adds a child to the specified node.
	 * 
	 * @param parent
	 *            The node that the child will be added to.
	 * @param childName
	 *            (required) The name of the child to add.
	 * @return The newly created child.
	 */
	public static Element addChild(Element parent, String childName) {
		// Creating through the parent's owner document keeps the child in the same document, so
		// appendChild accepts it. createElement gives an element with no namespace.
		Element child = parent.getOwnerDocument().createElement(childName);
		parent.appendChild(child);
		return child;
	}

	// *************************************************************************
	// * public static Element addChild(Element parent, String childName,
	// String childValue)
	/**
	 * Adds a child to the specified node.
	 * 
	 * @param parent
	 *            The node that the child will be added to.
	 * @param childName
	 *            (required) The name of the child to add.
	 * @param childValue
	 *            (required) The value/text of the child to add.
	 * @return The newly created child.
	 */
	public static Element addChild(Element parent, String childName,
			String childValue) {
		Element child = parent.getOwnerDocument().createElement(childName);
		// The value is stored as plain text, and characters such as < are escaped only when the
		// document is written out.
		Text childText = parent.getOwnerDocument().createTextNode(childValue);
		child.appendChild(childText);
		parent.appendChild(child);
		return child;
	}

	// *********************************************************************
	// * public static Node selectNode(Node parent, String xpathExpression)
	// throws Exception
	/**
	 * Selects a specific node using an XPath expression.
	 * 
	 * @param parent
	 *            The node relative to the XPath expression.
	 * @param xpathExpression
	 *            (required) The expression used to select the node.
	 * @return If found, the node that was selected, otherwise null.
	 * @throws Exception
	 */
	public static Node selectNode(Node parent, String xpathExpression) throws Exception {
		// Use XPath to select the node.
		Node node = (Node) xpath.evaluate(xpathExpression, parent, XPathConstants.NODE);
		// Only the first match in document order is returned, or null when nothing matches.
		return node;
	}

	// *************************************************************************
	// * public static String selectNodeAsString(Node parent, String
	// xpathExpression) throws Exception
	/**
	 * Selects a specific node using an XPath expression and returns the text of
	 * the node.
	 * 
	 * @param parent
	 *            The node relative to the XPath expression.
	 * @param xpathExpression
	 *            (required) The expression used to select the node.
	 * @return If found, the text of the node that was selected, otherwise an
	 *         empty string.
	 * @throws Exception
	 */
	public static String selectNodeAsString(Node parent, String xpathExpression)
			throws Exception {
		// Use XPath to select the node.
		Node node = (Node) xpath.evaluate(xpathExpression, parent, XPathConstants.NODE);
		// A match with no text and no match at all both give "". getTextContent joins the text of
		// every descendant, so an element match returns all of its nested text.
		String val = (node == null ? "" : node.getTextContent());
		return val;
	}

	// *************************************************************************
	// * public static String[] selectNodesAsStringArray(Node parent, String
	// xpathExpression) throws Exception
	/**
	 * Selects all of the nodes that match the specified XPath expression and
	 * returns the text of each node as a an array of strings.
	 * 
	 * @param parent
	 *            The node relative to the XPath expression.
	 * @param xpathExpression
	 *            (required) The expression used to select the nodes.
	 * @return Returns an array of the text of the nodes that were selected.
	 * @throws Exception
	 */
	public static String[] selectNodesAsStringArray(Node parent,
			String xpathExpression) throws Exception {
		// Use XPath to select the nodes.
		NodeList nodes = (NodeList) xpath.evaluate(xpathExpression, parent, XPathConstants.NODESET);
		// When nothing matches, this yields a zero-length array rather than null.
		int length = (nodes == null ? 0 : nodes.getLength());
		String[] list = new String[length];
		for (int ndx = 0; ndx < length; ndx++)
			list[ndx] = nodes.item(ndx).getTextContent();
		return list;
	}

	// *************************************************************************
	// * public static ArrayList<Node> selectNodes(Node parent, String
	// xpathExpression)
	/**
	 * Selects all of the nodes that match the specified XPath expression and
	 * returns each node in an ArrayList.
	 * 
	 * @param parent
	 *            The node relative to the XPath expression.
	 * @param xpathExpression
	 *            (required) The expression used to select the nodes.
	 * @return Returns an ArrayList containing all of the nodes selected.
	 * @throws Exception
	 */
	public static ArrayList<Node> selectNodes(Node parent, String xpathExpression)
			throws Exception {
		// Use XPath to select the nodes.
		NodeList nodes = (NodeList) xpath.evaluate(xpathExpression, parent, XPathConstants.NODESET);
		// When nothing matches, this yields an empty list rather than null.
		int length = (nodes == null ? 0 : nodes.getLength());
		// Presized to the match count so the list never grows while it is filled.
		ArrayList<Node> list = new ArrayList<Node>(length);
		for (int ndx = 0; ndx < length; ndx++)
			list.add(nodes.item(ndx));
		return list;
	}

	// *************************************************************************
	// * public static ArrayList<String> selectNodesAsStringList(Node parent,
	// String xpathExpression)
	/**
	 * Selects all of the nodes that match the specified XPath expression and
	 * returns the text of each node as a an list of strings.
	 * 
	 * @param parent
	 *            The node relative to the XPath expression.
	 * @param xpathExpression
	 *            (required) The expression used to select the nodes.
	 * @return Returns an ArrayList of the text of the nodes that were selected.
	 * @throws Exception
	 */
	public static ArrayList<String> selectNodesAsStringList(Node parent,
			String xpathExpression) throws Exception {
		// Use XPath to select the nodes.
		NodeList nodes = (NodeList) xpath.evaluate(xpathExpression, parent, XPathConstants.NODESET);
		// When nothing matches, this yields an empty list rather than null.
		int length = (nodes == null ? 0 : nodes.getLength());
		ArrayList<String> list = new ArrayList<String>(length);
		for (int ndx = 0; ndx < length; ndx++)
			list.add(nodes.item(ndx).getTextContent());
		return list;
	}

}
