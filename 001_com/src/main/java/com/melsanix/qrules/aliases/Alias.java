package com.melsanix.qrules.aliases;

import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.ArrayHelper;
import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.util.LocaleManager;

import java.io.Serializable;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An alias is an assignment of name for a variable/member/method/constructor, so that it can be used in place of 
 * fully qualified name. Using a convenient name information can be conveyed more concisely and with less distraction.
 * <p>Alias also enables multilingual/multiple aliases for a variable/member/method/constructor.  
 * Alias can also change the default parameter name. For Alias to know the data type of parameters and return value, sample data
 * for the parameter must be assigned. 
 * Aliases for a single variable/member/method/constructor can be grouped together in a AliasSet object.
 *
 */
public class Alias implements Serializable, Cloneable {
	public static final String QUICKRULES_LOCALE_CODE = "code";

	
	// key = locale-code
	// value = string corresponding the key = alias
	private Map localeAliasMap = new HashMap(23);					
	private ClassAndMemberPair pair = null;
	private Map parameterAdjustedAliasNameMap = new HashMap(23); 
	private transient Piece[] pieces; // recomputed lazily, not serialized
	private String aliasName;
	private String status = null; // field that can be used for some sort of validation state
	private boolean visible = true;

	public Alias() {
		super();
	}

	/**
	 * @param clazz
	 */
	public Alias(Class clazz) {
		this(clazz, (String) null);

	}

	/**
	 * @param clazz
	 */
	public Alias(Class clazz, String varName) {
		pair = new ClassAndMemberPair(clazz, varName);
		setDefaultName();
	}

	/**
	 * @param clazz
	 * @param method
	 */
	public Alias(Class clazz, Member method) {
		this(clazz, method, null);
	}

	/**
	 * @param clazz class to which the member or method belongs
	 * @param meth
	 */
	public Alias(Class clazz, Member meth, String varName) {
		pair = new ClassAndMemberPair(clazz, meth, varName);
		setDefaultName();	 
	} 


	/**
	 * Replaces parameter names in the specified alias name with their position numbers.
	 * e.g. {Message Text} in the second parameter position will be modified to {2}.
	 * A parameter that is already a single digit, like {2} or {3}, will not be modified.
	 * @return modified alias name
	 */
	private static String adjustParameters(String aname){
		// Without a brace there is nothing to number, so null and plain names come back unchanged.
		if (aname == null || aname.indexOf("{") < 0){
			return aname;
		} else {
			return adjustParameters(aname, 0, 1);
		}
	}


	/**
	* Helper method for adjustParameters(String) method.  Should not be called directly 
	* by clients. It recursively calls itself till all the parameters are processed. 
	 * @param aname
	 * @param searchStartIndex
	 * @param paramNumber
	 * @return modified alias name
	 */
	private static String adjustParameters(String aname, int searchStartIndex, int paramNumber){
		// The recursion stops once the search start passes the end of the name.
		if (searchStartIndex >= aname.length()){
			// the parameter ends just before the tail of alias name.  Weird!
			return aname;
		} else {
			int indexOfLt = aname.indexOf("{", searchStartIndex);
			if (indexOfLt < 0){
				return aname;
			} else {
				int indexOfGt = aname.indexOf("}", indexOfLt);
				if (indexOfGt < 0){
					return aname;
				} else {
					String sbefore = aname.substring(0, indexOfLt + 1);
					String sreplace = aname.substring(indexOfLt + 1, indexOfGt);
					String safter = aname.substring(indexOfGt);
					String newaname = aname;
					// A single digit such as {2} is kept as it is, but its position still uses up
					// a parameter number.
					if (sreplace.length() == 1 && Character.isDigit(sreplace.charAt(0))){
						// digit i.e. number present. Don't replace
					} else {
						newaname = new StringBuffer(String.valueOf(sbefore)).append(paramNumber).append(safter).toString();			
					}
					// The next search starts at the closing brace's position in the rewritten
					// name. Example: "{Msg} x" becomes "{1} x", and the search resumes at index 4
					// - 3 = 1, which is inside the "{1}" just written.
					return adjustParameters(newaname, indexOfGt - sreplace.length(), paramNumber + 1); //recursive call!  						
				} 
			}
		}
	}

	
	/**
	 * Allows type of an argument of a method or constructor to be 
	 * set for performing type checking 
	 * @param argIndex - index of the argument 
	 * @param dataTypeName name of the data type
	 */
	public void assignDataTypeToArgument(String dataTypeName, int argIndex){
		this.getPair().setDataTypeForParam(dataTypeName, argIndex);
	}
	
	
	/**
	 * Allows type of return value of a method/member to be 
	 * set for performing type checking 
	 * @param dataTypeName name of the data type
	 */
	public void assignDataTypeToReturnValue(String dataTypeName){
		this.getPair().setDataTypeForReturnValue(dataTypeName);
	}	
	

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException{
		// The pair and both maps are copied so a clone can be renamed without changing the
		// original. The cached pieces array is still shared with the original.
		Alias al = (Alias) super.clone(); 
		al.pair = (ClassAndMemberPair) pair.clone();
		al.localeAliasMap = (Map) ( (HashMap) localeAliasMap).clone();
		al.parameterAdjustedAliasNameMap = (Map) ((HashMap) parameterAdjustedAliasNameMap).clone();
		return al;
	}	
	

