package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.util.CompareUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/** 
 * Action is a means to represent an interface in a rule.
 * Action can be used to evaluate an interface, assert a literal
 * as a WorkingMemoryObject, retract a WorkingMemoryObject, 
 * or force a revaluation of an assertted WorkingMemoryObject.
 *
 * Action can be also used to represent an Assignment. In this use case an Action object has an AssignmentValue that gives the 
 * value that is assigned to a variable .
 *
 */
public class Action extends AbstractROMObject {
	
	// 1. EVALUATE
	// 2. ASSERT
	// 3. REVALUATE
	// 4. RETRACT
	// 5. ASSIGN
	public static final int DEFAULT = 1;
	/**
	 * EVALUATE, DEFAULT and EXECUTE all share the value 1, so getType cannot tell them apart.
	 */
	public static final int EVALUATE = 1; 
	public static final int ASSERT = 2;
	public static final int REVALUATE = 3;
	public static final int RETRACT = 4;
	public static final int ASSIGN = 5;
	public static final int EXECUTE = 1;

	// true means that the newly asserted object will be added to the returned List 
	// of the RuleSession assertObject API.
	private boolean addToReturnedList = false;
	
	// could be null if the Action is not an assignment
	private AssignmentValue aValue; 	
	
	// could be null. Ends up being the name of the first token, which
	// is not always a variable. 
	private String varName = null; 

	// could be null
	private String className = null;
	
	private boolean isStatic = false;
	
	// this instance variable determines whether
	// this Action instance is a 1. EVALUATE
	// 2. ASSERT
	// 3. REVALUATE
	// 4. RETRACT
	// 5. ASSIGN
	private int type = EXECUTE; 
	
	// could be null
	private String methodName = null; 

	// names of the arguments, kept in the same order as argumentVector
	private List argumentNameList = new ArrayList();

	// These are of the type Argument.
	private Vector argumentVector = new Vector();
	
	// this datamember is used to cache the Method.
	private transient Method method;

	/**
	 * Starts at -1, meaning no kind has been set.
	 */
	public int fKindId = -1;
	
	/**
	 * Default Action constructor.
	 */
	public Action() {
		// do nothing for now. 
	}
	
