package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

/**
 * This filter is used to only allow those aliases that represent a Local Variable.
 */
public class VariableAliasFilter extends AbstractAliasFilter {

    /**
     * An alias counts as a variable exactly when it has a variable name, even an empty one.
     */
    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        return (alias.getVarName() != null);
    }
}