	public String getAliasName(String localeCode){
			if (localeCode == null){
				localeCode = LocaleManager.DEFAULT_LOCALE.toString();
			}
			String retVal = (String) localeAliasMap.get(localeCode);
			// On the first lookup for a locale, the default name is stored under that locale. A
			// null locale is stored under the default locale's key.
			if (retVal == null){
			
					retVal = getDefaultName();
					
	
				if (localeCode == null){
					// localeCode becomes irrelevant in this case.
					localeCode = LocaleManager.DEFAULT_LOCALE.toString();
				}				
				localeAliasMap.put(localeCode, retVal);
			}
			return retVal;
	}	


	
	/**
	 * @return name of the class represented by this alias.
	 */
	public String getClassName() {
		return this.getPair().getClassName();
	}

	
	public String getDataTypeAssignedToArgument(int argumentIndex){
		return this.getPair().getDataTypeForParam(argumentIndex);
	}
	

	public String getDataTypeAssignedToReturnValue(){
		return this.getPair().getDataTypeForReturnValue();
	}	
	

	/**
	 * @return new name provided by the system 
	 */
	public String getDefaultName() { 
		if(this.isXmlAlias()){
			getPair();
			String xmlDefaultName = XmlReference.getDefaultAliasName(
					this.getSchemaName(),this.getXpath(),this.getReturnType(),this.getPropName(),this.getMemberName());
			// XML aliases show only the first parameter type in braces, even when more params
			// exist.
			if (getPair().takesParams()){
				xmlDefaultName = new StringBuffer(String.valueOf(xmlDefaultName)).append(" {").append(ClassAndMemberPair.toShortString(pair.getParamType(0))).append("}").toString();
			}
			return xmlDefaultName;
		}else{			
            String ss = getVarName();
            if (ss == null) {
                ss = getClassName();
                int jj = ss.lastIndexOf(".");
                // Strips the package. Example: "a.b.Foo" becomes "Foo". A name with no dot stays
                // whole.
                if (jj > 0 && jj < ss.length()) {
                        ss = ss.substring(jj + 1);
                }
            }
            
            if (isConstructor()) {
                ss = new StringBuffer("new ").append(ss).toString();
        } else if (getMemberName() != null && getMemberName().length() > 0) {
            ss = new StringBuffer(String.valueOf(ss)).append(".").append(getMemberName()).toString();
        } 
        // This list is replaced at once by the pair's params.
        List argumentList = new ArrayList(5);
        
        //get the parameter types from the member
        argumentList =  this.getPair().getParams();
        
        //Take data types and arrange in format
        if (argumentList.size() >0 ) { 
           // Example output for two params: "Foo.bar ( {int} , {String} )".
           ss = new StringBuffer(String.valueOf(ss)).append(" (").toString();  
          
           int i = 0;
           int j =1;
           while (i < argumentList.size()) {
             String typ = (String) argumentList.get(i);
             typ = ClassAndMemberPair.toShortString(typ);  //taking the short name

             if(ArrayHelper.isArrayType(typ)){  //if it is an array then parse to get proper format.
            	 typ  =  ArrayHelper.getDisplayStringForArrayType(typ);
             }
             ss= new StringBuffer(String.valueOf(ss)).append(" ").append("{").append(typ).append("}").toString();
             // A separator is added between entries only, never after the last one.
             if(i< (argumentList.size()-1)){
            	 ss = new StringBuffer(String.valueOf(ss)).append(" ,").toString();
            	 	
             }
             i++;
             j++;
           } 
           ss = new StringBuffer(String.valueOf(ss)).append(" )").toString();
        }
        
        return ss;
        }
	}
	
	
	/**
	 * Return the element corresponding to xpath.  
	 * For example if xpath is /TestBedInfo/SUT/Type, then this method should return Type.  
	 * 
	 * @return element corresponding to this alias.
	 */
	public String getElementName(){
		String xPath = this.getXpath();
		if(xPath==null){
			return null;
		}
		int index = xPath.lastIndexOf("/");
		if(index==-1){
			return xPath;
		}
		return xPath.substring(index+1);
	}
	public Map getMapOfLocaleAndAliasName(){
		return localeAliasMap;
	}
	
	
	public String getMemberName() {
		if(this.isXmlAlias()){
			return getXmlMethodName();
		}
		return this.getPair().getMemberName();
	}
	
	
	/**
	 * 
	 * @return number of parameters the method/constructor represented by this alias takes
	 */
	public int getNumberOfParams(){
		return this.getPair().getParams().size();
	}
	

