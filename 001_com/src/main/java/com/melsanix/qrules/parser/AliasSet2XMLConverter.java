/*
 * Streams an AliasSet straight to XML through an XMLWriter, without building a DOM. convertToXML
 * writes the header and DOCTYPE, then the aliasSet element with its four attributes, followed by
 * class elements in sorted name order, then alias, datatype and comparatoralias elements, and
 * finally closes the root and calls endWriting. writePair and writeLocale are shared by aliases,
 * enumerated data and comparator aliases. One scratch list, tempList, is cleared and refilled for
 * each alias and comparator alias so that locale entries come out sorted. Every writeStartElement
 * is matched by a writeEndElement with the same name, and the writer relies on that nesting.
 */
package com.melsanix.qrules.parser;

import com.melsanix.commons.xmlconverter.Object2XMLConverter;
import com.melsanix.commons.xmlconverter.XMLWriter;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.aliases.Clazz;
import com.melsanix.qrules.aliases.ComparatorAlias;
import com.melsanix.qrules.aliases.DataType;
import com.melsanix.qrules.aliases.EnumeratedData;
import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.util.MethodParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class for converting an AliasSet into XML.
 */

public class AliasSet2XMLConverter implements Object2XMLConverter {
	/**
	 * Used as both the public and the classpath system identifier in the DOCTYPE.
	 */
	private static final String CURRENT_DTD_FILE = "qrulesalias2.6sp3.dtd";

	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * XML declaration, DOCTYPE and two blank lines, joined with the platform line separator, so
	 * the header bytes differ between operating systems.
	 */
	private static final String xmlHeader =
		new StringBuffer("<?xml version=\"1.0\" encoding=\"" + DEFAULT_ENCODING + "\"?>")
			.append(System.getProperty("line.separator"))
			.append(
				"<!DOCTYPE aliasSet PUBLIC \'http://www.vendor.example/dtds/"
					+ CURRENT_DTD_FILE
					+ "\' "
					+ "\'classpath:/"
					+ CURRENT_DTD_FILE
					+ "\'>")
			.append(System.getProperty("line.separator"))
			.append(System.getProperty("line.separator"))
			.toString();

	public AliasSet2XMLConverter() {
		super();
	}

