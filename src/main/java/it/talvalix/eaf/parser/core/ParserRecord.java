/*
 * Splits one input record into a map of field names to string values, then checks and converts
 * single fields against the structure loaded for the file. getNewInstance chooses the subclass
 * from the structure's flags. Each subclass constructor must set sRec and values, because the base
 * constructor sets neither. verifica_Esistenza_Dominio_Intervallo_Lunghezza and getParametro both
 * look a field up by its index in sRec's field list and store it in the shared sField before using
 * it, so sField holds the field of the most recent call.
 */
package it.talvalix.eaf.parser.core;

import it.talvalix.eaf.parser.exception.ParserCriticalException;
import it.talvalix.eaf.parser.exception.ParserException;
import it.talvalix.eaf.parser.structure.Format;
import it.talvalix.eaf.parser.structure.StructureField;
import it.talvalix.eaf.parser.structure.StructureFile;
import it.talvalix.eaf.parser.structure.StructureRecord;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public abstract class ParserRecord {

    /**
     * Record layout chosen by the subclass from the record type; it stays null until the subclass
     * constructor assigns it.
     */
    protected StructureRecord sRec;
    private int numRecord = 0;
    private Object record;
    protected StructureField sField;
    /**
     * Field values keyed by field name, filled by the subclass; a field whose name is absent reads
     * as null.
     */
    protected Map<String, String> values;
    /**
     * Copied from the file structure once per record and passed only to the number format check in
     * getParametro.
     */
    private boolean leftNumberFillerRequired = false;

    /**
     * Keeps the record number for error reports and the raw record for getRecordLine; sRec and
     * values are left to the subclass.
     */
    protected ParserRecord(int numRecord, Object record, StructureFile structureFile) throws ParserCriticalException {
        this.numRecord = numRecord;
        this.record = record;
        leftNumberFillerRequired = structureFile.isLeftNumberFillerRequired();
    }

    /**
     * The XML flag is tested before the positional one, and any file that is neither is read as
     * variable-length. The casts are unchecked, so a recordLine of the wrong kind for the
     * structure fails with ClassCastException.
     */
    public static synchronized ParserRecord getNewInstance(int numRecord, Object recordLine, StructureFile structureFile) throws ParserCriticalException {
        if (structureFile.isXml())
            return new ParserXmlRecord(numRecord, (Map<String, String>) recordLine, structureFile);
        if (structureFile.isPositional())
            return new ParserPositionalRecord(numRecord, (String) recordLine, structureFile);
        else
            return new ParserVariableRecord(numRecord, (String) recordLine, structureFile);
    }

    public StructureRecord getSRec() {
        return sRec;
    }

    protected Object getRecordLine() {
        return record;
    }

    public String getFieldValue(String fieldName) {
        return values.get(fieldName);
    }

    public abstract int getLength();

    /**
     * Checks run in a fixed order: required, length, then domain and intervals. An optional empty
     * field returns before the domain and interval checks. The method returns true or throws a
     * ParserException and never returns false. Example: with size 5, the value "  abc  " trims to
     * "abc", which has length 3, so it passes.
     */
    public boolean verifica_Esistenza_Dominio_Intervallo_Lunghezza(int index) throws ParserException {
        sField = sRec.getFileds().get(index);
        String valueS = getFieldValue(sField.getName());
        // A missing field is treated like an empty one; the required and length checks use the
        // trimmed text.
        String value = valueS == null ? "" : valueS.trim();

        // campo obbligatorio
        if (value.equals("") && sField.isRequired()) {
            throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.CAMPO_OBBLIGATORIO_ASSENTE, "il campo '" + sField.getDescription() + "' deve essere impostato.");
        }
        // campo lunghezza
        if (sField.getSize() > 0) {
            if (value.length() > sField.getSize()) {
                throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.DIMENSIONE_CAMPO_SUPERIORE_LIMITE_MASSIMO, "il campo '" + sField.getDescription() + "' supera la lunghezza di '" + sField.getSize() + "' caratteri.");
            }
        }
        // A required empty field has already thrown, so only optional empty fields reach this
        // return.
        if (value.equals("") && !sField.isRequired()) {
            // campo facoltativo e vuoto non controllo dominio e intervallo
            return true;
        }
        // campo appartenente al dominio
        if (sField.getDomain() != null) {
            // The domain and interval checks receive the untrimmed value, unlike the length check
            // above.
            if (!sField.getDomain().inDomain(valueS)) {
                throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.VALORE_NON_VALIDO_PER_DOMINIO, "il campo '" + sField.getDescription() + "' deve appartenente al dominio {" + sField.getDomain().getDomain() + "}.");
            }
        }
        // campo appartenente all' intervallo
        if (sField.getInterval() != null && sField.getInterval().size() > 0) {
            // The value is accepted if any one interval contains it. The loop still visits every
            // interval so the error message can list all of them, separated by commas.
            boolean inInterval = false;
            StringBuffer intervalS = new StringBuffer();
            for (int i = 0; i < sField.getInterval().size(); i++) {
                inInterval = inInterval || sField.getInterval().get(i).inInterval(valueS);
                intervalS.append(sField.getInterval().get(i).getInterval());
                if (i < sField.getInterval().size() - 1)
                    intervalS.append(", ");
            }
            if (!inInterval) {
                throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.VALORE_NON_VALIDO_PER_INTERVALLO, "il campo '" + sField.getDescription() + "' deve appartenente al'intervallo {" + intervalS + "}.");
            }
        }
        return true;
    }

    /**
     * Converts the field at index into an instance of type and returns null when the value is
     * absent. A blank value counts as absent only when the field is trimmed; a blank untrimmed
     * value goes on to conversion. String and Date have their own branches, and any other type
     * needs a public constructor taking one String.
     */
    public Object getParametro(int index, Class type) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, ParserException {
        int esito;
        Object objIst = null;
        sField = sRec.getFileds().get(index);
        String valueS = getFieldValue(sField.getName());
        // For example, "   " with isTrim true returns null, while the same value with isTrim false
        // reaches the type branches.
        if (valueS != null && !(valueS.trim().equals("") && sField.isTrim() == true)) { // Il valore viene convertito solo se presente,
            // altrimenti si restituisce null.
            if (type == String.class) {
                // Creo l'array dei dei tipi dei parametri.
                // Solo quello del contruttore della stringa.
                Class[] classeParametro = { String.class };
                // Creo l'array dei parametri da passare al contructor.
                // Solo il valore della stringa.
                Object[] parametro = { null };
                // Invoco il construttore per quella stringa sul metodo.
                Constructor con = type.getConstructor(classeParametro);
                // Format results other than NOT_VALID and NOT_VALID_LENGHT fall through and the
                // String is built. A trimmed field yields the trimmed text; otherwise the raw text
                // is kept.
                try {
                    if (sField.getFormat() != null) {
                        esito = sField.getFormat().isFormattedString(valueS);
                        // Only NOT_VALID and NOT_VALID_LENGHT are rejected here; any other result
                        // goes on to build the String.
                        switch (esito) {
                            case Format.NOT_VALID:
                                throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.VALORE_NON_CONFORME_FORMATO, "valore non valido. Il campo '" + sField.getDescription() + "' non rispetta il formato '" + sField.getFormat().getFormatText() + "'.");
                            case Format.NOT_VALID_LENGHT:
                                throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.VALORE_NON_CONFORME_LUNGHEZZA_FORMATO, "valore non valido. Il campo '" + sField.getDescription() + "' ha un numero di caratteri maggiore del formato '" + sField.getFormat().getFormatText() + "'.");
                        }
                    }
                    // istanzio l'oject con il valore
                    parametro[0] = sField.isTrim() ? valueS.trim() : valueS;
                    objIst = con.newInstance(parametro);
                } catch (InvocationTargetException e) {
                    throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.ERRORE_APPLICATIVO, "valore '" + valueS + "' : " + e.getMessage());
                }

            } else if (type == Date.class) {
                // The Date branch uses the field's Format without a null check, and the same
                // format text becomes the SimpleDateFormat pattern below.
                esito = sField.getFormat().isFormattedDate(valueS);
                switch (esito) {
                    case Format.NOT_VALID:
                        throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.DATA_NON_CONFORME_FORMATO, "valore non valido. Il campo '" + sField.getDescription() + "' non rispetta il formato '" + sField.getFormat().getFormatText() + "'.");
                    case Format.NOT_VALID_LENGHT:
                        throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.DATA_NON_CONFORME_LUNGHEZZA_FORMATO, "valore non valido. Il campo '" + sField.getDescription() + "' ha un numero di caratteri maggiore del formato '" + sField.getFormat().getFormatText() + "'.");
                }
                try {
                    boolean dataNull = false;
                    try {
                        // An all-zero numeric value such as "00000000" parses to 0 and means "no
                        // date": an optional field then returns null and a required one throws.
                        // Text that is not an integer raises NumberFormatException, which is
                        // ignored so that the value is parsed as a date.
                        Integer dateInt = new Integer(valueS.trim());
                        if (dateInt.intValue() == 0) {
                            dataNull = true;
                            if (sField.isRequired()) {
                                throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.CAMPO_OBBLIGATORIO_ASSENTE, "il campo '" + sField.getDescription() + "' deve essere impostato.");
                            }
                        }

                    } catch (NumberFormatException e)
                    {
                    }
                    if (!dataNull) {
                        SimpleDateFormat df = new SimpleDateFormat(sField.getFormat().getFormatText());
                        // Non-lenient parsing rejects impossible days or months instead of rolling
                        // them into the next month.
                        df.setLenient(false);
                        try
                        {
                            objIst = df.parse(valueS.trim());
                        } catch (ParseException e)
                        {
                            throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.DATA_NON_VALIDA, "valore non valido. Il campo '" + sField.getDescription() + "' contiene una data non valida.");
                        }
                    }
                } catch (IllegalArgumentException iae) {
                    throw new IllegalArgumentException(iae.getMessage() + ": formato '" + sField.getFormat().getFormatText() + "' non valido nella struttura per il campo '" + sField.getDescription() + "' del tipo record '" + sRec.getType() + "'.");
                }

            } else {
                // Creo l'array dei dei tipi dei parametri.
                // Solo quello del contruttore della stringa.
                Class[] classeParametro = { String.class };
                // Creo l'array dei parametri da passare al contructor.
                // Solo il valore della stringa.
                Object[] parametro = { null };
                // Invoco il construttore per quella stringa sul metodo.
                Constructor con = type.getConstructor(classeParametro);
                // Covers numeric wrapper types such as Integer or BigDecimal. A type without a
                // public String constructor fails earlier, in getConstructor, with
                // NoSuchMethodException.
                try {
                    if (sField.getFormat() != null) {
                        esito = sField.getFormat().isFormattedNumber(valueS, leftNumberFillerRequired);
                        // NOT_VALID_DECIMAL is only reported for numbers and means the wrong count
                        // of decimal digits.
                        switch (esito) {
                            case Format.NOT_VALID:
                                throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.VALORE_NUMERICO_NON_CONFORME_FORMATO, "valore non valido. Il campo '" + sField.getDescription() + "' non rispetta il formato '" + sField.getFormat().getFormatText() + "'.");
                            case Format.NOT_VALID_DECIMAL:
                                // The expected count of decimals is the number of format
                                // characters after the separator. For example, format "9999,99"
                                // with separator ',' gives indexSep 4 and 7 - 4 - 1 = 2 digits.
                                int indexSep = sField.getFormat().getFormatText().indexOf(sField.getFormat().getSep());
                                throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.VALORE_NUMERICO_NON_CONFORME_FORMATO_DECIMALE, "valore non valido. Il campo '" + sField.getDescription() + "' prevede '" + (sField.getFormat().getFormatText().length() - indexSep - 1) + "' cifre decimali.");
                            case Format.NOT_VALID_LENGHT:
                                throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.VALORE_NUMERICO_NON_CONFORME_LUNGHEZZA_FORMATO, "valore non valido. Il campo '" + sField.getDescription() + "' ha un numero di caratteri maggiore del formato '" + sField.getFormat().getFormatText() + "'.");
                        }
                    }
                    // istanzio l'oject con il valore
                    if (sField.getType().isDecimal()) {
                        parametro[0] = sField.getFormat().formatDecimalNumber(valueS).trim();
                    } else {
                        parametro[0] = valueS.trim();
                    }
                    objIst = con.newInstance(parametro);
                } catch (InvocationTargetException e) {
                    // A NumberFormatException thrown inside the reflected constructor, for example
                    // "12a" passed to Integer, is reported as a non-numeric value. Any other
                    // constructor failure becomes a generic application error.
                    if (e.getTargetException() instanceof NumberFormatException) {
                        throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.VALORE_NUMERICO_NON_VALIDO, "valore non valido. Il campo '" + sField.getDescription() + "' deve essere numerico.");
                    }
                    throw new ParserException(numRecord, sRec.getType(), sField, 'F', ParserException.ERRORE_APPLICATIVO, "valore '" + valueS + "' : " + e.getMessage());
                }
            }
            return objIst;

        }
        return null;
    }

}
