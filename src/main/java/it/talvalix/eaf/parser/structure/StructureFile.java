/*
 * Holds the parsed description of a data file: its layout kind, the name and definition of the
 * field that tells record types apart, the XML root, the separator, the numeric fill flag and the
 * record structures keyed by type. StructureParser creates and fills it while reading the
 * structure XML. Callers then look records up by class name, or by class name and type.
 * generateBeans hands each record flagged for generation to a BeanFactory.
 */
package it.talvalix.eaf.parser.structure;

import it.talvalix.eaf.bean_factory.BeanFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StructureFile {
	
	
	/**
	 * Values of fileType; a FILE_VARIABLE file answers false to both isPositional and isXml.
	 */
	public static final int FILE_POSITIONAL = 1;
	public static final int FILE_VARIABLE = 2;
	public static final int FILE_XML = 3;
	
	/**
	 * Attribute values and attribute names that StructureParser.createStructure reads from the
	 * structure tag.
	 */
	public static final String FILE_TYPE_POSITIONAL = "positional";
	public static final String FILE_TYPE_VARIABLE = "variable";
	public static final String FILE_TYPE_XML = "xml";

	public static final String FILE_TYPE = "type";
	public static final String FILE_RECORD_TYPE_FIELD = "typeRecordField";
	public static final String XML_ROOT = "xmlRoot";
	public static final String FILE_SEPARATOR = "separator";
	public static final String FILE_LEFT_NUMERIC_FILLER = "leftNumericFiller";
	/**
	 * typeRecordField value meaning the file has a single record type; StructureParser then
	 * requires that record's type to be this same value.
	 */
	public static final String FILE_RECORD_TYPE_FIELD_SINGLE = "NaN";
	public static final String FILE_RECORD_TYPE_FIELD_PROPERTY_DEFAULT = "tipoRecord";


	private int fileType = FILE_POSITIONAL;
	
	private String typeRecordFieldName;
	
	private String xmlRoot; 
	
	/**
	 * Set by StructureParser from the first record to close, and used to check that each later
	 * record places the same-named field at the same offset and size.
	 */
	private StructureField typeRecordField = null;
	
	private String separator;
	
	private boolean leftNumberFillerRequired = false;
	
	/**
	 * Keyed by record type; a HashMap, so iteration order is unspecified.
	 */
	Map<String, StructureRecord> records;
	
	private long lastModified = 0;
	
	public StructureFile() {
		records = new HashMap<String, StructureRecord>();
	}
	
	public Map<String, StructureRecord> getRecords() {
		return records;
	}
	public void setRecords(Map<String, StructureRecord> records) {
		this.records = records;
	}
	
	/**
	 * A second record with the same type replaces the first.
	 */
	public void addRecord(StructureRecord record) {
		records.put(record.getType(), record);
	}
	
	/**
	 * Linear scan comparing class names while ignoring case. If several records share a class, the
	 * one returned depends on HashMap iteration order. Returns null when none matches.
	 */
	public StructureRecord getStructureRecordByClassName(String className) {
		StructureRecord record = null;
		Iterator iter = records.keySet().iterator();
		String key = null;
		while (iter.hasNext()) {
			key = (String)iter.next();
			record = records.get(key);
			if ( record.getClassName().equalsIgnoreCase(className)) {
				return record;
			}
		}
		
		return null;
	}

	/**
	 * Same scan, but the record type must also match, ignoring case.
	 */
	public StructureRecord getStructureRecordByClassName(String className, String type) {
		StructureRecord record = null;
		Iterator iter = records.keySet().iterator();
		String key = null;
		while (iter.hasNext()) {
			key = (String)iter.next();
			record = records.get(key);
			if ( record.getClassName().equalsIgnoreCase(className) && record.getType().equalsIgnoreCase(type) ) {
				return record;
			}
		}
		
		return null;
	}

	public boolean isPositional () {
		if ( fileType == FILE_POSITIONAL ) return true;
		return false;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public boolean isLeftNumberFillerRequired() {
		return leftNumberFillerRequired;
	}

	public void setLeftNumberFillerRequired(boolean leftNumericFiller) {
		this.leftNumberFillerRequired = leftNumericFiller;
	}
	
	/**
	 * A new BeanFactory is created on each call, and records whose generate flag is false are
	 * skipped.
	 */
	public void generateBeans () {
		BeanFactory bFactory = new BeanFactory();
		Iterator<String> iter = records.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			StructureRecord sRec = records.get(key);
			if ( sRec.isGenerate() ) bFactory.generate( sRec );
		}
	}

	public String getTypeRecordFieldName() {
		return typeRecordFieldName;
	}

	public void setTypeRecordFieldName(String typeRecordField) {
		this.typeRecordFieldName = typeRecordField;
	}

	public StructureField getTypeRecordField() {
		return typeRecordField;
		
	}

	public void setTypeRecordField(StructureField typeRecordField) {
		this.typeRecordField = typeRecordField;
	}

	public boolean isXml() {
		if ( fileType == FILE_XML ) return true;
		return false;
	}

	public String getXmlRoot() {
		return xmlRoot;
	}

	public void setXmlRoot(String xmlRoot) {
		this.xmlRoot = xmlRoot;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
}
