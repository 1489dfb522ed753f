/*
 * Checks the texts that ParserException gives for a positional, a delimited and an XML record. The
 * helper parses one record and requires exactly one error. A positional error names the field
 * number with its size, a delimited one only the number, and an XML one the element tag.
 */
package it.talvalix.eaf;

import static org.junit.jupiter.api.Assertions.*;

import it.talvalix.eaf.parser.ParserString;
import it.talvalix.eaf.parser.ParserXmlFile;
import it.talvalix.eaf.parser.core.Parser;
import it.talvalix.eaf.parser.exception.ParserException;

import org.junit.jupiter.api.Test;

class ParserExceptionTest {

	@Test
	void describesErrors() throws Exception {
		ParserException pos = error(new ParserString(ParserFileTest.DIR, "pos.xml"), "D     00120010,5031122026");
		assertEquals("Errore riscontrato nel record n°1 (tipo 'D' campo 2(x5)): il campo 'codice' deve essere impostato.", pos.toString());
		assertEquals("R1 ('D') C2(x5): il campo 'codice' deve essere impostato.", pos.toStringShort());
		// toString(26) breaks the text at spaces into lines of at most 26 characters. Each line
		// keeps its trailing space and ends with CRLF, and the last ends with a space only.
		assertEquals("Errore riscontrato nel \r\nrecord n°1 (tipo 'D' \r\ncampo 2(x5)): il campo \r\n'codice' deve essere \r\nimpostato. ", pos.toString(26));

		ParserException var = error(new ParserString(ParserFileTest.DIR, "var.xml"), "T||1,00");
		assertEquals("Errore riscontrato nel record n°1 (tipo 'T' campo 2): il campo 'nome' deve essere impostato.", var.toString());

		ParserXmlFile p = new ParserXmlFile(ParserFileTest.DIR, "xml.xml");
		p.openFile(ParserFileTest.DIR, "ordini.xml");
		p.next();
		// Two calls move to the second record, whose quantity is outside its interval.
		p.next();
		ParserException xml = error(p, null);
		p.closeFile();
		assertEquals("Errore riscontrato nel record n°2 (tipo 'riga' elemento '<qta>' ): il campo 'qta' deve appartenente al'intervallo {1..99}.", xml.toString());
	}

	/**
	 * A null line skips setInputString, whose cast fits only string parsers; the XML parser is
	 * positioned by the caller.
	 */
	private static ParserException error(Parser p, String line) throws Exception {
		if (line != null)
			((ParserString) p).setInputString(line);
		p.getElement();
		assertEquals(1, p.getErrorsCurrentRecord().size());
		return p.getErrorsCurrentRecord().get(0);
	}
}
