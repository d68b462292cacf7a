/*
 * Keeps an alias only when its member name or its variable name contains a non-whitespace
 * character. If both are null or blank, the alias is rejected.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

public class IgnoreObjecetAliasFilter extends AbstractAliasFilter {

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        String memberName = alias.getMemberName();
        String varName = alias.getVarName();

        // && binds tighter than ||, so each name is null-checked before trim is called on it.
        return ( (memberName != null) && (memberName.trim().length() != 0)
                || (varName != null) && (varName.trim().length() != 0) );
    }
}
