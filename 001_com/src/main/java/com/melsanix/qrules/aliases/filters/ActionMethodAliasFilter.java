package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasSet;

/**
 * The ActionMethodAliasFilter is a filter that accepts visible
 * methods other than those that begin with get*; fields and the common
 * Object methods are rejected.
 * This is a default filter that is can be used in an {@link AliasSet}
 *
 */

public class ActionMethodAliasFilter extends AbstractAliasFilter {
    /**
     * The field initialiser for nonSchemaFilter runs before this body, so it is not null here,
     * while schemaFilter has to be created in this body.
     */
    public ActionMethodAliasFilter() {
        // With "*" and no class name, every field alias of every class is rejected.
        nonSchemaFilter.addFilter(new IgnoreFieldAliasFilter("*"));

        nonSchemaFilter.addFilter(new IgnoreMethodAliasFilter("toString"));
        nonSchemaFilter.addFilter(new IgnoreMethodAliasFilter("equals"));
        nonSchemaFilter.addFilter(new IgnoreMethodAliasFilter("clone"));
        nonSchemaFilter.addFilter(new IgnoreMethodAliasFilter("hashCode"));
        // Visibility is checked in both chains, so hidden aliases are always rejected.
        nonSchemaFilter.addFilter(new ActiveAliasFilter());

        schemaFilter = new AndAliasFilter();

        // These names are excluded from schema aliases, which are told apart by isXmlAlias.
        schemaFilter.addFilter(new IgnoreSchemaMethodAliasFilter("getAttribute"));
        schemaFilter.addFilter(new IgnoreSchemaMethodAliasFilter("getChildElementValue"));
        schemaFilter.addFilter(new IgnoreSchemaMethodAliasFilter("getValue"));
        schemaFilter.addFilter(new IgnoreSchemaMethodAliasFilter("size"));
        schemaFilter.addFilter(new IgnoreSchemaMethodAliasFilter("elementExists"));
        schemaFilter.addFilter(new IgnoreSchemaMethodAliasFilter("attributeExists"));
        schemaFilter.addFilter(new ActiveAliasFilter());
    }

    private AndAliasFilter nonSchemaFilter = new AndAliasFilter();
    private AndAliasFilter schemaFilter;

    /**
     * Checks to see if an alias is acceptable. If returns true then the
     * alias is accepted.
     *
     * @param localeCode
     *            String - the locale of the alias names assumed by this filter
     * @param alias
     *            Alias - the alias which will be checked
     * @return boolean - true if the alias is acceptable by the filter, false
     *         otherwise
     */
    public boolean accept(String localeCode, Alias alias) {
        // A null alias set is passed on to each filter in the chain.
        return accept(localeCode, (AliasSet) null, alias);
    }

    /**
     * Checks to see if an alias is acceptable. If returns true then the
     * alias is accepted.
     *
     * @param localeCode
     *            String - the locale of the alias names assumed by this filter
     * @param aliasSet
     *           AliasSet - the aliaSet the alias belongs to for assignment checking
     * @param alias
     *            Alias - the alias which will be checked
     * @return boolean - true if the alias is acceptable by the filter, false
     *         otherwise
     */

    public boolean accept(String localeCode, AliasSet aliasSet, Alias alias) {
        // Rejected before isXmlAlias is called, so a null alias gives a clear message.
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }

        if (alias.isXmlAlias()) {
            return schemaAccept(localeCode, aliasSet, alias);
        }

        return nonSchemaAccept(localeCode, aliasSet, alias);
    }

    /**
     * Set the class name for which the aliases are to be ignored
     *
     * @param clazz
     *            the class name for which the aliases are to be ignored
     */
    public void addIgnoreClass(String clazz) {
        // Ignored classes affect only non-schema aliases.
        nonSchemaFilter.addFilter(new IgnoreClassAliasFilter(clazz));

    }

    /**
     * Set the schema for which aliases should be ignored
     *
     * @param schemaName
     *            the name of the schema for which the aliases are to be ignored
     */
    public void addIgnoreSchema(String schemaName) {
        // Ignored schemas affect only schema aliases.
        schemaFilter.addFilter(new IgnoreSchemaAliasFilter(schemaName));
    }

    /**
     * Method to determine if a regular alias is acceptable
     *
     * @param localeCode
     *            String - the locale of the alias names assumed by this filter
     * @param alias
     *            Alias - the alias which will be checked
     * @return boolean - true if the alias is acceptable by the filter, false
     *         otherwise
     */
    private boolean nonSchemaAccept(String localeCode, AliasSet aSet, Alias alias) {
        // The "get" prefix test runs only after the filter chain accepts the alias, and only for
        // non-field members with a name.
        boolean retVal = nonSchemaFilter.accept(localeCode, aSet, alias);
        if (retVal) {
            // get the member name.
            String memberName = alias.getMemberName();

            /* If this is not a field then remove any methods that begin with "get" */
            if (!alias.getPair().isField() && memberName != null) {
                // The test is case-sensitive: "getName" is rejected but "GetName" and "target" are
                // kept.
                return !memberName.startsWith("get");
            }
        }
        return retVal;
    }

    /**
     * Method to determine if a schema alias is acceptable
     *
     * @param localeCode
     *            String - the locale of the alias names assumed by this filter
     * @param alias
     *            Alias - the alias which will be checked
     * @return boolean - true if the alias is acceptable by the filter, false
     *         otherwise
     */
    private boolean schemaAccept(String localeCode, AliasSet aSet, Alias alias) {
        boolean retVal = schemaFilter.accept(localeCode, aSet, alias);
        return retVal;
    }

}
