/*
 * Checks field validation and conversion on delimited lines read into maps, by comparing the error
 * codes collected per record. The same input is re-read with skip-bad-value on and then with
 * continue-on-error off, showing how those flags change the result. Two more tests drive
 * rule-based required fields for a bean and for a map.
 */
package it.talvalix.eaf;

import static org.junit.jupiter.api.Assertions.*;

import it.talvalix.eaf.parser.ParserString;
import it.talvalix.eaf.parser.exception.ParserCriticalException;
import it.talvalix.eaf.parser.exception.ParserException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class FieldCheckTest {

	/**
	 * The first line is expected to be clean; the other three carry faulty values for several
	 * fields.
	 */
	static final String LINES = "X;A;5;AB12;00000000;0012;12,34;12.34;1234;ABC\n"
			+ ";C;11;1234;3112202;12a4;12345;12.34;1234;ABCD\n"
			+ "X;A;5;AB123;311220261;12345;12,34;12.34;1234;ABC\n"
			+ "X;A;5;AB12;31022026;1 2;12,34;12.34;1234;ABC";

	@Test
	void checksAndConvertsFields() throws Exception {
		ParserString p = new ParserString(ParserFileTest.DIR, "chk.xml");
		p.setInputString(LINES, "\n");
		assertTrue(p.next());
		Map m = (Map) p.getElement();
		assertEquals(List.of(), codes(p.getErrorsCurrentRecord()));
		// The all-zero date keeps its key but maps to null.
		assertTrue(m.containsKey("dat"));
		assertNull(m.get("dat"));
		assertEquals((short) 12, m.get("num"));
		// The line's three decimal spellings, "12,34", "12.34" and "1234", must all come out as
		// 12.34.
		for (String f : new String[] { "dec", "pnt", "vir" })
			assertEquals(new BigDecimal("12.34"), m.get(f));

		assertTrue(p.next());
		m = (Map) p.getElement();
		assertEquals(List.of(1, 2, 3, 4, 6, 9, 11, 13), codes(p.getErrorsCurrentRecord()));
		// The faulty value "C" is kept in the map while its error is recorded.
		assertEquals("C", m.get("dom"));
		assertTrue(p.next());
		p.getElement();
		assertEquals(List.of(5, 7, 10), codes(p.getErrorsCurrentRecord()));
		assertTrue(p.next());
		p.getElement();
		// Errors of every record stay in a map keyed by a string; this record's are under "3".
		assertEquals(List.of(8, 12), codes(p.getErrors().get("3")));
		assertTrue(p.isErrors());

		p.setInputString(LINES, "\n");
		// The flag set here survives the next setInputString, so the second record's map now lacks
		// "dom" entirely.
		p.setSkipBadValue(true);
		p.next();
		p.next();
		assertFalse(((Map) p.getElement()).containsKey("dom"));

		// With continue-on-error off, getElement throws the record's first error wrapped in a
		// ParserCriticalException.
		p.setOnErrorContinue(false);
		p.setInputString(LINES, "\n");
		p.next();
		p.next();
		ParserCriticalException e = assertThrows(ParserCriticalException.class, p::getElement);
		assertEquals(1, ((ParserException) e.getCause()).getCodError());
	}

	@Test
	@Timeout(value = 5, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void requiresFieldsByRule() throws Exception {
		ParserString p = new ParserString(ParserFileTest.DIR, "ri.xml");
		p.setInputString("AB;20;01,00;\nAB;5;;\nAB;5;01,00;\nCD;;;", "\n");
		// Each entry lists, separated by spaces, the fields expected to be reported missing (code
		// 1) for the matching line; "" means none.
		String[] expected = { "data", "prezzo data", "", "prezzo" };
		for (String e : expected) {
			assertTrue(p.next());
			p.getElement();
			String fields = "";
			for (ParserException pe : p.getErrorsCurrentRecord()) {
				assertEquals(1, pe.getCodError());
				fields += " " + pe.getSFiele().getName();
			}
			assertEquals(e, fields.trim());
		}
	}

	@Test
	void requiresMapFieldsByRule() throws Exception {
		ParserString p = new ParserString(ParserFileTest.DIR, "rim.xml");
		p.setInputString("B;\nA;x", "\n");
		assertTrue(p.next());
		p.getElement();
		assertEquals(List.of(1), codes(p.getErrorsCurrentRecord()));
		assertEquals("note", p.getErrorsCurrentRecord().get(0).getSFiele().getName());
		assertTrue(p.next());
		assertEquals("x", ((Map) p.getElement()).get("note"));
		assertEquals(List.of(), codes(p.getErrorsCurrentRecord()));
	}

	/**
	 * Reduces errors to their codes so whole lists compare in order.
	 */
	private static List<Integer> codes(List<ParserException> errors) {
		List<Integer> codes = new ArrayList<Integer>();
		for (ParserException e : errors)
			codes.add(e.getCodError());
		return codes;
	}
}
