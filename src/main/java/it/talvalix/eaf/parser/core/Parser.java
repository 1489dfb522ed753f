/*
 * Reads an input record by record and turns each record into a bean or a Map, checking it against
 * a record structure. The structure is parsed once and then cached for all parsers by source and
 * last-modified time. A subclass supplies raw lines through _getRecordLine. After initParser,
 * callers loop on next(), which builds a ParserRecord and counts it per type. They then call
 * getElement(), which checks the record length, fills the object field by field and applies
 * required-if rules. makeRecordLineFromObject works the other way, writing an object back as a
 * positional, delimited or XML line.
 */
package it.talvalix.eaf.parser.core;

import it.talvalix.eaf.bean_factory.BeanFactory;
import it.talvalix.eaf.parser.exception.ParserCriticalException;
import it.talvalix.eaf.parser.exception.ParserException;
import it.talvalix.eaf.parser.exception.StructureCriticalException;
import it.talvalix.eaf.parser.structure.RequiredIf;
import it.talvalix.eaf.parser.structure.StructureField;
import it.talvalix.eaf.parser.structure.StructureFile;
import it.talvalix.eaf.parser.structure.StructureParser;
import it.talvalix.eaf.parser.structure.StructureRecord;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Questa bean e' responsabile della struttura generale di un Parser: un file
 * e' composto da N records, letti uno alla volta.
 * 
 * Attributi privati/protetti:
 * 1) structureFile: identifica la struttura (xml) di un parser (file utente)
 * 2) pRecord: utilizzato per gestire il singolo record relativo
 * 3) errorsCurrentRecord: lista degli errori su un record.
 * 4) errorsPerRecord: mappa per record di tutti gli errori. La dimensione della
 *                     mappa e' uguale al numero di record del file.
 *                     La chiave e' il numRecord, valore e' la lista degli errori
 *                     per quel record.
 * 5) numRecPerType: numero di record per tipo (utilizzato per i test di min/max elements
 *                   presenti nella struttura xml 
 * 6) classPerRecord: informazioni per istanziare un oggetto bean 
 * 7) objectPerRecord: oggetti (bean) relativi al un tipo di record.
 * 8) errors: eventuali errori per questo parser
 * 
 */
public abstract class Parser {	
		/**
		 * Cache shared by every Parser instance, keyed by path+fileName (joined with no separator)
		 * or by resource name, so a structure is parsed once and reused. The map is synchronized
		 * because parsers built on different threads share it.
		 */
		private static Map<String,StructureFile> structureFiles=Collections.synchronizedMap(new HashMap<String,StructureFile>());
		/**
		 * Points at the instance held in the shared cache, so parsers loaded from the same source
		 * see the same object.
		 */
		protected StructureFile structureFile;
		/**
		 * Current record: null before the first next() and after next() returns false, which
		 * getElement checks.
		 */
		protected ParserRecord pRecord=null;
		/**
		 * One-based count of records read; next() increments it before building the record.
		 */
		private int numRecord=0; 
		/**
		 * When true, field errors are only collected; when false, the first collected error is
		 * rethrown as a ParserCriticalException.
		 */
		private boolean onErrorContinue=true;
		/**
		 * When true, a field that fails verification is not converted: a bean setter receives null
		 * and a Map key is left unset.
		 */
		private boolean skipBadValue=false;

		
		
		/**
		 * A new list is made for each record and the same instance is stored in errorsPerRecord,
		 * so additions show up in both.
		 */
		protected List<ParserException> errorsCurrentRecord;
		

