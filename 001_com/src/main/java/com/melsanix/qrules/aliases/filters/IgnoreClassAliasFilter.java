package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

/**
 * The IgnoreClassAliasFilter is a filter that looks for the class name matching the
 * specified class name as the class name property in the alias. If it matches
 * it removes the alias from the acceptable list.
 */

public class IgnoreClassAliasFilter extends AbstractAliasFilter {

    private String className;
    public IgnoreClassAliasFilter(String className) {
        this.className = className;
    }

    /**
     * Checks to see if an alias should be accepted. If returns true then the alias is
     * accepted. If the alias's class matches the class specified as this filter's className
     * property, the alias is not accepted.
     *
     * @param localeCode String - the locale of the alias names assumed by this filter
     * @param alias      Alias - the alias which will be checked
     * @return boolean - true if the alias does not have a class name matching the className property of
     * the filter,  false otherwise
     */

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null)
            throw new IllegalArgumentException("Alias can not be null");

        String currClassName = alias.getClassName();
        // An alias with no class name is always accepted.
        if (currClassName != null) {
            // Exact class name match only; subclasses and similar names are not ignored.
            return !(currClassName.equals(this.className));
        } 
        else
        return true;

    }
}
