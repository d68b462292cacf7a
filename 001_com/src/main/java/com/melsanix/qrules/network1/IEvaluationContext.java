package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.Variable;

import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This interface acts as an intermediate between the engine and the parser tree 
 * of various nodes like ValueNode, PredicateNode etc.
 * This helps remove the dependency of the parse nodes from the low-level data 
 * structures of the engine.
 */
public interface IEvaluationContext {

	/**
	 * One level of the stack of nested execution scopes; its methods look up
	 * names within this single scope.
	 */
	public static interface Scope {
		void addFact(BvReteFact fact);
		void clear();
		Variable getVariable(String name);
		PTNode getVariableInitialExpression(String name);
		Value getVariableValue(String name);
		Element resolveElement(String aName, String[] aRefPath);
		Element resolveElement(String aName, String aDocKind);
		BvReteFact resolveFact(String name);
		void removeFact(BvReteFact fact);
	}
	
	/**
	 * Clients can use this Calendar instance for getting calendar(date) values.
	 * Clients can change this using the setCalendar method, if they want an
	 * alternative calendar instance to be used.
	 * 
	 * @return Calendar
	 */
	Calendar getCalendar();
	
	/**
	 * Gets the java.lang.Class instance of the fully qualified name of the java class.
	 * 
	 * @param className
	 * @return Class
	 */
	Class getClass(String className);
	
	/**
	 * Gets the kind ID (given by the engine) of the kind 
	 * with the given fully qualified name.
	 * 
	 * @param kindName
	 * @return int 
	 */
	int getKindId(String kindName);

	/**
	 * Gets the kind name of the kind with the given ID.
	 * 
	 * @param kindId
	 * @return String
	 */
	String getKindNameById(int kindId);

	/**
	 * Gets the internal ID of the next fact to be asserted in this context.
	 * 
	 * @return int
	 */
	int getNextFactId();

	/**
	 * Gets the Variable with the given name.
	 * 
	 * @param name
	 * @return Variable
	 */
	Variable getVariable(String name);

	/**
	 * Gets the parse tree node representing the expression for initializing 
	 * this Variable.
	 * 
	 * @param varName
	 * @return PTNode
	 */
	PTNode getVariableInitialExpression(String varName);

	/**
	 * Gets the Value of the Variable with the given name.
	 * 
	 * @param name
	 * @return Value
	 */
	Value getVariableValue(String name);

	/**
	 * Gets all the Objects of the given fully qualified XML kind that
	 * can be seen in this context.
	 * 
	 * @param aKind
	 * @return List
	 */
	List getXMLObjects(String aKind);

	/**
	 * Peeks at the top of the stack of nested execution scopes
	 * without removing it.
	 * 
	 * @return Scope
	 */
	Scope peekScope();
	
	/**
	 * Pops a scope from the stack of nested execution scopes,
	 * and returns it.
	 * 
	 * @return Scope
	 */
	Scope popScope();
	
	/**
	 * Pushes a  scope onto the stack of nested execution scopes.
	 * 
	 * @param scope
	 */
	void pushScope(Scope scope);

	/**
	 * Resolves the element with the given name.
	 * 
	 * @param name
	 * @return Element
	 */
	Element resolveElement(String name);

	/**
	 * Resolves the elements that is being currently executed; with the given name
	 * and kind.
	 * @param name
	 * @param kind
	 * @return Element
	 */
	Element resolveElement(String name, String kind);
	
	/**
	 * Resolves a path from within the context of the given Object, with the given name(local name of
	 * already executing document).
	 * 
	 * @param name - cannot be null
	 * @param path - cannot be empty
	 * @return Element
	 * @see ReferenceOp
	 */
	Element resolveElement(String name, String[] path);

	/**
	 * Resolves the given fact name in this context.
	 * (fact name can be empty)
	 * (scope chaining is implemented here)
	 * 
	 * @param name
	 * @return BvReteFact
	 */
	BvReteFact resolveFact(String name);
	
	/**
	 * Resolves the given fact ID in this context.
	 * 
	 * @param id
	 * @return BvReteFact
	 */
	BvReteFact resolveFact(int id);

	/**
	 * Sets the Calendar instance that will be used by this context.
	 * 
	 * @param calendar
	 */
	void setCalendar(Calendar calendar);
	
}
