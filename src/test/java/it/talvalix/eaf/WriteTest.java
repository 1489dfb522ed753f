/*
 * Checks makeRecordLineFromObject for positional, delimited and XML descriptors by turning Riga
 * beans into text. Positional output pads or cuts each value to its field size. Delimited output
 * joins unpadded values with the separator. XML output nests one tag per field inside the record
 * tag.
 */
package it.talvalix.eaf;

import static org.junit.jupiter.api.Assertions.*;

import it.talvalix.eaf.parser.ParserFile;
import it.talvalix.eaf.parser.ParserXmlFile;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WriteTest {

	@TempDir
	Path dir;

	@Test
	void writesPositionalLines() throws Exception {
		Riga r = riga();
		ParserFile p = new ParserFile(ParserFileTest.DIR, "pos.xml");
		// The line is built as "D", then "AB" left-aligned in 5, 12 right-aligned in 4, "10,5"
		// right-aligned in 7, and then the date, 25 characters in all.
		assertEquals("DAB     12   10,531122026", p.makeRecordLineFromObject(r));
		r.setCodice("ABCDEFG");
		r.setPrezzo(null);
		r.setData(null);
		// The code is cut to "ABCDE", a null price prints as "0000,00", and a null date as 8
		// spaces.
		assertEquals("DABCDE  120000,00        ", p.makeRecordLineFromObject(r));

		Files.writeString(dir.resolve("zero.xml"), "<structure typeRecordField='tipo' leftNumericFiller='yes'><record type='D' class='it.talvalix.eaf.Riga'>"
				+ "<field name='tipo' type='text' size='1' property='tipoRecord'/><field name='qta' type='number' size='4' property='qta'/></record></structure>");
		// leftNumericFiller='yes' pads the number with zeros, so 12 becomes "0012".
		assertEquals("D0012", new ParserFile(dir.toString(), "zero.xml").makeRecordLineFromObject(r));
	}

	@Test
	void writesDelimitedLine() throws Exception {
		Files.writeString(dir.resolve("tab.xml"), "<structure type='variable' separator='\\t' typeRecordField='NaN'><record type='NaN' class='it.talvalix.eaf.Riga'>"
				+ "<field name='codice' type='text' property='codice'/><field name='qta' type='number' property='qta'/>"
				+ "<field name='prezzo' type='decimal' format='0000,00' property='prezzo'/><field name='data' type='date' format='dd/MM/yyyy' property='data'/></record></structure>");
		// Values are not padded here: the price prints "10,5" even though its format is "0000,00".
		assertEquals("AB\t12\t10,5\t31/12/2026", new ParserFile(dir.toString(), "tab.xml").makeRecordLineFromObject(riga()));
	}

	@Test
	void writesXmlRecord() throws Exception {
		Riga r = new Riga();
		r.setCodice("AB");
		r.setQta(3);
		String xml = new ParserXmlFile(ParserFileTest.DIR, "xml.xml").makeRecordLineFromObject(r);
		// Records are indented with tabs and end lines with CRLF; the output holds only the codice
		// and qta tags.
		assertEquals("\t<riga>\r\n\t\t<codice>AB</codice>\r\n\t\t<qta>3</qta>\r\n\t</riga>", xml);
	}

	private static Riga riga() throws Exception {
		Riga r = new Riga();
		r.setTipoRecord("D");
		r.setCodice("AB");
		r.setQta(12);
		r.setPrezzo(new BigDecimal("10.5"));
		r.setData(new SimpleDateFormat("ddMMyyyy").parse("31122026"));
		return r;
	}
}
