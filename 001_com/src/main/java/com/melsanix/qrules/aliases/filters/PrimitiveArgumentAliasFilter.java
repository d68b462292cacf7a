/*
 * Keeps an alias when the parameter at the index fixed at construction is primitive, as reported
 * by its ClassAndMemberPair.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.util.ClassAndMemberPair;

public class PrimitiveArgumentAliasFilter extends AbstractAliasFilter {

    private int fArgumentIndex;

    public PrimitiveArgumentAliasFilter(int argumentIndex) {
        fArgumentIndex = argumentIndex;
    }

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        boolean retVal = false;
        ClassAndMemberPair cmPair = alias.getPair();
        // An index that is negative or past the last parameter yields false rather than an
        // exception. With two parameters, index 2 is rejected.
        if ((fArgumentIndex >= 0) && (fArgumentIndex < cmPair.getParams().size())) {
            retVal = cmPair.isPrimitiveParam(fArgumentIndex);
        }
        return retVal;
    }

}
