/*
 * SAX handler that reads a structure-description XML and builds a StructureFile of StructureRecord
 * and StructureField objects. Parsing runs wholly inside the constructors. startElement sends the
 * structure, record and field tags to the create methods, and endElement adds each finished field
 * to the current record and each finished record to the file. The fields record, field, offset,
 * numField, numRecord and fieldTypeRecordFound carry state between these callbacks. The structure
 * tag must therefore open before any record, and fields must sit inside a record. The result is
 * read afterwards through getStructureFile.
 */
package it.talvalix.eaf.parser.structure;

import it.talvalix.eaf.parser.exception.StructureCriticalException;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser SAX del file di descrizione della struttura.
 *
 */
public class StructureParser extends DefaultHandler {
	
	/**
	 * Tag names are compared with the qualified name, exactly and with case; other tags are
	 * ignored.
	 */
	public static final String STRUCTURE_TAG_NAME 		= "structure";
	public static final String RECORD_TAG_NAME 			= "record";
	public static final String FIELD_TAG_NAME 			= "field";
	/**
	 * Padding chunks of 20 spaces and 10 zeros that makeDefaultValue repeats and then cuts to the
	 * field size.
	 */
	public static final String empty20 					= "                    ";
	public static final String emptyN10 				= "0000000000";


	private StructureFile structureFile;
	
	private StructureRecord record;
	
	private StructureField field;
	
	// offset per i campi posizionali, indice progressivo per gli altri formati
	private int offset = 0;
	/**
	 * Counts records seen so far; used only to reject a second record when the file declares a
	 * single record type.
	 */
	private int numRecord = 0;
	/**
	 * Field index within the current record, reset for each record.
	 */
	private int numField = 0;
	
	/**
	 * Becomes true once the current record holds its record-type field. A record that closes with
	 * it false fails the parse, so a record with no fields is always rejected.
	 */
	private boolean fieldTypeRecordFound = false;
	
	/**
	 * Any failure is turned into a StructureCriticalException that carries only the message. This
	 * includes SAX validation errors and a NumberFormatException from a numeric attribute.
	 */
	public StructureParser (String path, String fileName) throws StructureCriticalException {
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		try {
			// nessuna risoluzione di entita' esterne
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			File f = new File(path, fileName);
			// parsing dell'xml
			saxParser.parse(f, this);
			
		} catch (Throwable t) { throw new StructureCriticalException(t.getMessage());}
	}
	
	/**
	 * Same flow as the file constructor, reading from the given stream.
	 */
	public StructureParser (InputStream input) throws StructureCriticalException {
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		try {
			// nessuna risoluzione di entita' esterne
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			// parsing dell'xml
			saxParser.parse( input, this);
			
		} catch (Throwable t) { throw new StructureCriticalException(t.getMessage());}
	}
	

	/**
	 * inizializza la struttura
	 */
	@Override
	public void startDocument() throws SAXException {
		// A fresh StructureFile for each document, so createStructure and every later step write
		// into this instance.
		structureFile = new StructureFile();
	}
	
	@Override
	public void endDocument() throws SAXException {
		// Clears the per-record cursors; structureFile is kept for getStructureFile.
		record = null;
		field = null;
    }
	
	@Override
    public void startElement(String uri, String localName, String tagName, Attributes attribList) throws SAXException {
    	
		if (tagName.equals(STRUCTURE_TAG_NAME)) {
			createStructure(attribList);
		} else if (tagName.equals(RECORD_TAG_NAME)){
			createNewStructureRecord(attribList);
		} else if (tagName.equals(FIELD_TAG_NAME)){
			createNewStructureField(attribList);
		}
		
	}
		
