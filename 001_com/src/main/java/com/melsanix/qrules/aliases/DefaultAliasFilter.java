package com.melsanix.qrules.aliases;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

/**
 * The DefaultAliasFilter accepts all aliases.
 *
 */
public class DefaultAliasFilter extends AbstractAliasFilter {
    /**
     * Cached class reference, filled lazily by loadClass the first time the logger is built.
     */
    static Class defaultAliasFilterClass;

  /**
   * Resolving the class by name turns a missing class into NoClassDefFoundError during static
   * initialisation.
   */
  private static Logger logger = LogManager.getLogger(defaultAliasFilterClass != null ? defaultAliasFilterClass : (defaultAliasFilterClass = loadClass("com.melsanix.qrules.aliases.DefaultAliasFilter")));

  /**
   * Always accepts aliases
   * @param localeCode String - the locale code of the locale to be used to generate this filter.
   * @param alias Alias - the alias to be checked for acceptance
   * @return boolean - the value returned is always true
   */
    public boolean accept(String localeCode, Alias alias) {
    return true;
  }

    /**
     * Rethrows ClassNotFoundException as an error, so callers need no checked exception handling.
     */
    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

}
