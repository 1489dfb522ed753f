/*
 * Reads a delimited file and string through descriptors. It checks a converted first record, then
 * the critical codes thrown by the following lines, and a line that lacks the field giving its
 * record type.
 */
package it.talvalix.eaf;

import static org.junit.jupiter.api.Assertions.*;

import it.talvalix.eaf.parser.ParserFile;
import it.talvalix.eaf.parser.ParserString;
import it.talvalix.eaf.parser.exception.ParserCriticalException;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

class VariableFileTest {

	@Test
	void readsDelimitedFile() throws Exception {
		ParserFile p = new ParserFile(ParserFileTest.DIR, "var.xml");
		p.openFile(ParserFileTest.DIR, "var.txt");
		try {
			assertTrue(p.next());
			Map m = (Map) p.getElement();
			assertEquals("Rossi", m.get("nome"));
			assertEquals(new BigDecimal("12.50"), m.get("importo"));
			// The second and third lines throw codes 22 and 23, and reading then ends normally.
			assertEquals(22, assertThrows(ParserCriticalException.class, p::next).getCodError());
			assertEquals(23, assertThrows(ParserCriticalException.class, p::next).getCodError());
			assertFalse(p.next());
		} finally {
			p.closeFile();
		}
	}

	@Test
	void refusesLineWithoutTypeField() throws Exception {
		ParserString p = new ParserString(ParserFileTest.DIR, "vtr.xml");
		// The second line, "Rossi", has no second piece, so its type cannot be read and next()
		// throws code 21.
		p.setInputString("Rossi;T\nRossi", "\n");
		assertTrue(p.next());
		assertEquals(21, assertThrows(ParserCriticalException.class, p::next).getCodError());
	}
}
