package com.melsanix.qrules.migrate;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.SimpleFact;

/**
 * The class provides with the method to migrate from old In comparator to new In comparator
 * * This method should be called as part of a recursion operation
 *
 */
public class InNotInMigrationRecursiveOperation extends AbstractRecursiveOperation
 {

	/*
	 * @see com.melsanix.qrules.rom.AbstractRecursiveOperation#operateOnSimpleFact(com.melsanix.qrules.rom.SimpleFact)
	 */
	public void operateOnSimpleFact(SimpleFact simpleFact) {
		String oldComparator=simpleFact.getComparator();
		// Matching ignores case, so "in", "IN" and "In" all become "In". Values that are already
		// migrated are set again with no change. A null comparator throws.
		if(oldComparator.equalsIgnoreCase("IN"))
		{
			simpleFact.setComparator("In");
		}
		else if(oldComparator.equalsIgnoreCase("NOT IN"))
		{
			simpleFact.setComparator("Not In");
		}	
	}

}
