/*
 * Field-level parser error that formats itself for reports. toString builds a full sentence naming
 * the record and its type, then either the XML element or the 1-based field position.
 * toStringShort gives a compact R/C form, and toString(int) wraps the full text to a column width.
 * As in the record-level exception, getMessage reads this class's own message field, so the
 * cause-wrapping constructor leaves it null.
 */
package it.talvalix.eaf.parser.exception;

import it.talvalix.eaf.parser.structure.StructureField;

import java.io.Serializable;

/**
 * Field-level error: codError takes one of the codes 1 to 13 or 99, and sField, when not null,
 * places the error within the record.
 */
public class ParserException extends Exception implements Serializable
{
	private static final long serialVersionUID = 2302809590580607246L;
	
	public static final int CAMPO_OBBLIGATORIO_ASSENTE                              = 1;
	public static final int VALORE_NON_VALIDO_PER_DOMINIO                           = 2;
	public static final int VALORE_NON_VALIDO_PER_INTERVALLO                        = 3;
	public static final int VALORE_NON_CONFORME_FORMATO                             = 4;
	public static final int VALORE_NON_CONFORME_LUNGHEZZA_FORMATO                   = 5;
	public static final int DATA_NON_CONFORME_FORMATO                               = 6;
	public static final int DATA_NON_CONFORME_LUNGHEZZA_FORMATO                     = 7;
	public static final int DATA_NON_VALIDA                                         = 8;
	public static final int VALORE_NUMERICO_NON_CONFORME_FORMATO                    = 9;
	public static final int VALORE_NUMERICO_NON_CONFORME_LUNGHEZZA_FORMATO          = 10;
	public static final int VALORE_NUMERICO_NON_CONFORME_FORMATO_DECIMALE           = 11;
	public static final int VALORE_NUMERICO_NON_VALIDO                              = 12;
	public static final int DIMENSIONE_CAMPO_SUPERIORE_LIMITE_MASSIMO               = 13;
	public static final int ERRORE_APPLICATIVO                                      = 99;
	
	private int numRecord;
	private char typeError;
	private int codError;
	private String recType;
	private StructureField sField;
	private String message;
		
	public ParserException(Exception e)
	{
		super(e);
	}
	
	public ParserException(int n, String t, final StructureField sField, char typeError, int codError, String msg)
	{
		super(msg);
		this.numRecord      = n;
		this.recType        = t;
		this.codError       = codError;
		this.typeError      = typeError;		
		this.sField         = sField;
		this.message        = msg;
	}

	public String getMessage()
	{
		return this.message;
	}
	
	public void setMessage(String m)
	{
		this.message = m;
	}	

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Errore riscontrato nel record n°");
		sb.append(this.numRecord);
		sb.append(" (tipo '");
		sb.append(this.recType);
		sb.append("'");
		// With no field attached, the text closes right after the record type, as in "record n°4
		// (tipo 'B'): ...".
		if (this.sField != null)
		{
			if (sField.isXml())
			{
				sb.append(" elemento '<");
				sb.append(this.sField.getName());
				sb.append(">' ");
			}
			else
			{
				sb.append(" campo ");
				// The offset is shown 1-based, and the size only for positional fields: offset 9
				// with size 5 prints "campo 10(x5)".
				sb.append(this.sField.getOffset()+1);
				if (this.sField.isPositional())
				{
					sb.append("(x");
					sb.append(this.sField.getSize());
					sb.append(")");
				}
			}
		}
		sb.append(")");
		sb.append(": ");
		sb.append(this.message);
		
		return sb.toString();
	}

	public String toStringShort()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("R");
		sb.append(this.numRecord);
		sb.append(" ('");
		sb.append(this.recType);
		sb.append("')");
		if (this.sField != null)
		{
				sb.append(" C");
				sb.append(this.sField.getOffset()+1);
				// Unlike toString, this shows the size whenever it is above 0, with no positional
				// or XML check, and it prints an offset even for XML fields.
				if (this.sField.getSize() > 0)
				{
					sb.append("(x");
					sb.append(this.sField.getSize());
					sb.append(")");
				}
		}
		sb.append(": ");
		sb.append(this.message);
		
		return sb.toString();
	}

	public String toString(int col)
	{
		// The one-line text from toString is rewrapped, so each line ends with CRLF and keeps a
		// trailing space.
		return this.splitS(this.toString(), col).toString();
	}

	/**
	 * Greedy word wrap: a word joins the current line only while the line length plus the word
	 * length is below n-2; otherwise the line is closed with CRLF and the word starts a new one.
	 * With n=10, "abc" fits (0+3<8) and makes "abc " of length 4, but "defg" does not (4+4=8), so
	 * it opens the second line.
	 */
	private StringBuffer splitS(String s, int n)
	{
		StringBuffer rt = new StringBuffer();
		StringBuffer l = new StringBuffer();
		// Splitting on single spaces turns runs of spaces into empty words, and each one still
		// adds a space.
		String[] sp = s.split(" ");
		for (int i=0; i<sp.length; i++)
		{
			if (l.length()+sp[i].length()<n-2)
			{
				l.append(sp[i]);
				l.append(" ");
			}
			else
			{
				l.append("\r\n");	
				rt.append(l.toString());
				l = new StringBuffer();
				l.append(sp[i]);
				l.append(" ");
			}
		}
		rt.append(l.toString());
		
		return rt;
	}

	public int getCodError()
	{
		return codError;
	}

	public void setCodError(int codError)
	{
		this.codError = codError;
	}

	public int getNumRecord()
	{
		return this.numRecord;
	}

	public void setNumRecord(int numRecord)
	{
		this.numRecord = numRecord; 
	}

	public String getRecType()
	{
		return this.recType;
	}

	public void setRecType(String recType)
	{
		this.recType = recType; 
	}

	/**
	 * Gives the field the error refers to, which is null when the error is not tied to a field.
	 */
	public StructureField getSFiele()
	{
		return this.sField;
	}

	public void setSFiele(StructureField sField)
	{
		this.sField = sField; 
	}

	public char getTypeError()
	{
		return typeError;
	}

	public void setTypeError(char typeError)
	{
		this.typeError = typeError; 
	}
}
