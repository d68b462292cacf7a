/*
 * Holds one operand of a rule expression as one of four kinds of value: primitive, reference,
 * variable reference or XML reference. The int type tag chooses which kind is in use. Each value
 * setter stores its value and switches the tag, and the typed getters, doRecursive and the string
 * methods read only the value the tag selects. An optional operator joins this operand to the
 * previous one in a list, and it is checked against a fixed set before it is stored.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.CompareUtil;

public class SimpleExp extends Expression {

  public static final String CLOSE_ADD_OPEN_BRACKET = ")+(";
  public static final String CLOSE_BRACKET = ")";
  public static final String CLOSE_DIVIDE_OPEN_BRACKET = ")/(";
  public static final String CLOSE_MUTLIPLY_OPEN_BRACKET = ")*(";
  public static final String CLOSE_SUBTRACT_OPEN_BRACKET = ")-(";

  public static final String EXP_SEPARATOR = ",";
  public static final String OPEN_BRACKET = "(";
  /**
   * Tag values 0 to 3 for the type field. A fresh instance has type 0, so it counts as PRIMITIVE
   * until a setter runs.
   */
  public static final int PRIMITIVE = 0;
  public static final int REFERENCE = 1;
  /**
   * Operators that close one bracketed group and open the next; each entry equals one of the
   * CLOSE_..._OPEN_BRACKET constants.
   */
  public static String[] BRACKET_OPERATORS = {")+(", ")-(", ")*(", ")/("};
  /**
   * Plain arithmetic operators plus the bracketed forms. isValidOperator also accepts
   * EXP_SEPARATOR, which is not in this array.
   */
  public static String[] VALID_OPERATORS = {"+", "-", "*", "/", ")+(", ")-(",
      ")*(", ")/("};
  public static final int VARIABLE_REFERENCE = 2;
  public static final int XML_REFERENCE = 3;

  private String javaType = null;
  private String operator = "";
  private Primitive pValue = null;
  private Reference refValue = null;
  private String strValue = null;
  private int type;
  private VariableReference varrefValue = null;
  private XmlReference xmlRefValue = null;

  public SimpleExp() {
  }

  public SimpleExp(Primitive primitive) {
    setPrimitiveValue(primitive);
  }

  public SimpleExp(Reference reference) {
    setReferenceValue(reference);
  }

  public SimpleExp(VariableReference variableReference) {
    setVariableReferenceValue(variableReference);
  }

  public SimpleExp(XmlReference xmlreference) {
    setXmlReferenceValue(xmlreference);
  }

  public Object clone() throws CloneNotSupportedException {
    SimpleExp copy = (SimpleExp) super.clone();
    // super.clone copies fields shallowly, so the four value objects are cloned here. The String
    // fields are immutable and can be shared.
    copy.pValue = (this.pValue != null ? (Primitive) this.pValue.clone()
        : null);
    copy.refValue = (this.refValue != null ? (Reference) this.refValue.clone()
        : null);

    copy.varrefValue = (this.varrefValue != null ? (VariableReference) this.varrefValue
        .clone()
        : null);

    copy.xmlRefValue = (this.xmlRefValue != null ? (XmlReference) this.xmlRefValue
        .clone()
        : null);

    return copy;
  }

  public boolean containsOnlyPrimitive() {
    return this.type == PRIMITIVE;
  }

  /**
   * The operation sees this expression first, then only the value selected by type; other value
   * fields are not walked even if set.
   */
  public void doRecursive(RecursiveOperation operation) {
    operation.operateOnSimpleExp(this);
    switch (this.getType()) {
    case PRIMITIVE:
      pValue.doRecursive(operation);
      break;

    case REFERENCE:
      refValue.doRecursive(operation);
      break;

    case VARIABLE_REFERENCE:
      varrefValue.doRecursive(operation);
      break;

    case XML_REFERENCE:
      xmlRefValue.doRecursive(operation);
      break;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof SimpleExp) {
      SimpleExp other = (SimpleExp) obj;
      // Different tags mean not equal. Otherwise strValue and all four value fields are compared,
      // including ones the tag does not select.
      if (this.type != other.type) {
        return false;
      }
      boolean isEqual = true;
      isEqual = isEqual && CompareUtil.compareObjects(strValue, other.strValue);

      isEqual = isEqual && CompareUtil.compareObjects(pValue, other.pValue);
      isEqual = isEqual && CompareUtil.compareObjects(refValue, other.refValue);
      isEqual = isEqual
          && CompareUtil.compareObjects(xmlRefValue, other.xmlRefValue);
      isEqual = isEqual
          && CompareUtil.compareObjects(varrefValue, other.varrefValue);
      return isEqual;
    }
    else {
      return false;
    }
  }

  public String getJavaType() {
    return javaType;
  }

  public String getOperator() {
    return operator;
  }

  /**
   * Returns null whenever another kind is selected, even if pValue was set before a later setter
   * changed the type.
   */
  public Primitive getPrimitiveValue() {
    if (type == PRIMITIVE) {
      return pValue;
    }
    else {
      return null;
    }
  }

  public Reference getReferenceValue() {
    if (type == REFERENCE) {
      return refValue;
    }
    else {
      return null;
    }

  }

  public int getType() {
    return type;
  }

  public VariableReference getVariableReferenceValue() {
    if (type == VARIABLE_REFERENCE) {
      return varrefValue;
    }
    else {
      return null;
    }

  }

  public XmlReference getXmlReferenceValue() {
    if (type == XML_REFERENCE) {
      return xmlRefValue;
    }
    else {
      return null;
    }
  }

  public static boolean isBracketOperator(String operator) {
    if ((operator == null) || (operator.length() == 0)) {
      return false;
    }

    for (int i = 0; i < BRACKET_OPERATORS.length; i++) {
      if (operator.equals(BRACKET_OPERATORS[i])) {
        return true;
      }
    }
    return false;

  }

  /**
   * For a new SimpleExp() the tag is PRIMITIVE and pValue is null, so this returns true.
   */
  public boolean isEmpty() {
    if (type == REFERENCE) {
      return refValue == null;
    }
    else if (type == PRIMITIVE) {
      return pValue == null;
    }
    else if (type == VARIABLE_REFERENCE) {
      return varrefValue == null;
    }
    else if (type == XML_REFERENCE) {
      return xmlRefValue == null;
    }
    else {
      return true;
    }
  }

  /**
   * Returns false only for null or empty input; any other string not listed and not EXP_SEPARATOR
   * throws IllegalArgumentException. For example "+" and ")*(" pass, while "%" throws.
   */
  public static boolean isValidOperator(String operator) {
    if ((operator == null) || (operator.length() == 0)) {
      return false;
    }

    for (int i = 0; i < VALID_OPERATORS.length; i++) {
      if (operator.equals(VALID_OPERATORS[i])) {
        return true;
      }
    }

    if (operator.equals(EXP_SEPARATOR)) {
      return true;
    }

    throw new IllegalArgumentException(operator + " is not a valid operator");

  }

  /**
   * setOperator cannot clear the operator, because null or empty fails validation and leaves the
   * old value, so this restores the empty default.
   */
  public void resetOperator() {
    operator = "";
  }

  public void setJavaType(String jType) {
    javaType = jType;
  }

  public void setOperator(String s) {
    // Invalid text throws inside isValidOperator before anything is stored, so operator keeps its
    // earlier value.
    if (isValidOperator(s)) {
      operator = s;
    }

  }

  /**
   * Besides this field only the tag changes; values stored by the other setters stay in place and
   * still take part in equals and clone.
   */
  public void setPrimitiveValue(Primitive primitiveValue) {
    this.pValue = primitiveValue;
    this.type = PRIMITIVE;
  }

  public void setReferenceValue(Reference referenceValue) {
    this.refValue = referenceValue;
    this.type = REFERENCE;
  }

  public void setType(int type) {
    // Other numbers are ignored without error and the tag keeps its value. No value field is
    // touched, so a getter may then return null.
    if ((type == PRIMITIVE) || (type == REFERENCE)
        || (type == VARIABLE_REFERENCE) || (type == XML_REFERENCE)) {
      this.type = type;
    }

  }

  public void setVariableReferenceValue(VariableReference variableReferenceValue) {
    this.varrefValue = variableReferenceValue;
    this.type = VARIABLE_REFERENCE;
  }

  public void setXmlReferenceValue(XmlReference xmlReferenceValue) {
    this.xmlRefValue = xmlReferenceValue;
    this.type = XML_REFERENCE;
  }

  public String toShortString() {

    // Primitives print their raw value and the other kinds delegate; a selected value that is null
    // prints as an empty string.
    if (this.getType() == PRIMITIVE && pValue != null) {
      return pValue.getValue();
    }
    else if (this.getType() == REFERENCE && refValue != null) {
      return refValue.toShortString();
    }
    else if (this.getType() == VARIABLE_REFERENCE && varrefValue != null) {
      return varrefValue.toShortString();
    }
    else if (this.getType() == XML_REFERENCE && xmlRefValue != null) {
      return xmlRefValue.toShortString();
    }
    else {
      return "";
    }

  }

  public String toShortString(AliasResolver resolver) {

    // The resolver reaches only the three reference kinds; a primitive prints the same as in
    // toShortString().
    if (this.getType() == PRIMITIVE && pValue != null) {
      return pValue.getValue();
    }
    else if (this.getType() == REFERENCE && refValue != null) {
      return refValue.toShortString(resolver);
    }
    else if (this.getType() == VARIABLE_REFERENCE && varrefValue != null) {
      return varrefValue.toShortString(resolver);
    }
    else if (this.getType() == XML_REFERENCE && xmlRefValue != null) {
      return xmlRefValue.toShortString(resolver);
    }
    else {
      return "";
    }

  }

  public String toString() {

    if (this.getType() == PRIMITIVE && pValue != null) {
      return pValue.getValue();
    }
    else if (this.getType() == REFERENCE && refValue != null) {
      return refValue.toString();
    }
    else if (this.getType() == VARIABLE_REFERENCE && varrefValue != null) {
      return varrefValue.toString();
    }
    else if (this.getType() == XML_REFERENCE && xmlRefValue != null) {
      return xmlRefValue.toString();
    }
    else {
      return "";
    }

  }
}