	@Override
    public void endElement(String uri, String localName, String tagName) throws SAXException {
    	
		if (tagName.equals(RECORD_TAG_NAME)){  
			// For positional files offset is the sum of the field sizes, otherwise it equals the
			// field count; that becomes the record size.
			record.setRecordSize(offset);
			// The record is added before the checks below; a failing check still aborts the whole
			// parse through the constructor.
			structureFile.addRecord(record);
			if ( !fieldTypeRecordFound ) throw new SAXException("La struttura record deve prevedere un tag '"+FIELD_TAG_NAME+"' con l'attributo 'name' uguale all'attributo 'typeRecordField' del tag '"+STRUCTURE_TAG_NAME+"'.");
			// The first record to close fixes where the record-type field sits. Every later record
			// must declare its same-named field at an equal offset and size.
			if (structureFile.getTypeRecordField() == null ) {
				structureFile.setTypeRecordField(record.getFieldByName(structureFile.getTypeRecordFieldName()));
			}
			else {
				StructureField sFR = record.getFieldByName(structureFile.getTypeRecordFieldName());
				StructureField sFF = structureFile.getTypeRecordField();
				if ( sFR.getOffset() != sFF.getOffset() || sFR.getSize() != sFF.getSize()) {
					throw new SAXException("Tutte le strutture record deveno prevedere un tag '"+FIELD_TAG_NAME+"' con l'attributo 'name' uguale all'attributo 'typeRecordField' del tag '"+STRUCTURE_TAG_NAME+"' nella stessa posizione e composto dallo stesso numero di caratteti.");
				}
			}
			// Reset here as well as in createNewStructureRecord, so no flag value carries into the
			// next record.
			fieldTypeRecordFound = false;
		} else if (tagName.equals(FIELD_TAG_NAME)) {
			record.addFiled(field);
		}
    }
    
	/**
	 * Imposta le caratteristiche dell'oggetto StructureFile
	 * @throws SAXException
	 */
	private void createStructure(Attributes attribList) throws SAXException {

		// A missing type attribute defaults to positional. Matching ignores case, and any other
		// value fails.
		String attValue = attribList.getValue(StructureFile.FILE_TYPE);
		if ( attValue == null || attValue.equalsIgnoreCase(StructureFile.FILE_TYPE_POSITIONAL)) structureFile.setFileType(StructureFile.FILE_POSITIONAL);
		else if ( attValue.equalsIgnoreCase(StructureFile.FILE_TYPE_VARIABLE)) structureFile.setFileType(StructureFile.FILE_VARIABLE);
		else if ( attValue.equalsIgnoreCase(StructureFile.FILE_TYPE_XML)) structureFile.setFileType(StructureFile.FILE_XML);
		else throw new SAXException("L'attributo '"+StructureFile.FILE_TYPE+"' del tag '"+STRUCTURE_TAG_NAME+"' deve essere '"+StructureFile.FILE_TYPE_XML+"' o '"+StructureFile.FILE_TYPE_VARIABLE+"' o '"+StructureFile.FILE_TYPE_POSITIONAL+"'.");
		
		// Non-XML files must name their record-type field; XML files get the fixed placeholder
		// "$TYPE_RECORD$" instead of the attribute.
		attValue = attribList.getValue(StructureFile.FILE_RECORD_TYPE_FIELD);
		if ( !structureFile.isXml() ) {
			if ( attValue == null || attValue.equals("")) throw new SAXException("L'attributo '"+StructureFile.FILE_RECORD_TYPE_FIELD+"' del tag '"+STRUCTURE_TAG_NAME+"' \u00e8 obbligatorio per il formato PIATTO.");
		}
		else attValue = "$TYPE_RECORD$";
			
		structureFile.setTypeRecordFieldName(attValue);
		
		attValue = attribList.getValue(StructureFile.XML_ROOT);
		if ( structureFile.isXml() && (attValue == null || attValue.equals(""))) throw new SAXException("L'attributo '"+StructureFile.XML_ROOT+"' del tag '"+STRUCTURE_TAG_NAME+"' \u00e8 obbligatorio per il formato XML.");
		structureFile.setXmlRoot(attValue);
		
		attValue = attribList.getValue(StructureFile.FILE_SEPARATOR);
		// The separator is required only for variable files; for the other kinds it is stored as
		// given, possibly null.
		if ( !structureFile.isXml()  && !structureFile.isPositional() && (attValue == null || attValue.trim().equalsIgnoreCase(""))) throw new SAXException("L'attributo '"+StructureFile.FILE_SEPARATOR+"' del tag '"+STRUCTURE_TAG_NAME+"' \u00e8 obbligatorio quando si imposta l'attributo '"+StructureFile.FILE_TYPE+"' al valore '"+StructureFile.FILE_TYPE_VARIABLE+"'.");
		
		structureFile.setSeparator(attValue);
		
		attValue = attribList.getValue(StructureFile.FILE_LEFT_NUMERIC_FILLER);
		// Only "yes" or "true", in any case, turn on zero filling of numeric defaults.
		structureFile.setLeftNumberFillerRequired( (attValue != null && (attValue.equalsIgnoreCase("yes") || attValue.equalsIgnoreCase("true"))) ); 

}
    
