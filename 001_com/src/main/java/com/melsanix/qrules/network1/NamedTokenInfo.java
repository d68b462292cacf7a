package com.melsanix.qrules.network1;

/**
 * A specialized EvaluationException2 that also carries a name.
 */
public class NamedTokenInfo extends EvaluationException2 {

  private String name;

  /**
   * Constructs an instance of this class with the given error code.
   * 
   * @param code is the error code that caused this exception.
   * @param name is the name carried by this exception.
   */
  public NamedTokenInfo(final int code, final String name) {
    // The name is passed to the superclass as its second argument.
    super(code, name);
    // The name is also passed to the superclass constructor and kept here for typed access.
    this.name = name;
  }

  /**
   * Gets the name carried by this exception.
   * 
   * @return the name carried by this exception.
   */
  public String getName() {
    return this.name;
  }

}
