/*
 * Declares one rule-model variable and tracks the value it takes while rules run. The name, type,
 * assignable and commonDefinition fields are inherited; this class adds an optional initializer
 * Expression, a parent link and a runtime value. setActualValue converts an incoming Value to the
 * declared type, chosen by comparing the type name. clone and doRecursive treat the initializer as
 * a child node, so copies and tree walks reach it. The runtime value and parent are transient and
 * are not written by Java serialization.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.engine.AbstractVariable;
import com.melsanix.qrules.util.CompareUtil;
import com.melsanix.qrules.util.Value;

public class Variable extends AbstractVariable implements IROMObject {
	/**
	 * Runtime value: null until setActualValue runs, and null again after resetActualValue or a
	 * null argument.
	 */
	private transient Value actualValue = null;
	private transient IROMObject parent;
	/**
	 * Initializer expression; may be null, in which case the short and full text forms show
	 * nothing after the name.
	 */
	private Expression value = null;

	public Variable() {
	}

	public Variable(String nameOfVariable, String typeName, Expression value) {
		name = nameOfVariable;
		type = typeName;
		this.value = value;
	}

	public Object clone() throws CloneNotSupportedException {
		Variable var = (Variable) super.clone();
		// The initializer is cloned as well, so editing the copy's expression leaves the original
		// unchanged.
		var.value = (value != null) ? (Expression) value.clone() : null;
		return var;
	}

	public void doRecursive(RecursiveOperation operation) {
		// Visits this variable first, then descends into the initializer if there is one.
		operation.operateOnVariable(this);
		if (value != null) {
			value.doRecursive(operation);
		}
	}

	public boolean equals(Object object) {
		// first fast check
		if (object == null) {
			return false;
		}
		// second fast check
		if (object == this) {
			return true;
		}
		// third check the type
		if (!(object instanceof Variable)) {
			return false;
		}
		Variable var = (Variable) object;
		boolean sameVariable = true; // compare the fields
		sameVariable = sameVariable && CompareUtil.compareObjects(name, var.name);
		sameVariable = sameVariable && CompareUtil.compareObjects(type, var.type);
		sameVariable = sameVariable && CompareUtil.compareObjects(value, var.value);
		sameVariable = sameVariable && (assignable == var.assignable);
		// The runtime value is part of equality, so two identical declarations compare unequal
		// once only one holds a value.
		sameVariable = sameVariable && CompareUtil.compareObjects(actualValue, var.actualValue);
		return sameVariable;
	}

	public Value getActualValue() {
		return actualValue;
	}

	public IROMObject getParent() {
		return parent;
	}

	public Expression getValue() {
		return value;
	}

	public void makeCommonDefinition(boolean commonDefinition) {
		this.commonDefinition = commonDefinition;
	}

	public void resetActualValue() {
		actualValue = null;
	}

	/**
	 * Null clears the value; otherwise the incoming Value is rebuilt as the declared type. The
	 * type must be set first, because every branch reads it.
	 */
	public void setActualValue(Value value) throws Exception {
		if (value == null) {
			actualValue = null;
			return;
		}
		// Type names match case-insensitively, and both primitive and wrapper names are accepted.
		if (this.type.equalsIgnoreCase("boolean")) {
			actualValue = new Value(value.booleanValue());
		}
		else if (this.type.equalsIgnoreCase("java.util.Date")) {
			actualValue = new Value(value.dateValue());
		}
		else if (this.type.equalsIgnoreCase("int") || this.type.equalsIgnoreCase("java.lang.Integer")) {
			// The number is narrowed with Number's own conversion, so a Double 3.7 arrives as
			// Integer 3.
			actualValue = new Value(new Integer(value.numberValue().intValue()));
		}
		else if (this.type.equalsIgnoreCase("double") || this.type.equalsIgnoreCase("java.lang.Double")) {
			actualValue = new Value(new Double(value.numberValue().doubleValue()));
		}
		else if (this.type.equalsIgnoreCase("float") || this.type.equalsIgnoreCase("java.lang.Float")) {
			actualValue = new Value(new Float(value.numberValue().floatValue()));
		}
		else if (this.type.equalsIgnoreCase("long") || this.type.equalsIgnoreCase("java.lang.Long")) {
			actualValue = new Value(new Long(value.numberValue().longValue()));
		}
		else if (this.type.equalsIgnoreCase("short") || this.type.equalsIgnoreCase("java.lang.Short")) {
			actualValue = new Value(new Short(value.numberValue().shortValue()));
		}
		else if (this.type.equalsIgnoreCase("byte") || this.type.equalsIgnoreCase("java.lang.Byte")) {
			// Byte narrowing wraps: an Integer 300 becomes 44.
			actualValue = new Value(new Byte(value.numberValue().byteValue()));
		}
		else {
			// Some other reference type
			actualValue = new Value(value.referenceValue());
		}
	}

	public void setAssignable(boolean isAssignable) {
		assignable = isAssignable;
	}

	public void setName(String nameOfVariable) {
		name = nameOfVariable;
	}

	public void setParent(IROMObject parent) {
		this.parent = parent;
	}

	public void setType(String typeName) {
		type = typeName;
	}

	public void setValue(Expression expression) {
		this.value = expression;
	}

	public String toShortString() {
		return (value != null) ? value.toShortString() : "";
	}

	public String toShortString(AliasResolver resolver) {
		return (value != null) ? value.toShortString(resolver) : "";
	}

	public String toString() {
		return type + " " + name + " = " + ((value != null) ? value.toString() : "");
	}
}
