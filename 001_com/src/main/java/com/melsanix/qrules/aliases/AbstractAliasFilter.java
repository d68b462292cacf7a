package com.melsanix.qrules.aliases;

/**
 * Implements some of AliasFilter interface methods.  It is best to subclass this 
 * class rather than implementing AliasFilter interface from the scratch.
 *
 */
public abstract class AbstractAliasFilter implements AliasFilter {

	public abstract boolean accept(String localeCode, Alias alias);
	
	/* 
	 * @see com.melsanix.qrules.aliases.AliasFilter#accept(java.lang.String, com.melsanix.qrules.aliases.AliasSet, com.melsanix.qrules.aliases.Alias)
	 */
	public boolean accept(String localeCode, AliasSet aliasSet, Alias alias) {
		// The three-argument form ignores the alias set and delegates here, so subclasses only
		// need to implement the two-argument accept.
		return accept(localeCode, alias);
	}
	
	/**
	 * Does nothing by default; subclasses that keep state across one iteration override this.
	 */
	public void reset() {		
	}
}
