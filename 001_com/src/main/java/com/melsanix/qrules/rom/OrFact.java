/*
 * A disjunction node that keeps its child facts in insertion order and reports type 2. clone
 * deep-copies the children through CloneUtil, and doRecursive visits this node before each child
 * in order.
 */
package com.melsanix.qrules.rom;

import java.util.Vector;

/**
 * A representation of a disjunction in a ruleset.
 */

public class OrFact extends Fact {
  private Vector factVector = new Vector();

	public void addFact(Fact f){
		factVector.add(f);
	}
	
  public Object clone() throws CloneNotSupportedException {
    OrFact af = (OrFact)super.clone();
    af.factVector = CloneUtil.cloneFactVector(this.factVector);
    return af;
  }

  public void doRecursive(RecursiveOperation operation){
    operation.operateOnOrFact(this);
    for (int i=0; i<factVector.size(); i++){
      ((Fact)factVector.get(i)).doRecursive(operation);
    }
  }

  public Vector getFactVector(){
    return factVector;
  }

  public int getType(){
    return 2;
  }

	/**
	 * Vector.remove matches with equals and removes only the first match.
	 */
	public void removeFact(Fact fact){
		factVector.remove(fact);
	}
}