	/**
	 * Very useful to obtain various information about the method or constructor that this 
	 * alias is representing.
	 * 
	 * @return pair that holds reference to the underlying method or member
	 */
	public ClassAndMemberPair getPair() {
		return pair;
	}	 
	

	/**
	 * This cache is filled from the default name, not from the locale alias. A locale name set
	 * through setAliasName fills the cache directly.
	 */
	public String getParameterAdjustedAliasName(String localeCode){
		String retVal = (String) parameterAdjustedAliasNameMap.get(localeCode);
		if (retVal == null){
			retVal = adjustParameters(getDefaultName());
			parameterAdjustedAliasNameMap.put(localeCode, retVal);
		}
		return retVal;
	}
	
	
	/**
	 * An alias will get re-broken into pieces, if setAliasName() is used.  Otherwise the 
	 * first time getPieces(), this method, is called, it will computed pieces once and for all.
	 * @param localeCode
	 * @return broken up versions of this alias
	 */
	public Piece[] getPieces(String localeCode) {
		
		// Pieces are cached once for whichever locale asks first. Later calls with a different
		// locale get the same pieces until setAliasName clears them.
		if (pieces == null){
			String alName = this.getAliasName(localeCode);
			if (takesParams()){
				// Without braces the arguments are appended in parentheses. Example: with two
				// params there are 4 pieces: "name(", arg, arg, ")".
				if (alName.indexOf("{") < 0){ 
					// Parameter may not be specified in alias name, in which case append
					// arguments to the default name.  For this append (...), but without the 
					// braces
					pieces = new Piece[this.getNumberOfParams() + 2];
					pieces[0] = new TextPiece(new StringBuffer(String.valueOf(alName)).append("(").toString());
					List params = this.getPair().getParams();
					for (int i = 0; i < params.size(); i++){ 
						String ptype = (String) params.get(i);
						pieces[i + 1] = new ArgumentPiece(ptype, ClassAndMemberPair.toShortString(ptype));
					}
					pieces[pieces.length - 1] = new TextPiece(")");
				} else {
					List ll = new ArrayList(6);
					obtainThePieces(ll, alName, 0);
					pieces = new Piece[ll.size()];
					for (int i = 0; i < ll.size(); i++){
						pieces[i] = (Piece) ll.get(i);
					}
				}
			} else {
				pieces = new Piece[1];
				pieces[0] = new TextPiece(alName);
			}
		}
		return pieces;
	}
	
	
	
