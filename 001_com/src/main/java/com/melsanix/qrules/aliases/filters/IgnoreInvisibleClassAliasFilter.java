/*
 * Accepts an alias whose class name PrimitiveUtil treats as numeric, boolean or date, or that is
 * java.lang.String. Any other class is kept only when the AliasSet given at construction reports
 * it visible.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.util.PrimitiveUtil;

public class IgnoreInvisibleClassAliasFilter extends AbstractAliasFilter {

    private AliasSet aliasSet;

    public IgnoreInvisibleClassAliasFilter(AliasSet aliasSet) {
        this.aliasSet = aliasSet;
    }

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }

        String currClassName = alias.getClassName();
        if (PrimitiveUtil. canBeTreatedAsNumeric(currClassName)
                || PrimitiveUtil. canBeTreatedAsBoolean(currClassName)
                || PrimitiveUtil. canBeTreatedAsDate(currClassName)
                || "java.lang.String".equals(currClassName)) {
            return true;
        }
        // Reached only when none of the type checks matched. A null class name skips the
        // visibility lookup, and the alias is kept.
        if (currClassName != null) {
            return aliasSet.isClassVisible(currClassName);
        } else {
            return true;
        }
    }
}
