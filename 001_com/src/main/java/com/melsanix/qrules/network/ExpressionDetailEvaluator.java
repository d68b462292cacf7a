/*
 * Builds a tree of detail objects that shows how an expression got its value, alongside each
 * evaluation done by ReteExpressionEvaluator. Each overridden evaluate or value method first calls
 * the superclass and then calls a matching push helper. The helper pops the details its operands
 * left on valueStack, wraps them in a new detail and pushes that back, so after a whole expression
 * the top entry is its root detail. Pops assume the operands were pushed, in order, before their
 * parent. A short stack raises EmptyStackException and an entry of the wrong type raises
 * ClassCastException.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.eventdetails.ArgumentDetail;
import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.networkcommon.ArgumentSettableExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultArgumentDetail;
import com.melsanix.qrules.networkcommon.DefaultConstValueExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultJavaRefExpDetail;
import com.melsanix.qrules.networkcommon.DefaultMultiExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultVarRefExpDetail;
import com.melsanix.qrules.networkcommon.DefaultXmlRefExpDetail;
import com.melsanix.qrules.networkcommon.SettableExpressionDetail;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.Value;
import com.melsanix.qrules.util.ValueAdapter;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ExpressionDetailEvaluator extends ReteExpressionEvaluator {

	// detail objects built during evaluation, consumed by the enclosing expressions
	protected Stack valueStack = new Stack();
	
	public ExpressionDetailEvaluator() {
		super();
	}


	 /**
	  * Pops numberOfArguments entries, which must all be ArgumentDetail, and attaches them in the
	  * order they were pushed, so the first argument evaluated is added first; a count of zero
	  * attaches nothing.
	  */
	 protected void addArgumentDetails(ArgumentSettableExpressionDetail expDetail,int numberOfArguments) {
		List varValueDetails = popValues(numberOfArguments);
		Iterator varIt = varValueDetails.iterator();
		while(varIt.hasNext()) {
			ArgumentDetail argDetail = (ArgumentDetail)varIt.next();
			expDetail.addArgumentDetail(argDetail);
		}
	 }

	/**
	 * Empties the stack; without this, details left by an evaluation that threw part way would be
	 * popped as operands by the next one.
	 */
	public void clearStack() {
		valueStack.clear();
	}

	/**
	 * Expects the argument's value detail on top and replaces it with one DefaultArgumentDetail,
	 * so the stack depth is unchanged.
	 */
	protected void pushArgumentDetail(Argument arg,Object obj) throws InsufficientDataForEvaluationException,Exception {
		ExpressionDetail expDetail = (ExpressionDetail)popValue();
		DefaultArgumentDetail argDetail = EventDetailsFactory.createArgumentDetail(arg,expDetail);
		pushValue(argDetail);
	}
	
	/**
	 * Pops numberOfExp details, adds them in push order and stores val through a ValueAdapter; the
	 * stack shrinks by numberOfExp - 1, so three list items become one entry.
	 */
	protected void pushMultiExpressionDetail(Expression exp,int numberOfExp,Value val) throws InsufficientDataForEvaluationException,Exception {
		DefaultMultiExpressionDetail multiExpList =  EventDetailsFactory.createMultiExpressionDetail(exp);
		List sExps = popValues(numberOfExp);
		for(int i=0;i<sExps.size();i++) {
			ExpressionDetail det = (ExpressionDetail) sExps.get(i);
			multiExpList.addExpressionDetail(det);
		}
		multiExpList.setValueObject(new ValueAdapter(val));
		pushValue(multiExpList);
	}
	

	/**
	 * Leaf case: pops nothing and adds exactly one entry.
	 */
	protected void pushConstValueDetail(Primitive prim,Value val) {
		DefaultConstValueExpressionDetail expDetail = EventDetailsFactory.createConstValueExpressionDetail(prim);
		pushValue(expDetail);
	}
	
	/**
	 * Pops as many argument details as the reference reports with getNumberOfArguments and pushes
	 * one detail that carries them.
	 */
	protected void pushJavaRefDetail(Reference ref,Value val) {
		DefaultJavaRefExpDetail expDetail = EventDetailsFactory.createJavaRefExpDetail(ref);
		addArgumentDetails(expDetail,ref.getNumberOfArguments());
		pushValue(expDetail);
	}
	
	
	/**
	 * The Variable is looked up by name in the engine of token t. Argument details are popped
	 * first; then, if the variable has no actual value, the next entry below them is taken as the
	 * detail of its defining expression. So with two arguments and no actual value the stack must
	 * hold, bottom to top, the defining detail, arg1 and arg2, and those three entries become one.
	 */
	protected void pushVarRefDetail(VariableReference ref,ReteToken t,Value val) {
		String variableName = ref.getVarName();
		Variable variable = t.getEngine().getVariable(variableName);
		DefaultVarRefExpDetail expDetail = EventDetailsFactory.createVarRefExpDetail(ref,variable);
		addArgumentDetails(expDetail,ref.getNumberOfArguments());
		if(variable.getActualValue() == null) {
			ExpressionDetail definingExpDetail = (ExpressionDetail)popValue();
			expDetail.setExpression(definingExpDetail);
		}
		pushValue(expDetail);
	}
	
	/**
	 * Same shape as pushJavaRefDetail, for XML references: pops the argument details and pushes
	 * one entry.
	 */
	protected void pushXmlRefDetail(XmlReference ref,Value val) {
		DefaultXmlRefExpDetail expDetail = EventDetailsFactory.createXmlRefExpDetail(ref);
		addArgumentDetails(expDetail,ref.getNumberOfArguments());
		pushValue(expDetail);
	}
	
	/**
	 * Creates no new detail: it sets the operator and the wrapped value on the entry already on
	 * top, so that entry must be a SettableExpressionDetail, and the stack depth is unchanged.
	 */
	protected void pushSimpleExpDetail(SimpleExp exp,Value val) {
		ExpressionDetail expDetail = (ExpressionDetail)popValue();
		((SettableExpressionDetail) expDetail).setOperator(exp.getOperator());
		((SettableExpressionDetail)expDetail).setValueObject(new ValueAdapter(val));
		pushValue(expDetail);
	}
	
	/**
	 * The superclass runs first, so any details pushed while it evaluates the argument are already
	 * on the stack when pushArgumentDetail wraps the top one.
	 */
	public Object evaluateArgument(Argument arg,ReteToken t,boolean checkAllFacts) throws InsufficientDataForEvaluationException,Exception {
		Object obj = super.evaluateArgument(arg,t,checkAllFacts);
		pushArgumentDetail(arg,obj);
		return obj;
	}
	
	/**
	 * Pushes nothing itself, so the stack is left exactly as the superclass call leaves it.
	 */
	public Value evaluateSimpleOrList(Expression exp,ReteToken t,boolean checkAllFacts) throws InsufficientDataForEvaluationException,Exception {
		Value val = super.evaluateSimpleOrList(exp,t,checkAllFacts);
		return val;
	}
	
	/**
	 * Counts operands as 1 for a plain expression and as the list size for a SimpleExpList; for
	 * example, a list of 4 makes pushMultiExpressionDetail pop 4 entries.
	 */
	public Value evaluateExpression(Expression exp,ReteToken rt,boolean checkAllFacts) throws Exception {
		Value val = super.evaluateExpression(exp,rt,checkAllFacts);
		int numberOfExp = 1;
		if(exp instanceof SimpleExpList) {
			numberOfExp = ((SimpleExpList) exp).getList().size();
		}
		pushMultiExpressionDetail(exp,numberOfExp,val);
		return val;
	}
	
	protected Value getPrimitiveValue(Primitive prim) {
		Value val = super.getPrimitiveValue(prim);
		pushConstValueDetail(prim,val);
		return val;
	}
	

	protected Value evaluateReference(Reference ref,ReteToken t,boolean checkAllFacts) throws InsufficientDataForEvaluationException,Exception {
		Value val = super.evaluateReference(ref,t,checkAllFacts);
		pushJavaRefDetail(ref,val);
		return val;
	}

	 protected Value evaluateSimpleExp(SimpleExp exp,ReteToken t,boolean checkAllFacts) throws InsufficientDataForEvaluationException,Exception {
		Value val = super.evaluateSimpleExp(exp,t,checkAllFacts);
		pushSimpleExpDetail(exp,val);
		return val;
	}

	/**
	 * Pops one detail per list element, using the list size.
	 */
	protected Value evaluateSimpleExpList(SimpleExpList exp,ReteToken t,boolean checkAllFacts) throws InsufficientDataForEvaluationException,Exception {
		Value val = super.evaluateSimpleExpList(exp,t,checkAllFacts);
		pushMultiExpressionDetail(exp,exp.getList().size(),val);
		return val;
	}
	
	/**
	 * Passes the token along because pushVarRefDetail needs it to look up the Variable.
	 */
	protected Value evaluateVariableReference(VariableReference ref,ReteToken t,boolean checkAllFacts) throws InsufficientDataForEvaluationException,Exception {
		Value val = super.evaluateVariableReference(ref,t,checkAllFacts);
		pushVarRefDetail(ref, t, val);
		return val;
	}

	protected Value evaluateXmlReference(XmlReference ref,ReteToken t,boolean checkAllFacts) throws InsufficientDataForEvaluationException,Exception {
		Value val = super.evaluateXmlReference(ref,t,checkAllFacts);
		pushXmlRefDetail(ref,val);
		return val;
	}

	
	protected List getCachedValues(SimpleExpList expl) {
		return null;
	}
	
	/**
	 * Returns the top entry without removing it; on an empty stack it prints the
	 * EmptyStackException trace and rethrows it.
	 */
	public Object peekValue() {
		try {
			return valueStack.peek();
		}catch(EmptyStackException ese) {
			ese.printStackTrace();
			throw ese;
		}
	}

	/**
	 * Same empty-stack handling as peekValue, but removes the entry.
	 */
	public Object popValue() {
		try {
			return valueStack.pop();
		}catch(EmptyStackException ese) {
			ese.printStackTrace();
			throw ese;
		}
	}
	
	/**
	 * Each pop is inserted at index 0, so the list keeps push order: with stack a, b, c (c on
	 * top), popValues(2) yields [b, c]. A count of zero or less returns an empty list and leaves
	 * the stack untouched.
	 */
	public List popValues(int numberToPop) {
		List values = new ArrayList(5);
		if(numberToPop > 0) {
			for(int i=0;i<numberToPop;i++) {
				values.add(0,popValue());
			}
			return values;
		}
		return values;
	}

	public void pushValue(Object obj) {
		valueStack.push(obj);
	}
 
}
