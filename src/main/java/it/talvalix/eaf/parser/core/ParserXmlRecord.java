/*
 * Uses an already parsed name-to-value map as the record's values. When a type field is
 * configured, the record type is read from the map entry with that field's name and then looked up
 * among the structure's records.
 */
package it.talvalix.eaf.parser.core;

import it.talvalix.eaf.parser.exception.ParserCriticalException;
import it.talvalix.eaf.parser.structure.StructureFile;

import java.util.Map;

public class ParserXmlRecord extends ParserRecord {

    protected ParserXmlRecord(int numRecord, Map<String, String> recordMap, StructureFile structureFile) throws ParserCriticalException {
        super(numRecord, recordMap, structureFile);

        String typeRec = StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE;
        if (!structureFile.getTypeRecordFieldName().equalsIgnoreCase(StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE)) {
            // Si imposta il tipo di record in base al valore del campo che identifica il recordtype
            typeRec = recordMap.get(structureFile.getTypeRecordFieldName());
        }
        sRec = structureFile.getRecords().get(typeRec);
        if (sRec == null) {
            throw new ParserCriticalException(numRecord, typeRec, 'S', ParserCriticalException.TIPO_RECORD_NON_PREVISTO, "Tipo record '" + typeRec + "' non previsto.");
        }
        // The caller's map itself becomes values, so later changes to it show through
        // getFieldValue.
        values = recordMap;
    }

    @Override
    public int getLength() {
        if (values != null) {
            // Reports one less than the number of map entries; an empty map gives -1.
            return values.size() - 1;
        }
        return 0;
    }
}
