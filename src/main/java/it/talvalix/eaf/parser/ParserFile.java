package it.talvalix.eaf.parser;

import it.talvalix.eaf.parser.core.Parser;
import it.talvalix.eaf.parser.exception.ParserCriticalException;
import it.talvalix.eaf.parser.exception.StructureCriticalException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ParserFile extends Parser {
	private RandomAccessFile raf;

	/**
	 * Costruttore
	 * @param path Path contenente il file struttura xml descrittore la
	 * struttura del file dati da processare
	 * @param fileName Nome del file struttura xml
	 * @throws StructureCriticalException
	 */
	public ParserFile(String path,String fileName) throws StructureCriticalException
	{
		super(path,fileName);
	}

	public ParserFile(String resource) throws StructureCriticalException
	{
		super(resource);
	}

	/**
	 * The structure must already be loaded. The reader is set before initParser, since reading
	 * records goes through it.
	 */
	public final void openFile(String path, String fileName) throws FileNotFoundException, ParserCriticalException
	{
		if(structureFile == null)
			throw new ParserCriticalException(
					new Exception("Struttura non presente; richiamare prima la funzione loadStructure(String path, String fileName) indicando il file xml che descrive la struttura del file da elaborare!" ));
		File file = new File(path,fileName);
		this.raf = new RandomAccessFile(file,"r");
		super.initParser();
	}

	public void closeFile() {
		try {
			if(this.raf!=null)
				this.raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null at end of file; a read error is thrown as ParserCriticalException.
	 * readLine turns each byte into one char without charset decoding.
	 */
	@Override
	protected String _getRecordLine() throws ParserCriticalException
	{
		String retLine = null;
		try {
			retLine = this.raf.readLine();
		} catch (IOException e) {
			throw new ParserCriticalException(e);
		}
		return retLine;

	}

}