	public void convertToXML(Object object, XMLWriter writer) throws IOException {

		// instanceof is false for null too, so null is rejected with the same
		// IllegalArgumentException.
		if (!(object instanceof AliasSet)) {
			throw new IllegalArgumentException("Not an aliasset: " + object);
		}

		AliasSet aSet = (AliasSet) object;

		writer.startWriting(xmlHeader);

		writer.writeStartElement("aliasSet");

		writer.writeAttribute("name", aSet.getName());
		writer.writeAttribute("guid", aSet.getGUID());
		writer.writeAttribute("projectname", aSet.getProjectName());
		writer.writeAttribute("languagecode", aSet.getLanguageCode());

		List classes = aSet.getClasses();
		// Sorts the returned list in place by natural String order, e.g. "a.Order" before
		// "b.Customer"; if getClasses hands back the set's own list, its order changes as well.
		Collections.sort(classes);

		Iterator iterator = classes.iterator();

		while (iterator.hasNext()) {
			String className = (String) iterator.next();
			Clazz clazz = aSet.getClazz(className);

			writer.writeStartElement("class");
			writer.writeAttribute("name", className);
			writer.writeAttribute("visible", clazz.isVisible() ? "true" : "false");
			
			// Each supertype name becomes one empty isassignableto child of the class element.
			String[] supers = clazz.getAllSuperClassesOrInterfaces();
			for (int i = 0; i < supers.length; i++ ) {
				writer.writeStartElement("isassignableto");
				writer.writeAttribute("name", supers[i]);
				writer.writeEndElement("isassignableto");
			}
			writer.writeEndElement("class");
		}

		List aliases = aSet.getAliases();
		iterator = aliases.iterator();
		
		// Initial capacity 5 is only a hint; the list grows as needed.
		List tempList = new ArrayList(5); // reused to sort the locale codes

		while (iterator.hasNext()) {
			Alias alias = (Alias) iterator.next();
			writer.writeStartElement("alias");
			writer.writeAttribute("visible", alias.isVisible() ? "true" : "false");

			ClassAndMemberPair cmp = alias.getPair();

			if (cmp != null) {
				writePair(cmp, writer);
			}
			
			// locale aliases
						
			Map localeMap = alias.getMapOfLocaleAndAliasName();
			// Cleared first so locale codes from the previous alias do not carry over.
			tempList.clear();
			tempList.addAll(localeMap.keySet());
			// Sorting makes the output independent of map iteration order: keys {"fr","de","en"}
			// are written as de, en, fr.
			Collections.sort(tempList);
			
			for (int i = 0; i < tempList.size(); i++) {
				String localeCode = (String) tempList.get(i);
				String localeAlias = (String) localeMap.get(localeCode);
				
				// writeLocale silently skips the "code" key, so it never appears as a locale
				// element.
				writeLocale(localeCode, localeAlias, writer);
			}
			
			writer.writeEndElement("alias");
		}
		
		List dataTypeList = aSet.getAllDataTypes();
		iterator = dataTypeList.iterator();
		
		while (iterator.hasNext()) {
			DataType dType = (DataType) iterator.next();
			writer.writeStartElement("datatype");
			
			writer.writeAttribute("name", dType.getDataTypeName());
			writer.writeAttribute("basetype", dType.getBaseType());
			
			List dataItems = dType.getAllData();
			for (int i = 0; i < dataItems.size(); i++) {
				EnumeratedData enumData = (EnumeratedData) dataItems.get(i);
				
				writer.writeStartElement("enumdata");
				writer.writeAttribute("value", enumData.getValue());
				
				// Written as a literal "true"/"false", the same way as the visible attributes.
				writer.writeAttribute("isReference", enumData.isReference() ? "true" : "false");
				
				ClassAndMemberPair cmp = enumData.getPair();
				if (cmp != null) {
					writePair(cmp, writer);
				}
				
				writer.writeEndElement("enumdata");
			}
			
			writer.writeEndElement("datatype");
		}
		
		// list all the comparator aliases 
		List compAliases = aSet.getAllComparatorAliases();
		
		// A null comparator list just means no comparatoralias elements are written.
		if (compAliases != null) {

			iterator = compAliases.iterator();
			while (iterator.hasNext()) {
				ComparatorAlias compAlias = (ComparatorAlias) iterator.next();
				writer.writeStartElement("comparatoralias");
			
				writer.writeAttribute("name", compAlias.getComparatorName());
				writer.writeAttribute("shortform", compAlias.getComparatorShortForm());
				writer.writeAttribute("shortformalias", compAlias.getComparatorShortFormAlias());
				
				// locale aliases
						
				Map localeMap = compAlias.getMapOfLocaleAndComparatorAliasName();
				// Same scratch list and sorting as for aliases, reused for comparator locale
				// names.
				tempList.clear();
				tempList.addAll(localeMap.keySet());
				Collections.sort(tempList);
			
				for (int i = 0; i < tempList.size(); i++) {
					String localeCode = (String) tempList.get(i);
					String localeAlias = (String) localeMap.get(localeCode);
				
					writeLocale(localeCode, localeAlias, writer);
				}
				
				// end comparator alias
				writer.writeEndElement("comparatoralias");
			}
		}
		
		
		writer.writeEndElement("aliasSet");

		// Called only after the root element is closed.
		writer.endWriting();
	}
	
	
    /**
     * Get the class name of the object for which this converter converts.
     * @return The classname.
     */ 
    public String getObjectClassName() {
    	// Names the only type convertToXML accepts.
    	return "com.melsanix.qrules.aliases.AliasSet";
    }
	
	/**
	 * localeCode must not be null, since equals is called on it before anything is written.
	 */
	private void writeLocale(String localeCode, String localeAlias, XMLWriter writer) throws IOException {
	// write out the locale aliases
		// the "code" key is not written out as a locale
		if (localeCode.equals("code")) {return;} 
		writer.writeStartElement("locale");
		writer.writeAttribute("id", localeCode);
		writer.writeAttribute("localealias", localeAlias);
		writer.writeEndElement("locale");
	}
		
	/**
	 * Writes one member element with seven attributes; method-param children are added only when
	 * takesParams is true, one per parameter in list order.
	 */
	private void writePair(ClassAndMemberPair cmp, XMLWriter writer) throws IOException {
		writer.writeStartElement("member");
		
		writer.writeAttribute("classname", cmp.getClassName());
		writer.writeAttribute("varname", cmp.getVarName());
		writer.writeAttribute("membername", cmp.getMemberName());
		writer.writeAttribute("returntype", cmp.getReturnType());
			
		writer.writeAttribute("isField", cmp.isField() ? "true" : "false");
		writer.writeAttribute("isStatic", cmp.isStatic() ? "true" : "false");
		writer.writeAttribute("datatype", cmp.getDataTypeForReturnValue());
		
		if (cmp.takesParams()) {
			List paramObjects = cmp.getParamObjects();
			
			for (int i = 0; i < paramObjects.size(); i++) {
				MethodParam param = (MethodParam) paramObjects.get(i);
				
				writer.writeStartElement("method-param");
				writer.writeAttribute("type", param.getParamType(), true);
				writer.writeAttribute("datatype", param.getDataType(), true);
				writer.writeEndElement("method-param");
			}
		}
		
		writer.writeEndElement("member");
	}

	

}
