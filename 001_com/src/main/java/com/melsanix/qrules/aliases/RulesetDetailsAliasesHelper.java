/*
 * Creates Alias objects for static methods of the class named ruleutils.RulesetDetails, in the
 * same way as the helper for ruleutils.RuleDetails. The two defaultMethods entries, getRulesetName
 * then getProjectName, become aliases once and are cached in a static field. The map form appends
 * one alias per property, built anew on each call. Each alias holds a ClassAndMemberPair with
 * method name, return type and static flag set before setDefaultName runs.
 */
package com.melsanix.qrules.aliases;

import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.util.RuleDetailsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The RulesetDetailsAliasesHelper is a helper class that will generate the aliases for a class whose bean properties are known.
 * It is used to generate the aliases for the ruleutils.RulesetDetails class
 */
public class RulesetDetailsAliasesHelper {
    /**
     * Filled lazily by getDefaultAliases. Its Alias objects are shared by every later call,
     * including the lists built by generateAliases with a map.
     */
    private static List defaultAliases;

    public static final  String defaultMethods[]= {
      "getRulesetName",
        "getProjectName"
    };


    /**
     * Hands back the cached list, so a caller that changes it alters the defaults seen by every
     * later call.
     */
    public static List generateAliases() {
       List ret = getDefaultAliases();
        return ret;
    }


        /**
         *
         * @param propertiesMap of <PropertyName, PropertyType>
         * @return List<Alias>
         */
        public static List generateAliases(Map propertiesMap) {

        List toreturn = new ArrayList();
        toreturn.addAll(getDefaultAliases());
        toreturn.addAll(getPropertyBasedAliases(propertiesMap));

        return toreturn;
    }

  private static List getDefaultAliases() {
        if ( defaultAliases != null)
            return defaultAliases;

        defaultAliases= new ArrayList();

        String className = "ruleutils.RulesetDetails";
        boolean isStatic = true;
        boolean isField = false;
        for( int i = 0; i < defaultMethods.length; i++) {

            String methodName = defaultMethods[i];
            // Default return types are looked up by method name in RuleDetailsUtil, while property
            // aliases below take the type straight from the map value.
            String returnType = RuleDetailsUtil.getReturnTypeForMethod(methodName);
            ClassAndMemberPair cmp = new ClassAndMemberPair(className, methodName);

            cmp.setReturnType(returnType);
            cmp.setStatic(isStatic);

            Alias al = new Alias();
            al.setPair(cmp);
            al.setDefaultName();

            defaultAliases.add(al);
        }
       return defaultAliases;

   }


    private static List getPropertyBasedAliases(Map propertiesMap) {
       List toreturn = new ArrayList();

        String className = "ruleutils.RulesetDetails";
        boolean isStatic = true;
        boolean isField = false;

        // A null map throws NullPointerException here; an empty one adds no aliases.
        Iterator it = propertiesMap.entrySet().iterator();

         while(it.hasNext()) {
             Map.Entry entry = (Map.Entry)it.next();
             String propertyName = (String) entry.getKey();
             String propertyType = (String) entry.getValue();
             // The getter name comes from RuleDetailsUtil, so two property names mapping to the
             // same getter give two aliases for one method.
             String methodName = RuleDetailsUtil.getGetterMethodNameForProperty(propertyName);
             String returnType = propertyType;
             ClassAndMemberPair cmp = new ClassAndMemberPair(className, methodName);
             cmp.setReturnType(returnType);
             cmp.setStatic(isStatic);
             Alias al = new Alias();
             al.setPair(cmp);
             al.setDefaultName();

             toreturn.add(al);

         }
       return  toreturn;
   }


}