	public String getPropName() {
		String methodName = this.getPair().getMemberName();
		// XML member names use the form "x:prop:method". This returns the text between the first
		// two colons. When there is only one colon, the second index is -1 and substring throws.
		int index = methodName.indexOf(":");
		if(index==-1){
			return null;
		}
		int index1 = methodName.indexOf(":", index+1);
		return methodName.substring(index+1, index1);
	}
	public String getReturnType() {
		return this.getPair().getReturnType();
	}
	public String getSchemaName() {
		String className = this.getPair().getClassName();
		// XML aliases use a class name of the form "schema:xpath". The presence of a colon is what
		// marks an alias as XML.
		int index = className.indexOf(":");
		if(index==-1){
			return null;
		}
		return className.substring(0,index);
	}
	public String getStatus(){
		return status;
	}
	
	public String getVarName(){
		return this.getPair().getVarName();
	}

	private String getXmlMethodName() {
		String methodName = this.getPair().getMemberName();
		int index = methodName.indexOf(":");
		if(index==-1){
			return null;
		}
		int index1 = methodName.indexOf(":", index+1);
		// Returns everything after the second colon. With only one colon, index1 is -1 and the
		// whole name comes back.
		return methodName.substring(index1+1);
	}

	public String getXpath() {
		String className = this.getPair().getClassName();
		int index = className.indexOf(":");
		if(index==-1){
			return null;
		}
		return className.substring(index+1,className.length());
	}

	/**
	 * 
	 * @return true if alias represents a constructor
	 */
	public boolean isConstructor(){
		return this.getPair().isConstructor();
	}
	

	public boolean isStatic() {
		return this.getPair().isStatic();
	}

	
	public boolean isVisible() {
		return visible;
	}

	
	public boolean isXmlAlias() {
		String className = this.getPair().getClassName();
		if(className==null){
			return false;
		}
		int index = className.indexOf(":");
		if(index==-1){
			return false;
		}
		return true;
	}
	

	/**
	 * Recursive method that takes the alias name and the parameter signature of the constructor
	 * represented by this alias and tries to separate the alias into string and arguments
	 * @param returnList the computed pieces will be added to this list
	 * @param aname name to use to break up into pieces
	 * @param paramIndex index of the current parameter
	 */
	private void obtainThePieces(List returnList, String aname, int paramIndex){
		// Extra braces beyond the parameter count are kept as literal text in one piece.
		if (paramIndex >= getNumberOfParams()){
			// The alias name takes more parameters than what the constructor requires.
			// This can happen if user has directly modified number of parameters of the alias name, 
			// rather than updating the Alias object appropriately. 
			// On top of that we are now in the recursive call, so too late to make any 
			// clarification.  Just return the whole name as a single token
			
			returnList.add(new TextPiece(aname));
			return;
		} else {
			int indexOfLt = aname.indexOf("{");
			if (indexOfLt < 0){
				// Parameter not found.  Normal behaviour
				returnList.add(new TextPiece(aname));
				return; 
			} else {
				int indexOfGt = aname.indexOf("}", indexOfLt);
				if (indexOfGt < 0){
					// No closing brace after the opening one, e.g. the parameter is written
					// like "}Data Interface{" instead of "{Data Interface}".
					// Anyway return the whole thing as a text piece
					returnList.add(new TextPiece(aname));
					return;
				} else {
					// Text before the brace becomes its own piece only when it is non-empty.
					if (indexOfLt > 0){
						String sbefore = aname.substring(0, indexOfLt);
						returnList.add(new TextPiece(sbefore));
					} 
					String argName = aname.substring(indexOfLt + 1, indexOfGt);
					String argType = (String) this.getPair().getParams().get(paramIndex);
					returnList.add(new ArgumentPiece(argName, argType));
					
					// Recursion stops when the closing brace ends the name, so no empty trailing
					// piece is added.
					if (indexOfGt + 1 < aname.length()){
						String newaname  = aname.substring(indexOfGt + 1);
						obtainThePieces(returnList, newaname, paramIndex + 1); // recursive call
					} 
				}
			}
		}
	}

	
	public void removeAssginedDataTypeForArgument(int argumentIndex){
		this.getPair().unsetDataTypeForParam(argumentIndex);
	}
	
	
	public void removeAssginedDataTypeForReturnValue(){
		this.getPair().unsetDataTypeForReturnValue();
	}
	

