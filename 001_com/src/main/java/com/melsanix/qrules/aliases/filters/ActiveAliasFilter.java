package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

/**
 * The ActiveAliasFilter filter allows only those aliases that are visible
 *  
 */
public class ActiveAliasFilter extends AbstractAliasFilter {

  /**
   * Checks to see if an alias should be accepted. This is determined by
   * checking to see if the alias is visible. If returns true then the alias is
   * accepted.
   * 
   * @param localeCode
   *          String - the locale of the alias names assumed by this filter
   * @param alias
   *          Alias - the alias which will be checked
   * @return boolean - true if the alias is visible, false otherwise
   */
  public boolean accept(String localeCode, Alias alias) {
    // Null is rejected here rather than failing on the isVisible call.
    if (alias == null)
      throw new IllegalArgumentException("Alias can not be null");

    return alias.isVisible();
  }
}
