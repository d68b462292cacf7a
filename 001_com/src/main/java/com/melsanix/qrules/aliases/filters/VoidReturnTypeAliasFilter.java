/*
 * Keeps only aliases the Alias reports as returning void, and throws IllegalArgumentException on a
 * null alias.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

public class VoidReturnTypeAliasFilter extends AbstractAliasFilter {

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }
        return alias.returnsVoid();
    }

}