	public boolean returnValueCanBeTreatedAsNumeric(){
		return this.getPair().returnValueCanBeTreatedAsNumeric();		
	}
	

	public boolean returnValueCanBeTreatedAsPrimitive(){
		return this.getPair().returnValueCanBeTreatedAsPrimitive();
	}
	
	
	public boolean returnValueCanBeTreatedAsPrimitive(boolean ignoreWrapper){
		// This overload alone tolerates a null pair and returns false; the others require a pair.
		return (this.getPair() == null ?  false : 
				this.getPair().returnValueCanBeTreatedAsPrimitive(ignoreWrapper));
	}
	
	
	
	/**
	 * 
	 * @return true if return value of this alias is void i.e. nothing
	 */
	public boolean returnsVoid(){
		return this.getPair().returnsVoid();
	}


	/**
	 * @param name alias name
	 * @param localeCode locale the alias name belongs to
	 */
	public void setAliasName(String name, String localeCode) {
		// The "code" locale cannot be assigned here; such calls are silently ignored.
		if (QUICKRULES_LOCALE_CODE.equals(localeCode)){
			// assignment not allowed

		} else {
			if (localeCode == null){
				// localeCode becomes irrelevant in this case.
				localeCode = LocaleManager.DEFAULT_LOCALE.toString();
			}
			
			localeAliasMap.put(localeCode, name);
			// The adjusted name and the pieces are refreshed together, so later getters see the
			// new name.
			parameterAdjustedAliasNameMap.put(localeCode, adjustParameters(name));
			pieces = null;
		}
	}

	
	public void setDefaultName() {
		
		this.setAliasName(this.getDefaultName(), LocaleManager.DEFAULT_LOCALE.toString());
		
	}
	
	public void setPair(ClassAndMemberPair classAndMemberPair) {
		this.pair = classAndMemberPair;
	}
	
	public void setStatus(String value){
		status = value;
	}
	
	public void setVarName(String variableName) {
		// The cached "code" entry is dropped so that it is recomputed from the new variable name.
		localeAliasMap.remove(QUICKRULES_LOCALE_CODE);
		this.getPair().setVarName(variableName);

	}

	public void setVisible(boolean isVisible) {
		this.visible = isVisible;
	}
	

	/**
	 * 
	 * @return true if alias has been assigned to a method or constructor that 
	 * takes parameter
	 */
	public boolean takesParams(){
		return this.getPair().takesParams();
	}
	
	
	public String toShortString( ) {
		return new StringBuffer(String.valueOf(getDefaultName())).append("=").append(pair.toShortString()).toString();
	}

	public String toString(  ) {
		return new StringBuffer("[").append(getDefaultName()).append("=").append(pair.toString()).append("]").toString();
		
	}
	

	/**
	 * Checks whether specified data type is used either as an argument or return 
	 * type by this alias.   May not be 100% accurate, in case the alias is not setup
	 * in a very accurate manner.
	 * @param dataTypeName name of the data type
	 * @return true if specified data type is used either as an argument or return 
	 * type by this alias.
	 */
	public boolean usesDataType(String dataTypeName){
		if (getDataTypeAssignedToReturnValue() != null && getDataTypeAssignedToReturnValue().equals(dataTypeName)){
			return true;
		}
		// Only assigned data types are checked, never the raw parameter types.
		for (int i = 0 ; i < this.getPair().getParams().size(); i++){
			if (getDataTypeAssignedToArgument(i) != null && getDataTypeAssignedToArgument(i).equals(dataTypeName)){
				return true;
			}
		}
		return false;
		
	}
}
