/*
 * Reads a positional file where the first record becomes a map and the following ones become Riga
 * beans. It checks converted values, the handling of empty fields, and the critical error codes
 * thrown on a bad line and after it.
 */
package it.talvalix.eaf;

import static org.junit.jupiter.api.Assertions.*;

import it.talvalix.eaf.parser.ParserFile;
import it.talvalix.eaf.parser.exception.ParserCriticalException;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParserFileTest {

	/**
	 * Folder of descriptors and data files, shared by the other test classes.
	 */
	static final String DIR = "src/test/resources";

	@Test
	void readsPositionalFileIntoMapsAndBeans() throws Exception {
		ParserFile p = new ParserFile(DIR, "pos.xml");
		p.openFile(DIR, "pos.txt");
		try {
			assertTrue(p.next());
			Map h = (Map) p.getElement();
			assertEquals("ACME", h.get("ditta"));
			assertEquals(2026, h.get("anno"));

			assertTrue(p.next());
			Riga r = (Riga) p.getElement();
			assertEquals("AB001", r.getCodice());
			assertEquals(12, r.getQta());
			assertEquals(new BigDecimal("10.50"), r.getPrezzo());
			assertEquals("31122026", new SimpleDateFormat("ddMMyyyy").format(r.getData()));
			assertTrue(p.getErrorsCurrentRecord().isEmpty());

			assertTrue(p.next());
			r = (Riga) p.getElement();
			assertNull(r.getQta());
			assertNull(r.getData());
			// An empty price is read as zero with scale 2, while an empty quantity and an empty
			// date stay null.
			assertEquals(BigDecimal.ZERO.setScale(2), r.getPrezzo());

			assertTrue(p.next());
			assertEquals(21, assertThrows(ParserCriticalException.class, p::getElement).getCodError());
			// After getElement fails with code 21, next() first throws code 20 and then code 21.
			assertEquals(20, assertThrows(ParserCriticalException.class, p::next).getCodError());
			assertEquals(21, assertThrows(ParserCriticalException.class, p::next).getCodError());
		} finally {
			p.closeFile();
		}
	}
}
