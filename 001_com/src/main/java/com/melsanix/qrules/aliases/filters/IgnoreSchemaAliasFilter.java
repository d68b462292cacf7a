/*
 * Rejects aliases whose schema name equals the one given at construction, and keeps all others,
 * including those with no schema name.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

public class IgnoreSchemaAliasFilter extends AbstractAliasFilter {

    private String schemaName;

    public IgnoreSchemaAliasFilter(String schemaName) {
        this.schemaName = schemaName;
    }

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }

        String currSchemaName = alias.getSchemaName();
        if (currSchemaName != null) {
            // When the filter was built with a null name, equals never matches, so every alias
            // passes.
            return !currSchemaName.equals(this.schemaName);
        } else {
            return true;
        }
    }
}
