/*
 * Parses a "min..max" range and tests numeric strings against it. A bound that does not parse as a
 * float, such as '*', becomes open and leaves its value at 0.
 */
package it.talvalix.eaf.parser.structure;

import org.xml.sax.SAXException;

public class Interval
{
	private String	interval;
	private float	min	= 0;
	private float	max	= 0;
	private boolean	no_min	= false;
	private boolean	no_max	= false;
	
	public Interval(String interval) throws SAXException
	{
		this.setInterval(interval);
	}

	private void setInterval(String interval) throws SAXException
	{
		this.interval = interval;
		// Exactly one ".." is required: "5" and "1..10..20" throw, and so does "1.." because split
		// drops the trailing empty part.
		String[] v = interval.split("\\.\\.");
		if (v.length != 2)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Il valore '");
			sb.append(interval);
			sb.append("' non è un intervallo valido per l'attributo '");
			sb.append("interval");
			sb.append("' del tag '");
			sb.append("field");
			sb.append("'. Valori devono essere del tipo: '1..10' o '1..*' o '*..10' ecc.");
			throw new SAXException(sb.toString());
		}
		try
		{
			this.min = Float.parseFloat(v[0]);
		}
		catch (NumberFormatException e)
		{
			this.no_min = true;
		}
		try
		{
			this.max = Float.parseFloat(v[1]);
		}
		catch (NumberFormatException e)
		{
			this.no_max = true;
		}
				
		
	}
	
	public String getInterval()
	{
		return this.interval;
	}
	
	public boolean inInterval(String value)
	{
		try
		{
			// A null or blank value is out of range rather than an error; commas are read as dots,
			// so "2,5" tests as 2.5.
			if (value==null || value.trim().equals(""))
				return false;
			float v = Float.parseFloat(value.trim().replaceAll(",", "."));
			// An open bound leaves its value at 0, so "*..*" accepts every number (v<=0, or else
			// v>=0). With "*..10", the value "12" falls through to false.
			if (no_min || no_max)
			{
				if (no_min && v <= max)
					return true;
				else if (no_max)
					return (v >= min);
			}
			else
				return (v >= min && v <= max); 
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return false;
	}
}
