package com.melsanix.qrules.aliases;

import java.util.Comparator;

/**
 * Compares based on alias name for a particular locale code.
 * 
 *
 */
public class AliasComparator implements Comparator {

	String localeCode = "";

	public AliasComparator(String localeCode) {
		super();		
		this.localeCode = localeCode;
	}
	
	/* 
	 *  Based on alias name.  Ignores case
	 */
	public int compare(Object alias1, Object alias2) {
		if (alias1 instanceof Alias && alias2 instanceof Alias){
			Alias a1 = (Alias) alias1;
			Alias a2 = (Alias) alias2;
			// A null alias name throws here. Names are compared without case, so names differing
			// only in case compare as equal.
			return a1.getAliasName(localeCode).compareToIgnoreCase(a2.getAliasName(localeCode));
		} else {
			// Anything that is not an Alias sorts first, even when compared with itself, so this
			// ordering is not symmetric for such mixed input.
			return -1;
		}
	}

}
