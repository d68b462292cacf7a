package com.melsanix.qrules.aliases;

/**
 * To display aliases subset of aliases is needed to be displayed, e.g. in accordance with 
 * the status like PROD or TEST.  Or only static methods in an alias set needs to be displayed.
 * or only aliases modifiable by the user.
 * Methods in the interface allow this filtering to be done. 
 * <li> Subclass AbstractAliasFilter and implement accept().<br> 
 * <li> Call AliasSet.setAliasFilter(yourAliasFilter);
 * <li> whenever getAllAliases() or iterator() is called, only the selected aliases
 * are returned.
 *
 */
public interface AliasFilter {
	
	/**
	 * Shared instance used when no filter has been set on an alias set.
	 */
	public static final AliasFilter DEFAULT_ALIAS_FILTER = new DefaultAliasFilter();


		/**
		 * Determines which alias to be returned to the user.
		 * @param alias alias to be examined
		 * @return true if alias is to be returned to the user.
		 */
		public boolean accept(String localeCode, AliasSet aliasSet, Alias alias);			



		/**
		 * Determines which alias to be returned to the user.
		 * @param alias alias to be examined
		 * @return true if alias is to be returned to the user.
		 */
		public boolean accept(String localeCode, Alias alias);			



	
		/**
		 * Called at the beginning of iteration over aliases of an alias set. Good place to initialize state
		 */
		public void reset();
}
