/*
 * Keeps the registry behind an alias set: aliases, known classes with their visibility, comparator
 * aliases and data types. It answers queries that pick aliases by return type, class, variable or
 * schema, or by whether they may serve as actions. Aliases live in a list kept in step with a map
 * keyed by their class-and-member pair, so adding and removing should go through addAlias and
 * removeAlias. Classes are held by name in a list, a name-to-Clazz map and a name-to-visibility
 * map, which addClass, removeClass and clearClasses update together. Most queries scan the alias
 * list in order and pass each hit through addToList, which applies the visibility filter when
 * asked.
 */
package com.melsanix.qrules.aliases;

import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.util.Comparator;
import com.melsanix.qrules.util.PrimitiveUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AliasSet extends AbstractAliasSet {
	/**
	 * getReturnTypes leaves this return type out of its result.
	 */
	public static String CONN_UTIL = "com.melsanix.qrules.network.ConnUtil";
	public static String FUNCTIONS_UTIL = "utils.FunctionsUtil";
	public static String VALUES_UTIL = "utils.ValuesUtil";

	/**
	 * Method names that getAliasesWhichCanBeActions never offers as actions for non-schema
	 * aliases; filled once by the static block below.
	 */
	private static List methodsWhichCannotBeActions;
	/**
	 * getClazz returns this for void or java.lang.Void when no such class was added; it stays null
	 * if loading java.lang.Void fails.
	 */
	private static Clazz voidClass = null;

	static {
		try {
			voidClass = new Clazz(Class.forName("java.lang.Void"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		methodsWhichCannotBeActions = new ArrayList();
		methodsWhichCannotBeActions.add("toString");
		methodsWhichCannotBeActions.add("equals");
		methodsWhichCannotBeActions.add("clone");
		methodsWhichCannotBeActions.add("hashCode");
	}

	/**
	 * Schema method names, taken as the part after the last ':' of a member name, that are never
	 * offered as actions.
	 */
	private static List schemaMethodsWhichCannotBeActions;

	static {
		schemaMethodsWhichCannotBeActions = new ArrayList(6);
		schemaMethodsWhichCannotBeActions.add("getAttribute");
		schemaMethodsWhichCannotBeActions.add("getChildElementValue");
		schemaMethodsWhichCannotBeActions.add("getValue");
		schemaMethodsWhichCannotBeActions.add("size");
		schemaMethodsWhichCannotBeActions.add("elementExists");
		schemaMethodsWhichCannotBeActions.add("attributeExists");
	}

	/**
	 * Kept in step with pairVsAlias; order is insertion order until sortAliases reorders it.
	 */
	private List aliases = new ArrayList(100);

	private List classes = new ArrayList(20);

	/**
	 * Class name to Clazz; containsClass checks this map, so a name added twice keeps its first
	 * Clazz.
	 */
	private Map classesMap = new HashMap(51);
	/**
	 * Class name to Boolean visibility; setClassVisible writes the same value here and into the
	 * Clazz.
	 */
	private Map classVisibility = new HashMap(200);
	private List comparatorAliases = new ArrayList(0);
	private List dataTypeList = new ArrayList(5);
	/**
	 * Backs getAlias(ClassAndMemberPair); a second alias with an equal pair replaces the first
	 * here while both stay in the list.
	 */
	private Map pairVsAlias = new HashMap(200);
	private String projectName;

	/**
	 * Appends without a duplicate check.
	 */
	public void addAlias(Alias alias) {
		alias.getClassName();
		aliases.add(alias);
		pairVsAlias.put(alias.getPair(), alias);
	}

	public void addClass(Clazz clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException("Class can not be null");
		}
		String className = clazz.getName();
		// A name already present is ignored; a new class is entered as visible in classVisibility
		// whatever its own flag says.
		if (!containsClass(className)) {
			classesMap.put(className, clazz);
			classes.add(className);
			classVisibility.put(className, new Boolean(true));
		}
	}

	public void addComparatorAlias(ComparatorAlias ca) {
		comparatorAliases.add(ca);
	}

	public void addDataType(DataType dataType) {
		if (!dataTypeList.contains(dataType)) {
			dataTypeList.add(dataType);
		}
	}

	/**
	 * Builds one ComparatorAlias per comparator from Comparator.getAllComparators, passing the
	 * name with its short form; calling this twice adds every comparator again.
	 */
	public void addDefaultComparatorAliases() {
		String[] comps = Comparator.getAllComparators();
		for (int i = 0; i < comps.length; i++) {
			ComparatorAlias ca = new ComparatorAlias(comps[i], Comparator.getShortForm(comps[i]));
			addComparatorAlias(ca);
		}
	}

	/**
	 * With showOnlyVisible false every alias is added. Otherwise an alias whose class name is set
	 * is dropped when isClassVisible says no, which hides aliases of primitives and unregistered
	 * classes. An alias with a null class name is judged only by its own visible flag.
	 */
	private void addToList(Alias al, List retarr, boolean showOnlyVisible) {
		if (!showOnlyVisible) {
			retarr.add(al);
		} else {
			if (al.getClassName() != null && !isClassVisible(al.getClassName())) {
				return;
			}
			if (al.isVisible()) {
				retarr.add(al);
			}
		}
	}

	public boolean canBeAssigned(String lhs, String rhs) {
		// first check if either of the types are same
		boolean isSame = (lhs != null) ? lhs.equals(rhs) : (rhs == null);
		// now check if rhs class implements lhs
		Clazz clazz = getClazz(rhs);
		// Uses only the names stored in the rhs Clazz; an unregistered rhs other than void gives
		// false. E.g. lhs java.io.Serializable with rhs java.lang.String, registered from its
		// Class, is true because getAllSupers lists its interfaces.
		boolean canBeAssigned = clazz != null ? clazz.canThisBeAssignedTo(lhs) : false;
		return isSame || canBeAssigned;
	}

	public void clearClasses() {
		// Only class data is cleared; aliases, data types and comparator aliases stay.
		classes.clear();
		classesMap.clear();

		classVisibility.clear();
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone copies field references; the lines below give the clone its own class list,
		// visibility map, aliases and data types.
		AliasSet set = (AliasSet) super.clone();
		set.classes = (List) ((ArrayList) classes).clone();
		set.classVisibility = (Map) ((HashMap) classVisibility).clone();
		set.aliases = new ArrayList(20);
		set.pairVsAlias = new HashMap(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias clonedAlias = (Alias) ((Alias) aliases.get(i)).clone();
			// Going through addAlias rebuilds the clone's pair map so it points at the cloned
			// aliases.
			set.addAlias(clonedAlias);
		}
		set.dataTypeList = new ArrayList(5);
		for (int i = 0; i < dataTypeList.size(); i++) {
			set.dataTypeList.add(((DataType) dataTypeList.get(i)).clone());
		}
		return set;
	}

	public boolean containsClass(String className) {
		return classesMap.containsKey(className);
	}

	public List getAlaisesThatUseDataType(String dataType) {
		List ret = new ArrayList();
		List aliasList = getAliases();
		for (int i = 0; i < aliasList.size(); i++) {
			Alias al = (Alias) aliasList.get(i);
			if (al.usesDataType(dataType)) {
				// Visibility is off here, so every alias using the data type is returned.
				addToList(al, ret, false);
			}
		}
		return ret;
	}

	public Alias getAlias(ClassAndMemberPair classAndMemberPair) {
		// Constant-time lookup; null when no alias has an equal pair.
		return (Alias) pairVsAlias.get(classAndMemberPair);
	}

	public Alias getAlias(String aliasName, String localeCode) {
		// Linear scan returning the first alias whose name in that locale equals aliasName, or
		// null.
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			if (al.getAliasName(localeCode).equals(aliasName)) {
				return al;
			}
		}
		return null;
	}

	public String getAliasedLongForm(String comparator, String localeCode) {
		if (comparatorAliases == null) {
			return comparator;
		}
		// The first ComparatorAlias whose full name or short form equals the argument wins, and
		// its alias name for the locale is returned; an unmatched comparator comes back unchanged.
		for (int i = 0; i < comparatorAliases.size(); i++) {
			ComparatorAlias ca = (ComparatorAlias) comparatorAliases.get(i);
			if (ca.getComparatorName().equals(comparator) ||
				ca.getComparatorShortForm().equals(comparator)) {
				return ca.getComparatorAliasName(localeCode);
			}
		}
		return comparator;
	}

	public String getAliasedShortForm(String comparator) {
		if (comparatorAliases == null) {
			return comparator;
		}
		// Same matching as getAliasedLongForm, but returns the short-form alias.
		for (int i = 0; i < comparatorAliases.size(); i++) {
			ComparatorAlias ca = (ComparatorAlias) comparatorAliases.get(i);
			if (ca.getComparatorName().equals(comparator) ||
				ca.getComparatorShortForm().equals(comparator)) {
				return ca.getComparatorShortFormAlias();
			}
		}
		return comparator;
	}

	public List getAliases() {
		// Returns the live list, so a caller changing it bypasses pairVsAlias.
		return aliases;
	}

	public List getAliases(String locale, AliasFilter aliasFilter) {
		List allAlias = getAliases();
		List retAliasList = new ArrayList();
		for (int i = 0; i < allAlias.size(); i++) {
			Alias al = (Alias) allAlias.get(i);
			// The filter is also given this set, so it can look up classes and visibility.
			if (aliasFilter.accept(locale, this, al)) {
				retAliasList.add(al);
			}
		}
		return retAliasList;
	}

	public List getAliases(String locale, AliasFilter aliasFilter, boolean showOnlyVisible) {
		// Visibility is applied first, then the filter sees only what survived.
		List allAlias = getAliases(showOnlyVisible);
		List retAliasList = new ArrayList();
		for (int i = 0; i < allAlias.size(); i++) {
			Alias al = (Alias) allAlias.get(i);
			if (aliasFilter.accept(locale, this, al)) {
				retAliasList.add(al);
			}
		}
		return retAliasList;
	}

	public List getAliases(boolean visibleOnly) {
		List allAlias = getAliases();
		List retAliasList = new ArrayList();
		for (int i = 0; i < allAlias.size(); i++) {
			Alias al = (Alias) allAlias.get(i);
			addToList(al, retAliasList, visibleOnly);
		}
		return retAliasList;
	}

	public List getAliasesContainingVariable(String variableName, boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			// Aliases with no variable name never match.
			if (al.getVarName() != null && al.getVarName().equals(variableName)) {
				addToList(al, retarr, showOnlyVisible);
			}
		}
		return retarr;
	}

	public List getAliasesOfClass(String clazzName, boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			// getClassName().equals is called on every alias, so each alias here needs a non-null
			// class name.
			if (al.getClassName().equals(clazzName)) {
				addToList(al, retarr, showOnlyVisible);
			}
		}
		return retarr;
	}

	public List getAliasesOfSchema(String schemaName) {
		int count = aliases.size();
		List retList = new ArrayList(50);
		for (int i = 0; i < count; i++) {
			Alias al = (Alias) aliases.get(i);
			String name = al.getSchemaName();
			// Unlike most queries, no visibility filter is applied.
			if (name != null && name.equals(schemaName)) {
				retList.add(al);
			}
		}
		return retList;
	}

	public List getAliasesThatCanBeEnumeratedData(String type, boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			// Enumerated data means static fields; type must be non-null and must equal the return
			// type exactly.
			if (al.isStatic() && al.getPair().isField() && type.equals(al.getReturnType())) {
				addToList(al, retarr, showOnlyVisible);
			}
		}
		return retarr;
	}

	public List getAliasesThatCanBeEnumeratedData(boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			// Same as the overload above without the return type test.
			if (al.isStatic() && al.getPair().isField()) {
				addToList(al, retarr, showOnlyVisible);
			}
		}
		return retarr;
	}

	public List getAliasesWhichCanBeActions(boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			// Schema aliases are judged by the method name after the last ':'; e.g. member
			// order:getValue gives getValue, which is excluded.
			if (isSchemaAlias(al)) {
				String memberName = al.getMemberName();
				String schemaMethodName = getSchemaMethodName(memberName);
				if (!schemaMethodsWhichCannotBeActions.contains(schemaMethodName)) {
					addToList(al, retarr, showOnlyVisible);
				}
			} else {
				// Non-schema aliases qualify only as methods with a member name that is not in
				// methodsWhichCannotBeActions and does not start with get; fields and aliases with
				// no member name never qualify.
				if (al.getMemberName() != null) {
					if (!al.getPair().isField()) { // is a method
						if (methodsWhichCannotBeActions.contains(al.getMemberName())) {
							continue;
						}
						// getters are not actions
						if (al.getMemberName().startsWith("get")) {
							continue;
						}
						addToList(al, retarr, showOnlyVisible);
					}
				}
			}
		}
		return retarr;
	}

	public List getAliasesWhoseReturnTypeCanBeCastToObject(boolean canTakeArguments, boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			String alRetType = al.getReturnType();
			// A dot or '[' marks a class name or array type; e.g. java.lang.String and int[] pass,
			// int does not.
			if (alRetType.indexOf(".") >= 0 || alRetType.indexOf("[") >= 0) {
				// With canTakeArguments false, only aliases that take no parameters pass; the same
				// rule is used by the queries below.
				if (canTakeArguments || !al.takesParams()) {
					addToList(al, retarr, showOnlyVisible);
				}
			}
		}
		return retarr;
	}

	public List getAliasesWhoseReturnTypeCanBeTreatedAsNumeric(boolean canTakeArguments, boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			if (al.returnValueCanBeTreatedAsNumeric()) {
				if (canTakeArguments || !al.takesParams()) {
					addToList(al, retarr, showOnlyVisible);
				}
			}
		}
		return retarr;
	}

	public List getAliasesWhoseReturnTypeCanBeTreatedAsPrimitive(boolean canTakeArguments, boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			if (al.returnValueCanBeTreatedAsPrimitive()) {
				if (canTakeArguments || !al.takesParams()) {
					addToList(al, retarr, showOnlyVisible);
				}
			}
		}
		return retarr;
	}

	public List getAliasesWhoseReturnTypeIsNotAPrimitive(boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			if (!al.returnsVoid()) {
				if (!al.returnValueCanBeTreatedAsPrimitive()) {
					// An alias with neither a member nor a variable name is skipped.
					if (al.getMemberName() != null || al.getVarName() != null) {
						addToList(al, retarr, showOnlyVisible);
					}
				}
			}
		}
		return retarr;
	}

	public List getAliasesWhoseReturnTypeIsNotVoid(boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			if (!al.returnsVoid()) {
				// Same check as above without the primitive test.
				if (al.getMemberName() != null || al.getVarName() != null) {
					addToList(al, retarr, showOnlyVisible);
				}
			}
		}
		return retarr;
	}

	public List getAliasesWhoseReturnTypeIsVoid(boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			if (al.returnsVoid()) {
				addToList(al, retarr, showOnlyVisible);
			}
		}
		return retarr;
	}

	public List getAliasesWhoseReturnTypeMatchesClass(String clazzName, boolean canTakeArguments,
													  boolean showOnlyVisible) {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			// Also accepts a primitive and wrapper pairing as judged by PrimitiveUtil.
			if (al.getReturnType().equals(clazzName) ||
				PrimitiveUtil.checkForPrimitiveWrapperCombo(al.getReturnType(), clazzName)) {
				if (canTakeArguments || !al.takesParams()) {
					addToList(al, retarr, showOnlyVisible);
				}
			}
		}
		return retarr;
	}

	public List getAllComparatorAliases() {
		// Returns the live list.
		return comparatorAliases;
	}

	public List getAllDataTypes() {
		return dataTypeList;
	}

	public List getAllDataTypesMatchingType(String type) {
		List ret = new ArrayList();
		for (int i = 0; i < dataTypeList.size(); i++) {
			DataType dt = (DataType) dataTypeList.get(i);
			// Exact match on the base type; a data type with a null base type would fail here.
			if (dt.getBaseType().equals(type)) {
				ret.add(dt);
			}
		}
		return ret;
	}

	public List getClasses() {
		return classes;
	}

	public Clazz getClazz(String className) {
		// The void fallback applies only after the map misses; void is matched case-insensitively,
		// java.lang.Void exactly.
		Clazz clazz = (Clazz) classesMap.get(className);

		if (clazz == null) {
			if ("void".equalsIgnoreCase(className) || "java.lang.Void".equals(className)) {
				return voidClass;
			}
		}

		return clazz;
	}

	public ComparatorAlias getComparatorAlias(String comparatorName) {
		for (int i = 0; i < comparatorAliases.size(); i++) {
			ComparatorAlias ca = (ComparatorAlias) comparatorAliases.get(i);
			// Matches the full comparator name only, unlike the form lookups above.
			if (ca.getComparatorName().equals(comparatorName)) {
				return ca;
			}
		}
		return null;
	}

	public DataType getDataType(String dataTypeName) {
		for (int i = 0; i < dataTypeList.size(); i++) {
			DataType ret = (DataType) dataTypeList.get(i);
			// First data type with that name, or null.
			if (ret.getDataTypeName().equals(dataTypeName)) {
				return ret;
			}
		}
		return null;
	}

	public String getNormalLongForm(String comparatorAlias, String localeCode) {
		if (comparatorAliases == null) {
			return Comparator.getLongForm(comparatorAlias);
		}
		// Reverse of getAliasedLongForm: a locale alias name or short-form alias maps back to the
		// comparator name, falling back to Comparator.getLongForm when nothing matches.
		for (int i = 0; i < comparatorAliases.size(); i++) {
			ComparatorAlias ca = (ComparatorAlias) comparatorAliases.get(i);
			if (ca.getComparatorAliasName(localeCode).equals(comparatorAlias) ||
				ca.getComparatorShortFormAlias().equals(comparatorAlias)) {
				return ca.getComparatorName();
			}
		}
		return Comparator.getLongForm(comparatorAlias);
	}

	public String getNormalShortForm(String comparatorAlias, String localeCode) {
		if (comparatorAliases == null) {
			return Comparator.getShortForm(comparatorAlias);
		}
		// Reverse of getAliasedShortForm, with Comparator.getShortForm as the fallback.
		for (int i = 0; i < comparatorAliases.size(); i++) {
			ComparatorAlias ca = (ComparatorAlias) comparatorAliases.get(i);
			if (ca.getComparatorAliasName(localeCode).equals(comparatorAlias) ||
				ca.getComparatorShortFormAlias().equals(comparatorAlias)) {
				return ca.getComparatorShortForm();
			}
		}
		return Comparator.getShortForm(comparatorAlias);
	}

	public String getProjectName() {
		return projectName;
	}

	public List getReturnTypes() {
		List retarr = new ArrayList(20);
		for (int i = 0; i < aliases.size(); i++) {
			Alias al = (Alias) aliases.get(i);
			if (!al.returnsVoid()) {
				String returnType = al.getReturnType();
				// Gives distinct non-void return types in first-seen order; contains makes this
				// quadratic in the number of aliases.
				if (!CONN_UTIL.equals(returnType) && !retarr.contains(returnType)) {
					retarr.add(al.getReturnType());
				}
			}
		}
		return retarr;
	}

	private String getSchemaMethodName(String memberName) {
		// A name with no ':' is returned unchanged; e.g. a:b:size gives size.
		int index = memberName.lastIndexOf(":");
		if (index != -1) {
			return memberName.substring(index + 1, memberName.length());
		}
		return memberName;
	}

	public boolean isClassVisible(String className) {
		boolean ignoreWrapper = true;
		// Primitives never count as visible classes; true is passed as ignoreWrapper.
		boolean isPrimitive = PrimitiveUtil.canBeTreatedAsPrimitive(className, ignoreWrapper);
		if (isPrimitive) {
			return false;
		}
		Clazz clazz = getClazz(className);
		// A class that is not registered, void aside, counts as hidden.
		if (clazz == null) {
			return false;
		}
		return clazz.isVisible();
	}

	public boolean isDataTypeUsed(String dataType) {
		List aliasList = getAliases();
		for (int i = 0; i < aliasList.size(); i++) {
			if (((Alias) aliasList.get(i)).usesDataType(dataType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Schema aliases are told apart by a ':' in the class name. An alias with a null class name is
	 * not a schema alias.
	 */
	public boolean isSchemaAlias(Alias alias) {
		String clazz = alias.getClassName();
		return clazz != null && clazz.indexOf(":") != -1;
	}

	public void removeAlias(Alias alias) {
		// Removes the first equal alias and the pair entry; if another alias shares that pair, its
		// map entry goes too.
		aliases.remove(alias);
		pairVsAlias.remove(alias.getPair());
	}

	public void removeClass(String className) {
		classes.remove(className);
		classesMap.remove(className);

		classVisibility.remove(className);
	}

	public void removeComparatorAlias(ComparatorAlias ca) {
		comparatorAliases.remove(ca);
	}

	public void removeDataType(DataType dataType) {
		dataTypeList.remove(dataType);
	}

	public void removeSchemaAliases(String schemaName) {
		// The iterator's remove lets the list shrink safely while it is walked; each removed alias
		// also takes its class and pair entry.
		Iterator iterator = aliases.iterator();
		Alias al = null;
		while (iterator.hasNext()) {
			al = (Alias) iterator.next();
			String name = al.getSchemaName();
			if (name != null && name.equals(schemaName)) {
				String className = al.getClassName();
				removeClass(className);
				iterator.remove();
				pairVsAlias.remove(al.getPair());
			}
		}
		List schemaClasses = new ArrayList(10);
		// String.valueOf turns a null schema name into the prefix null:.
		String prefix = new StringBuffer(String.valueOf(schemaName)).append(":").toString();
		int i = 0;
		// Names are collected first and removed afterwards, so classes is not changed while it is
		// being indexed.
		for (i = classes.size() - 1; i >= 0; i--) {
			String className = (String) classes.get(i);
			if (className.startsWith(prefix)) {
				schemaClasses.add(className);
			}
		}
		for (i = schemaClasses.size() - 1; i >= 0; i--) {
			String className = (String) schemaClasses.get(i);
			removeClass(className);
		}
	}

	/**
	 * Unknown classes are ignored; visible must be non-null because it is unboxed for
	 * Clazz.setVisible.
	 */
	public void setClassVisible(String className, Boolean visible) {
		Clazz clazz = getClazz(className);
		if (clazz != null) {
			clazz.setVisible(visible);

			classVisibility.put(className, visible);
		}
	}

	public void setClassVisible(String className, boolean visible) {
		Clazz clazz = getClazz(className);
		if (clazz != null) {
			clazz.setVisible(visible);

			// Same as the Boolean overload, stored as the shared Boolean constants.
			classVisibility.put(className, (visible == true ? Boolean.TRUE : Boolean.FALSE));
		}
	}

	public void setClasses(List listOfClasses) {
		// Walks from the end, so the last element is added first; with duplicate names the later
		// element wins, since addClass keeps the first one added.
		for (int i = listOfClasses.size() - 1; i >= 0; i--) {
			Clazz clazz = (Clazz) listOfClasses.get(i);
			clazz.getName();
			addClass(clazz);
		}
	}

	public void setGUID(String guid) {
		this.guid = guid;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setName(String nameOfAlaisSet) {
		name = nameOfAlaisSet;
	}

	public void setProjectName(String nameOfProject) {
		projectName = nameOfProject;
	}

	public void sortAliases(String localeCode) {
		// Reorders the list in place by AliasComparator for the locale; pairVsAlias is not
		// touched.
		Collections.sort(this.aliases, new AliasComparator(localeCode));
	}
}
