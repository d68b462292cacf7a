package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

/**
 * The IgnoreFieldAliasFilter is a filter that looks for the class name and 
 * field name matching the
 * specified class name and the field name as the class name and
 * the member name in the alias. If it matches it removes the alias from the acceptable list.
 * You can use this class to specify that you would like none of the fields
 * of a given class to appear by specifying the class name and the
 * wildcard character *. For example
 *    <p>new IgnoreFieldAliasFilter("AliasFilterTest", "*"); </p>
 * <p>
 *  would cause all fields of AliasFilterTest
 * to be rejected.
 * However, if you have a filter with just
 * <br>
 * new IgnoreFieldAliasFilter("*");
 * </br>
 * then this would apply to ALL fields in ALL classes.
 * </p>
 * <p>
 * Note that if the class name is specified as null, then this filter will apply to all
 * classes.
 * </p>
 */

public class IgnoreFieldAliasFilter extends AbstractAliasFilter {

    private String className;
    private String fieldName;

    public IgnoreFieldAliasFilter(String fieldName) {
        // A null class name makes this filter apply to the fields of every class.
        this(null, fieldName);
    }

    public IgnoreFieldAliasFilter(String className, String fieldName) {
        this.className = className;
        this.fieldName = fieldName;
    }

    /**
     * Checks to see if an alias should be accepted. If returns true then the alias is
     * accepted.For a field If the alias's class matches the class specified as this filter's className
     * property, then the member name must match the field name specified. If both class and field
     * name match in the filter and the alias, the alias is not accepted.
     *
     * @param localeCode String - the locale of the alias names assumed by this filter
     * @param alias      Alias - the alias which will be checked
     * @return boolean - true if the class name and field name do not match exactly; false otherwise.
     */
    public boolean accept(String localeCode, Alias alias) {
        if (alias == null)
            throw new IllegalArgumentException("Alias can not be null");

        String currClassName = alias.getClassName();
        String currFieldName = alias.getMemberName();

        // Only reached when the class matches or the filter has no class; for any other class this
        // falls through to the last line.
        if ((this.className != null) && (this.className.equals(currClassName))) {
            // The "*" field name rejects every field of the class.
            if (alias.getPair().isField() && ("*".equals(this.fieldName)))
                return false;
            else
                if (alias.getPair().isField() && (currFieldName != null))
                    return !(currFieldName.equals(this.fieldName));
                else

                    if (alias.getPair().isField() && (currFieldName == null))
                        return (this.fieldName != null);
        } else
            if (this.className == null) {
                if (alias.getPair().isField() && ("*".equals(this.fieldName)))
                    return false;
                else
                    if (alias.getPair().isField() && (currFieldName != null))
                        return !(currFieldName.equals(this.fieldName));
                    else

                        if (alias.getPair().isField() && (currFieldName == null))
                            return (this.fieldName != null);
            }

        // Reached for non-fields and for fields of other classes: fields of other classes are
        // accepted, and non-fields are accepted only if they have a member name.
        return (alias.getPair().isField() || (currFieldName != null));

    }
}
