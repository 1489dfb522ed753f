/*
 * Splits a delimited text line into fields. It picks the record type from the field at the
 * configured index, or uses the single-type key when no type field is set, and requires the number
 * of pieces to equal the number of fields in that record's layout before mapping each field name
 * to its piece by position.
 */
package it.talvalix.eaf.parser.core;

import it.talvalix.eaf.parser.exception.ParserCriticalException;
import it.talvalix.eaf.parser.structure.StructureFile;

import java.util.HashMap;

public class ParserVariableRecord extends ParserRecord {
    private String separator;

    protected ParserVariableRecord(int numRecord, String recordLine, StructureFile structureFile) throws ParserCriticalException {
        super(numRecord, recordLine, structureFile);

        separator = structureFile.getSeparator();

        // Patch necessaria per eliminare l' esclusione finale del carattere separatore fatta dalla split
        if (recordLine.endsWith(separator)) {
            // ... aggiunta di un "uno spazio" all'ultimo campo.
            recordLine += " ";
        }

        // split takes a regular expression, so "|", "$" and "&" are escaped here; any other
        // separator is used as a regex exactly as configured.
        if (separator.equals("|")) {
            separator = "\\|";
        }
        else if (separator.equals("$")) {
            separator = "\\$";
        }
        else if (separator.equals("&")) {
            separator = "\\&";
        }

        String[] valuesAppo = recordLine.split(separator);
        String typeRec = StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE;
        if (!structureFile.getTypeRecordFieldName().equalsIgnoreCase(StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE)) {
            // Si imposta il tipo di record in base all'indice del campo che identifica il recordtype
            if (valuesAppo.length <= structureFile.getTypeRecordField().getIndex()) {
                throw new ParserCriticalException(numRecord, null, 'S', ParserCriticalException.LUNGHEZZA_ERRATA_PER_IL_RECORD, "Lunghezza errata per il record n\u00b0" + numRecord + ", riscontrati '" + valuesAppo.length + "' campi.");
            }
            typeRec = valuesAppo[structureFile.getTypeRecordField().getIndex()];
        }
        sRec = structureFile.getRecords().get(typeRec);
        if (sRec == null) {
            throw new ParserCriticalException(numRecord, typeRec, 'S', ParserCriticalException.TIPO_RECORD_NON_PREVISTO, "Tipo record '" + typeRec + "' non previsto.");
        }

        // The count must match exactly: too many pieces report code 22 and too few report code 23,
        // both before any value is stored.
        if (valuesAppo.length > sRec.getFileds().size()) {
            throw new ParserCriticalException(numRecord, typeRec, 'S', 22, "Lunghezza errata per il record n\u00b0" + numRecord + ", previsti '" + sRec.getFileds().size() + "' campi riscontrati '" + valuesAppo.length + "' campi.");
        }

        if (valuesAppo.length < sRec.getFileds().size()) {
            throw new ParserCriticalException(numRecord, typeRec, 'S', 23, "Lunghezza errata per il record n\u00b0" + numRecord + ", previsti '" + sRec.getFileds().size() + "' campi riscontrati '" + valuesAppo.length + "' campi.");
        }
        try {
            values = new HashMap<String, String>(sRec.getFileds().size());
            for (int i = 0; i < sRec.getFileds().size(); i++) {

                // Pieces are matched to fields by position. If two fields share a name, the later
                // piece replaces the earlier one in the map.
                values.put(sRec.getFileds().get(i).getName(), valuesAppo[i]);
            }
        } catch (StringIndexOutOfBoundsException e) {
            throw new ParserCriticalException(numRecord, typeRec, 'S', ParserCriticalException.LUNGHEZZA_ERRATA_PER_IL_RECORD, "Lunghezza errata per il record n\u00b0" + numRecord + ", previsti '" + sRec.getRecordSize() + "(+2)' caratteri, riscontrati '" + getLength() + "(+2)' caratteri.");
        }

    }

    @Override
    public int getLength() {
        // Returns the number of stored values, or 0 if the constructor failed before filling them.
        if (values != null) {
            return values.size();
        }
        return 0;
    }
}
