package com.melsanix.qrules.aliases;

import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.AliasResolver;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.util.ClassAndMemberPair;

/**
 * 
 * Useful utility methods related to alias
 *
 */
public class AliasHelper {

	 // Change this to true, so that aliases will be displayed as link to their definitions.
	public static boolean linkDefinitions = false;
	public static final String ASTERISK = "#"; 

	public static final String definitionsLinkBaseUrl = "#";

	/**
	 * Returns the display prefix for the type of the specified action.  
	 * @param action action whose type is to be described
	 * @return prefix describing the action type
	 */
	public static String getActionTypeString (Action action) {

		String s = "";
		// Type 1 has no prefix. Unknown types show their number with no separator, so it runs
		// directly into the action text.
		switch(action.getType()) {
			case 1 : 
				s= "";
			break;
			
			case 2 :
				s = "Assert :: ";
			break;
			
			
			case 3 :
				s = "Re-evaluate rules involving :: ";
			break;
			
			
			case 4 :
				s = "Retract :: ";
			break;
			case 5 :
				s = "Assign :: ";
			break;
			default  : 
				s = String.valueOf(action.getType());
			
			
		}
		return s ;
	}


	/**
	 * Creates a string from the object such that all methods/members/variables in it are aliased
	 * @param data Data to be converted
	 * @param aliasSet AliasSet to draw alias from
	 * @param localeCode locale to be used
	 * @return String representation of the data
	 */
	public static String getAliasedString(EnumeratedData data, AliasSet[] aliasSet, String localeCode) {
		return data.toShortString(new MyAliasResolver(aliasSet, localeCode));
	}


	/**
	 * Creates a string from the action such that all methods/members/variables in it are aliased
	 * @param action Action to be converted
	 * @param aliasSet AliasSet to draw alias from
	 * @param localeCode locale to be used
	 * @return String representation of the action
	 */
	public static String getAliasedString(Action action, AliasSet aliasSet, String localeCode) {
		AliasSet[] aSet = {aliasSet};
		String s = action.toShortString(new MyAliasResolver(aSet, localeCode));
		// The marker is appended after the aliased text, before the type prefix is added in front.
		if(action.shouldAssertedObjectBeAddedToList()){
			s= new StringBuffer(String.valueOf(s)).append(ASTERISK).toString();
		}

		return new StringBuffer(String.valueOf(getActionTypeString(action))).append(s).toString();
				}

	/**
	 * Creates a string from the action such that all methods/members/variables in it are aliased.
	 * The AliasSet at the beginning of the array has highest priority of being searched.
	 * @param action Action to be converted
	 * @param aliasSet AliasSet to draw alias from
	 * @param localeCode locale to be used
	 * @return String representation of the action
	 */
	public static String getAliasedString(Action action, AliasSet[] aliasSet, String localeCode) {
		String s =  action.toShortString(new MyAliasResolver(aliasSet, localeCode));
		if(action.shouldAssertedObjectBeAddedToList()){
			s= new StringBuffer(String.valueOf(s)).append(ASTERISK).toString();
		}
		return new StringBuffer(String.valueOf(getActionTypeString(action))).append(s).toString();

	}


	/**
	 * Creates a string from the expression such that all methods/members/variables in it are aliased
	 * @param action Expression to be converted
	 * @param aliasSet AliasSet to draw alias from
	 * @param localeCode locale to be used
	 * @return String representation of the expression
	 */
	public static String getAliasedString(Expression action, AliasSet aliasSet, String localeCode) {
		AliasSet[] aSet = {aliasSet};
		return action.toShortString(new MyAliasResolver(aSet, localeCode));
	}

	/**
	 * Creates a string from the expression such that all methods/members/variables in it are aliased.
	 * The AliasSet at the beginning of the array has highest priority of being searched.
	 * @param expression Expression to be converted
	 * @param aliasSet AliasSet to draw alias from
	 * @param localeCode locale to be used
	 * @return String representation of the expression
	 */
	public static String getAliasedString(Expression expression, AliasSet[] aliasSet, String localeCode) {
		return expression.toShortString(new MyAliasResolver(aliasSet, localeCode));

	}

	/**
	 * Creates a string from the XMLAction such that the action containing an XML typed object is aliased
	 * @param xmlAction XML Action to be converted
	 * @param aliasSet AliasSet to draw alias from
	 * @param localeCode locale to be used
	 * @return String representation of the XML Action
	 */
	public static String getAliasedString(XmlAction xmlAction, AliasSet aliasSet, String localeCode) {
		AliasSet[] aSet = {aliasSet};
		String s = xmlAction.toShortString(new MyAliasResolver(aSet, localeCode));
		return  new StringBuffer(String.valueOf(getXmlActionTypeString(xmlAction))).append(s).toString();
	}

	/**
	 * Creates a string from the XMLAction such that the action containing an XML typed object is aliased.
	 * The AliasSet at the beginning of the array has highest priority of being searched.
	 * @param xmlAction XML Action to be converted
	 * @param aliasSet AliasSet to draw alias from
	 * @param localeCode locale to be used
	 * @return String representation of the XML Action
	 */
	public static String getAliasedString(XmlAction xmlAction, AliasSet[] aliasSet, String localeCode) {
		String s = xmlAction.toShortString(new MyAliasResolver(aliasSet, localeCode));

		return new StringBuffer(String.valueOf(getXmlActionTypeString(xmlAction))).append(s).toString();
	}

	public static String getXmlActionTypeString(XmlAction xmlAction)  {

		String s = "";
		// Uses the same prefixes as getActionTypeString, but for XML actions.
		switch(xmlAction.getType()) {
		case 1 : 
			s= "";
		break;

		case 2 :
			s = "Assert :: ";
		break;


		case 3 :
			s = "Re-evaluate rules involving :: ";
		break;


		case 4 :
			s = "Retract :: ";
		break;
		case 5 :
			s = "Assign :: ";
		break;
		default  : 
			s = String.valueOf(xmlAction.getType());


		}
		return s ;
	}

	protected static class MyAliasResolver implements AliasResolver {

		private AliasSet[] aSet;
		private String locale;

		public MyAliasResolver(AliasSet[] aSet, String locale){
			this.aSet = aSet;
			this.locale = locale;
		}

		/** 
		 * Searches the alias sets in order for an alias of the specified pair.
		 * If definitions are linked and the alias has a variable name, the alias name is 
		 * returned wrapped in a link to that variable's definition.
		 * @param pair
		 * @return alias name, or null if no alias set has an alias for the pair
		 */

		public String getAlias(ClassAndMemberPair pair) {
			// Sets are searched in array order, so the first set holding an alias for the pair
			// wins.
			for(int i=0; i<aSet.length; i++){
				Alias al = aSet[i].getAlias(pair);
				if(al != null){
					if(!linkDefinitions){
						return al.getParameterAdjustedAliasName(locale);
					}else{
						// A link is produced only for aliases with a non-empty variable name. The
						// href is the base "#" followed by that name.
						if(al.getVarName() != null && al.getVarName().length() > 0){
							return new StringBuffer("<a href=\"").append(definitionsLinkBaseUrl).append(al.getVarName())
							.append("\" >").append(al.getParameterAdjustedAliasName(locale)).append("</a>").toString();

						}else{
							return al.getParameterAdjustedAliasName(locale);
						}
					}

				}
			}
			//still nothing found return null
			return null;
		}

	}
}