	/**
	 * Add an Argument
	 * @param argument is of type Argument.
	 */
	public void addArgument(Argument argument){
		// argumentVector and argumentNameList must stay the same length and in the same order,
		// since lookups by name use one list's index in the other.
		try {
			argumentVector.add(argument);
			// A null argument makes getName throw after the vector was already added to, so the
			// two lists fall out of step; the exception is only printed.
			argumentNameList.add(argument.getName()); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * If an action is a method call and its return type is not Void/void, 
	 * the user might want the asserted object to be added to the List that is returned
	 * by RuleSession.assertObject()
	 * This is helpful when the user wants to get the new asserted object's
	 * uniqueId
	 * 
	 * @param boo indicating whether object will be added to list.
	 */
	public void addAssertedObjectToList(boolean boo) {
		addToReturnedList = boo;
	}
	
	
	public Action(String className, String methodName) {
		setClassName(className);
		setMethodName(methodName);	
	}
	
	public void clearAction()
	{
		try
		{
			argumentVector.clear();
			argumentNameList.clear(); 		
		}
		catch(Exception e)
		{
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Constructs and returns a clone of the given Action object.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		Action act = (Action) super.clone();
		
		// Fresh lists, because super.clone would otherwise leave both Actions sharing the same
		// argument collections.
		act.argumentVector  = new Vector(); 
		act.argumentNameList = new ArrayList(); 
		
		Argument argument; 
		Enumeration en = getArguments(); 
		while(en.hasMoreElements())
		{
			argument = (Argument) en.nextElement();
			// Goes through addArgument so the name list is rebuilt in step with the cloned
			// arguments.
			act.addArgument((Argument)argument.clone());
		}

		if( aValue != null ) {
			act.aValue = (AssignmentValue) aValue.clone();
		}
	
		return act; 
	}
	
	/** 
	 * doRecursive passes the RecursiveOperation to this object and then to the
	 * AssignmentValue, or to each Argument if there is no AssignmentValue.
	 * @param recursiveOperation
	 */
	public void doRecursive(RecursiveOperation recursiveOperation) {

		recursiveOperation.operateOnAction(this);
		
		// An assignment visits only its AssignmentValue; its arguments are never visited.
		if( aValue != null ) {
			aValue.doRecursive(recursiveOperation); 
		}
		else {
			Enumeration en = getArguments(); 
			while(en.hasMoreElements()) {
				((Argument) en.nextElement()).doRecursive(recursiveOperation);
			}
		}
	}
	
	/**
	 * Check whether this Action has same properties as the given object.
	 * 
	 * @param object Object to compare with.
	 * @return boolean true if equal, false if not equal.
	 */
	public boolean equals(Object object) {
		if (object == null){
			return false; 
		}
		if (object instanceof Action) {
			Action objAct = (Action)object;

			// The cached Method and fKindId are left out of the comparison.
			boolean isEquals = (getType() == objAct.getType()); 

			isEquals = isEquals && CompareUtil.compareObjects(getClassName(), objAct.getClassName());
			isEquals = isEquals && CompareUtil.compareObjects(getMethodName(), objAct.getMethodName());
			isEquals = isEquals && CompareUtil.compareObjects(getVarName(), objAct.getVarName());
			isEquals = isEquals && CompareUtil.compareObjects(getVarName(), objAct.getVarName());
			isEquals = isEquals && CompareUtil.compareObjects(getAssignmentValue(), objAct.getAssignmentValue());

			isEquals = isEquals && (addToReturnedList == objAct.addToReturnedList);
 			isEquals = isEquals && (isStatic == objAct.isStatic);

			List thisArgs = getArgumentsList(); 
	 		List objArgs = objAct.getArgumentsList(); 
			isEquals = isEquals && thisArgs.size() == objArgs.size();
			int i = 0; 
			while (isEquals && i < thisArgs.size() ){ 
				// Arguments are compared in order, so the same arguments in a different order are
				// not equal.
				isEquals = isEquals && thisArgs.get(i).equals(objArgs.get(i));
				i++; 
			}
			return isEquals;
		}   
			 		 
		return false; 
	}

	/**
	 * Get a particular argument based on its name.
	 * @return Argument Argument.
	 */
	public Argument getArgument(String argumentname)
	{
		Argument argument = null; 
		try{
			int index = argumentNameList.indexOf(argumentname); 
			// An unknown name gives index -1; the exception is printed and null is returned.
			argument =  (Argument)argumentVector.get(index);
		}	
		catch(Exception e)
		{
			e.printStackTrace(); 
		}
		return argument; 
	}
	
	/**
	 * Returns an array of Strings representing the argument types (class 
	 * names).
 	 * @return String java.lang.String[] -- the types of all arguments  
	 */
	public String[] getArgumentTypes() {
		String[] ret = new String[argumentVector.size()];
		int i = 0;
		Enumeration e = argumentVector.elements();
		while (e.hasMoreElements()) {
			ret[i++] = ((Argument) e.nextElement()).getType();
		}
		return ret;
	}
	
	/*
	 * Get the Arguments of an Action object.
	 * @return java.util.Enumeration -- list of arguments represented in an enumeration
	 */
	public Enumeration getArguments() {
		return argumentVector.elements();	
	}

	/* 
	 * Get the Arguments of an Action object.
	 * @return java.util.List -- list of arguments represented as a list 
	 */
	public List getArgumentsList() {
		// Returns the live vector, so changes made through it bypass argumentNameList.
		return argumentVector;	
	}

	
	/*
	 * Get the AssignmentValue of this Action object, could be null if the Action is 
	 * not an assignment 
	 * @return AssignmentValue
	 */
	public AssignmentValue getAssignmentValue() {
		return aValue; 
	}
	
 	/*
	 * Get the name of the class this Action references.
	 * @return String -- returns the class name
	 */
	public String getClassName(){
		return className;
	}

	public int getKindId() {
		return fKindId;
	}
	/*
	 * Get the method of the object.
	 * @return java.lang.reflect.Method
	 */	
	public Method getMethod()
	{
		return method;
	}
	
	/*
	 * Get the name of the method.
	 * Returns null if the name is  ==null or length() =0
	 * @return the name of the method that is of type String.
	 */	
	public String getMethodName(){
		return methodName;	
	}
	
	/*
	 * Get the number of arguments.
	 * @return int -- the number of arguments
	 */
	public int getNumberOfArguments(){
		return argumentVector.size();
	}
	
	/*
	 * Get a ClassAndMemberPair associated with this action
	 * @return A ClassAndMemberPair that describes this Action/
	 */
	public ClassAndMemberPair getPair()
	{
		// Argument types are added in argument order, so they line up with the method's parameter
		// list.
		ClassAndMemberPair pair = new ClassAndMemberPair(getClassName(), getMethodName(), getVarName());
		Enumeration en = getArguments(); 
		while(en.hasMoreElements())
		{
			pair.addParam(((Argument)en.nextElement()).getType()); 
		}
		return pair; 
	}

	/**
	 * Get the type of this action.
	 * @return int -- EVALUATE, ASSERT, ...  
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Returns the varName field
	 * @return String -- name of the variable/field (anything to left of the dot) 
	 */
	public String getVarName() {
		return varName;
	}
	
	/**
	 * Returns if this action instance has any arguments.
	 * @return true - if it contains any arguments, false - otherwise
	 */
	public boolean hasArguments(){
		return (getNumberOfArguments() > 0);
	}
	
	public boolean isConstructor() {
		return getPair().isConstructor();
	}
	
	/**
	 * Tests whether a method is static or not.
	 * @return boolean, true if it is static, false if it is not static. 
	 */
	public boolean isItStatic()
	{
		return isStatic;
	}
	
	/**
	 * Remove a particular argument based on its name.
	 * @param argumentname
	 */
	public void removeArgument(String argumentname)
	{
		int index = argumentNameList.indexOf(argumentname); 
		if ( index >= 0 )
		{
			argumentVector.remove(index); 
			argumentNameList.remove(index); 
		}
	}

	/**
	 * Set the AssignmentValue.
	 * @param assignmentValue
	 */
	public void setAssignmentValue(AssignmentValue assignmentValue) {
		aValue = assignmentValue;
	}

	/*
	 * Set the name of the class this Action references. 
	 */
	public void setClassName(String nameOfClass)
	{
		className = nameOfClass; 
	}
	
	/*
	 * Set the action type static or a non-static.
	 * @param boolean
	 */
	public void setIsStatic(boolean value)
	{
		isStatic =  value;
	}

	public void setKindId(int kindId) {
		fKindId = kindId;
	}
	/*
	 * Set the cached Method of this action.
	 * @param methodToUse
	 */
	public void setMethod(Method methodToUse)
	{
		method = methodToUse; 
	}
	

	/*
	 * Set the name of the method.
	 * @param the name of the method is String
	 */
	public void setMethodName(String nameOfMethod){
		// Null or blank names are ignored, so the earlier value stays.
		if (nameOfMethod != null && nameOfMethod.trim().length() > 0) {
			methodName = nameOfMethod;
		}
	}
	
	/**
	 * Set the type of this action.
	 * @param the type of the method is int
	 */
	public void setType(int actionType) {
		// unknown values fall back to EVALUATE
		switch (actionType) {
		case Action.EVALUATE:
			type = Action.EVALUATE;
			break;
		case Action.ASSERT:
			type = Action.ASSERT;
			break;
		case Action.REVALUATE:
			type = Action.REVALUATE;
			break;
		case Action.RETRACT:
			type = Action.RETRACT;
			break;
		case Action.ASSIGN:
			type = Action.ASSIGN;
			break;
		default:
			type = Action.EVALUATE;
		}
	}
	
	/**
	 * Set the type of this action.
	 * @param the type of the method is String
	 */
	public void setType(String actionType) {
		// Throws NullPointerException when actionType is null; an unknown name becomes EVALUATE.
		if (actionType.equalsIgnoreCase("evaluate")) {
			type = Action.EVALUATE;
		}
		else if (actionType.equalsIgnoreCase("assert")) {
			type = Action.ASSERT;
		}
		else if (actionType.equalsIgnoreCase("retract")) {
			type = Action.RETRACT;
		}
		else if (actionType.equalsIgnoreCase("assign")) {
			type = Action.ASSIGN;
		}
		else if (actionType.equalsIgnoreCase("revaluate")) {
			type = Action.REVALUATE;
		}
		else {
			type = Action.EVALUATE;
		}	
	}
	
	/*
	 * Set the name of the field
	 */
	public void setVarName(String variableName){
		// Null or blank names are ignored, so a varName once set cannot be cleared here.
		if (variableName != null && variableName.trim().length() > 0) {
			varName = variableName;
		}
	}
	
	/*
	 * If an Action represents a method call and the Action's return type isn't void
	 * the user can set the return type to add to the object to the List returned by
	 * the RuleSession.assertObject() 
	 */
	public boolean shouldAssertedObjectBeAddedToList() {
		return addToReturnedList;
	}
	
	/*
	 * Return a String containing the short version 
	 * of a Class Name (ex: java.util.Hashtable => Hashtable)
	 */
	public String toShortString() {
		String ss = className;
		if (varName != null) {
			ss = varName;
		}
		else { 
			// Throws NullPointerException when both varName and className are null.
			int dot = ss.lastIndexOf(".");
			// if dot is not -1 or 0 or not point to last char
			if (dot > 0 && dot < ss.length()) {
				ss = ss.substring(dot+1);
			}
		}
		if (methodName != null && methodName.length() > 0) {
			ss +=  ("." + methodName);
			if (getNumberOfArguments()>0) {
				ss +=  "( ";
				for (int i = 0;i < argumentVector.size(); i++) {
					if ( i > 0 ) {
						ss += " , "; 
					}
					ss += ((Argument)argumentVector.get(i)).toShortString();
				}
				ss +=  " )";
				// Returns early so the assignment suffix is never added to a method call.
				return ss; 
			}
		}
		else if ( aValue != null ) {
			ss += " = " + aValue.toShortString();
		}
		return ss;
	}

	/**
	 * Short string using the resolver's alias; placeholders {1}, {2}, ... in the
	 * alias are replaced by the arguments.
	 */
	public String toShortString(AliasResolver resolver) { 
		if ( type == ASSIGN && aValue != null ) {
			// Returns right away, skipping alias lookup; gives "null = ..." when varName is unset.
			return varName + " = " + aValue.toShortString(resolver);
		}

		ClassAndMemberPair pair = getPair();
		String ss = null;

		ss = resolver.getAlias(pair); 
		
		boolean hasSmarterAliasing = false;
		if (ss == null) {
			ss = pair.toShortString(false); 
		}

		if (getNumberOfArguments() > 0) {
			for (int i = 0; i < argumentVector.size(); i++) {
				String arg = ((Argument)argumentVector.get(i)).toShortString(resolver);
				String match = "{" + String.valueOf(i+1) + "}";
				// Only the first occurrence of each placeholder is replaced.
				int pos = ss.indexOf(match);
				StringBuffer sb = new StringBuffer(30);
				String substr = "";
				if (pos != -1) {
					hasSmarterAliasing = true;
					sb.append(ss.substring(0, pos));
					sb.append(arg);
					// Replaces the 3-character placeholder. For example, "set {1} now" with arg
					// "x" at pos 4 gives "set " + "x" + " now". The text after it is kept only if
					// more than one character follows the placeholder, so a single trailing
					// character is dropped.
					if ( (pos+2) < (ss.length() - 1) ) {
						substr = ss.substring(pos + 3);
					}
					sb.append(substr);
					ss = sb.toString();
				}
			}

			// The arguments are appended in parentheses only when the alias held no placeholder at
			// all.
			if( !hasSmarterAliasing ) {
				ss +=  "( ";
				for (int i = 0;i < argumentVector.size(); i++) {
					if ( i > 0 ) {
						ss += " , "; 
					}
					ss += ((Argument)argumentVector.get(i)).toShortString(resolver);
				}
				ss +=  " )";
			}
		}
		else if ( aValue != null ) {
			ss += " = " + aValue.toShortString(resolver);
		}
		
		return ss;
	}

	/**
	 * Return a String representation of the Action
	 * FORMAT <BR>
	 * Case Name <BR>
	 * 1 varName . methodName( ARG1, ARG2, ... ) <BR>
	 * 2 varName . methodName() <BR>
	 * 3 varName <BR>
	 * 4 className . methodName( ARG1, ARG2, ... ) <BR>
	 * 5 className . methodName( ) <BR>
	 * 6 className . methodName 
	 */
	 public String toString(){
	 	// Unlike toShortString, the class name is kept in full and arguments use their toString.
	 	String ss = className;
		if (varName != null) {
			ss = varName;
		}

		if (methodName != null && methodName.length() > 0) {
			ss +=  ("." + methodName);
			if (getNumberOfArguments() > 0) {
				ss +=  "( ";
				for (int i = 0;i < argumentVector.size(); i++) {
					if ( i > 0 ) {
						ss += " , "; 
					}
					ss += argumentVector.get(i).toString();
				}
				ss +=  " )";
				return ss; 
			}
		}
		else if ( aValue != null ) {
			ss += " = " + aValue.toString();
		}
		return ss;
	}
}
