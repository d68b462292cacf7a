/*
 * Applies a method-name ban only to aliases that report isXmlAlias. All other aliases pass
 * untouched.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

public class IgnoreSchemaMethodAliasFilter extends AbstractAliasFilter {
    private String ignoredMethodName;

    public IgnoreSchemaMethodAliasFilter(String methodName) {
        ignoredMethodName = methodName;
    }

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }

        boolean isSchemaAlias = alias.isXmlAlias();
        if (isSchemaAlias) {
            String schemaMethodName = alias.getMemberName();
            // "*" rejects every XML alias, even one without a member name. Otherwise an XML alias
            // is rejected only when its member name equals the ignored name, and one with a null
            // member name is kept.
            if ("*".equals(ignoredMethodName)) {
                return false;
            } else if (schemaMethodName != null) {
                 return !schemaMethodName.equals(ignoredMethodName);
            }
        }
        return true;
    }
}
