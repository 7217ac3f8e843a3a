/*
 * JUnit 5 tests of XmlUtil covering namespace detection from a file path and from a stream, the
 * select helpers on matches and on no match, addChild, and the indented, escaped output of
 * writeToFile. Files go into a per-test temporary directory, and string documents are parsed from
 * UTF-8 bytes. One test expects a document loaded without detection to still resolve a prefix
 * through bindings from an earlier detecting load, so XmlUtil's namespace context outlives a
 * single call.
 */
package edu.pelvanix.cs123.webutils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtilTest {
	/**
	 * a is declared on the root and b only on the second item, so top-level-only detection binds a
	 * but not b.
	 */
	private static final String NAMESPACED = "<a:root xmlns:a=\"urn:a\"><a:item>one</a:item>"
			+ "<b:item xmlns:b=\"urn:b\">two</b:item></a:root>";
	/**
	 * The empty element checks that an element without text yields an empty string.
	 */
	private static final String PLAIN = "<root><item>one</item><item>two</item><empty/></root>";

	/**
	 * JUnit supplies a fresh directory for each test and removes it afterwards.
	 */
	@TempDir
	Path dir;

	private String write(String xml) throws Exception {
		// nanoTime keeps file names distinct when one test writes more than one document.
		Path file = Files.writeString(dir.resolve("doc" + System.nanoTime() + ".xml"), xml);
		return file.toString();
	}

	private static Document parse(String xml) throws Exception {
		// Uses the overload without detection flags, which is enough for unprefixed queries.
		return XmlUtil.getDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void pathWithDetectionReadsDeclarationsOfEveryElement() throws Exception {
		// Detection is on and every element is read, so b, declared on the inner item, resolves.
		Document doc = XmlUtil.getDocument(write(NAMESPACED), true, false);
		assertEquals(List.of("two"), XmlUtil.selectNodesAsStringList(doc, "//b:item"));
		assertEquals("one", XmlUtil.selectNodeAsString(doc, "/a:root/a:item"));
	}

	@Test
	public void topLevelOnlyDetectionRefusesPrefixDeclaredBelowRoot() throws Exception {
		Document doc = XmlUtil.getDocument(write(NAMESPACED), true, true);
		assertEquals("one", XmlUtil.selectNodeAsString(doc, "/a:root/a:item"));
		// b is unbound, so the lookup yields the null URI and evaluation throws.
		assertThrows(XPathExpressionException.class, () -> XmlUtil.selectNodesAsStringList(doc, "//b:item"));
	}

	@Test
	public void streamWithDetectionMatchesPrefixedNames() throws Exception {
		byte[] bytes = NAMESPACED.getBytes(StandardCharsets.UTF_8);
		Document doc = XmlUtil.getDocument(new ByteArrayInputStream(bytes), true, false);
		assertEquals(List.of("one"), XmlUtil.selectNodesAsStringList(doc, "//a:item"));
	}

	@Test
	public void getDocumentWithoutDetectionKeepsEarlierContext() throws Exception {
		// The result is discarded; this call only sets up the bindings that the next load relies
		// on.
		XmlUtil.getDocument(write(NAMESPACED), true, true);
		// Loaded without detection, yet a:item must still resolve through a bound to urn:a by the
		// earlier call.
		Document later = XmlUtil.getDocument(write("<a:list xmlns:a=\"urn:a\"><a:item>three</a:item></a:list>"));
		assertEquals("three", XmlUtil.selectNodeAsString(later, "//a:item"));
	}

	@Test
	public void selectsFirstNodeAndTextOfAll() throws Exception {
		Document doc = parse(PLAIN);
		assertEquals("one", XmlUtil.selectNode(doc, "//item").getTextContent());
		assertEquals("one", XmlUtil.selectNodeAsString(doc, "//item"));
		assertEquals(2, XmlUtil.selectNodes(doc, "//item").size());
		assertArrayEquals(new String[] { "one", "two" }, XmlUtil.selectNodesAsStringArray(doc, "//item"));
		assertEquals(List.of("one", "two"), XmlUtil.selectNodesAsStringList(doc, "//item"));
	}

	@Test
	public void noMatchGivesNullEmptyStringAndEmptyResults() throws Exception {
		Document doc = parse(PLAIN);
		assertNull(XmlUtil.selectNode(doc, "//missing"));
		assertEquals("", XmlUtil.selectNodeAsString(doc, "//missing"));
		// A textless element gives the same empty string as no match at all.
		assertEquals("", XmlUtil.selectNodeAsString(doc, "//empty"));
		assertEquals(0, XmlUtil.selectNodes(doc, "//missing").size());
		assertEquals(0, XmlUtil.selectNodesAsStringArray(doc, "//missing").length);
		assertEquals(List.of(), XmlUtil.selectNodesAsStringList(doc, "//missing"));
	}

	@Test
	public void addChildAppendsElementWithOrWithoutText() throws Exception {
		Document doc = parse(PLAIN);
		Element bare = XmlUtil.addChild(doc.getDocumentElement(), "added");
		Element note = XmlUtil.addChild(bare, "note", "hello");
		assertEquals(bare, XmlUtil.selectNode(doc, "/root/added"));
		assertEquals(note, XmlUtil.selectNode(doc, "/root/added/note"));
		// The string value of added includes descendant text, so note's text shows through its
		// parent.
		assertEquals("hello", XmlUtil.selectNodeAsString(doc, "/root/added"));
	}

	@Test
	public void writeToFileIndentsByFourSpacesAndEscapesText() throws Exception {
		Document doc = parse("<root><item/></root>");
		XmlUtil.addChild(doc.getDocumentElement(), "note", "a < b");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlUtil.writeToFile(doc, out);
		String written = out.toString(StandardCharsets.UTF_8);
		// The expected output has four-space indents, a self-closing empty element, an escaped
		// less-than sign and LF line ends; the whole output is the failure message.
		assertTrue(written.contains("<root>\n    <item/>\n    <note>a &lt; b</note>\n</root>"), written);
	}
}
