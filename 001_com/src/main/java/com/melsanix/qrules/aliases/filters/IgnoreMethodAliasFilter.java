/*
 * Drops method aliases by name, either in every class (one-argument constructor, class null) or in
 * one named class, and "*" drops every method in that scope. Aliases outside the scope, and field
 * aliases inside it, reach the last line and are kept exactly when they carry a member name.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;

/**
 * This class does NOT ignore field aliases; field aliases with a member name
 * are always accepted. Only method aliases matching the ignored method name
 * (or every method, for "*") are rejected.
 */
public class IgnoreMethodAliasFilter extends AbstractAliasFilter {

    private String className;
    private String ignoredMethodName;




    public IgnoreMethodAliasFilter(String methodName) {
        this(null, methodName);
    }

    public IgnoreMethodAliasFilter(String className, String methodName) {
        this.className = className;
        ignoredMethodName = methodName;
    }

    public boolean accept(String localeCode, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }

        String currClassName = alias.getClassName();
        String memberName = alias.getMemberName();
        // Example with class Foo and method getX: a Foo method alias getX returns false and getY
        // returns true. A Bar alias skips straight to the final member-name check.
        if ( (className != null) && (className.equals(currClassName)) ) {
            if ( (alias.getPair().isField() == false)
                    && ("*".equals(ignoredMethodName)) ) {
                return false;
            } else if ( (alias.getPair().isField() == false)
                    && (memberName != null) ) {
                return !memberName.equals(ignoredMethodName);
            } else if ( (alias.getPair().isField() == false)
                    && (memberName == null) ) {
                // A method alias without a member name is kept when some method name is being
                // ignored, and dropped when the filter was built with a null name.
                return (ignoredMethodName != null);
            }
        } else if (className == null) {
            if ( (alias.getPair().isField() == false)
                    && ("*".equals(ignoredMethodName)) ) {
                return false;
            } else if ( (alias.getPair().isField() == false)
                    && (memberName != null) ) {
                return !memberName.equals(ignoredMethodName);
            } else if ( (alias.getPair().isField() == false)
                    && (memberName == null) ) {
                return (ignoredMethodName != null);
            }
        }
        return (memberName != null) ;
    }
}
