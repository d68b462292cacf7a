/*
 * Rejects aliases whose class is java.lang.Object, and also those with no class name. Every other
 * alias passes.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

public class IgnoreJavaObjectAliasFilter extends AbstractAliasFilter {

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        String className = alias.getClassName();
        // A null class name fails the first test, so such an alias is rejected.
        if ( (className != null) && (!className.equals("java.lang.Object")) ) {
            return true;
        } else {
            return false;
        }
    }
}
