/*
 * Keeps an alias exactly when the Alias reports its return value can be treated as numeric. A null
 * alias throws IllegalArgumentException.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

public class NumericReturnTypeAliasFilter extends AbstractAliasFilter {

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        return alias.returnValueCanBeTreatedAsNumeric();
    }

}