	/**
	 * Crea l'oggetto StructureRecord
	 * @throws SAXException
	 */
	private void createNewStructureRecord(Attributes attribList) throws SAXException {
		record = new StructureRecord();
		// Incremented before the check, so the second record in a single-type file, whose
		// typeRecordField is "NaN", fails.
		numRecord++;
		fieldTypeRecordFound = false;
		
		if ( getStructureFile().getTypeRecordFieldName().equalsIgnoreCase(StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE) && numRecord > 1 ) throw new SAXException("Previsto un solo tipo record per '"+StructureFile.FILE_RECORD_TYPE_FIELD+"' impostato a '"+StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE+"'."); 
		
		String attValue = attribList.getValue(StructureRecord.RECORD_TYPE);
		if (attValue == null || attValue.equals("")) throw new SAXException("L'attributo 'type' del tag '"+RECORD_TAG_NAME+"' \u00e8 obbligatorio.");
		
		// With a single record type, the record's type attribute must also be "NaN".
		if ( getStructureFile().getTypeRecordFieldName().equalsIgnoreCase(StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE) && !attValue.equalsIgnoreCase(StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE)) throw new SAXException("L'attributo 'type' del tag '"+RECORD_TAG_NAME+"' deve essere impostato a '"+StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE+"' per '"+StructureFile.FILE_RECORD_TYPE_FIELD+"' impostato a '"+StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE+"'."); 
		
		
		record.setType(attValue);
		
		attValue = attribList.getValue(StructureRecord.RECORD_CLASS);
		if (attValue == null || attValue.equals("")) throw new SAXException("L'attributo 'class' del tag '"+RECORD_TAG_NAME+"' \u00e8 obbligatorio.");
		record.setClassName(attValue);
		
		attValue = attribList.getValue(StructureRecord.RECORD_SCOPE);
		// A missing scope takes RECORD_SCOPE_SIGLETON. Any value other than the two scope
		// constants, compared ignoring case, fails.
		if (attValue == null || attValue.equals("") ) attValue = StructureRecord.RECORD_SCOPE_SIGLETON;
		else if ( !(attValue.equalsIgnoreCase(StructureRecord.RECORD_SCOPE_PROTOTYPE) || attValue.equalsIgnoreCase(StructureRecord.RECORD_SCOPE_SIGLETON))) throw new SAXException("L'attributo 'scope' del tag '"+RECORD_TAG_NAME+"' pu\u00f2 assumere i valori 'prototype' o 'singleton'.");
		record.setScope(attValue);
		
		attValue = attribList.getValue(StructureRecord.RECORD_MAX_ELEMENT);
		// A non-numeric maxElement or minElement is ignored, and the record keeps whatever value
		// it already had.
		if (attValue != null && !attValue.equals("")) try {record.setMaxElement(Integer.parseInt(attValue));	} catch (NumberFormatException e){ }
		
		attValue = attribList.getValue(StructureRecord.RECORD_MIN_ELEMENT);
		if (attValue != null && !attValue.equals("")) try {record.setMinElement(Integer.parseInt(attValue)); } catch (NumberFormatException e){ }
		
		attValue = attribList.getValue(StructureRecord.RECORD_GENERATE);
		record.setGenerate( (attValue != null && (attValue.equalsIgnoreCase("yes") || attValue.equalsIgnoreCase("true"))) ); 
		
		// Resets the per-record cursors so offsets and indexes restart at 0 in every record.
		offset = 0;
		numField = 0;
	}
    
