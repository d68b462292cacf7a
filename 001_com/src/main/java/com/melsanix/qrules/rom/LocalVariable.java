/*
 * Models a local variable declaration with a type name, an internationalized name and an optional
 * initial-value expression. clone deep-copies the name and the expression, doRecursive visits the
 * variable and then its initial expression, and toString renders type, name and " = expression" in
 * that order.
 */
package com.melsanix.qrules.rom;

/**
 * Local variable as used in Decision scripts.
 */

public class LocalVariable extends AbstractROMObject {
  private Expression initialValueExpression;
  /**
   * Starts as an empty I18NString. setName(null) clears its luid and value in place instead of
   * dropping the object.
   */
  private I18NString name = new I18NString();
  private String     type;

  public LocalVariable(){
  }

  public Object clone() throws CloneNotSupportedException {
    LocalVariable retVal;

    retVal = (LocalVariable) super.clone();
    if (this.name != null){
      retVal.name = (I18NString) this.name.clone();
    }
    if (this.initialValueExpression != null){
      retVal.initialValueExpression = (Expression) this.initialValueExpression.clone();
    }
    return retVal;
  }

  public void doRecursive(RecursiveOperation operation) {
    operation.operateOnLocalVariable(this);
    if (initialValueExpression!=null){
      initialValueExpression.doRecursive(operation);
    }
  }

  public Expression getInitialValueExpression(){
    return initialValueExpression;
  }

  public I18NString getName(){
    return name;
  }

  public String getType(){
    return type;
  }

  public void setInitialValueExpression(Expression expression){
    initialValueExpression = expression;
  }

  /**
   * A non-null argument is stored as given, not copied. A null clears the luid and value of the
   * object currently held, which any other holder of that same object also sees.
   */
  public void setName(I18NString name){
    if (name == null) {
      this.name.setLuid(null);
      this.name.setValue(null);
    }
    else {
      this.name = name;
    }
  }

  public void setType(String type){
    this.type = type;
  }

  /**
   * Each part is appended only when set: the type followed by a space, then the name, then " = "
   * and the expression.
   */
  public String toString(){
    StringBuffer buffer = new StringBuffer(100);

    if (type != null) {
      buffer.append(new StringBuffer().append(type).append(" ").toString());
    }

    if (name != null) {
      buffer.append(name);
    }

    if (initialValueExpression != null) {
      buffer.append(new StringBuffer().append(" = ").append(initialValueExpression).toString());
    }

    return buffer.toString();
  }
}
