package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

/**
 * The ArgumentCountAliasFilter is a filter that only allows aliases
 * that are methods that have a certain number of arguments. It allows only those
 * methods whose number of arguments equals the specified argument count.
 *  <p>
 * For example, if the argument count is 0, then this filter allows methods which
 * have no arguments.
 * The default constructor of this class sets the argument count to zero.
 *  </p>
 *
 */
public class ArgumentCountAliasFilter extends AbstractAliasFilter {

  private int fNumberOfArguments;

    /**
     * Count 0 accepts only aliases whose member takes no arguments.
     */
    public ArgumentCountAliasFilter() {
        this(0);
    }

  /**
   * Constructor specifying the number of arguments for methods in which
   * the aliases are to be included.
   * @param argumentCount int - number of arguments for methods whose aliases
   * are to be included.
   */
  public ArgumentCountAliasFilter(int argumentCount) {
    fNumberOfArguments = argumentCount;
  }

    /**
     * Checks to see if an alias should be accepted. If returns true then the alias is
     * accepted.
     *
     * @param localeCode String - the locale of the alias names assumed by this filter
     * @param alias      Alias - the alias which will be checked
     * @return boolean - true if the alias has the specified number of parameters, false otherwise
     */
    public boolean accept(String localeCode, Alias alias) {
        if (alias == null)
            throw new IllegalArgumentException("Alias can not be null");

        // An exact match only; an alias with more or fewer arguments than the count is rejected.
        return alias.getNumberOfParams() == fNumberOfArguments;

    }

}
