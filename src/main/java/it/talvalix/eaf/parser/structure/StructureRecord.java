/*
 * Describes one record read from an XML structure definition: its type, class name, scope, size,
 * element bounds and flags, plus its fields. Fields are held twice, as an ordered list for access
 * by position and as a map for access by name, and both stay in step only when changed through
 * addFiled or setFileds. The string constants name attribute keys and scope values; this class
 * never reads them itself.
 */
package it.talvalix.eaf.parser.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class StructureRecord {

    public final static String RECORD_TYPE      = "type";
    public final static String RECORD_CLASS     = "class";
    public final static String RECORD_SCOPE     = "scope";
    public final static String RECORD_MAX_ELEMENT = "maxElement";
    public final static String RECORD_MIN_ELEMENT = "minElement";
    public final static String RECORD_GENERATE  = "generate";
    
    public final static String RECORD_SCOPE_PROTOTYPE = "prototype";
    public final static String RECORD_SCOPE_SIGLETON  = "singleton";
    
    private String type;
    private String className;
    private String scope;
    private boolean generate        = false;
    private int recordSize          = 0;
    /**
     * Both bounds start at -1 and are stored as given; nothing here checks that the minimum does
     * not exceed the maximum.
     */
    private int maxElement          = -1;
    private int minElement          = -1;
    /**
     * Keeps the fields in insertion order, while fieldsMap holds the same objects keyed by name.
     */
    private List<StructureField> fields;
    private Map<String, StructureField> fieldsMap;
    private boolean recordDependency = false;
    
    public StructureRecord() {
    	fields 			= new ArrayList<StructureField>();
    	fieldsMap 		= new HashMap<String, StructureField>();
    }

	/**
	 * Returns the live list, so adding to it directly skips the map and the new field is then not
	 * found by getFieldByName.
	 */
	public List<StructureField> getFileds() {
		return fields;
	}

	/**
	 * Keeps the given list itself, not a copy, and indexes it by name without a duplicate check,
	 * so a later field replaces an earlier one of the same name in the map. The fields of the old
	 * list leave the map. A null list throws NullPointerException.
	 */
	public void setFileds(List<StructureField> fields) {
		this.fields = fields;
		// Setta anche la mappa
		fieldsMap.clear();
		StructureField sf = null;
		for (int i = 0; i < fields.size(); i++) {
			sf = fields.get(i);
			fieldsMap.put(sf.getName(), sf);
		}
		sf = null;
	}
	
	/**
	 * Checks the name before touching either collection, so a duplicate throws SAXException and
	 * leaves both unchanged; adding two fields named "id" keeps the first and rejects the second.
	 */
	public void addFiled(StructureField field) throws SAXException {
		if (!fieldsMap.containsKey(field.getName())) {
			fields.add(field);
			fieldsMap.put(field.getName(), field);
		} else {
			throw new SAXException("Non possono esistere due tag 'field' con lo stesso valore per l'attributo 'name'. Nome:" + field.getName());
		}
	}
	
	/**
	 * Returns null when no field has that name.
	 */
	public StructureField getFieldByName(String fieldName) {
		StructureField retField = null;
		if (fieldsMap != null) {
			retField = fieldsMap.get(fieldName);
		}
		return retField;
	}
	
	/**
	 * Takes a zero-based list index; a position outside the list throws IndexOutOfBoundsException.
	 */
	public StructureField getFieldByPosition(int position) {
		StructureField retField = null;
		if (fields != null) {
			retField = fields.get(position);
		}
		return retField;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getRecordSize() {
		return recordSize;
	}

	/**
	 * Stored without any range check.
	 */
	public void setRecordSize(int recordSeze) {
		this.recordSize = recordSeze;
	}

	public int getMaxElement() {
		return maxElement;
	}

	public void setMaxElement(int maxElement) {
		this.maxElement = maxElement;
	}

	public int getMinElement() {
		return minElement;
	}

	public void setMinElement(int minElement) {
		this.minElement = minElement;
	}

	public boolean isGenerate() {
		return generate;
	}

	public void setGenerate(boolean generate) {
		this.generate = generate;
	}

	public boolean isRecordDependency() {
		return recordDependency;
	}

	public void setRecordDependency(boolean recordDependency) {
		this.recordDependency = recordDependency;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
