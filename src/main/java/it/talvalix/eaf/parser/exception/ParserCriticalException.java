/*
 * Record-level parser error that carries a record number, a record type, a one-character error
 * type and a numeric code, such as one of the four constants from 20 to 23.
 */
package it.talvalix.eaf.parser.exception;

public class ParserCriticalException extends Exception
{
	public static final long serialVersionUID = 6283983533689715966L;
	public static final int TIPO_RECORD_NON_PREVISTO = 20;
	public static final int LUNGHEZZA_ERRATA_PER_IL_RECORD = 21;
	public static final int LIMETE_MASSIMO_NUM_RECORD_VIOLATO = 22;
	public static final int LIMETE_MINIMO_NUM_RECORD_VIOLATO = 23;
	
	private int numRecord;
	private char typeError;
	private int codError;
	private String recType;
	private String message;
		
	/**
	 * Wraps a cause only, so the record fields keep their defaults: 0, the null character and
	 * null.
	 */
	public ParserCriticalException(Exception e)
	{
		super(e);
	}
	
	public ParserCriticalException(int n, String t, char typeError, int codError, String msg)
	{
		super(msg);
		this.numRecord = n;
		this.recType = t;
		this.codError = codError;
		this.typeError = typeError;		
		this.message = msg;
	}

	public static long getSerialVersionUID()
	{
		return serialVersionUID;
	}

	public int getCodError()
	{
		return codError;
	}
	
	public void setCodError(int codError)
	{
		this.codError = codError;
	}
	
	/**
	 * Returns this class's own field rather than Throwable's message, so after the wrapping
	 * constructor it gives null until setMessage is called.
	 */
	public String getMessage()
	{
		return this.message;
	}
	
	public void setMessage(String m)
	{
		this.message = m;
	}	

	public int getNumRecord()
	{
		return numRecord;
	}

	public void setNumRecord(int numRecord)
	{
		this.numRecord = numRecord; 
	}

	public String getRecType()
	{
		return recType;
	}

	public void setRecType(String recType)
	{
		this.recType = recType; 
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
