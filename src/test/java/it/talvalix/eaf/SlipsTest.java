package it.talvalix.eaf;

import static org.junit.jupiter.api.Assertions.*;

import it.talvalix.eaf.parser.ParserString;
import it.talvalix.eaf.parser.ParserXmlFile;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SlipsTest {

	@Test
	void writesXmlRecord() throws Exception {
		Riga r = new Riga();
		r.setCodice("AB");
		r.setQta(3);
		String xml = new ParserXmlFile(ParserFileTest.DIR, "xml.xml").makeRecordLineFromObject(r);
		assertEquals("\t<riga>\r\n\t\t<codice>AB</codice>\r\n\t\t<qta>3</qta>\r\n\t</riga>", xml);
	}

	@Test
	void parserStringReadsASecondInput() throws Exception {
		ParserString p = new ParserString("str.xml");
		p.setInputString("ABC12DEF34", 5);
		while (p.next());
		p.setInputString("XYZ01\nQQQ02", "\n");
		assertTrue(p.next());
		assertEquals("XYZ", ((Map) p.getElement()).get("codice"));
		assertTrue(p.next());
		assertEquals((short) 2, ((Map) p.getElement()).get("num"));
		assertFalse(p.next());
	}
}
