/*
 * Builds a character-class mask from a format pattern and checks values against it. Letters become
 * 'A', digits become '0' and other characters stay as they are, but in date patterns every letter
 * becomes '0'. The constructor chooses the mask by Type, checks date patterns through
 * SimpleDateFormat, and accepts numeric patterns made of zeros plus an optional ',' or '.' for
 * decimals. It strips a 'V' virtual separator and keeps its index. The isFormatted methods compare
 * a value's mask with the pattern's and return one of the four result codes, and
 * formatDecimalNumber rewrites a decimal value in dot form.
 */
package it.talvalix.eaf.parser.structure;

import java.text.SimpleDateFormat;

import org.xml.sax.SAXException;

public class Format
{
	public static final char VIRTUAL_DECIMAL_SEPARATOR = 'V';
	private String format;
	private String formatText;
	/**
	 * Decimal separator: set from the pattern for decimals and replaced by isFormattedNumber when
	 * it finds a separator mismatch; a space means no separator is known.
	 */
	private char sep = ' ';
	
	private char[] cf;
	public static final int VALID = 0;         // VALIDO
	public static final int NOT_VALID = 1;     // NON VALIDO
	public static final int NOT_VALID_DECIMAL = 2; // PARTE DECIMALE NON ESISTENTE
	public static final int NOT_VALID_LENGHT = 3;   // LUNNGHEZZA NON CONFORME   
	
	private static int _A = 'A';
	private static int _Z = 'Z';
	private static int _a = 'a';
	private static int _z = 'z';
	private static int _0 = '0';
	private static int _9 = '9';
	private static int _COMMA = ',';
	private static int _POINT = '.';	
	
	/**
	 * Stays -1 when the pattern has no 'V'; otherwise it is where the '.' is inserted after the
	 * 'V' is removed.
	 */
	private int virtualSeparatorIndex = -1;
	
	public Format(String format, Type type) throws SAXException
	{
		this.setFormat(format, type); 
	}

	public String getFormat()
	{
		return format;
	}

	public String getFormatText()
	{
		return formatText;
	}

	private void setFormat(String format, Type type) throws SAXException
	{
		this.format = format;
		this.formatText = format;
		if (type.isDate())
		{
			this.isValidFormatDate(format);
			// Date letters map to '0' so that digits in a value match them: "yyyyMMdd" gives
			// "00000000", which any eight-digit value matches.
			cf = this.makeMaskDate(this.format);
		}
		else if (!type.isDecimal() && !type.isNumber())
			cf = this.makeMask(this.format);
		else
		{
			if (type.isDecimal())
			{
				// For "000V00" the index is 3 and the stored format becomes "00000"; formatText
				// keeps the 'V'.
				virtualSeparatorIndex = format.indexOf(Format.VIRTUAL_DECIMAL_SEPARATOR);
				if (virtualSeparatorIndex >= 0)
					this.format = this.format.substring(0, virtualSeparatorIndex)+this.format.substring(virtualSeparatorIndex+1);
				else if (format.indexOf(_COMMA) >= 0)
					sep = (char)_COMMA;
				else if (format.indexOf(_POINT) >= 0)
					sep = (char)_POINT;
			}
			cf = this.makeMask(this.format);
			// Runs on the mask, so a pattern letter appears as 'A' and fails; for example "99.99"
			// passes for a decimal and fails for a number.
			this.isValidFormatNumber(cf, type);
		}
	}
	
	private boolean isValidFormatDate(String value) throws SAXException
	{
		try
		{
			new SimpleDateFormat(value);
			return true;
		}
		catch (IllegalArgumentException iae)
		{
			throw new SAXException(iae.getMessage()+": formato data '"+value+"' non valido.");
		}
	}
	
	private boolean isValidFormatNumber(char[] cc, Type type) throws SAXException
	{
		for (int i=0; i<cc.length; i++)
		{
			if (cc[i] != Format._0 && ((cc[i] != ',' && cc[i] != '.') || !type.isDecimal()))
				throw new SAXException("Formato data '"+this.format+"' non valido per il tipo '"+type.getType()+"'.");
		}
		return true;
	}
	
