/*
 * Checked exception that carries only a message text, with no record or field data.
 */
package it.talvalix.eaf.parser.exception;

public class StructureCriticalException extends Exception
{
	private static final long serialVersionUID = 1620257996588018342L;
	
	public StructureCriticalException(String m)
	{
		super(m);
	}
}
