/*
 * Keeps aliases whose return value the Alias reports as primitive-treatable, passing along the
 * ignoreWrapper flag set at construction.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

public class PrimitiveReturnTypeAliasFilter extends AbstractAliasFilter {

    private boolean ignoreWrapper;

    public PrimitiveReturnTypeAliasFilter() {
        // The no-argument form uses ignoreWrapper false.
        this(false);
    }

    public PrimitiveReturnTypeAliasFilter(boolean ignoreWrapper) {
        this.ignoreWrapper = ignoreWrapper;
    }

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        return alias.returnValueCanBeTreatedAsPrimitive(ignoreWrapper);
    }
}
