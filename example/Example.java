/*
 * Parses the XML file named by the first argument with namespace detection, prints the text of
 * every c:title element, appends a note element to the root, and writes the document to standard
 * output.
 */
import edu.pelvanix.cs123.webutils.XmlUtil;

import org.w3c.dom.Document;

// *************************************************************************
// * Example: reads a namespaced file, queries it, adds a child and writes it.
public class Example {
	public static void main(String[] args) throws Exception {
		// Detecting namespaces lets the queries below use the file's c: prefix.
		Document doc = XmlUtil.getDocument(args[0], true, true);
		System.out.println("Titles: " + XmlUtil.selectNodesAsStringList(doc, "//c:title"));
		XmlUtil.addChild(doc.getDocumentElement(), "note", "Two books & more to come");
		XmlUtil.writeToFile(doc, System.out);
		System.out.println();
	}
}
