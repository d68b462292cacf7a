/*
 * Keeps aliases whose return type matches a wanted type, either by exact name or, unless strict
 * checking is on or no AliasSet is given, by the set's canBeAssigned test. The two-argument accept
 * passes a null set, so past the ConnUtil shortcut it compares names exactly. For a wanted type
 * not treated as primitive, the snull and onull members of ConnUtil are accepted before any type
 * test.
 */
package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.util.PrimitiveUtil;

public class ReturnTypeAliasFilter extends AbstractAliasFilter {

    private String fReturnType;
    private boolean strictTypeChecking = false;

    public ReturnTypeAliasFilter(String returnType) {
        this(returnType, false);
    }


    public ReturnTypeAliasFilter(String returnType, boolean strictTypeChecking) {
        fReturnType = returnType;
        this.strictTypeChecking = strictTypeChecking;
    }

    public boolean accept(String localeCode, Alias alias) {
        return accept(localeCode, null, alias);
    }

    public boolean accept(String localeCode, AliasSet aSet, Alias alias) {
        if (alias == null) {
            throw new IllegalArgumentException("Alias can not be null");
        }

        String retType = alias.getReturnType();

        boolean isPrimitive = PrimitiveUtil.canBeTreatedAsPrimitive(fReturnType, true);
        if (!isPrimitive) {
            String className = alias.getClassName();
            if ("com.melsanix.qrules.network.ConnUtil".equals(className)) {
                String memberName = alias.getMemberName();
                /*
                 * accept the alias when:
                 * 1. it is the snull member and the wanted type is String;
                 * 2. it is the onull member and the wanted type is not String
                 */
                if ("snull".equals(memberName) && "java.lang.String".equals(fReturnType)
                   || "onull".equals(memberName) && !"java.lang.String".equals(fReturnType)) {
                    return true;
                }
            }
        }

        // Example: wanted java.lang.Object, alias returns java.lang.String. Without strict
        // checking and with a set, the result is whatever canBeAssigned reports, while the strict
        // or set-less path returns false.
        boolean isSame = retType.equals(fReturnType);
        if (strictTypeChecking || aSet == null) {
            return isSame;
        } else {
            return (isSame || aSet.canBeAssigned(fReturnType, retType));
        }
    }
}
