/*
 * Holds the settings of one record field as plain mutable state, filled through setters and read
 * back through getters. Size and offset describe a fixed-width slice of a line. The interval list
 * grows by one entry for each addInterval call. The file type is set apart from the field's own
 * attributes and decides which of isPositional and isXml answers true. A new field is positional,
 * trims, is not required, and has size, offset and index at zero.
 */
package it.talvalix.eaf.parser.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one field definition of a record, as read from a 'field' tag.
 */
public class StructureField {

	private String name;
	private String property;
	private String description;
	private String defaultValue;
	private Type type;
	private Format format;
	private Domain domain;
	private RequiredIf requiredIf;
	private int size = 0;
	/**
	 * With size, marks the slice of a positional line; in the test descriptor a field at offset 10
	 * with size 7 is followed by one at offset 17.
	 */
	private int offset = 0;
	private int index = 0;
	private boolean required = false;
	/**
	 * A field trims unless the 'trim' attribute says "no" or "false".
	 */
	private boolean trim = true;
	/**
	 * Stays null until the first interval is added.
	 */
	private List<Interval> interval = null;
	/**
	 * Defaults to positional, so a field whose file type is never set reports isPositional true
	 * and isXml false.
	 */
	private int fileType = StructureFile.FILE_POSITIONAL;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public RequiredIf getRequiredIf() {
		return requiredIf;
	}

	public void setRequiredIf(RequiredIf requiredIf) {
		this.requiredIf = requiredIf;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isTrim() {
		return trim;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}

	/**
	 * Returns null rather than an empty list until addInterval has run once, so callers must check
	 * for null.
	 */
	public List<Interval> getInterval() {
		return interval;
	}

	/**
	 * The list is created on first use, which keeps it null when no interval is defined. Repeated
	 * intervals are appended as given.
	 */
	public void addInterval(Interval interval) {
		if (this.interval == null) {
			this.interval = new ArrayList<Interval>();
		}
		this.interval.add(interval);
	}

	/**
	 * Not one of the 'field' tag's attributes; it alone decides the answers of isPositional and
	 * isXml.
	 */
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	/**
	 * True only for the positional constant; the XML constant and any other value give false.
	 */
	public boolean isPositional() {
		if ( fileType == StructureFile.FILE_POSITIONAL ) return true;
		return false;
	}

	public boolean isXml() {
		if ( fileType == StructureFile.FILE_XML ) return true;
		return false;
	}
}
