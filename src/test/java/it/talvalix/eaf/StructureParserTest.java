/*
 * Checks how descriptors are loaded and validated. One descriptor is loaded from the test folder
 * and again as a resource, and the resulting layout is compared. A blank date default is checked
 * to have the field's width. A set of malformed descriptors must each fail construction with a
 * StructureCriticalException whose message contains a given fragment. The helpers wrap fields in a
 * single record typed 'NaN' and write each case to a temporary file.
 */
package it.talvalix.eaf;

import static org.junit.jupiter.api.Assertions.*;

import it.talvalix.eaf.parser.ParserFile;
import it.talvalix.eaf.parser.exception.StructureCriticalException;
import it.talvalix.eaf.parser.structure.StructureFile;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureParserTest {

	@TempDir
	Path dir;

	@Test
	void loadsFromFolderAndFromResource() throws Exception {
		// The two constructors must yield the same layout, whether the descriptor comes from the
		// folder or from the class path.
		for (StructureFile s : new StructureFile[] { new ParserFile(ParserFileTest.DIR, "pos.xml").getStructureFile(), new ParserFile("pos.xml").getStructureFile() }) {
			assertTrue(s.isPositional());
			assertEquals(2, s.getRecords().size());
			// The D record spans 25 characters, and its price field starts at offset 10.
			assertEquals(25, s.getRecords().get("D").getRecordSize());
			assertEquals(10, s.getRecords().get("D").getFieldByName("prezzo").getOffset());
			assertEquals("tipo", s.getTypeRecordField().getName());
		}
		Files.writeString(dir.resolve("ts.xml"), head("<field name='t' type='date' size='23' format='yyyy-MM-dd HH:mm:ss.SSS'/>"));
		// A date field with no default gets one of spaces as wide as its size, here 23.
		assertEquals(" ".repeat(23), new ParserFile(dir.toString(), "ts.xml").getStructureFile().getRecords().get("NaN").getFieldByName("t").getDefaultValue());
	}

	@Test
	void refusesBadDescriptors() throws Exception {
		// Each case pairs a faulty descriptor with a fragment of the expected message. The cases
		// are a variable layout with no separator, a format longer than its size, a decimal size
		// that misses its format's extra character, domain with interval, interval on text, a
		// duplicate field name, required with requiredIf, a second 'NaN' record, and a type field
		// at different positions in two records.
		refuse("<structure type='variable' typeRecordField='NaN'/>", "'separator'");
		refuse(head("<field name='t' type='text' size='3' format='AA'/>"), "'size'.");
		refuse(head("<field name='t' type='decimal' size='6' format='000V00'/>"), "'size(+1)'");
		refuse(head("<field name='t' type='number' size='2' interval='1..9' domain=\"'1'\"/>"), "'domain' e 'interval'");
		refuse(head("<field name='t' type='text' size='2' interval='1..9'/>"), "'number'");
		refuse(head("<field name='t' type='text' size='1'/><field name='t' type='text' size='1'/>"), "due tag 'field'");
		refuse(head("<field name='t' type='text' size='1' required='yes' requiredIf='{t is null}'/>"), "'requiredIf'");
		refuse(head("<field name='t' type='text' size='1'/></record><record type='NaN' class='java.util.HashMap'><field name='t' type='text' size='1'/>"), "un solo tipo record");
		refuse("<structure typeRecordField='t'><record type='A' class='java.util.HashMap'><field name='t' type='text' size='1'/></record>"
				+ "<record type='B' class='java.util.HashMap'><field name='x' type='text' size='1'/><field name='t' type='text' size='1'/></record></structure>", "nella stessa posizione");
	}

	private static String head(String fields) {
		return "<structure typeRecordField='NaN'><record type='NaN' class='java.util.HashMap'>" + fields + "</record></structure>";
	}

	private void refuse(String structure, String message) throws Exception {
		Path f = Files.createTempFile(dir, "s", ".xml");
		Files.writeString(f, structure);
		StructureCriticalException e = assertThrows(StructureCriticalException.class, () -> new ParserFile(dir.toString(), f.getFileName().toString()));
		// The actual message is passed as the failure text so a mismatch shows what was thrown.
		assertTrue(e.getMessage().contains(message), e.getMessage());
	}
}
