/*
 * Reads record elements from an XML data file into Riga beans. It also checks that a file with a
 * different root is refused on next() and that closeFile releases the file handle.
 */
package it.talvalix.eaf;

import static org.junit.jupiter.api.Assertions.*;

import it.talvalix.eaf.parser.ParserXmlFile;
import it.talvalix.eaf.parser.exception.ParserCriticalException;

import java.io.File;

import org.junit.jupiter.api.Test;

class ParserXmlFileTest {

	@Test
	void readsRecordTags() throws Exception {
		ParserXmlFile p = new ParserXmlFile(ParserFileTest.DIR, "xml.xml");
		p.openFile(ParserFileTest.DIR, "ordini.xml");
		try {
			assertTrue(p.next());
			Riga r = (Riga) p.getElement();
			// The element text comes through as "A&B".
			assertEquals("A&B", r.getCodice());
			assertEquals(3, r.getQta());
			assertTrue(p.next());
			assertEquals("CD", ((Riga) p.getElement()).getCodice());
			assertFalse(p.next());
		} finally {
			p.closeFile();
		}
	}

	@Test
	void refusesOtherRoot() throws Exception {
		ParserXmlFile p = new ParserXmlFile(ParserFileTest.DIR, "xml.xml");
		p.openFile(ParserFileTest.DIR, "pos.xml");
		assertThrows(ParserCriticalException.class, p::next);
		p.closeFile();
		String data = new File(ParserFileTest.DIR, "pos.xml").getCanonicalPath();
		// Lists this process's open descriptors, a Linux-only view, to prove none still points to
		// the refused file after closeFile.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(data, fd.getCanonicalPath());
	}
}
