/*
 * Narrows VariableAliasFilter: an alias must have a variable name and a return type that
 * PrimitiveUtil treats as primitive.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.util.PrimitiveUtil;

public class PrimitiveVariableAliasFilter extends VariableAliasFilter {

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias Cannot be Null");
        }
        boolean retVal = super.accept(localeCode, alias);
        String aliasType = alias.getReturnType();
        // The return type is checked even when the parent rejected the alias, but the result stays
        // false then.
        return retVal && PrimitiveUtil.canBeTreatedAsPrimitive(aliasType);
    }
}
