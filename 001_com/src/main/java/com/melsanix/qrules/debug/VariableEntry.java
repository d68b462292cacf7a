package com.melsanix.qrules.debug;

import java.io.Serializable;

/**
 * Class that represents a Variable.
 */

public class VariableEntry implements Serializable
{
	/**
	 * Name of the variable
	 */
	private String variableName;

	/**
	 * Type of the variable
	 */
	private String variableType;

	/**
	 * Value of the variable
	 */
	private String variableValue;

	/**
	 * Leaves all three fields null. toString then prints "null" in their places.
	 */
	public VariableEntry()
	{
		;
	}

	/**
	 * Constructor for creating a new Variable Entry object.
	 * @param name name of the variable
	 * @param value value of the variable
	 * @param type type of the variable
	 */
	public VariableEntry(String name, String value, String type)
	{
		variableName = name;
		variableValue = value;
		variableType = type;
	}

	/**
	 * Returns the name of the variable
	 * @return The name of the variable
	 */
	public String getVariableName()
	{
		return variableName;
	}

	/**
	 * Returns the type of the variable
	 * @return The type of the variable
	 */
	public String getVariableType()
	{
		return variableType;
	}

	/**
	 * Returns the value of the variable
	 * @return The value of the variable
	 */
	public String getVariableValue()
	{
		return variableValue;
	}

	/**
	 * Sets the name of this variable.
	 * @param name The name of the variable
	 */
	public void setVariableName(String name)
	{
		variableName = name;
	}

	/**
	 * Sets the type of this variable.
	 * @param type The type of the variable
	 */
	public void setVariableType(String type)
	{
		variableType = type;
	}

	/**
	 * Sets the value of this variable.
	 * @param value The value of the variable
	 */
	public void setVariableValue(String value)
	{
		variableValue = value;
	}

	/**
	 * <p>
	 * Gets a String representation of this object.<br>
	 * The returned string is of the form<br>
	 * VarEntry[<i>VariableType</i> <i>VariableName</i>: <i>VariableValue</i>]
	 * </p>
	 * @return String which is the current String representation of
	 * the object.
	 */
	public String toString()
	{
		// For example, type "int", name "x" and value "5" give "VarEntry[int x: 5]".
		return (new StringBuffer("VarEntry[").append(variableType).append(" ").append(variableName).append(": ").append(variableValue).append("]").toString());
	}
}