	/**
	 * Crea l'oggetto StructureField
	 * @throws SAXException
	 */
	private void createNewStructureField(Attributes attribList) throws SAXException {
		
		field = new StructureField();
		
		String attValue = attribList.getValue("name");
		if (attValue == null || attValue.equals("")) throw new SAXException("L'attributo 'name' del tag '"+FIELD_TAG_NAME+"' \u00e8 obbligatorio.");
		field.setName(attValue);
		
		// The flag is set in three cases: by a field whose name equals the record-type field name
		// exactly, by any field when the file has a single record type, and by any field in an XML
		// file.
		if ( getStructureFile().getTypeRecordFieldName().equalsIgnoreCase(StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE)  || attValue.equals(getStructureFile().getTypeRecordFieldName())) {
			fieldTypeRecordFound = true;
		}
		else if ( structureFile.isXml() ){ // il parse dell'xml deve controllare che per ogni record esista un tag field uguale al typerecord
			fieldTypeRecordFound = true;
		}
		
		attValue = attribList.getValue("type");
		if (attValue == null || attValue.equals("")) throw new SAXException("L'attributo 'type' del tag '"+FIELD_TAG_NAME+"' \u00e8 obbligatorio.");
		field.setType(new Type(attValue));
		
		attValue = attribList.getValue("property");
		field.setProperty(attValue);

		attValue = attribList.getValue("size");
		// Size is mandatory only for positional files. A non-numeric size throws
		// NumberFormatException, which the constructor turns into StructureCriticalException.
		if (( attValue == null || attValue.equals("")) && structureFile.isPositional() ) throw new SAXException("L'attributo 'size' del tag '"+FIELD_TAG_NAME+"' \u00e8 obbligatorio quando si imposta l'attributo '"+StructureFile.FILE_TYPE+"' del tag '"+STRUCTURE_TAG_NAME+"' al valore '"+StructureFile.FILE_TYPE_POSITIONAL+"'.");
		
		if (attValue != null && !attValue.equals("")) field.setSize(Integer.parseInt(attValue));
		
		attValue = attribList.getValue("required");
		field.setRequired( (attValue != null && (attValue.equalsIgnoreCase("yes") || attValue.equalsIgnoreCase("true"))) ); 
		
		attValue = attribList.getValue("interval");
		if ( attValue != null && !attValue.trim().equals("") ) {
			// Intervals are allowed only for number types. The attribute is a comma-separated list
			// giving one Interval per trimmed item.
			if ( !field.getType().isNumber())  throw new SAXException("L'attributo 'interval' del tag '"+FIELD_TAG_NAME+"' pu\u00f2 essere definito solo per campi di tipo 'number'.");
			String[] attValues = attValue.split(",");
			for (int k=0; k<attValues.length;k++){
				field.addInterval(new Interval(attValues[k].trim()));
			}
		}
		
		attValue = attribList.getValue("requiredIf");
		if ( attValue != null && !attValue.trim().equals("") ) {
			// requiredIf is refused when required is yes or true; when accepted, it marks the
			// whole record as having dependencies between fields.
			if ( field.isRequired() ) throw new SAXException("L'attributo 'requiredIf' del tag '"+FIELD_TAG_NAME+"' pu\u00f2 essere utilizzato solo se l'attributo 'required' \u00e8 impostato o 'no'.");
			field.setRequiredIf(new RequiredIf(attValue));
			record.setRecordDependency(true);
		}
		
		attValue = attribList.getValue("domain");
		if ( attValue != null && !attValue.trim().equals("") ) {
			// Runs after the interval attribute, so a field that declared intervals cannot also
			// declare a domain.
			if ( field.getInterval() != null ) throw new SAXException("L'attributo 'domain' e 'interval' del tag '"+FIELD_TAG_NAME+"' non possono essere entrambi definiti.");
			field.setDomain(new Domain(attValue));
		}
		

		attValue = attribList.getValue("format");
		// Decimal and date fields must have a format.
		if (attValue != null && !attValue.trim().equalsIgnoreCase("")) {
			// When the size is known, the format length must match it. For a decimal format
			// containing 'V', the virtual separator adds one, so size 7 accepts "99999V99". A size
			// of 0 or less skips the length check.
			if ( field.getSize() > 0 ) {
				if (field.getType().isDecimal() && attValue.toUpperCase().indexOf('V') >= 0 ) {
					if ( attValue.length() != field.getSize() +1 ) throw new SAXException("L'attributo 'format' del tag '"+FIELD_TAG_NAME+"' deve avere la lunghezza indicata nell'attributo 'size(+1)' compreso il separatore virtuale 'V'.");
				}
				else if ( attValue.length() != field.getSize() ) throw new SAXException("L'attributo 'format' del tag '"+FIELD_TAG_NAME+"' deve avere la lunghezza indicata nell'attributo 'size'.");
			}
			field.setFormat(new Format(attValue, field.getType()));
		}
		else if ( field.getType().isDecimal() || field.getType().isDate() ) throw new SAXException("L'attributo 'format' del tag '"+FIELD_TAG_NAME+"' \u00e8 obbligatorio quando l'arreibuto 'format' \u00e8 impostato a 'decimal' o 'date' e deve avere il formato '99999,99'.");
		
		attValue = attribList.getValue("description");
		if ( attValue == null || attValue.trim().equalsIgnoreCase("")) 
			field.setDescription(field.getName());
		else
			field.setDescription(attValue);

		// makeDefaultValue reads the format, size and type, so it must run after those are set.
		attValue = attribList.getValue("default");
		if (attValue == null || attValue.trim().equalsIgnoreCase("")) {
			attValue = makeDefaultValue(field);
		}
		field.setDefaultValue(attValue);
		
		attValue = attribList.getValue("trim");
		// Trim changes only when the attribute is present; any value other than "no" or "false"
		// turns it on.
		if ( attValue != null ) {
			field.setTrim(!(attValue.equalsIgnoreCase("no") || attValue.equalsIgnoreCase("false")));
		}
		
		// Positional example: sizes 3 and 5 give offsets 0 and 3 and leave offset at 8. Other
		// kinds number the fields 0, 1, 2 in order.
		if(structureFile.isPositional()) {
			field.setOffset(offset);
			offset += field.getSize();
		}
		else {
			field.setOffset(offset++);
		}
		
		// Zero-based position of the field within its record, for every file kind.
		field.setIndex(numField++);

		field.setFileType(structureFile.getFileType());

		
	}

