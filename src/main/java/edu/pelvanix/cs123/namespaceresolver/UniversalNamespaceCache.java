/*
 * Builds a prefix-to-URI table from the xmlns attributes of a parsed document and answers XPath
 * NamespaceContext lookups from it. The constructor reads the document element and, unless
 * topLevelOnly is set, every descendant element depth-first. After construction the map is only
 * read. getNamespaceURI is a direct map lookup, while getPrefix and getPrefixes scan every binding
 * for a matching URI.
 */
package edu.pelvanix.cs123.namespaceresolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A namespace context for XPath that answers from the namespace declarations
 * found in a parsed document.
 */
public class UniversalNamespaceCache implements NamespaceContext {
	/**
	 * Maps prefix to URI, with the default namespace stored under the empty prefix; it is filled
	 * only during construction.
	 */
	private Map<String, String> prefixToUri = new HashMap<String, String>();

	// *************************************************************************
	// * public UniversalNamespaceCache(Document doc, boolean topLevelOnly)
	/**
	 * Reads the namespace declarations of a document.
	 * 
	 * @param doc
	 *            (required) The document whose declarations are cached.
	 * @param topLevelOnly
	 *            If true, only the document element is read, otherwise every
	 *            element of the document.
	 */
	public UniversalNamespaceCache(Document doc, boolean topLevelOnly) {
		cacheDeclarations(doc.getDocumentElement(), topLevelOnly);
	}

	// *************************************************************************
	// * private void cacheDeclarations(Element element, boolean topLevelOnly)
	private void cacheDeclarations(Element element, boolean topLevelOnly) {
		NamedNodeMap attributes = element.getAttributes();
		for (int ndx = 0; ndx < attributes.getLength(); ndx++) {
			// getNodeName gives the qualified name, so the declaration xmlns:a="urn:a" yields
			// "xmlns:a", and the prefix "a" is taken from index 6 on; attributes that are not
			// declarations are skipped.
			String name = attributes.item(ndx).getNodeName();
			String uri = attributes.item(ndx).getNodeValue();
			// The first declaration of a prefix, the outermost in document order, is kept.
			if (name.equals(XMLConstants.XMLNS_ATTRIBUTE))
				prefixToUri.putIfAbsent(XMLConstants.DEFAULT_NS_PREFIX, uri);
			else if (name.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ":"))
				prefixToUri.putIfAbsent(name.substring(XMLConstants.XMLNS_ATTRIBUTE.length() + 1), uri);
		}
		// With topLevelOnly, prefixes declared only on descendants stay unbound, so queries that
		// use them fail.
		if (topLevelOnly)
			return;
		// Children are visited in document order, so if two siblings bind the same prefix to
		// different URIs, the first sibling's URI is kept.
		NodeList children = element.getChildNodes();
		for (int ndx = 0; ndx < children.getLength(); ndx++)
			if (children.item(ndx).getNodeType() == Node.ELEMENT_NODE)
				cacheDeclarations((Element) children.item(ndx), false);
	}

	// *************************************************************************
	// * public String getNamespaceURI(String prefix)
	/**
	 * Looks up the URI that a prefix is bound to.
	 * 
	 * @param prefix
	 *            The prefix to look up.
	 * @return The URI, or XMLConstants.NULL_NS_URI when the prefix is not
	 *         bound, so the XPath engine refuses the query.
	 */
	public String getNamespaceURI(String prefix) {
		// Prefixes are matched exactly; the default namespace is reached through the empty prefix.
		return prefixToUri.getOrDefault(prefix, XMLConstants.NULL_NS_URI);
	}

	// *************************************************************************
	// * public String getPrefix(String namespaceURI)
	/**
	 * Looks up a prefix bound to a URI.
	 * 
	 * @param namespaceURI
	 *            The URI to look up.
	 * @return One prefix bound to the URI, or null if none is.
	 */
	public String getPrefix(String namespaceURI) {
		// When several prefixes share a URI, the one returned follows HashMap iteration order, not
		// document order.
		Iterator<String> prefixes = getPrefixes(namespaceURI);
		return (prefixes.hasNext() ? prefixes.next() : null);
	}

	// *************************************************************************
	// * public Iterator<String> getPrefixes(String namespaceURI)
	/**
	 * Looks up every prefix bound to a URI.
	 * 
	 * @param namespaceURI
	 *            The URI to look up.
	 * @return The prefixes bound to the URI, none if it is not bound.
	 */
	public Iterator<String> getPrefixes(String namespaceURI) {
		// A fresh list is built, so the iterator reflects the bindings at call time and removing
		// through it leaves the map unchanged.
		ArrayList<String> prefixes = new ArrayList<String>();
		// This is a linear scan over all bindings; calling equals on the stored value means a null
		// namespaceURI matches nothing.
		for (Map.Entry<String, String> entry : prefixToUri.entrySet())
			if (entry.getValue().equals(namespaceURI))
				prefixes.add(entry.getKey());
		return prefixes.iterator();
	}
}
