package com.melsanix.qrules.network;

/**
 * Abstract class defining methods and functionality of a network join node. Contains a pattern used to compare join
 * nodes for equality.
 */
public abstract class JoinNode extends ParentTrackingNode {
	protected RetePattern pattern;

	public JoinNode(RetePattern pattern){
		this.pattern = pattern;
	}
	
	/**
	 * Two join nodes are equal when their patterns are equal or both are null, which
	 * findOrAddChild uses to share nodes.
	 */
	public boolean equals(Object n){
		if(n == this){
			return(true);
		}
		
		if(!(n instanceof JoinNode)){
			return(false);
		}
		boolean retVal = false;
		RetePattern otherPattern = ((JoinNode)n).getPattern();
		
		if(pattern != null){
			if(otherPattern != null){
				retVal = pattern.equals(otherPattern);
			}
		} else {
			if(otherPattern == null) retVal = true;
		}
		return retVal;
	}
	
	protected RetePattern getPattern(){
		return pattern;
	}
	
	/**
	 * Clears the memory state of this node; does nothing here
	 */
	public void clearState() {
		return;
	}
	
	public String toString(){
		if(pattern != null){
			StringBuffer sb = new StringBuffer(100);
			sb.append("JoinNode [");
			if(pattern != null){
				sb.append(pattern.toString());
			}
			sb.append("]");

			return(sb.toString());
		} else
			return super.toString();
	}
}
