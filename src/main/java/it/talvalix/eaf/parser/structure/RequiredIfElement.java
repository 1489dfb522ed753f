/*
 * Parses one requiredIf condition string in the constructor into a dependency field name, a
 * condition type code, a negation flag and, for the "in" forms, a Domain or an Interval.
 * isRequiredIfElement looks that field up in a StructureRecord and reads its value from the record
 * object, which is a Map or a bean, through getParameterFromObject. It then tests the value
 * against the parsed condition. The setters change this state without parsing again, so the type
 * code and the domain or interval must be kept in step.
 */
package it.talvalix.eaf.parser.structure;

import it.talvalix.eaf.parser.exception.ParserCriticalException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Parsed form of one requiredIf condition: "<field> [not] in domain(...)", "<field> [not] in
 * interval(...)", "<field> is null" or "<field> is not null". It is evaluated against a record by
 * reading the dependency field by property key from a Map, or through its getter from a bean.
 */
public class RequiredIfElement {
	
	/**
	 * Codes held in requiredIfType; setRequiredIf picks one and isRequiredIfElement switches on
	 * it.
	 */
	public static final int DEPENDENCY_FIELD_IS_NOT_NULL = 0;
	public static final int DEPENDENCY_FIELD_IS_NULL = 1;
	public static final int DEPENDENCY_FIELD_IN_DOMAIN = 2;
	public static final int DEPENDENCY_FIELD_IN_INTERVAL = 3;	
	
	//nome del campo da cui si dipende
	private String dependencyFiled;
	
	// valorizzato solo per la condizione 'in domain(...)'
	private Domain domain;
	
	// valorizzato solo per la condizione 'in interval(...)'
	private Interval interval;
	
	/**
	 * Always set once the constructor returns, because every parse branch either assigns it or
	 * throws.
	 */
	private int requiredIfType;
	
	/**
	 * Condition text as given, stored before it is checked.
	 */
	private String requiredIf;
	
	/**
	 * Set only by a " not" before " in". The "is not null" form is carried by the type code
	 * instead, so this flag is read only for domain and interval tests.
	 */
	private boolean notCondition = false;
	
	public RequiredIfElement(String requiredIf) throws SAXException {
		setRequiredIf(requiredIf);
	}

	
	public String getRequiredIf() {
		return requiredIf;
	}
	
	/**
	 * The " in " forms are tried before " is ", and either marker must follow at least one
	 * character, so a condition that starts with one is rejected. Every shape not recognised
	 * raises SAXException.
	 */
	private void setRequiredIf(String requiredIf) throws SAXException {
		this.requiredIf = requiredIf;
		
		if ( requiredIf.indexOf(" in ") > 0) {
			String condition;
			// Example: "PIPPO not in domain('A', 'B')" gives v[0] "PIPPO not" and v[1] "
			// domain('A', 'B')". The " not" found at index 5 cuts the field name to "PIPPO".
			String[] v = requiredIf.split(" in ");
			int indexNot = v[0].indexOf(" not");
			
			dependencyFiled = v[0].trim();
			if ( indexNot > 0) {
				notCondition = true;
				dependencyFiled = dependencyFiled.substring(0, indexNot).trim();
			}
			condition = v[1];
			
			if (condition.trim().startsWith("domain")) {
				// Splitting on either parenthesis leaves the text between them in v[1], such as
				// "'A', 'B'", or "1..*" for "interval(1..*)".
				v = condition.split("[()]");
				domain = new Domain(v[1]);
				requiredIfType = RequiredIfElement.DEPENDENCY_FIELD_IN_DOMAIN;
			}
			else if (condition.trim().startsWith("interval")) {
				v = condition.split("[()]");
				interval = new Interval(v[1]);
				requiredIfType = RequiredIfElement.DEPENDENCY_FIELD_IN_INTERVAL;
			}
			else 
				throw new SAXException("Formato '"+requiredIf+"' non valido.");
		}
		else if ( requiredIf.indexOf(" is ") > 0) {
			String[] v = requiredIf.split(" is ");
			dependencyFiled = v[0].trim();
			String condition = v[1];
			// Removing every space makes "not null" and "not  null" both read as "notnull"; the
			// comparison ignores case, so "NULL" also matches.
			condition = condition.replaceAll(" ", "");
			if ( condition.equalsIgnoreCase("null") )
				requiredIfType = RequiredIfElement.DEPENDENCY_FIELD_IS_NULL;
			else if ( condition.equalsIgnoreCase("notnull") )
				requiredIfType = RequiredIfElement.DEPENDENCY_FIELD_IS_NOT_NULL;
			else
				throw new SAXException("Formato '"+requiredIf+"' non valido.");
		}
		else
			throw new SAXException("Formato '"+requiredIf+"' non valido.");
	}
	