		/**
		 * Keyed by the zero-based record index as a string: record 1 is stored under "0".
		 */
		private Map<String, List> errorsPerRecord;
		/**
		 * Only types with a min or max above zero are counted; incPerType fills it and next()
		 * reads it at end of input.
		 */
		private Map<String,Integer> numRecPerType; 
		/**
		 * Keyed by class name, not record type, so record types sharing a class share one entry.
		 */
		private Map<String,Class> classPerRecord;
		/**
		 * Holds the single instance for singleton-scoped records; getObjectInstance returns it for
		 * every such record, so it is refilled in place.
		 */
		private Map<String,Object> objectPerRecord;
		/**
		 * Set by any added error; cleared only by initParser or setErrors.
		 */
		private boolean errors=false;
		/**
		 * toString of the last raw line, or null once input is exhausted.
		 */
		private String currentRecordLine=null;

		
		/**
		 * The cached structure is reparsed only when there is no entry or the cached timestamp is
		 * older than the file's. Example: cached 1000, file now 2000, so it is parsed again and
		 * stored with 2000.
		 */
		private final synchronized void loadStructure(String path, String fileName) throws StructureCriticalException {
			long lastModified=-1;
			File f=new File(path,fileName);
			if (f!=null){
				lastModified=f.lastModified();
			}
			// Key is the plain concatenation, so ("conf/", "a.xml") and ("conf", "/a.xml") both
			// map to "conf/a.xml".
			this.structureFile=structureFiles.get(path+fileName);
			if ( (this.structureFile==null)  ||
				 (this.structureFile!=null && (this.structureFile.getLastModified()<lastModified || lastModified<0))
			  ){
				StructureParser structureParser=new StructureParser(path,fileName);
				structureFile=structureParser.getStructureFile();
				// Stored so the next load can tell whether the file changed since this parse.
				structureFile.setLastModified(lastModified);
				structureFiles.put(path+fileName,structureFile);
			}
		}
		/**
		 * Same caching as the path variant, keyed by resource name and resolved through the
		 * current thread's context class loader.
		 */
		private final synchronized void loadStructure(String resource) throws StructureCriticalException {
			long lastModified=-1;
			URL resourceUrl = Thread.currentThread().getContextClassLoader().getResource(resource);
			if (resourceUrl==null) throw new StructureCriticalException(new StringBuilder("Risorsa '").append(resource).append("' non trovata.").toString());
			// For a resource that is not a plain file, such as one inside a jar, File.lastModified
			// returns 0, so a cached entry stamped 0 is never older and is reused.
			File f=new File(resourceUrl.getFile());
			if (f!=null){
				lastModified=f.lastModified();
			}
			this.structureFile=structureFiles.get(resource);
			if ( (this.structureFile==null)  ||
				  (this.structureFile!=null && (this.structureFile.getLastModified()<lastModified || lastModified<0))
			   ){
				// The stream is opened only when the structure must be parsed again.
				InputStream input=Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
				StructureParser structureParser=new StructureParser(input);
				structureFile=structureParser.getStructureFile();
				structureFile.setLastModified(lastModified);
				structureFiles.put(resource,structureFile);
			}
		}
		
		/**
		 * Loads the structure and record classes; initParser is not called here and must run
		 * before next().
		 */
		protected Parser(String path, String fileName) throws StructureCriticalException{
			loadStructure(path,fileName);
			initStructure();
		}

		protected Parser(String resource)  throws StructureCriticalException{
			loadStructure(resource);
			initStructure();
		}
		