	/**
	 * Builds the default text for a field that has none. A format gives its mask, except for
	 * dates, which get spaces of the field size. Without a format, a sized text field gets spaces,
	 * and other types get zeros when leftNumericFiller is on, else spaces. A size of 0 or less
	 * gives "".
	 */
	private String makeDefaultValue(StructureField field) {

		String appo = "";
		if ( field.getFormat() != null ) {
			if (!field.getType().isDate()) return field.getFormat().getMask();
			if ( field.getSize() > 0 ) return " ".repeat(field.getSize());
			return "";
		}
		
		if ( field.getSize() > 0 ) {
			if ( field.getType().isText() ) {  // campo non numerico
				while (appo.length() < field.getSize()) {
					appo = appo + empty20;
				}
			}
			else {
				// Whole chunks are appended until the size is reached, then the surplus is cut:
				// size 12 with zero filling gives two 10-zero chunks, cut to 12 zeros.
				while (appo.length() < field.getSize()) {
					if (structureFile.isLeftNumberFillerRequired()) appo = appo + emptyN10;
					else appo = appo + empty20;
				}
			}
			return appo.substring(0, field.getSize());
		}
		
		return "";
	}

	public StructureFile getStructureFile() {
		return structureFile;
	}

	public void setStructureFile(StructureFile structureFile) {
		this.structureFile = structureFile;
	}

}
