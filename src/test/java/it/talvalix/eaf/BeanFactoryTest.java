/*
 * Checks that a descriptor marked for generation produces bean source, and that the compiled bean
 * is filled by the parser. The first half writes a one-record descriptor and inspects the Java
 * file that generateBeans writes under target/gen. The second half compiles that file into
 * target/gen-classes through a class loader set on the current thread. It then parses one line and
 * reads the values back by reflection.
 */
package it.talvalix.eaf;

import static org.junit.jupiter.api.Assertions.*;

import it.talvalix.eaf.bean_factory.BeanFactory;
import it.talvalix.eaf.parser.ParserString;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BeanFactoryTest {

	@TempDir
	Path dir;

	@Test
	void generatesCompilesAndFillsBean() throws Exception {
		Path source = Path.of("target/gen/Ordine.java");
		Path classes = Files.createDirectories(Path.of("target/gen-classes"));
		// Deleting first ensures the read below sees a file written by this run, not one left over
		// from an earlier run.
		Files.deleteIfExists(source);
		// With sizes 3, 4 and 1, a line is 8 characters long. The filler field has no property, so
		// the generated bean is expected to leave it out.
		Files.writeString(dir.resolve("gen.xml"), "<structure typeRecordField='NaN'><record type='NaN' class='target.gen.Ordine' generate='yes'>"
				+ "<field name='codice' type='text' size='3' property='codice'/><field name='qta' type='number' size='4' property='qta'/>"
				+ "<field name='filler' type='text' size='1'/></record></structure>");
		new ParserString(dir.toString(), "gen.xml").getStructureFile().generateBeans();
		String text = Files.readString(source);
		assertTrue(text.contains("package target.gen;"));
		// A number field of size 4 is expected to become an Integer property.
		assertTrue(text.contains("private java.lang.Integer qta;"));
		assertTrue(text.contains("public void setCodice(java.lang.String codice)"));
		assertFalse(text.contains("filler"));

		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// Record classes are looked up through the context class loader, so a loader over the
		// output folder lets the freshly compiled class be found.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { classes.toUri().toURL() }, old));
		try {
			Class c = new BeanFactory().compile("target.gen.Ordine", classes.toString());
			ParserString p = new ParserString(dir.toString(), "gen.xml");
			// "AB " trims to "AB", "0012" converts to 12, and the trailing "X" falls into the
			// unmapped filler.
			p.setInputString("AB 0012X");
			Object o = p.getElement();
			assertSame(c, o.getClass());
			assertEquals("AB", c.getMethod("getCodice").invoke(o));
			assertEquals(12, c.getMethod("getQta").invoke(o));
		} finally {
			// Restoring the previous loader keeps the URL loader from leaking into later tests.
			Thread.currentThread().setContextClassLoader(old);
		}
	}
}
