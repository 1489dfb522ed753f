/*
 * Tests whether a value belongs to a domain string of single-quoted items by searching it for the
 * quoted value. The search runs first on the text as given, then on a copy with all spaces
 * removed, so the item "'A '" also matches the value "A".
 */
package it.talvalix.eaf.parser.structure;

public class Domain
{
	private String domain;
	private String normalyzedDomain;
	
	public Domain(String domain)
	{
		this.setDomain(domain);
	}

	public String getDomain()
	{
		return domain;
	}

	private void setDomain(String domain)
	{
		this.domain = domain;
		this.normalyze();
	}
	
	public boolean inDomain(String value)
	{
		// The match is by substring, so the value must appear with its own quotes.
		boolean ret = (domain.indexOf("'"+value+"'")>=0);
		if (!ret)
			ret = (normalyzedDomain.indexOf("'"+value+"'")>=0);
		
		return ret;
	}
	
	private void normalyze()
	{
		this.normalyzedDomain = this.domain.replaceAll(" ", "");
	}
	
	public static void main(String[] a)
	{
		Domain d = new Domain("'A ', 'BB', ' '");
		System.out.println(d.inDomain("A  "));
	}
}
