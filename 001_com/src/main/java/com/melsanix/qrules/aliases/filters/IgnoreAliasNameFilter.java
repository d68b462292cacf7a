package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

/**
 * This filter is a filter that specifies an alias name that is to be ignored.
 * Any aliases which have this alias name will not be considered.
 *
 */

public class IgnoreAliasNameFilter extends AbstractAliasFilter {
    private String fAliasName;
    public IgnoreAliasNameFilter(String aliasName) {
        this.fAliasName = aliasName;
    }

    /**
     * Checks to find out if the alias name is same as the alias name specified in this filter.
     * If it does then the alias is not accepted.
     *
     * @param localeCode String - the locale of the alias names assumed by this filter
     * @param alias      Alias - the alias which will be checked
     * @return boolean - false if the aliasName specified in the contructor is the same as the alias name in
     * the alias. True otherwise
     */
    @Override
    public boolean accept(String localeCode, Alias alias) {
         if (alias == null) {
             throw new IllegalArgumentException("Alias can not be null");
         } 
        // Calls equals on the alias name, so a null name for this locale throws; the comparison is
        // exact and case-sensitive.
        return !(alias.getAliasName(localeCode).equals(this.fAliasName));
    }
}
