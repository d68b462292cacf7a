/*
 * Keeps only aliases whose return type is exactly java.lang.String.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

public class StringReturnTypeAliasFilter extends AbstractAliasFilter {

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        // The name is taken from a String instance, giving java.lang.String. The comparison is
        // exact, so no other type name passes.
        return alias.getReturnType().equals(new java.lang.String().getClass().getName());
    }
}
