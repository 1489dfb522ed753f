/*
 * Evaluates a condition whose atoms are brace-enclosed tests containing " in " or " is ", joined
 * by and, or and parentheses. The setter replaces each atom with a key exspr<i> bound to a
 * RequiredIfElement and appends " or $false$". isRequiredIf then rewrites the text pass by pass,
 * replacing operand pairs with $true$ or $false$ until one literal remains. Atoms are evaluated by
 * their elements against the record and the object, and their exceptions propagate.
 */
package it.talvalix.eaf.parser.structure;

import it.talvalix.eaf.parser.exception.ParserCriticalException;
import it.talvalix.eaf.parser.exception.ParserException;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class RequiredIf
{
	private String requiredIf;
	private String formattedRequiredIf;
	private Map<String, RequiredIfElement> expressions;
	
	public RequiredIf(String requiredIf) throws SAXException
	{
		this.setRequiredIf(requiredIf);
	}

	public String getRequiredIf()
	{
		return requiredIf;
	}

	public void setRequiredIf(String requiredIf) throws SAXException
	{
		this.requiredIf = requiredIf;
		this.formattedRequiredIf = requiredIf;
		this.expressions = new HashMap<String, RequiredIfElement>();
		// Splitting on either brace puts atoms at odd indexes: "{A in x} and ({B is y})" gives
		// ["", "A in x", " and (", "B is y", ")"], so the keys are exspr1 and exspr3.
		String[] exspr = requiredIf.split("[{}]");
		for (int i=0; i<exspr.length; i++)
		{
			if (exspr[i].indexOf(" in ")>0 || exspr[i].indexOf(" is ")>0)
			{
				this.expressions.put("exspr"+i, new RequiredIfElement(exspr[i]));
				this.formattedRequiredIf = this.formattedRequiredIf.replace("{"+exspr[i]+"}", "exspr"+i);
			}
		}
		// The appended or lets even a single atom be reduced: "exspr1 or $false$" becomes "$true$"
		// or "$false$" in one pass.
		this.formattedRequiredIf = this.formattedRequiredIf +" or $false$";
	}
	public boolean isRequiredIf(StructureRecord sRec, Object object) throws ParserException, ParserCriticalException
	{
		String appo = this.formattedRequiredIf;
		// Each pass reduces the first two operands of one group to $true$ or $false$. Segments
		// ending in "and" or "or" lead into a parenthesis and are skipped, so the inner group goes
		// first. In "exspr1 and (exspr3 or exspr5) or $false$" the group is reduced first; then
		// evalOr treats "exspr1 and $true$" as one operand. Only the text before a ")" is tested for
		// "or", so a group such as "(exspr3 and exspr5) or ..." goes to the and-branch.
		while(!appo.equalsIgnoreCase("$true$") && !appo.equalsIgnoreCase("$false$"))
		{
			String[] v = appo.split("[(]");
			for (int i=0; i<v.length; i++)
			{
				String el = v[i];

				if (el.split("[)]")[0].indexOf(" or ")>0 && !el.trim().endsWith("and") && !el.trim().endsWith("or"))
				{
					String[] args = el.split("[)]");

					el = args[0];
					args = el.split(" or ");
					if (args.length >= 2)
					{
						String val = this.convert(this.evalOr(args, sRec, object));
						// All operands are evaluated, but only the first two are replaced in the
						// text, matched by their trimmed text joined with single spaces; for "a or
						// b or c" the result stands for "a or b", and c is combined again on the
						// next pass.
						appo = appo.replace(args[0].trim()+" or "+ args[1].trim(), val);
						// Removes the parentheses around a lone result so that later passes see it
						// as a plain operand.
						appo = this.format(appo);
					}
				}
				else if (el.indexOf(" and ")>0 && !el.trim().endsWith("and") && !el.trim().endsWith("or"))
				{
					String[] args = el.split("[)]");

					el = args[0];
					args = el.split(" and ");
					if (args.length >= 2)
					{
						String val = this.convert(this.evalAnd(args, sRec, object));
						appo = appo.replace(args[0].trim()+" and "+ args[1].trim(), val);						
						appo = this.format(appo);
					}
				}				
			}
		}
		return this.eval(appo, sRec, object);
	}
	
	/**
	 * An operand that still holds " or " is evaluated as an or group; && short-circuits, so after
	 * the first false no later atom is evaluated.
	 */
	private boolean evalAnd(String[] args, StructureRecord sRec, Object object) throws ParserException, ParserCriticalException
	{
		boolean ret = true;
		for(int i=0; i<args.length; i++)
		{
			if (args[i].indexOf(" or ")>0)
			{
				ret = ret && this.evalOr(args[i].split(" or "), sRec, object);
			}
			else
			{
				ret = ret && this.eval(args[i], sRec, object);
			}
		}
		return ret;
	}

	/**
	 * Mirrors evalAnd: an operand holding " and " is evaluated as an and group, and || skips every
	 * atom after the first true.
	 */
	private boolean evalOr(String[] args, StructureRecord sRec, Object object) throws ParserException, ParserCriticalException
	{
		boolean ret = false;
		for(int i=0; i<args.length; i++)
		{
			if (args[i].indexOf(" and ")>0)
			{
				ret = ret || this.evalAnd(args[i].split(" and "), sRec, object);
			}
			else
			{
				ret = ret || this.eval(args[i], sRec, object);
			}
		}
		return ret;
	}
	
	private String convert(boolean val)
	{
		if (val)
			return "$true$";
		else
			return "$false$";
	}

	private String format(String s)
	{
		String appo = s.replace("($true$)", "$true$");
		return appo.replace("($false$)", "$false$");
	}
	
	/**
	 * Literals match ignoring case; any other text is trimmed and looked up as an exspr key.
	 */
	private boolean eval(String value, StructureRecord sRec, Object object) throws ParserException, ParserCriticalException
	{
		if (value.equalsIgnoreCase("$true$"))
			return true;
		else if (value.equalsIgnoreCase("$false$"))
			return false;
		else
			return this.expressions.get(value.trim()).isRequiredIfElement(sRec, object);
	}
	
	public static void main(String[] args) throws SAXException
	{
		RequiredIf si = new RequiredIf("{PIPPO in domain('A', 'B')} and ({NOME is not null} or {COGNOME is not null})");
		si.getRequiredIf();
	}
}
