/*
 * Keeps aliases whose return value the Alias reports as both primitive-treatable and numeric,
 * unless the return type is float or double. Anything else is rejected.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

public class NonFloatingPointFilter extends AbstractAliasFilter {

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        String type = alias.getReturnType();
        if (alias.returnValueCanBeTreatedAsPrimitive()
                && alias.returnValueCanBeTreatedAsNumeric()) {
            // Example: int or long returns true, double returns false.
            return ((!type.equals("float")) && (!type.equals("double")));
        }
        return false;
    }

}
