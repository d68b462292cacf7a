/*
 * Describes one action on XML data, addressed by schema name and xpath, with an element, property,
 * method and return type. It keeps an ordered argument list plus a parallel list of argument
 * names, and both are kept in step at every index. Text forms, an alias key from getPair, and an
 * interned "schema:xpath" kind string are derived from these fields. The kind string is cached
 * until the schema or xpath changes. Only one action type value, 1, is accepted.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.ClassAndMemberPair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XmlAction extends AbstractROMObject {
	/**
	 * Name of the argument at the same index in argumentsList; every add and remove changes both
	 * lists together.
	 */
	private List argumentNamesList;
	private List argumentsList;
	private String elementName;
	private String methodName;
	private String propertyName;
	private String returnType;
	private String schemaName;
	/**
	 * The only value ever stored; both setType overloads reject anything else.
	 */
	private int type = 1;
	/**
	 * Cached "schema:xpath", built on first request and cleared by setSchemaName and setXpath.
	 */
	private String xmlKind;
	private String xpath;

	public XmlAction() {
		// Every descriptive field starts as an empty string, not null.
		this("", "", "", "", "", "");
	}

	public XmlAction(String schemaName, String elementName, String xpath, String propertyName, String methodName, String returnType) {
		this.schemaName = schemaName;
		this.elementName = elementName;
		this.xpath = xpath;
		this.propertyName = propertyName;
		this.methodName = methodName;
		this.returnType = returnType;
		argumentsList = new ArrayList(1);
		argumentNamesList = new ArrayList(1);
		xmlKind = null;
	}

	public void addArgument(Argument argument) {
		argumentsList.add(argument);
		argumentNamesList.add(argument.getName());
	}

	public void clearAction() {
		argumentNamesList.clear();
		argumentsList.clear();
	}

	public Object clone() throws CloneNotSupportedException {
		// Rebuilds through the constructor with cloned arguments. type comes out as 1, matching
		// the only value it can hold, and the kind string is rebuilt on demand.
		XmlAction xmlAction = new XmlAction(schemaName, elementName, xpath, propertyName, methodName, returnType);

		for (int i = 0; i < argumentNamesList.size(); i++) {
			Argument arg = (Argument) argumentsList.get(i);
			xmlAction.addArgument((Argument) arg.clone());
		}
		return xmlAction;
	}

	public void doRecursive(RecursiveOperation operation) {
		operation.operateOnXmlAction(this);
		for (int i = 0; i < argumentsList.size(); i++) {
			Argument arg = (Argument) argumentsList.get(i);
			arg.doRecursive(operation);
		}
	}

	public boolean equals(Object objectAction) {
		// first fast check
		if (objectAction == null) {
			return false;
		}
		// second check the type
		if (!(objectAction instanceof XmlAction)) {
			return false;
		}
		XmlAction xmlAct = (XmlAction) objectAction;
		// Equality compares toString text, so fields that text omits, such as return type,
		// property name and element name, do not affect it.
		if (xmlAct.toString().equals(this.toString())) {
			return true;
		}
		return false;
	}

	public Argument getArgument(String argumentName) {
		// indexOf finds the first match, so with duplicate names the first argument is returned.
		int index = argumentNamesList.indexOf(argumentName);
		if (index != -1) {
			return (Argument) argumentsList.get(index);
		}
		return null;
	}

	public String[] getArgumentTypes() {
		String[] argTypes = new String[argumentsList.size()];
		for (int i = 0; i < argumentsList.size(); i++) {
			Argument arg = (Argument) argumentsList.get(i);
			argTypes[i] = arg.getType();
		}
		return argTypes;
	}

	public Iterator getArguments() {
		return argumentsList.iterator();
	}

	public List getArgumentsList() {
		return argumentsList;
	}

	public String getElementName() {
		return elementName;
	}

	public String getMethodName() {
		return methodName;
	}

	public int getNumberOfArguments() {
		return argumentsList.size();
	}

	public ClassAndMemberPair getPair() {
		// For example, schema "s", xpath "/a/b", return type "int", property "qty" and method
		// "get" give class "s:/a/b" and method "int:qty:get", plus one parameter per argument
		// type.
		String className = getSchemaName() + ":" + getXpath();
		String methodName = getReturnType() +  ":" + getPropertyName() + ":" + getMethodName();
		ClassAndMemberPair pair = new ClassAndMemberPair(className, methodName);

		Iterator en = getArguments();
		while (en.hasNext()) {
			pair.addParam(((Argument) en.next()).getType());
		}
		return pair;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getReturnType() {
		return returnType;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public int getType() {
		return type;
	}

	public String getXmlKind() {
		if (xmlKind == null) {
			xmlKind = schemaName + ":" + xpath;
			// Interning makes equal kind strings one shared instance.
			xmlKind = xmlKind.intern();
		}
		return xmlKind;
	}

	public String getXpath() {
		return xpath;
	}

	public boolean hasArguments() {
		return argumentsList.size() != 0;
	}

	public void removeArgument(String argumentName) {
		// The same index is removed from both lists, keeping them aligned; only the first matching
		// name goes.
		int index = argumentNamesList.indexOf(argumentName);
		if (index != -1) {
			argumentNamesList.remove(index);
			argumentsList.remove(index);
		}
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
		// Drops the cached kind so the next getXmlKind rebuilds it with the new schema.
		xmlKind = null;
	}

	public void setType(int typeValue) {
		switch (typeValue) {
		case 1:
			this.type = 1;
			break;
		default:
			throw new IllegalArgumentException("Unsupported XmlAction type: " + typeValue);
		}
	}

	public void setType(String actionType) {
		// "evaluate" and "execute" (any case) both map to type 1; other words throw.
		if (actionType.equalsIgnoreCase("evaluate") || actionType.equalsIgnoreCase("execute")) {
			this.type = 1;
		}
		else {
			throw new IllegalArgumentException("Unsupported XmlAction type: " + actionType);
		}
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
		xmlKind = null;
	}

	public String toShortString() {
		StringBuffer sb = new StringBuffer(20);
		sb.append(schemaName);
		sb.append(":");
		sb.append(xpath);
		// Arguments are printed only when a method name is present, giving for example
		// "s:/a/b.get( x )".
		if (methodName != null && methodName.length() > 0) {
			sb.append(".");
			sb.append(methodName);
			if (getNumberOfArguments() > 0) {
				sb.append("( ");
				for (int i = 0; i < argumentsList.size(); ++i) {
					if (i > 0) {
						sb.append(" , ");
					}
					sb.append(((Argument) argumentsList.get(i)).toShortString());
				}
				sb.append(" )");
			}
		}
		return sb.toString();
	}

	public String toShortString(AliasResolver resolver) {
		//see if the method is aliased
		ClassAndMemberPair pair = getPair();
		String ss = null;
		ss = resolver.getAlias(pair);
		boolean hasSmarterAliasing = false;
		if (ss == null) {
			ss = pair.toShortString(false);
		}
		//print the arguments
		if (getNumberOfArguments() > 0) {
			//see if any of the arguments fit into the alias
			for (int i = 0; i < argumentsList.size(); ++i) {
				String arg = ((Argument) argumentsList.get(i)).toShortString(resolver);
				// Same substitution as alias text: "{1}" is replaced by the first argument's short
				// text, "{2}" by the second, and so on.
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
					if (pos + 2 < ss.length() - 1) {
						substr = ss.substring(pos + 3);
					}
					sb.append(substr);
					ss = sb.toString();
				}
			}
			// With no placeholder filled, the arguments follow in "( a , b )" form.
			if (hasSmarterAliasing == false) {
				ss = ss + "( ";
				for (int i = 0; i < argumentsList.size(); ++i) {
					if (i > 0) {
						ss = ss + " , ";
					}
					ss = ss + ((Argument) argumentsList.get(i)).toShortString(resolver);
				}
				ss = ss + " )";
			}
		}
		return ss;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(20);
		sb.append(schemaName);
		sb.append(":");
		sb.append(xpath);
		if (methodName != null && methodName.length() > 0) {
			sb.append(".");
			sb.append(methodName);
			if (getNumberOfArguments() > 0) {
				sb.append("( ");
				for (int i = 0; i < argumentsList.size(); ++i) {
					if (i > 0) {
						sb.append(" , ");
					}
					// Same layout as toShortString, but each argument uses its full toString.
					sb.append(argumentsList.get(i).toString());
				}
				sb.append(" )");
			}
		}
		return sb.toString();
	}
}
