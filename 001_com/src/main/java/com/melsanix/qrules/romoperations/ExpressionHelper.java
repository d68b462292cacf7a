package com.melsanix.qrules.romoperations;

import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.PrimitiveUtil;

import java.util.List;

/**
 * Static helpers that turn aliases, references and string values into rule-object-model
 * expressions; each call builds new objects and keeps no state.
 */
public class ExpressionHelper {
	/**
	 * Returns reference object.
	 * @param alias Alias
	 * @return Reference
	 */
	public static Reference getReference(Alias alias){
		Reference ref = new Reference(alias.getClassName(), alias.getMemberName());
		ref.setIsStatic(alias.isStatic());
		return ref;
	}
	/**
	 * Returns a simple expression.
	 * @param value Object
	 * @param type String
	 * @param defaultString String
	 * @return  SimpleExp simple expression
	 */
	public static SimpleExp getSimpleExp(Object value, String type, String defaultString){
				
		// Only a non-null String that differs from defaultString becomes a primitive; the default
		// text counts as "no value" and falls through to the null return.
		if(value != null && value instanceof String && !value.equals(defaultString)){
			String ss = (String)value;
			try{
				// A type of java.lang.Object accepts any text, so conversion is only tried for
				// narrower types; a failed conversion makes the whole method return null instead
				// of throwing.
				if(!type.equals("java.lang.Object")){
					// validates that the value can be converted to the given type
					PrimitiveUtil.getPrimitiveObject(type, ss);
				}
				return new SimpleExp(new Primitive(ss));
			}catch(Exception e){
				return null;
			}
		}else{
			// Non-string values are accepted only as an Alias or an existing Reference; any other
			// object, including null, yields null.
			if (value instanceof Alias){
				return getSimpleExp(value, null);
			}else if (value instanceof Reference){
				return getSimpleExpForReference(value);
			}
		}
		return null;
	}
	
		/**
		 * 
		 * @param value Object
		 * @param args List
		 * @return SimpleExp simple expression
		 */
	public static SimpleExp getSimpleExp(Object value, List args){
		// This local is never assigned or read; each branch returns its own expression.
		SimpleExp exp = null;
		// The cast throws ClassCastException unless value is an Alias; a variable alias is checked
		// first, so it wins over the xml flag.
		Alias al = (Alias)value;
		if(al.getVarName() != null){
			VariableReference varref = getVariableReference(al);
			if(args != null){
				for (int i=0; i< args.size(); i++){
					varref.addArgument((Argument)args.get(i));
				}
			}
			return new SimpleExp(varref);
		}
		if(al.isXmlAlias()){
			XmlReference xmlref = getXmlReference(al);
			if(args != null){
				for (int i=0; i< args.size(); i++){
					xmlref.addArgument((Argument)args.get(i));
				}
			}
			return new SimpleExp(xmlref);
		}	
									
		// getReference already copies the static flag, so setting it again below does not change
		// the result.
		Reference ref = getReference(al);

		ref.setIsStatic( al.isStatic());
		if(args != null){
			for (int i=0; i< args.size(); i++){
				ref.addArgument((Argument)args.get(i));
			}
		}
		return new SimpleExp(ref);
	}
		
	
	private static SimpleExp getSimpleExpForReference(Object value){
		Reference ref = (Reference)value;
		return new SimpleExp(ref);	
	}
	/**
	 * Returns a variable reference object.
	 * @param al Alias
	 * @return VariableReference
	 */
	public static VariableReference getVariableReference(Alias al) {
		 return new VariableReference(al.getVarName(), al.getMemberName());
	}
	/**
	 * Returns a XML reference object.
	 * @param al Alias
	 * @return XmlReference
	 */
	public static XmlReference getXmlReference(Alias al) {
		return new XmlReference(al.getMemberName(), al.getSchemaName(), al.getXpath(), al.getElementName(), al.getPropName(), al.getReturnType());
	}
}