		/**
		 * Loads the class of every record type and creates singleton instances up front. A missing
		 * class is tolerated only when the record is marked isGenerate; that class is then absent
		 * from classPerRecord.
		 */
		private final void initStructure() throws StructureCriticalException {
			classPerRecord=new HashMap<String,Class>(structureFile.getRecords().size());
			objectPerRecord=new HashMap<String,Object>(structureFile.getRecords().size());

			StructureRecord sRec;
			Iterator<String> iter = this.structureFile.getRecords().keySet().iterator();
			while(iter.hasNext()){
				 sRec=this.structureFile.getRecords().get(iter.next());
				 try{
					 classPerRecord.put(sRec.getClassName(), Class.forName(sRec.getClassName(),true,Thread.currentThread().getContextClassLoader()));
					 if (sRec.getScope().equalsIgnoreCase(StructureRecord.RECORD_SCOPE_SIGLETON)){
					   // Created once per record through the public no-argument constructor and
					   // reused for all records of that class.
					   objectPerRecord.put(sRec.getClassName(),getNewInstance(sRec.getClassName()));
					 }
				 }catch (ClassNotFoundException e){
					 if (!sRec.isGenerate()) throw new StructureCriticalException(e.getMessage()); 
				 }catch (SecurityException e){
					 throw new StructureCriticalException(e.getMessage()); 
				 }catch (IllegalArgumentException e){
					 throw new StructureCriticalException(e.getMessage()); 
				 }catch (NoSuchMethodException e){
					 throw new StructureCriticalException(e.getMessage()); 
				 }catch (InstantiationException e){
					 throw new StructureCriticalException(e.getMessage()); 
				 }catch (IllegalAccessException e){
					 throw new StructureCriticalException(e.getMessage()); 
				 }catch (InvocationTargetException e){
					 throw new StructureCriticalException(e.getMessage()); 
				 }
			}
		}
		
		
		/**
		 * Resets counts, errors and the record number; required before reading, because next()
		 * writes into the maps created here.
		 */
		protected void initParser(){
			this.numRecPerType = new HashMap<String,Integer>(this.structureFile.getRecords().size()); 
			this.errorsPerRecord=new HashMap<String,List>();			
			this.numRecord=0;
			this.errors=false;
		}

		public boolean next() throws ParserCriticalException {
			boolean hasNext=false;
			// The subclass returns null at end of input, which ends the loop and triggers the
			// minimum checks.
			Object recordLine=_getRecordLine();
			this.currentRecordLine=(recordLine!=null)?recordLine.toString():null;
			pRecord=null;
			hasNext=(recordLine==null)?false:true;
			if (hasNext){
				this.numRecord++;
				pRecord=ParserRecord.getNewInstance(numRecord,recordLine,this.structureFile);
				errorsCurrentRecord = new ArrayList<ParserException>();
				// numRecord is already incremented, so this stores the list under the zero-based
				// index.
				errorsPerRecord.put(new StringBuilder().append(this.numRecord-1).toString(), errorsCurrentRecord); 
				incPerType();
			} else {
				 // End of input: every type with a minimum is checked against its count. Example:
				 // min 2 and one record seen gives LIMETE_MINIMO_NUM_RECORD_VIOLATO; a type never
				 // seen has a null count and also fails.
				 StructureRecord sRec;
				 Iterator<String> iter = this.structureFile.getRecords().keySet().iterator();
				 while(iter.hasNext()){
					 String typeRec=iter.next();
					 Integer count=numRecPerType.get(typeRec);
					 sRec=this.structureFile.getRecords().get(typeRec);
						 if (sRec.getMinElement()>0){
							if ((count==null) || (count.intValue()<sRec.getMinElement())){
								if (sRec.getMinElement()==1){
								  throw new ParserCriticalException(this.numRecord, typeRec, 'S', ParserCriticalException.LIMETE_MINIMO_NUM_RECORD_VIOLATO, new StringBuilder("Per il record tipo '").append(typeRec).append("' e' previsto almeno '").append(sRec.getMinElement()).append("' riga.").toString());
								} else {
								  throw new ParserCriticalException(this.numRecord, typeRec, 'S', ParserCriticalException.LIMETE_MINIMO_NUM_RECORD_VIOLATO, new StringBuilder("Per il record tipo '").append(typeRec).append("' sono previste almeno '").append(sRec.getMinElement()).append("' righe.").toString());
								}
							}
						}
				}
				 
			}
			
			return hasNext;
		}
		
