/*
 * Holds one field type, checked at construction against a fixed set of four names, and answers
 * which of them it is. An unknown name throws SAXException, so a Type always carries one of the
 * allowed values.
 */
package it.talvalix.eaf.parser.structure;

import org.xml.sax.SAXException;

public class Type {
   public final static String DATE      = "date";
   public final static String TEXT      = "text";
   public final static String NUMBER    = "number";
   public final static String DECIMAL   = "decimal";
   
   private final static String validTypes = "{'text', 'number', 'decimal', 'date'}";
   
   private String type;


   public Type(String type) throws SAXException {
      this.setType(type);
   }

   public String getType() {
      return type;
   }

   private void setType(String type) throws SAXException {
      // Quoting the value first matches only whole entries: "number" becomes "'number'" and is
      // found, while "dec" becomes "'dec'" and is not; null becomes "'null'" and is rejected.
      if (validTypes.indexOf("\'" + type + "\'") >= 0) {
         this.type = type;
      } else {
         // The message names the attribute and tag and lists the allowed values.
         StringBuffer sb = new StringBuffer();
         sb.append("L'attributo \'");
         sb.append("type");
         sb.append("\' del tag \'");
         sb.append("field");
         sb.append("\' pu\u00f2 assumere i valori ");
         sb.append(validTypes);
         throw new SAXException(sb.toString());
      }
   }

   /**
    * Cannot throw, because the constructor never leaves type null.
    */
   public boolean isDate() {
      return type.equals(DATE);
   }

   public boolean isText() {
      return type.equals(TEXT);
   }

   public boolean isNumber() {
      return type.equals(NUMBER);
   }

   public boolean isDecimal() {
      return type.equals(DECIMAL);
   }
}
