/*
 * Combines child filters with logical OR: an alias is accepted when any added filter accepts it,
 * and rejected when the list is empty. Children are added, removed or cleared between calls. Both
 * accept forms go through the three-argument one, so every child sees the same AliasSet, which is
 * null when the two-argument form is used.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasFilter;
import com.melsanix.qrules.aliases.AliasSet;

import java.util.ArrayList;
import java.util.List;

public class OrAliasFilter extends AbstractAliasFilter {
    private List fFilterList;


    public OrAliasFilter() {
        super();
        fFilterList = new ArrayList(4);
    }

    @Override
    public boolean accept(String localeCode, Alias alias) {
        return this.accept(localeCode, null, alias);
    }

    @Override
    public boolean accept(String localeCode, AliasSet aSet, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        boolean retVal = false;
        for (int i = 0; i < fFilterList.size(); i++) {
            AliasFilter aFilter = (AliasFilter) fFilterList.get(i);
            // Because retVal sits left of ||, once one child accepts, the remaining children are
            // not called, so list order decides which ones run.
            retVal = retVal || aFilter.accept(localeCode, aSet, alias);
        }
        return retVal;
    }

    public void addFilter(AliasFilter aliasFilter) {
        if (aliasFilter == null) {
            throw new IllegalArgumentException("filter can not be null");
        }
        fFilterList.add(aliasFilter);
    }

    public void removeFilter(AliasFilter aliasFilter) {
        if (aliasFilter == null) {
            throw new IllegalArgumentException("filter can not be null");
        }
        fFilterList.remove(aliasFilter);
    }

    public void reset() {
        fFilterList.clear();
    }
}