	/**
	 * Returns whether the condition holds for this record object. The dependency field must be
	 * declared in sRec, otherwise ParserCriticalException is thrown. A null value is true only for
	 * the "is null" type, and false for domain and interval tests even when negated. Values are
	 * tested through toString().
	 */
	public boolean isRequiredIfElement (StructureRecord sRec, Object object) throws ParserCriticalException {
		StructureField sField =  sRec.getFieldByName(dependencyFiled);
		if ( sField == null ) throw new ParserCriticalException(new Exception("Field '"+dependencyFiled+"' non previsto. ") );
		
		Object value = getParameterFromObject(sField, object);
		switch (getRequiredIfType()) {
		case DEPENDENCY_FIELD_IS_NOT_NULL:
			if ( value != null) return true;
			else return false;
		case DEPENDENCY_FIELD_IS_NULL:
			if ( value == null) return true;
			else return false;
		case DEPENDENCY_FIELD_IN_DOMAIN:
			if ( value != null) {
				if ( notCondition ) return !domain.inDomain(value.toString());
				else return domain.inDomain(value.toString());
			}
			else return false;
		case DEPENDENCY_FIELD_IN_INTERVAL:
			if ( value != null) {
				if ( notCondition ) return !interval.inInterval(value.toString());
				else return interval.inInterval(value.toString());
			}
			else return false;
		}

		// Reached only when requiredIfType holds a code outside the four constants, which
		// setRequiredIfType allows.
		return false;
	}

	/**
	 * Maps are read by property key. Beans call the no-argument getter named "get" plus the
	 * property with its first letter upper-cased. For example, property "codice" calls
	 * getCodice(). Every reflection failure is rethrown as ParserCriticalException.
	 */
	private Object getParameterFromObject(StructureField sField, Object object) throws ParserCriticalException {
		Object ret = null;
		// Map entries are read directly, so a missing key and a null value both yield null.
		if (object instanceof Map)
			return ((Map) object).get(sField.getProperty());
		try {
			Class beanClass = object.getClass();
			Class[] classeParametro = null;
			Object[] parametro = null;
			StringBuffer methodName = new StringBuffer("get");
			
			methodName.append(sField.getProperty().substring(0,1).toUpperCase());
			methodName.append(sField.getProperty().substring(1));
			
			// A null parameter-type array and a null argument array both mean a no-argument method
			// to Class.getMethod and Method.invoke.
			Method metodoGetter = beanClass.getMethod(methodName.toString(), classeParametro);
			ret = metodoGetter.invoke(object, parametro);
			return ret;
		} catch (SecurityException e) {
			throw new ParserCriticalException(e);
		} catch (IllegalArgumentException e) {
			throw new ParserCriticalException(e);
		} catch (NoSuchMethodException e) {
			throw new ParserCriticalException(e);
		} catch (IllegalAccessException e) {
			throw new ParserCriticalException(e);
		} catch (InvocationTargetException e) {
			throw new ParserCriticalException(e);
		}
	} 

	/**
	 * Parses sample conditions of each supported shape, with each call replacing rIf; a malformed
	 * one would have its SAXException printed.
	 */
	public static void main(String[] args) {
		
		
		try {
			RequiredIfElement rIf = new RequiredIfElement("PIPPO not in domain('A', 'B')");
			rIf = new RequiredIfElement("PIPPO in interval(1..*)");
			rIf = new RequiredIfElement("PIPPO not in interval(1..*)");
			rIf = new RequiredIfElement("PIPPO is null");
			rIf = new RequiredIfElement("PIPPO is not null");
			
			rIf.getDependencyFiled();
		} catch (SAXException e) {
			e.printStackTrace();
		}		
		
		
		
	}


	public String getDependencyFiled() {
		return dependencyFiled;
	}


	public void setDependencyFiled(String dependencyFiled) {
		this.dependencyFiled = dependencyFiled;
	}


	public Domain getDomain() {
		return domain;
	}


	public void setDomain(Domain domain) {
		this.domain = domain;
	}


	public Interval getInterval() {
		return interval;
	}


	public void setInterval(Interval interval) {
		this.interval = interval;
	}


	public int getRequiredIfType() {
		return requiredIfType;
	}


	/**
	 * Changes only the type code. No domain or interval is created here, yet isRequiredIfElement
	 * dereferences them for the matching types.
	 */
	public void setRequiredIfType(int requiredIfType) {
		this.requiredIfType = requiredIfType;
	}

}
