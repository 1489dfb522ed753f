/*
 * Reads records from an XML data file with a StAX stream reader, turning each record element into
 * a map from child tag names to their text. openFile needs a loaded structure; it opens the file
 * and gives the structure to the inner reader before calling initParser. Each _getRecordLine call
 * then pulls the next record and returns null once the document is exhausted. The inner reader
 * keeps its flags and partial field text across calls.
 */
package it.talvalix.eaf.parser;

import it.talvalix.eaf.parser.core.Parser;
import it.talvalix.eaf.parser.exception.ParserCriticalException;
import it.talvalix.eaf.parser.exception.StructureCriticalException;
import it.talvalix.eaf.parser.structure.StructureFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ParserXmlFile extends Parser {
	
	private _ParserXmlFile parserFile;
	
	public ParserXmlFile(String path, String fileName) throws StructureCriticalException {
		super(path, fileName);
	}
	
	protected ParserXmlFile(String resource) throws StructureCriticalException
	{
		super(resource);
	}

	@Override
	protected Object _getRecordLine() throws ParserCriticalException {
		Map record = null;
		try {
			record = parserFile.nextRecord();
			// An empty map means the document ended without another record, because every
			// completed record holds at least its type entry. It becomes null to signal the end of
			// input.
			if(record != null && record.size() == 0) record = null;
		} catch (XMLStreamException e) {
			throw new ParserCriticalException(e);
		}
		
		return record;
	}
	
	public final void openFile(String path, String fileName) throws FileNotFoundException, ParserCriticalException
	{
		if(structureFile == null)
			throw new ParserCriticalException(
					new Exception("Struttura non presente; richiamare prima la funzione loadStructure(String path, String fileName) indicando il file xml che descrive la struttura del file da elaborare!" ));
		File file = new File(path,fileName);
		this.parserFile = new _ParserXmlFile(new FileInputStream(file));
		// Must come before any read, because setStructureFile builds the record-type lookup that
		// startElement and endElement use.
		parserFile.setStructureFile(this.getStructureFile());
		super.initParser();
	}

	public void closeFile() {
		if(this.parserFile != null)
			try {
				this.parserFile.close();
			} catch (XMLStreamException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	private class _ParserXmlFile{

		private boolean inizioFile = true;
		private boolean recordPronto = false;
		private boolean fineDocumento = false;

		private boolean fieldAperto = false;
		private String fieldName;
		private String fieldValue;
		private Map<String,String> retRecord;
		
		private XMLStreamReader parser;

		private InputStream input;

		private StructureFile structureFile;
		
		private String stringaTipi;

		public _ParserXmlFile(InputStream input) throws ParserCriticalException  {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// DTDs and external entities are disabled for the data file.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			this.input = input;
			try {
				this.parser = factory.createXMLStreamReader(input);
			} catch (XMLStreamException e) {
				throw new ParserCriticalException(e);
			}
		}
		
		/**
		 * Closing the stream reader leaves its input open, so the file stream is closed too.
		 */
		public void close() throws XMLStreamException, IOException {
			if(this.parser != null)	this.parser.close();
			this.input.close();
		}

		public Map<String, String> nextRecord() throws XMLStreamException, ParserCriticalException {

			this.recordPronto = false;
			this.retRecord = new HashMap<String, String>();

			// Example: with record type ORD, <root><ORD><id>7</id></ORD></root> yields id=7 plus
			// ORD under the type-record field name on the first call. The next call reaches
			// END_DOCUMENT and returns an empty map, as does every later call, since the loop no
			// longer runs.
			while(!this.recordPronto && !this.fineDocumento)
			{
				int event = parser.next();
				switch (event) {
				case XMLStreamConstants.START_DOCUMENT:
					this.startDocument();
					break;
				case XMLStreamConstants.END_DOCUMENT:
					this.endDocument();
					break;
				case XMLStreamConstants.START_ELEMENT:
					// fieldAperto is true only between a start tag and the next end tag, so text
					// after a closing tag, such as indentation between fields, is discarded.
					this.fieldAperto = true;
					this.startElement(parser.getLocalName());
					break;
				case XMLStreamConstants.END_ELEMENT:
					this.endElement(parser.getLocalName());
					this.fieldAperto = false;
					break;
				case XMLStreamConstants.CHARACTERS:
					this.characters(parser.getText());
					break;
				case XMLStreamConstants.CDATA:
					this.cData(parser.getText());
					break;
				default:
					break;
				}

			}

			return this.retRecord;
		}


		public void startDocument() {
			this.fineDocumento = false;
			this.recordPronto = false;
		}

		public void endDocument() {
			this.fineDocumento = true;
		}

		public void startElement(String tagName) throws ParserCriticalException {
			this.fieldName = tagName;
			this.fieldValue = "";
			// The first element must match the structure's root name, ignoring case; the check
			// runs only once because inizioFile is then cleared.
			if(this.inizioFile )
			{
				if(!tagName.equalsIgnoreCase(this.structureFile.getXmlRoot()))
				{
					throw new ParserCriticalException(
							new Exception("Il file dati XML deve iniziare col tag '"+this.structureFile.getXmlRoot()+"'" ));
				}
			}
			this.inizioFile = false;
			if(isTipoRecord(tagName))
			{
				this.recordPronto = false;
			}
		}

		public void endElement(String tagName)
		{
			this.fieldName = tagName;
			// The root's end tag adds nothing. Elements that are not record types are stored as
			// fields, and a repeated tag overwrites the earlier value.
			if(!tagName.equalsIgnoreCase(this.structureFile.getXmlRoot()))
			{
				if(isTipoRecord(tagName))
				{
					this.retRecord.put(this.structureFile.getTypeRecordFieldName(), tagName);
					this.recordPronto = true;
				}
				else
					this.retRecord.put(this.fieldName, this.fieldValue);
			}
		}

		/**
		 * One element's text can arrive in several CHARACTERS or CDATA events, so the pieces are
		 * appended rather than assigned.
		 */
		public void characters(String text) {
			if(this.fieldAperto)
				this.fieldValue = this.fieldValue+text;
		}

		public void cData(String text) {
			if(this.fieldAperto)
				this.fieldValue = this.fieldValue+text;
		}


		public boolean isFineDocumento() {
			return fineDocumento;
		}

		public void setFineDocumento(boolean fineDocumento) {
			this.fineDocumento = fineDocumento;
		}

		public boolean isRecordPronto() {
			return recordPronto;
		}

		public void setRecordPronto(boolean recordPronto) {
			this.recordPronto = recordPronto;
		}
		
		public StructureFile getStructureFile() {
			return structureFile;
		}
		
		public void setStructureFile(StructureFile structureFile) {
			this.structureFile = structureFile;
			Iterator<String> iter = structureFile.getRecords().keySet().iterator();
			// Joins the record type names as "$A$B$" so that isTipoRecord can test a tag with a
			// single indexOf.
			this.stringaTipi = "$";
			while(iter.hasNext()){
				this.stringaTipi += iter.next()+"$";
			}
		}
		
		private boolean isTipoRecord(String tagName){
			// Wrapping the tag in dollars makes "A" match only a whole name, not part of "AB";
			// unlike the root check, this match is case-sensitive.
			if(this.stringaTipi.indexOf("$"+tagName+"$") >= 0)
				return true;
			else
				return false;
		}

	}

}