		/**
		 * Returns the next raw record, or null when there are no more.
		 */
		protected  abstract Object _getRecordLine() throws ParserCriticalException ;
		
		
		private final void incPerType() throws ParserCriticalException {
			// Only types with a max or a min above zero are counted, and only counted types can
			// trigger code 22 here or code 23 at end of file.
			if (pRecord.getSRec().getMaxElement()>0 || pRecord.getSRec().getMinElement()>0){ 
				// The count is updated before the check but stored only if the check passes.
				Integer count=numRecPerType.get(pRecord.getSRec().getType());
				if (count==null) count=0;
				count++;
				// Example: with max 1, the second record of that type gives count 2 > 1 and
				// throws.
				if (pRecord.getSRec().getMaxElement()>0 && count.intValue()>pRecord.getSRec().getMaxElement()){
					if (pRecord.getSRec().getMaxElement()==1){
						throw new ParserCriticalException(this.numRecord, pRecord.getSRec().getType(), 'S', ParserCriticalException.LIMETE_MASSIMO_NUM_RECORD_VIOLATO, new StringBuilder("Per il record tipo '").append(pRecord.getSRec().getType()).append("' e' previsto '").append(pRecord.getSRec().getMaxElement()).append("' riga.").toString());
					} else {
						throw new ParserCriticalException(this.numRecord, pRecord.getSRec().getType(), 'S', ParserCriticalException.LIMETE_MASSIMO_NUM_RECORD_VIOLATO, new StringBuilder("Per il record tipo '").append(pRecord.getSRec().getType()).append("' sono previste massimo '").append(pRecord.getSRec().getMaxElement()).append("' righe.").toString());
					}
				}
				numRecPerType.put(pRecord.getSRec().getType(), count);
			}			
		}
		
		/**
		 * Must follow a next() that returned true. The record length is checked first: characters
		 * for positional files, number of fields otherwise.
		 */
		public final Object getElement() throws ParserCriticalException {
			Object element;
			if (pRecord==null){
			   throw new ParserCriticalException(new Exception("Non ci sono più elementi da leggere!"));
		    }
			// Example: recordSize 80 and a 78-character positional line throw
			// LUNGHEZZA_ERRATA_PER_IL_RECORD before any field is read.
			if (pRecord.getSRec().getRecordSize()!=pRecord.getLength()){
			    if (structureFile.isPositional()){
			      throw new ParserCriticalException(this.numRecord, pRecord.getSRec().getType(), 'S', ParserCriticalException.LUNGHEZZA_ERRATA_PER_IL_RECORD, new StringBuilder("Lunghezza errata per il record n°").append(this.numRecord).append(", previsti '").append(pRecord.getSRec().getRecordSize()).append("(+2)' caratteri, riscontrati '").append(pRecord.getLength()).append("(+2)' caratteri.").toString());
			    } else {
				  throw new ParserCriticalException(this.numRecord, pRecord.getSRec().getType(), 'S', ParserCriticalException.LUNGHEZZA_ERRATA_PER_IL_RECORD, new StringBuilder("Lunghezza errata per il record n°").append(this.numRecord).append(", previsti '").append(pRecord.getSRec().getRecordSize()).append("' campi, riscontrati '").append(pRecord.getLength()).append("' campi.").toString());
			    }
		    } 

	        element=makeRecord();
	        // Required-if rules run on the filled object, so they see converted values, not raw
	        // text.
	        if (pRecord.getSRec().isRecordDependency()){
	    	  testRecordDependencies(pRecord.getSRec(),element);
	        }  
			return element;
		}
		
