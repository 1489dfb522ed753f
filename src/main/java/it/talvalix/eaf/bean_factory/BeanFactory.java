/*
 * Generates Java source for a serializable bean from a StructureRecord, and can then compile and
 * load it. generate splits the qualified class name and hands the parts to writeClass. writeClass
 * emits a private field, a setter and a getter for each named field, typed by decodeType. Sources
 * go under a package directory relative to the working directory, which is the same relative path
 * compile reads from.
 */
package it.talvalix.eaf.bean_factory;

import com.sun.tools.javac.Main;

import it.talvalix.eaf.parser.structure.StructureField;
import it.talvalix.eaf.parser.structure.StructureRecord;
import it.talvalix.eaf.parser.structure.Type;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class BeanFactory {

		/**
		 * Set by generate and read by writeClass, which is only reached through generate.
		 */
		private StructureRecord sRec;
		
		/**
		 * Creazione del sorgente di un bean a partire dalla struttura che
		 * definisce i campi. Package e nome della classe sono ricavati dal
		 * nome completo della classe indicato nella struttura.
		 * 
		 * @param sRec
		 */
		public void generate(StructureRecord sRec) {
			
			this.sRec = sRec;
			
			// Splits at the last dot, so "a.b.Order" gives package "a.b" and class "Order". A name
			// with no dot makes substring(0,-1) throw StringIndexOutOfBoundsException.
			String _package = sRec.getClassName().substring(0,sRec.getClassName().lastIndexOf("."));
			String _className = sRec.getClassName().substring(sRec.getClassName().lastIndexOf(".") + 1);
			writeClass(_package, _className);
			
		}
		
		/**
		 * Returns the package-qualified name after a complete write; I/O errors are printed and
		 * not thrown.
		 */
		private String writeClass(String _package, String _className) {
			String className = null;
			List<StructureField> fields = sRec.getFileds();
			FileWriter fw = null;
			
	    try {
	    		if(_className != null && !_className.equals("")){
	    			className = _className;
	    		}
	    		
	    		//creo direcotry bean
	    		String path = _package.replace(".", "/");
	    		File fp = new File(path);
	    		fp.mkdirs();
			    fw = new FileWriter(new File(path, className+".java"));
			    
			    fw.write("package "+_package+";\r\n\r\n");
			    fw.write("public class "+className+" implements java.io.Serializable{\r\n\r\n");
			    StringBuffer sbDecl = null;
			    
			    // Fields with a null or empty property are skipped here and in the accessor loop
			    // alike.
			    for(int i=0;i<fields.size();i++){
			    	StructureField field = fields.get(i);
			    	if(field.getProperty() != null && !field.getProperty().equals("")){
					    sbDecl = new StringBuffer("    /*\r\n");
					    sbDecl.append("    * ").append(field.getDescription()).append("\r\n");
					    sbDecl.append("    */\r\n");
					    fw.write(sbDecl.toString());
					    
						sbDecl = new StringBuffer("    private ");
						sbDecl.append(BeanFactory.decodeType(field.getType(), field.getSize()));
						sbDecl.append(" ").append(field.getProperty()).append(";\r\n");
						fw.write(sbDecl.toString());
			    	}						
			    }
			    
			    fw.write("\r\n\r\n");
			    
				//costruttore
			    sbDecl = new StringBuffer("    public ");
			    sbDecl.append(className).append("() { }\r\n\r\n");
			    fw.write(sbDecl.toString());
			    
			    for(int i=0;i<fields.size();i++){
			    	StructureField field = fields.get(i);
			    	if(field.getProperty() != null && !field.getProperty().equals("")){
					//metodi set
					sbDecl = new StringBuffer("    public void set");
					// Only the first character is upper-cased: property "orderId" yields
					// setOrderId and getOrderId.
					sbDecl.append(field.getProperty().substring(0,1).toUpperCase()).append(field.getProperty().substring(1)).append("(");
					sbDecl.append(BeanFactory.decodeType(field.getType(), field.getSize()));
					sbDecl.append(" ").append(field.getProperty()).append("){\r\n");
					sbDecl.append("        this.").append(field.getProperty()).append("=").append(field.getProperty()).append(";\r\n    }\r\n\r\n");
					fw.write(sbDecl.toString());
										
					//metodi get
					sbDecl = new StringBuffer("    public ");
					sbDecl.append(BeanFactory.decodeType(field.getType(), field.getSize()));
					sbDecl.append(" get").append(field.getProperty().substring(0,1).toUpperCase()).append(field.getProperty().substring(1)).append("(");
					sbDecl.append("){\r\n");
					sbDecl.append("        return this.").append(field.getProperty()).append(";\r\n    }\r\n\r\n");
					fw.write(sbDecl.toString());
			    	}
				
			    }
				    
				fw.write("}\r\n\r\n");
			    fw.flush();
			    // The second close in finally has no effect once this one succeeds; it covers the
			    // exception paths.
			    fw.close();
			    className = _package+"."+_className;
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			} catch (IOException e3) {
				e3.printStackTrace();
			} finally {
				if (fw != null) try { fw.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			
			return className;
			
		}
		
		/**
		 * The first matching test wins, in the order date, text, decimal. Any other type maps by
		 * size: 3 gives Short, 9 gives Integer, and 10 or more gives Long. Names are fully
		 * qualified, so the generated source needs no imports.
		 */
		public static String decodeType(Type type, int size){
			
			String javaType = "";
			
			if(type.isDate()){
				javaType = Date.class.getName();
			}else if(type.isText()){
				javaType = String.class.getName();
			}else if(type.isDecimal()){
				javaType = BigDecimal.class.getName();
			}else{
				if(size < 4) javaType = Short.class.getName();
				else if(size < 10) javaType = Integer.class.getName();
				else javaType = Long.class.getName();
			}
			
			return javaType;
			
		}
		
		/**
		 * Compiles the source at the path writeClass wrote, sending classes to buildPath when one
		 * is given. It then loads the class through the thread's context class loader and returns
		 * null if the class is not found.
		 */
		public Class compile(String className, String buildPath){
			
			if(buildPath == null){
				Main.compile(new String[]{className.replace(".", "/")+".java"});
			}else{
				Main.compile(new String[]{"-d", buildPath, className.replace(".", "/")+".java"});
			}
	        ClassLoader loader = Thread.currentThread().getContextClassLoader();  
	        
	        Class cls = null;
	        try {
				cls = loader.loadClass(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			return cls;
			
		}
		
}