	public int isFormattedDate(String value)
	{
		// Requires the exact length: a longer value gives NOT_VALID_LENGHT, a shorter one gives
		// NOT_VALID.
		if (value.length() == this.format.length())
		{
			char[] cv = this.makeMask(value);
			for (int i=0; i<cf.length; i++)
			{
				if (cf[i] != cv[i]) 
					return Format.NOT_VALID;
			}
			return Format.VALID;
		}
		else
			return (value.length() > this.format.length()) ? Format.NOT_VALID_LENGHT : Format.NOT_VALID;
	}
	
	public int isFormattedString(String value)
	{
		if (value.length() <= this.format.length())
		{
			// A short value is padded on the right with the pattern's own tail, which always
			// matches, and spaces match any position: against pattern "XYZ", the value "B1"
			// becomes "B1Z" with mask "A0A" and fails at index 1.
			if (value.length()<this.format.length())
				value += this.format.substring(value.length());
			char[] cv = this.makeMask(value);
			for (int i=0; i<cf.length; i++)
			{
				if ((cf[i] != cv[i]) && cv[i]!=' ')
					return Format.NOT_VALID;
			}
			return Format.VALID;
		}
		else
			return Format.NOT_VALID_LENGHT;
	}
	
	public int isFormattedNumber(String value, boolean notspace)
	{
		if (value.length() <= this.format.length())
		{
			if (value.length()<this.format.length())
			{
				// A short value is padded on the left with the pattern's leading characters:
				// against "123456789", the value "2222" becomes "123452222", which is all digits
				// and VALID.
				String appo = this.format.substring(0, this.format.length()-value.length());
				value = appo + value;
			}
			char[] cv = this.makeMask(value);
			for (int i=0; i<cf.length; i++)
			{
				if ((cf[i] != cv[i]))
				{
					// At a separator position, a different separator (',' for '.') gives NOT_VALID
					// and any other character gives NOT_VALID_DECIMAL; sep records the pattern's
					// separator either way.
					if (cf[i] == ',' || cf[i] == '.')
					{
						this.sep = cf[i];
						if (cv[i] == ',' || cv[i] == '.')
							return Format.NOT_VALID;
						else
							return Format.NOT_VALID_DECIMAL;
					}
					else if (cv[i] != ' ' || notspace)
						return Format.NOT_VALID;
				}
			}
			return Format.VALID;
		}
		else
			return Format.NOT_VALID_LENGHT;
	}

	public String formatDecimalNumber(String value)
	{
		// Only a 'V' after the first position takes this branch. Example: pattern "000V00" (format
		// "00000", index 3) with value "1234" is padded to " 1234", then becomes " 12.34" and
		// finally "12.34".
		if (this.virtualSeparatorIndex > 0)
		{
			if (value.length()<this.format.length())
			{
				String appo = "                    " + value;
				value = appo.substring(appo.length()-this.format.length(), appo.length());
			}
			value = value.substring(0, this.virtualSeparatorIndex) +"."+value.substring(this.virtualSeparatorIndex);
			return value.trim();
		}
		else
			return value.replaceAll(",", ".");
	}
	
	public char getSep()
	{
		return this.sep;
	}
	
	public void setSep(char sep)
	{
		this.sep = sep;
	}
	
	private char[] makeMaskDate(String value)
	{
		char[] c = value.toCharArray();
		int ci = 0;

		for (int i=0; i<c.length; i++)
		{
			ci = c[i];
			if ((ci>=Format._a && ci<=Format._z) || (ci>=Format._A && ci<=Format._Z))
				c[i] = (char) Format._0;
			else
				c[i] = c[i];
		}
		
		return c;
	}
	
	private char[] makeMask(String value)
	{
		char[] c = value.toCharArray();
		int ci = 0;
		
		for (int i=0; i<c.length; i++)
		{
			ci = c[i];
			if ((ci>=Format._a && ci<=Format._z) || (ci>=Format._A && ci<=Format._Z))
				c[i] = (char) Format._A;
			else if (ci>=Format._0 && ci<=Format._9)
				c[i] = (char) Format._0;
			else
				c[i] = c[i];
		}
		
		return c;
	}
	
	public String getMask()
	{
		if (this.cf != null)
			return new String(this.cf);
		else
			return "";
	}
	
	public static void main(String[] a)
	{
		try
		{
		Type t = new Type("number");
		Format f = new Format("123456789", t);
		int esito = f.isFormattedNumber("2222", false);
		System.out.println(esito);
		System.out.println(f.formatDecimalNumber(" 11"));
		
							System.out.println(", = "+ ((int)','));
							System.out.println(". = "+ ((int)'.'));
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		
		
	}
}
