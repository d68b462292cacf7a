/*
 * Points at a variable, optionally at a method called on it, with an ordered list of Arguments and
 * a reflection Member resolved for it. It supplies copying, tree walking and equality for the rule
 * model, and builds text forms. One form uses an AliasResolver that can replace the whole call
 * with alias text holding numbered placeholders. getPair builds the key that alias lookup uses.
 * The Member is transient and is not serialized.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.util.CompareUtil;

import java.io.Serializable;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VariableReference implements Serializable, Cloneable {
	/**
	 * Ordered Argument objects; getArgumentsList returns this live list, not a copy.
	 */
	private List arguments = new ArrayList();
	/**
	 * Reflection target, assigned through setMember; transient, so it is absent after
	 * deserialization.
	 */
	private transient Member member;
	private String methodName = null;
	private String varName = null;

	public VariableReference() {
	}

	public VariableReference(String varName, String methodName) {
		this.varName = varName;
		this.methodName = methodName;
	}

	public void addArgument(Argument argument) {
		arguments.add(argument);
	}

	public Object clone() throws CloneNotSupportedException {
		VariableReference varref = (VariableReference) super.clone();
		// Object.clone copies field references only, so the clone gets its own list filled with
		// cloned arguments. The Member and names are still shared.
		varref.arguments = new ArrayList();
		// clone all arguments
		Iterator it = getArguments();
		while (it.hasNext()) {
			Argument arg = (Argument) it.next();
			varref.addArgument((Argument) arg.clone());
		}
		return varref;
	}

	void doRecursive(RecursiveOperation operation) {
		// Visits this reference first, then each argument in list order.
		operation.operateOnVariableReference(this);
		Iterator it = getArguments();
		while (it.hasNext()) {
			((Argument) it.next()).doRecursive(operation);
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
		// third check the class
		if (!(object instanceof VariableReference)) {
			return false;
		}
		VariableReference ref = (VariableReference) object;
		boolean sameReference = true; // compare the fields
		sameReference = sameReference && CompareUtil.compareObjects(varName, ref.varName);
		sameReference = sameReference && CompareUtil.compareObjects(methodName, ref.methodName);
		// The Member also counts, so a reference whose Member is set differs from an otherwise
		// equal one whose Member is unset.
		sameReference = sameReference && CompareUtil.compareObjects(member, ref.member);
		// Sizes are checked before the loop so that indexing the other list stays in bounds.
		sameReference = sameReference && (arguments.size() == ref.arguments.size());
		//now have to compare collections
		if (sameReference) {
			for (int i = 0; i < arguments.size(); i++) {
				Argument firstArg = (Argument) arguments.get(i);
				Argument secondArg = (Argument) ref.arguments.get(i);
				sameReference = sameReference && CompareUtil.compareObjects(firstArg, secondArg);
			}
		}
		return sameReference;
	}

	public String[] getArgumentTypes() {
		String[] ret = new String[arguments.size()];
		int i = 0;
		for (Iterator it = arguments.iterator(); it.hasNext();) {
			ret[i] = ((Argument) it.next()).getType();
			i++;
		}
		return ret;
	}

	public Iterator getArguments() {
		return arguments.iterator();
	}

	public List getArgumentsList() {
		return arguments;
	}

	public Member getMember() {
		return member;
	}

	public String getMethodName() {
		return methodName;
	}

	public int getNumberOfArguments() {
		return arguments.size();
	}

	public ClassAndMemberPair getPair() {
		// Alias lookup key: no class name, the method and variable names, and one parameter per
		// argument type in order.
		ClassAndMemberPair pair = new ClassAndMemberPair((String) null, getMethodName(), getVarName());
		Iterator en = getArguments();
		while (en.hasNext()) {
			pair.addParam(((Argument) en.next()).getType());
		}
		return pair;
	}

	public String getVarName() {
		return varName;
	}

	public boolean hasArguments() {
		return (getNumberOfArguments() > 0);
	}

	/**
	 * A null list is ignored. Any other list is stored as given, so later changes the caller makes
	 * to it show here.
	 */
	public void setArguments(List args) {
		if (args != null) {
			arguments = args;
		}
	}

	public void setMember(Member mem) {
		member = mem;
	}

	public void setMethodName(String name) {
		methodName = name;
	}

	public void setVarName(String name) {
		varName = name;
	}

	/**
	 * For example, varName "order", method "total" and arguments a and b give "order.total( a , b
	 * )"; an empty method name leaves just the variable name.
	 */
	public String toShortString() {
		String ss = varName;
		if ((methodName != null) && (methodName.length() > 0)) {
			ss = ss + "." + methodName;
		}
		if (getNumberOfArguments() > 0) {
			ss = ss + "( ";
			for (int i = 0; i < arguments.size(); ++i) {
				if (i > 0) {
					ss = ss + " , ";
				}
				ss = ss + ((Argument) arguments.get(i)).toShortString();
			}
			ss = ss + " )";
		}
		return ss;
	}

	public String toShortString(AliasResolver resolver) {
		//see if the method is aliased
		ClassAndMemberPair pair = getPair();
		// Uses the alias if one exists; otherwise the pair's own text is used.
		String ss = resolver.getAlias(pair);
		boolean hasSmarterAliasing = false;
		if (ss == null) {
			ss = pair.toShortString(false);
		}
		//print the arguments
		if (getNumberOfArguments() > 0) {
			//see if any of the arguments fit into the alias
			for (int i = 0; i < arguments.size(); ++i) {
				String arg = ((Argument) arguments.get(i)).toShortString(resolver);
				// Argument i fills placeholder {i+1}. For example, alias "add {1} to {2}" with x
				// and y becomes "add x to {2}" and then "add x to y".
				String match = "{" + String.valueOf(i + 1) + "}";
				int pos = ss.indexOf(match);
				StringBuffer sb = new StringBuffer(30);
				String substr = "";
				pos = ss.indexOf(match);
				if (pos != -1) {
					//insert this argument there
					hasSmarterAliasing = true;
					sb.append(ss.substring(0, pos));
					sb.append(arg);
					// True only when text follows the placeholder; in the example, "{2}" ends the
					// string, so nothing is appended after y.
					if (pos + 2 < ss.length() - 1) {
						substr = ss.substring(pos + 3);
					}
					sb.append(substr);
					ss = sb.toString();
				}
			}
			// The parenthesised list appears only when no placeholder matched. Once any
			// placeholder matched, arguments without a placeholder are not shown.
			if (hasSmarterAliasing == false) {
				ss = ss + "( ";
				for (int i = 0; i < arguments.size(); ++i) {
					if (i > 0) {
						ss = ss + " , ";
					}
					ss = ss + ((Argument) arguments.get(i)).toShortString(resolver);
				}
				ss = ss + " )";
			}
		}
		return ss;
	}

	public String toString() {
		String ss = varName;
		if ((methodName != null) && (methodName.length() > 0)) {
			ss = ss + "." + methodName;
		}
		if (getNumberOfArguments() > 0) {
			ss = ss + "( ";
			for (int i = 0; i < arguments.size(); ++i) {
				if (i > 0) {
					ss = ss + " , ";
				}
				ss = ss + ((Argument) arguments.get(i)).toString();
			}
			ss = ss + " )";
		}
		return ss;
	}
}