		/**
		 * For each field with a RequiredIf rule, evaluates it against the built object. If the
		 * rule holds and the value is null, a CAMPO_OBBLIGATORIO_ASSENTE error is recorded. If the
		 * rule itself fails and processing continues, required stays false and that field is not
		 * checked.
		 */
		public final void testRecordDependencies(StructureRecord sRec, Object object) throws ParserCriticalException {
			boolean required=false;
			StructureField sField;
			
			for (int i = 0; i < sRec.getFileds().size(); i++) {
				sField=sRec.getFileds().get(i);
				if (sField.getRequiredIf()!=null){
					RequiredIf requiredIf=sField.getRequiredIf();
					required=false;
					try {
						required=requiredIf.isRequiredIf(sRec,object); 
					}catch (ParserException e){
						this.addErrorsCurrentRecord(e); 
						if (!onErrorContinue){
						  throw new ParserCriticalException(e);
					    } 
					}
					if (required){
						Object value=getParameterFromObject(sField,object);
						if (value==null){
							ParserException pe=new ParserException(this.numRecord, sRec.getType(), sField, 'F', ParserException.CAMPO_OBBLIGATORIO_ASSENTE, new StringBuilder("Il campo '").append(sField.getDescription()).append("' e' obbligatorio secondo la regola '").append(sField.getDescription()).append(" richiesto se ").append(requiredIf.getRequiredIf()).append("'.").toString());
							addErrorsCurrentRecord(pe); 
							if (!onErrorContinue){
							  throw new ParserCriticalException(pe);
						    }
						}
					}
				}	
			} // end for
		}
		
		
		/**
		 * Reads a Map entry by property name, or calls the getter built from "get" plus the
		 * capitalised property, e.g. "amount" gives getAmount(). Any reflection failure becomes
		 * critical.
		 */
		private final Object getParameterFromObject(StructureField sField, Object object) throws ParserCriticalException {
			Object ret=null;
			if (object instanceof Map){
				ret=((Map)object).get(sField.getProperty());
			}else{
				try{
					Class beanClass = object.getClass();
					Class[] classeParametro = null;
					Object[] parametro = null;
					Method metodoGetter;
					StringBuffer methodName=null;

					methodName=new StringBuffer("get");
					 
					methodName.append(sField.getProperty().substring(0, 1).toUpperCase());
					methodName.append(sField.getProperty().substring(1));
					metodoGetter = beanClass.getMethod(methodName.toString(), classeParametro);
					ret=metodoGetter.invoke(object, parametro);
					
				}catch (SecurityException e) {
					throw new ParserCriticalException(e);
				}catch (IllegalArgumentException e) {
					throw new ParserCriticalException(e);
				}catch (NoSuchMethodException e) {
					throw new ParserCriticalException(e);
				}catch (IllegalAccessException e) {
					throw new ParserCriticalException(e);
				}catch (InvocationTargetException e) {
					throw new ParserCriticalException(e);
				}
			}
			return ret;
		}
		
