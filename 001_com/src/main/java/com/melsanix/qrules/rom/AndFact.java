package com.melsanix.qrules.rom;

import java.util.Vector;

/**
 * Fact of type 1 made of sub-facts kept in insertion order.
 */
public class AndFact extends Fact {

	/** the facts associated with this <code>AndFact</code> */
	private Vector factVector = new Vector();


	/**
	 * Add a sub-fact to this <code>AndFact</code>.
	 */
	public void addFact(Fact subFact) {
		factVector.add(subFact);
	}


    /**
     * Clones this <code>AndFact</code> object.
     */
    public Object clone() throws CloneNotSupportedException {
        AndFact af = (AndFact)super.clone();

        // Sub-facts are deep-copied so the clone's vector is separate from this one.
        af.factVector = CloneUtil.cloneFactVector(factVector);
    	
        return af;
    }


    /**
     * Recursively traverses the object hierarchy with the given RecursiveOperation.  
     * The structure of the traversal is predetermined.
     */
    public void doRecursive(RecursiveOperation recursiveOperation) {
        // The AndFact is visited first, then its sub-facts in order.
        recursiveOperation.operateOnAndFact(this);

    	for (int i=0; i<factVector.size(); i++) {
			((Fact)factVector.get(i)).doRecursive(recursiveOperation);
		}
    }

	/**
	 * Get the facts of this <code>AndFact</code>.
	 */
	public Vector getFactVector() {
		return factVector;
	}


    /**
     * Returns the <code>Fact</code> type of this object.
     *
     * @return the <code>Fact</code> type
     */
    public int getType() {
        return 1;
    }


	/**
	 * Remove a sub-fact from this <code>AndFact</code>.
	 */
	public void removeFact(Fact subFact) {
		factVector.remove(subFact);
	}

}
