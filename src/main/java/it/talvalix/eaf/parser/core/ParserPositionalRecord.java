/*
 * Splits a fixed-width line into named field values for one record. Unless the file has a single
 * record type, the constructor reads the type from the type field's offset and size, then looks up
 * that record structure. It then cuts each field's substring into values. A line too short for the
 * type or any field throws LUNGHEZZA_ERRATA_PER_IL_RECORD; an unknown type throws
 * TIPO_RECORD_NON_PREVISTO.
 */
package it.talvalix.eaf.parser.core;

import it.talvalix.eaf.parser.exception.ParserCriticalException;
import it.talvalix.eaf.parser.structure.StructureField;
import it.talvalix.eaf.parser.structure.StructureFile;

import java.util.HashMap;

/**  
 *  questa bean incapsula le informazioni relative ad un singolo record. 
 */
public class ParserPositionalRecord extends ParserRecord{

	
	
	
	protected  ParserPositionalRecord(int numRecord, String recordLine, StructureFile structureFile) throws ParserCriticalException {
		super(numRecord,recordLine,structureFile);
		String typeRec=StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE;
		if (!structureFile.getTypeRecordFieldName().equalsIgnoreCase(StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE)){
			try {
				typeRec=getRecordType(structureFile.getTypeRecordField());
			} catch (StringIndexOutOfBoundsException e){
				throw new ParserCriticalException(numRecord, null, 'S', ParserCriticalException.LUNGHEZZA_ERRATA_PER_IL_RECORD, new StringBuilder("Lunghezza errata per il record n°").append(numRecord).append(", riscontrati '").append(getLength()).append("(+2)' caratteri.").toString());
			}
		}
		this.sRec=structureFile.getRecords().get(typeRec);
		if (sRec==null){
			throw new ParserCriticalException(numRecord, typeRec, 'S', ParserCriticalException.TIPO_RECORD_NON_PREVISTO, new StringBuilder("Tipo record '").append(typeRec).append("' non previsto.").toString());
		}
		values=new HashMap<String,String>(sRec.getFileds().size());
		try {
			for (int i=0;i<sRec.getFileds().size();i++){
				// Example: offset 10 and size 5 take characters 10 to 14.
				values.put(sRec.getFileds().get(i).getName(),((String)getRecordLine()).substring(sRec.getFileds().get(i).getOffset(),sRec.getFileds().get(i).getOffset()+sRec.getFileds().get(i).getSize()));
			}
		} catch (StringIndexOutOfBoundsException e){
			throw new ParserCriticalException(numRecord, typeRec, 'S', ParserCriticalException.LUNGHEZZA_ERRATA_PER_IL_RECORD, new StringBuilder("Lunghezza errata per il record n°").append(numRecord).append(", previsti '").append(sRec.getRecordSize()).append("(+2)' caratteri, riscontrati '").append(getLength()).append("(+2)' caratteri.").toString());
		}
	}	
	
	/**
	 * Counts characters, 0 for a null line; Parser.getElement compares this with the record size.
	 */
	@Override
	public int getLength(){
		if (this.getRecordLine()!=null){
		  return ((String)this.getRecordLine()).length();
		} else {
		  return 0;
		}
	}
	
	/**
	 * The type text is not trimmed, so "01 " and "01" are different keys.
	 */
	private String getRecordType(StructureField typeRecordFiled){
		return ((String)this.getRecordLine()).substring(typeRecordFiled.getOffset(),typeRecordFiled.getOffset()+typeRecordFiled.getSize());
	}
}
