/*
 * Checks the three ways ParserString takes input: the whole string as one record, fixed-length
 * slices, or pieces split by a separator. Descriptors named without a folder are loaded as
 * resources. A further test shows record counts per type being enforced while reading.
 */
package it.talvalix.eaf;

import static org.junit.jupiter.api.Assertions.*;

import it.talvalix.eaf.parser.ParserString;
import it.talvalix.eaf.parser.exception.ParserCriticalException;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ParserStringTest {

	@Test
	void readsWholeCutAndSplitStrings() throws Exception {
		ParserString p = new ParserString("str.xml");
		p.setInputString("ABC12");
		assertEquals("ABC", ((Map) p.getElement()).get("codice"));

		// Slices of 5 give "ABC12", "DEF34" and "GH". The short last slice makes next() throw code
		// 21 but still becomes the current line, and the following next() returns false.
		p.setInputString("ABC12DEF34GH", 5);
		assertTrue(p.next());
		assertTrue(p.next());
		assertEquals("DEF", ((Map) p.getElement()).get("codice"));
		assertEquals(21, assertThrows(ParserCriticalException.class, p::next).getCodError());
		assertEquals("GH", p.getCurrentRecordLine());
		assertFalse(p.next());

		p.setInputString("XYZ01\nQQQ02", "\n");
		assertTrue(p.next());
		assertEquals("XYZ", ((Map) p.getElement()).get("codice"));
		assertTrue(p.next());
		assertEquals((short) 2, ((Map) p.getElement()).get("num"));
		assertFalse(p.next());
	}

	@Test
	void endsOneRecordInput() throws Exception {
		ParserString p = new ParserString("str.xml");
		// A trailing separator adds no empty record.
		p.setInputString("XYZ01\n", "\n");
		assertTrue(p.next());
		assertFalse(p.next());
		p.setInputString("ABC12", 5);
		assertTrue(p.next());
		assertFalse(p.next());
		// A string given whole can be read with getElement without calling next, and next then
		// reports no more records.
		p.setInputString("QQQ07");
		assertEquals("QQQ", ((Map) p.getElement()).get("codice"));
		assertFalse(p.next());
	}

	@Test
	void countsRecordsPerType() throws Exception {
		ParserString p = new ParserString(ParserFileTest.DIR, "cnt.xml");
		p.setInputString("H\nD\nD", "\n");
		while (p.next());
		p.setInputString("H\nH", "\n");
		assertTrue(p.next());
		// A second H throws code 22 at once. Ending after one H and one D makes the third next()
		// throw code 23 instead of returning false.
		assertEquals(22, assertThrows(ParserCriticalException.class, p::next).getCodError());
		p.setInputString("H\nD", "\n");
		assertTrue(p.next());
		assertTrue(p.next());
		assertEquals(23, assertThrows(ParserCriticalException.class, p::next).getCodError());
	}
}