		/**
		 * Fills a new or singleton object one field at a time. Each field is verified first, then
		 * converted and stored in a Map entry or through a bean setter.
		 */
		private final Object makeRecord() throws ParserCriticalException {
			Object objIst=null;
			try {
				List<StructureField> sFields=pRecord.getSRec().getFileds();
				StructureField sField;

                objIst=getObjectInstance(pRecord.getSRec().getClassName());
				Class[] classeParametro = new Class[1];
				Object[] parametro = new Object[1];
				Method metodoSetter = null;
				Field field = null;
				boolean skip=false;
 
				for (int index=0; index<sFields.size();index++){
					
					sField=sFields.get(index);
					parametro[0] = null;
					skip=false;
					try {
					  // Verification runs before property-less fields are skipped, so fillers are
					  // still checked.
					  pRecord.verifica_Esistenza_Dominio_Intervallo_Lunghezza(index);
					} catch (ParserException e){
					  this.addErrorsCurrentRecord(e); 
					  if (!onErrorContinue){
					     throw new ParserCriticalException(e);
					  }
					  if (isSkipBadValue()) {
						  skip=true;
					  }
					}					

					// Fields without a property, such as fillers, are validated but never stored.
					if ( (sField.getProperty()==null) || (sField.getProperty().equals("")) ) 
						    continue; // es filler, ecc
					
					// Puts a value only when it was not skipped and the raw value exists. The
					// target Java class comes from BeanFactory.decodeType on the field's type and
					// size.
					if (objIst instanceof Map){ // si setta nella mappa
						try {
						  if (!skip)
						   if (pRecord.values.get(sField.getName())!=null){
					           Class _class=Class.forName(BeanFactory.decodeType(sField.getType(),sField.getSize())); 	
						       ((Map)objIst).put(sField.getProperty(), pRecord.getParametro(index,_class));
						   }
						} catch (ParserException e){
							this.addErrorsCurrentRecord(e);
							parametro[0] = null;
							if (!onErrorContinue){
							   throw new ParserCriticalException(e);
							}
						} catch (ClassNotFoundException e){
							throw new ParserCriticalException(e);							
						}
						
					} else 
					
					{ // altrimenti valorizza il bean con setter
						// The setter name is "set" plus the capitalised property. Its parameter
						// type comes from getDeclaredField, which sees only fields declared on the
						// object's own class, not inherited ones. Otherwise NoSuchFieldException
						// becomes critical.
						StringBuffer methodName=null;

						methodName=new StringBuffer("set");
						 
						methodName.append(sField.getProperty().substring(0, 1).toUpperCase());
						methodName.append(sField.getProperty().substring(1));
						field= objIst.getClass().getDeclaredField(sField.getProperty());
						
						// settaggio del tipo...
						classeParametro[0] = field.getType();
						 
						try {
							if (!skip)
	 						  parametro[0] = pRecord.getParametro(index, field.getType());
						} catch (ParserException e){
							this.addErrorsCurrentRecord(e);
							parametro[0] = null;
							if (!onErrorContinue){
							   throw new ParserCriticalException(e);
						    }
						}					
						// The setter is invoked even when the value was skipped or failed, passing
						// null.
						metodoSetter = objIst.getClass().getMethod(methodName.toString(), classeParametro);
						metodoSetter.invoke(objIst, parametro);
				   }
				}
			}catch (IllegalAccessException e) {
				throw new ParserCriticalException(e);
			}catch (SecurityException e) {
				throw new ParserCriticalException(e);
			}catch (NoSuchMethodException e) {
				throw new ParserCriticalException(e);
			}catch (IllegalArgumentException e) {
				throw new ParserCriticalException(e);
			}catch (InstantiationException e) {
				throw new ParserCriticalException(e);
			}catch (InvocationTargetException e) {
				throw new ParserCriticalException(e);
		    } catch (NoSuchFieldException e) {
		        throw new ParserCriticalException(e);
			}

			return objIst;
		}
		
		/**
		 * Singleton records reuse the instance made in initStructure; every other scope gets a
		 * fresh object.
		 */
		private final Object getObjectInstance(String className) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException{
			Object instObj=null;
			if (pRecord.getSRec().getScope().equalsIgnoreCase(StructureRecord.RECORD_SCOPE_SIGLETON)){
			  instObj=objectPerRecord.get(pRecord.getSRec().getClassName());
			} else {
			  instObj=getNewInstance(className);
		    }
			return instObj;
		}
		
		/**
		 * Uses the public no-argument constructor; the null arrays mean no parameters.
		 */
		private final Object getNewInstance(String className) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException{
			Object instObj=null;
			Class beanClass;
			Class[] classeParametro=null;
			Object[] parametro = null;
			Constructor con;

			beanClass=classPerRecord.get(className);
		    con = beanClass.getConstructor(classeParametro);
		    instObj=con.newInstance(parametro);
			
			return instObj;
		}
		
