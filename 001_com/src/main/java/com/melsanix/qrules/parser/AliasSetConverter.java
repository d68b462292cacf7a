/*
 * Builds a Converter rooted at the "aliasSet" element and registers one handler for each element
 * type an alias set contains. Nested objects (classes, aliases, member pairs, method params, data
 * types, enumerated data, comparator aliases) are therefore converted recursively through the
 * context.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.Converter;

/**
 * Converter between an alias set object graph and its XML representation.
 */
 
public class AliasSetConverter extends Converter {
	
	public AliasSetConverter() {
		super("aliasSet");
		addConversionHandler(new AliasSetConversionHandler());
		addConversionHandler(new ClazzConversionHandler());
		addConversionHandler(new AliasConversionHandler());
		addConversionHandler(new ClassAndMemberPairConversionHandler() );
		addConversionHandler(new MethodParamConversionHandler() );
		addConversionHandler(new DataTypeConversionHandler() );
		addConversionHandler(new EnumeratedDataConversionHandler() );
		addConversionHandler(new ComparatorAliasConversionHandler() );
	}
	 
	/**
	 * Returns a fresh converter with new handler instances instead of copying this one's fields.
	 */
	public Object clone() {
		return new AliasSetConverter();
	}
		
}
