package com.melsanix.qrules.networkcommon;

/**
 * Locates a named flow directly under a ruleset location. Equality compares the parent chain and
 * the flow name.
 */
public class FlowLocation
extends Location {
	/**
	 * The name of this flow location.
	 */
	private String flowName;
	/**
	 * Creates a new FlowLocation, with the given parent location, and with the given flow name.
	 * 
	 * @param parentLocation A direct parent location for this location. This must not be <code>null</code>
	 * @param flowName The name of the flow for this location. This must not be <code>null</code>
	 */
	public FlowLocation(RulesetLocation parentLocation, String flowName) {
		// The null checks run after super has already stored the parent. They still reject the
		// call, since the object is never returned.
		super(parentLocation);
		if (parentLocation == null)
			throw new IllegalArgumentException("parentLocation must not be null");
		if (flowName == null)
			throw new IllegalArgumentException("flowName must not be null");
		this.flowName = flowName;
	}
	/**
	 * @return  java.lang.Object
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	protected int computeHashCode() {
		// flowName is never null here because the constructor rejects null, so this cannot throw.
		return this.flowName.hashCode();
	}
	/**
	 * Creates a new FlowLocation, with the top-level parent location directly from the Project name, RuleSet
	 * name, and flow name.
	 * 
	 * @param prjName The name of the Project.
	 * @param rsName The name of the RuleSet.
	 * @param flName The name of the flow.
	 * 
	 * @return  A fully-formed location.
	 */
	public static FlowLocation createFlowLocation(String prjName, String rsName, String flName) {
		RulesetLocation rsLocation = new RulesetLocation(prjName, rsName);
		FlowLocation newLocation = new FlowLocation(rsLocation, flName);
		return newLocation;
	}
	/**
	 * @see Object#equals
	 *
	 * @param  obj  The object to compare this one to.
	 *
	 * @return  boolean
	 */
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof FlowLocation))
			return false;
		FlowLocation otherLocation = (FlowLocation) obj;
		return flowName.equals(otherLocation.flowName);
	}
	public String getFlowName() {
		return flowName;
	}
}
