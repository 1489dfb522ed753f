/*
 * Supplies the parent Parser with record lines taken from an in-memory string instead of a file. A
 * structure must be loaded before any setInputString overload is called. Each overload fills
 * inputRecords, rewinds index and calls initParser, and _getRecordLine then hands out the records
 * in order.
 */
package it.talvalix.eaf.parser;

import it.talvalix.eaf.parser.core.Parser;
import it.talvalix.eaf.parser.exception.ParserCriticalException;
import it.talvalix.eaf.parser.exception.StructureCriticalException;

public class ParserString extends Parser {
	private String[] inputRecords;
	/**
	 * Position of the next record that _getRecordLine will return.
	 */
	private int index = 0;

	/**
	 * Costruttore
	 * @param path Path contenente il file struttura xml descrittore la
	 * struttura del file dati da processare
	 * @param fileName Nome del file struttura xml
	 * @throws StructureCriticalException
	 */
	public ParserString(String path,String fileName) throws StructureCriticalException
	{
		super(path,fileName);
	}

	public ParserString(String resource) throws StructureCriticalException
	{
		super(resource);
	}
	
	public void setInputString(String inputString) throws ParserCriticalException
	{
		if(this.structureFile == null)
			throw new ParserCriticalException(
					new Exception("Struttura non presente; richiamare prima la funzione loadStructure(String path, String fileName) indicando il file xml che descrive la struttura del file da elaborare!" ));
		this.inputRecords = new String[1];
		this.inputRecords[0] = inputString;
		this.index = 0;
		super.initParser();
		// Unlike the other two overloads, this one also calls next() right after initParser.
		this.next();
	}

	public void setInputString(String inputString,String lineSeparator) throws ParserCriticalException
	{
		if(this.structureFile == null)
			throw new ParserCriticalException(
					new Exception("Struttura non presente; richiamare prima la funzione loadStructure(String path, String fileName) indicando il file xml che descrive la struttura del file da elaborare!" ));
		// The separator is a regular expression, so characters like "|" need escaping, and split
		// drops trailing empty pieces.
		this.inputRecords = inputString.split(lineSeparator);
		this.index = 0;
		super.initParser();
	}

	public void setInputString(String inputString,int lineSize) throws ParserCriticalException
	{
		if(this.structureFile == null)
			throw new ParserCriticalException(
					new Exception("Struttura non presente; richiamare prima la funzione loadStructure(String path, String fileName) indicando il file xml che descrive la struttura del file da elaborare!" ));
		int elements = 1;
		int inizio = 0;
		int fine = inputString.length();
		if(inputString.length() > lineSize){
			fine = lineSize;
			// Ceiling division: 25 characters with lineSize 10 give 2, raised to 3 records of 10,
			// 10 and 5 characters. A string no longer than lineSize becomes one record, and an
			// empty string becomes one empty record. lineSize must be positive, since a longer
			// string is divided by it.
			elements = inputString.length() / lineSize;
			if( elements*lineSize < inputString.length() ) elements++;
		}		
		this.inputRecords = new String[elements];
		this.index = 0;
		for(int i=0; i<elements; i++){
			inizio = i * lineSize;
			fine = (i + 1) * lineSize;
			if(fine > inputString.length()) fine = inputString.length();
			this.inputRecords[i] = inputString.substring(inizio, fine);
		}
		super.initParser();
	}

	@Override
	protected String _getRecordLine() {
		String retRec = null;
		// Advances and returns null after the last record.
		if(this.index < this.inputRecords.length)
		{
			retRec = this.inputRecords[index];
			index++;
		}
		return retRec;
	}

}
