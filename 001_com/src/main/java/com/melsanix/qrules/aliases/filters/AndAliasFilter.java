package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasFilter;
import com.melsanix.qrules.aliases.AliasSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The AndAliasFilter is a filter that can be used to string more than
 * one filter together to see if an alias is acceptable. If all the filters in this
 * aliasFilter return true and all the filters in the not filter list return false,
 * this filter returns true.
 *  
 */
public class AndAliasFilter extends AbstractAliasFilter {

    /**
     * Every filter in this list must accept the alias.
     */
    private List fFilterList = new ArrayList(4);
    /**
     * Every filter in this list must reject the alias.
     */
    private List fNotFilterList = new ArrayList(4);


    /**
    * Checks to see if an alias is acceptable. If returns true then the
    * alias is accepted.
    *
    * @param localeCode
    *            String - the locale of the alias names assumed by this filter
    * @param alias
    *            Alias - the alias which will be checked
    * @return boolean - true if the alias is acceptable by the filter, false
    *         otherwise
    */

    public boolean accept(String localeCode, Alias alias) {
        return accept(localeCode, (AliasSet) null, alias);
    }

  /**
   * Checks to see if an alias is acceptable. If returns true then the
   * alias is accepted.
   * 
   * @param localeCode
     *            String - the locale of the alias names assumed by this filter
     * @param aSet
     *           AliasSet - the aliaSet the alias belongs to for assignment checking
     * @param alias
     *            Alias - the alias which will be checked
   * @return boolean - true if the alias is acceptable by the filter, false
   *         otherwise
   */
  public boolean accept(String localeCode, AliasSet aSet, Alias alias) {
    // Null is rejected here even when both lists are empty.
    if (alias == null) throw new IllegalArgumentException("Alias can not be null");

    boolean retVal = true;

    // range through the list of filters in this and
    // filter list till retVal becomes false.
    for (int i = 0; retVal && (i < fFilterList.size()); i++) {
      AliasFilter aFilter = (AliasFilter) fFilterList.get(i);
      retVal = retVal && aFilter.accept(localeCode, aSet, alias);
    }

    // range through the list of filters in this and not
    // filter list till retVal becomes false.
    for (int i = 0; retVal && (i < fNotFilterList.size()); i++) {
      AliasFilter aFilter = (AliasFilter) fNotFilterList.get(i);
      retVal = retVal && (!aFilter.accept(localeCode, aSet, alias));
    }

    // With no filters at all the alias is always accepted; retVal is already true then, so this
    // branch returns the same result.
    if ((fFilterList.size() == 0) && (fNotFilterList.size() == 0)) {
      return true;
    } else {
      return retVal;
    }
  }

  /**
   * Add the filter to the list of filters that will be used.
   * 
   * @param aliasFilter
   *          AliasFilter - an implementation of a a filter that may be used to
   *          analyze an alias. This filter will be included in the list of
   *          filters that will be used to determine if an alias is acceptable
   *          or not.
   */
  public void addFilter(AliasFilter aliasFilter) {
    // The chain has no null check while looping, so a null filter is refused here.
    if (aliasFilter == null) throw new IllegalArgumentException("filter can not be null");

    fFilterList.add(aliasFilter);
  }

    /**
     * Add the filter to the list of not filters that will be used. An alias is
     * accepted only if none of the filters in the not filter list accept it.
     *
     * @param filter
     *          AliasFilter - an implementation of a a filter that may be used to
     *          analyze an alias. This filter will be included in the list of
     *          filters that will be used to determine if an alias is acceptable
     *          or not.
     */
    public void addNotFilter(AliasFilter filter) {
        if (filter == null) throw new IllegalArgumentException("filter can not be null");

        fNotFilterList.add(filter);
    }

  /**
   * Removes the filter from the list of filters that will be used.
   * 
   * @param aliasFilter
   *          AliasFilter - an implementation of a a filter that needs to be
   *          removed
   */
  public void removeFilter(AliasFilter aliasFilter) {
    if (aliasFilter == null) throw new IllegalArgumentException("filter can not be null");

    // Removed from both lists, whichever one it was added to; only the first equal entry in each
    // list goes.
    fFilterList.remove(aliasFilter);
    fNotFilterList.remove(aliasFilter);
  }

  /**
   * Removes all the filters to let the user start over.
   * 
   */
  public void reset() {
    fFilterList.clear();
    fNotFilterList.clear();
  }


}