		/**
		 * First picks the record structure. A single-type file uses its first record. Otherwise it
		 * reads the object's type property and looks up by class name plus type, falling back to
		 * class name alone. Each field is then read by getter, formatted, padded and joined.
		 */
		public String makeRecordLineFromObject(Object obj) throws ParserCriticalException{
			
			StringBuffer recordLine=new StringBuffer();
			Method metodoGetter=null;
			Class[] classeParametro = null;
			Object[] parametro = null;
			StructureField sField;
			List<StructureField> sFields;
			StructureRecord sR=null;
			if (this.structureFile.getTypeRecordFieldName().equalsIgnoreCase(StructureFile.FILE_RECORD_TYPE_FIELD_SINGLE)){
				 Iterator<String> iter = this.structureFile.getRecords().keySet().iterator();
				 sR=this.structureFile.getRecords().get(iter.next());				
			} else {	
			  String propertyTypeName=(this.structureFile.getTypeRecordField()!=null)?this.structureFile.getTypeRecordField().getProperty():null;
			  String propertyTypeValue=null;
			  // With no type field configured, the default property name is used.
			  if (propertyTypeName==null) propertyTypeName=StructureFile.FILE_RECORD_TYPE_FIELD_PROPERTY_DEFAULT;
			  if ((propertyTypeName!=null) && (!propertyTypeName.equals(""))){
				 try{
					StringBuffer methodName=null;
					methodName=new StringBuffer("get");
					methodName.append(propertyTypeName.substring(0, 1).toUpperCase());
					methodName.append(propertyTypeName.substring(1));
					metodoGetter=obj.getClass().getMethod(methodName.toString(), classeParametro);
  					// Any failure, including a missing getter or a null result, leaves the type
  					// value null and falls back to the class-only lookup.
  					propertyTypeValue = metodoGetter.invoke(obj, parametro).toString();
			     } catch(Exception e){
				    propertyTypeValue=null;			    
				 }
			  }
			  if (propertyTypeValue!=null){
				sR=this.structureFile.getStructureRecordByClassName(obj.getClass().getName(),propertyTypeValue);
			  }
			  if (sR==null){
				sR=this.structureFile.getStructureRecordByClassName(obj.getClass().getName());
			  }
			}
			if (sR!=null){
				if (this.structureFile.isXml()){
					recordLine.append("\t<");
					recordLine.append(sR.getType());
					recordLine.append(">");
					recordLine.append("\r\n");	
				}
				sFields=sR.getFileds();
				Object result=null;
				String sValue="";
				
				for (int i = 0; i < sFields.size(); i++) {
					sField=sFields.get(i);
					result = null;
					try {
						if ( (sField.getProperty()!=null) && (!sField.getProperty().equals("")) ){
						  StringBuffer methodName=null;
						  methodName=new StringBuffer("get");
						  methodName.append(sField.getProperty().substring(0, 1).toUpperCase());
						  methodName.append(sField.getProperty().substring(1));
						  metodoGetter=obj.getClass().getMethod(methodName.toString(), classeParametro);
	  					  result = metodoGetter.invoke(obj, parametro);
	  					  }
					} catch(Exception e){
						result=null;
					}
					if (result==null){
					  // A null value or a failed getter writes the field's default value.
					  sValue=sField.getDefaultValue(); 	
					} else if (sField.getType().isDate()){
						SimpleDateFormat sdf=new SimpleDateFormat(sField.getFormat().getFormat());
						sValue = sdf.format((Date)result);
					} else {
						if ( (result != null) && (result instanceof BigDecimal) ) {
						  sValue=new StringBuilder().append(result).toString();
						} else {
			  			  sValue=result.toString();
						}
					    // attenzione il formato e' x.xx con x.xx->String(BigDecimal)
					    if (sField.getType().isDecimal()){
						  // Example: "1000.99" with separator ',' becomes "1000,99". The separator
						  // is trimmed, so a space separator becomes empty and gives "100099".
						  String sep=new StringBuilder().append(sField.getFormat().getSep()).toString().trim();
						  sValue = sValue.replace(".", sep);
					   }
					}
					
					if (this.structureFile.isPositional()){
						// Example with size 5: "123456" becomes "12345". A non-text "42" becomes
						// "00042" with the left-number filler, else "   42". Text "AB" is followed
						// by the default and then cut to 5.
						if (sValue.length()>sField.getSize()){
							sValue=sValue.substring(0,sField.getSize()); 
						} else if (sValue.length()<sField.getSize()){
							// i non testuali si riempiono a sinistra, i testuali si completano col valore di default
							if (!sField.getType().isText()) {
							  String charFiller=" ";
							  if (this.structureFile.isLeftNumberFillerRequired()) charFiller="0"; 	
							  while (sValue.length()<sField.getSize())
							    sValue=new StringBuilder().append(charFiller).append(sValue).toString();
							} else {
							  sValue=new StringBuilder().append(sValue).append(sField.getDefaultValue()).toString().substring(0,sField.getSize());
							}
						}
					}
					if (this.structureFile.isXml()){
						recordLine.append("\t\t<");	
						recordLine.append(sField.getName());	
						recordLine.append(">");
					}
					if (!this.structureFile.isXml()){
						if (this.structureFile.isPositional()){
							recordLine.append(sValue);
						} else {
							// Delimited values are trimmed and separated, with no separator after
							// the last field; a configured "\t" text means a real tab.
							recordLine.append(sValue.trim());
						}
						if ( (!this.structureFile.isPositional()) && (i<sFields.size()-1) ){
							if (!this.structureFile.getSeparator().equals("\\t"))
							   recordLine.append(this.structureFile.getSeparator());
							else
							   recordLine.append('\t');
						}
					} else {
						recordLine.append(sValue.trim());
					}
					if (this.structureFile.isXml()){
						recordLine.append("</");	
						recordLine.append(sField.getName());	
						recordLine.append(">");	
						recordLine.append("\r\n");
					}
				}
				if (this.structureFile.isXml()){
					recordLine.append("\t</");
					recordLine.append(sR.getType());
					recordLine.append(">");		
				}

				return recordLine.toString();
			}
			// Reached when no record structure matches the object's class.
			throw new ParserCriticalException(new Exception(new StringBuilder("Non esiste nessuna struttura record associata alla classe '").append(obj.getClass().getName()).append("'").toString()));  
		}
		
