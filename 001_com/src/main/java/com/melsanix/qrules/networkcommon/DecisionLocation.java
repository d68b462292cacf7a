package com.melsanix.qrules.networkcommon;

/**
 * Names one decision inside a ruleset, so the parent must be a ruleset location and the name must
 * be present.
 */
public class DecisionLocation extends Location {

  private String decisionName;

  /**
   * @param parentLocation
   */
  public DecisionLocation(RulesetLocation parentLocation, String decisionName) {
    // The superclass receives the parent before the null check, so a null parent reaches the
    // superclass constructor before this rejection is thrown.
    super(parentLocation);
    if (parentLocation == null) {
      throw new IllegalArgumentException("parentLocation must not be null");
    }

    // Rejecting a null name here lets computeHashCode and equals call methods on decisionName
    // without null checks.
    if (decisionName == null) {
      throw new IllegalArgumentException("decisionName must not be null");
    }

    this.decisionName = decisionName;
  }

  /**Clone this instance of java object
   * @see java.lang.Object#clone()
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**Generates and returns Hash Code
   * @see com.melsanix.qrules.networkcommon.Location#computeHashCode()
   */
  protected int computeHashCode() {
    return decisionName.hashCode();
  }

  /**
   * Convenience factory; for example, project "P", ruleset "R" and decision "D" give a decision
   * location whose parent is the ruleset location for "P" and "R".
   */
  public static DecisionLocation createDecisionLocation(String projectName, String rulesetName,
      String decisionName) {
    return new DecisionLocation(new RulesetLocation(projectName, rulesetName), decisionName);
  }

  /**
   * Compares the specified Object with this instance of java Object
   * @param obj Object instance to compare with this instance of java Object
   * @return True if this instance of java Object is equal to the specified Object
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }

    if (!(obj instanceof DecisionLocation)) {
      return false;
    }

    DecisionLocation otherLocation = (DecisionLocation) obj;
    // Name comparison is case-sensitive, as String.equals is.
    return decisionName.equals(otherLocation.decisionName);
  }
  
  /**Gets decision name
   * @return decisionName
   */
  public String getDecisionName() {
    return decisionName;
  }

}