		/**
		 * Needs a list created by next(); it also marks the parser as having errors.
		 */
		public final void addErrorsCurrentRecord(ParserException exception){
			this.errorsCurrentRecord.add(exception);
			this.errors=true;
		}
		
		public final boolean isErrorsCurrenRecord(){
			if ( (this.errorsCurrentRecord!=null) && (this.errorsCurrentRecord.size()>0) ){
				return true;
			} else {
				return false;
			}
		}
		
		public final StructureFile getStructureFile() {
			return structureFile;
		}
		public final List<ParserException> getErrorsCurrentRecord() {
			return errorsCurrentRecord;
 
		}
		/**
		 * Returns the live map, so later records keep adding to what the caller holds.
		 */
		public Map<String, List> getErrors() {
			return errorsPerRecord;
		}
		
		/**
		 * Looks up by the number exactly as given; next() stores zero-based indexes, so pass the
		 * index, not the one-based count.
		 */
		protected List<ParserException> getErrorsPerRecord(int record) {
			return (List<ParserException>)this.errorsPerRecord.get(new StringBuilder().append(record).toString());
		}
		/**
		 * Creates the list for that record if none exists yet, then flags the parser as having
		 * errors.
		 */
		public void addErrorsPerRecord(int record, ParserException exception) {
			List<ParserException> err=getErrorsPerRecord(record);
			if (err==null){
				err= new ArrayList<ParserException>();
				this.errorsPerRecord.put(new StringBuilder().append(record).toString(), err);
			}
			err.add(exception);
			setErrors(true);
		}
		public final boolean isErrors() {
			return errors;
		}
		/**
		 * Number of records returned by _getRecordLine since the last initParser.
		 */
		public final int getNumRecordReaded() {
			return numRecord;
		}
		

		public final boolean isSkipBadValue() {
			return skipBadValue;
		}
		
		public final void setSkipBadValue(boolean skipBadValue) {
			this.skipBadValue=skipBadValue;
		}
		
		public final void setErrors(boolean errors) {
			this.errors = errors;
		}
		public final boolean isOnErrorContinue() {
			return onErrorContinue;
		}
		public final void setOnErrorContinue(boolean onErrorContinue) {
			this.onErrorContinue = onErrorContinue;
		}
		
		public static void main(String[] args) {
			BigDecimal b = new BigDecimal("1000.99");
            System.out.println(new StringBuilder().append(b).toString());
		}

		
		public String getCurrentRecordLine() {
			return currentRecordLine;
		}

		public void setCurrentRecordLine(String currentRecordLine) {
			this.currentRecordLine = currentRecordLine;
		}

		
	}
