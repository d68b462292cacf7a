package com.melsanix.qrules.util;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ClassMatchingUtil {

    /**
     * Walks superclasses and all interfaces depth-first by exact binary name; interfaces skip the
     * superclass step since their superclass is null. clazz must not be null.
     */
    public static boolean doesClassMatchType(Class clazz, String aClassName) {
        if (doesClassNameMatch(clazz, aClassName)) {
            return true;
        }
        if (!clazz.isInterface()) {
            final Class supClazz = clazz.getSuperclass();
            if (supClazz != null) {
                if (doesClassMatchType(supClazz, aClassName)) {
                    return true;
                }
            }
        }
        final Class[] intfs = clazz.getInterfaces();
        if (intfs != null) {
            for (int i = 0; i < intfs.length; i++) {
                if (doesClassMatchType(intfs[i], aClassName)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private static boolean doesClassNameMatch(Class currClass,
        String passedClassName) {
        return (currClass.getName().equals(passedClassName));
    }

    /**
     * If the object passed is a valid implementation of the class/interface
     * name passed then that class/interface is returned. If the object is not
     * a valid implementation/sub-type then null is returned. The basic
     * difference between this and the method doesClassMatchType is the fact
     * that only a class can be passed in in case of the latter.
     * This method takes an object.  The object must not be null.  The name of
     * the class can be a interface/class. It cannot be primitive.
     *
     * @param obj object for which the class has to be determined.
     * @param className One of the possible classes potentially implemented by
     * the object.
     * @return Class or interface of the object matching the className passed.
     */
    public static Class getClassGivenObject(Object obj, String className) {
        final Class clazz = obj.getClass();
        return getMatchingClass(clazz, className);
    }

    /**
     * This method returns the field/method corresponding the memberName passed
     * for the class className passed. If no such member is found then
     * null is returned. The method attempts to find the method first. If a method
     * is found for the className, then that method is returned. If no method is
     * found then the public field with that name is returned, if any.
     * @param className This is a valid class name
     * @param memberName This is the name of the method or field within the class
     * @return Member that matches the name passed.
     */
    public static Member getFirstMatchingMember(
        String className, String memberName) throws ClassNotFoundException {
        // Only public methods, including inherited ones, are searched; the first name match wins
        // regardless of its parameters.
        Method meth = getFirstMatchingMethod(className, memberName);
        if (meth != null) return meth;
        Class clazz = Class.forName(className);
        try {
            Field field = clazz.getField(memberName);
            return field;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * returns the method that corresponds to the name passed.  The first match
     * is returned.
     * @param aClassName This is a valid class name.
     * @param aMethodName The name of the method to look for.
     * @throws ClassNotFoundException Self Explanatory
     * @return	First method found in the className for the name passed, or null.
     *
     */
    public static Method getFirstMatchingMethod(
        String aClassName, String aMethodName) throws ClassNotFoundException {
        Class clazz = Class.forName(aClassName);
        Method[] meths = clazz.getMethods();
        for (int i = 0; i < meths.length; i++) {
            if (meths[i].getName().equals(aMethodName)) {
                return meths[i];
            }
        }
        return null;
    }

    /**
     * Turns "total" into "getTotal". The name must be non-empty, or charAt(0) throws.
     */
    private static String getGetMethodName(String aGetMethodName) {
        StringBuffer buff = new StringBuffer(aGetMethodName);
        buff.setCharAt(0, Character.toUpperCase(buff.charAt(0)));
        final String getMethod = new StringBuffer("get").append(buff.toString()).
            toString();
        return getMethod;
    }

    /**
     * This method checks if the interface is one of the interfaces implemented
     * by aClazz passed.  If not it checks for the super class. If nothing is
     * found, null is returned.
     * This method calls getMatchingInterface for all the super classes of aClazz.
     */
    public static Class getMatchingClass(Class aClazz, String aClassname) {
        if (aClazz.getName().equals(aClassname)) {
             return aClazz;
         }
         Class matchIntf = getMatchingInterface(aClazz.getInterfaces(), aClassname);
        if (matchIntf != null) {
             return matchIntf;
         }
         final Class supclazz = aClazz.getSuperclass();
        if (supclazz != null) {
            if (supclazz.getName().equals(aClassname)) {
                return supclazz;
            }
            return getMatchingClass(supclazz, aClassname);
        }
        return null;
    }

    /**
     * This method checks if one of the interfaces passed matches the
     * classname.  It then recursively checks the super interfaces of each
     * of the interfaces passed.
     * @return Class that matches the classname passed or null if no class is
     * found.
     */
    public static Class getMatchingInterface(Class[] interfaces,
        String classNameToMatch) {
        // All direct interfaces are checked before any super interface, so a shallower match wins.
        if (interfaces != null && interfaces.length > 0) {
            for (int i = 0; i < interfaces.length; i++) {
                //If the interface that implemented is matched then
                //return it back.
                if (interfaces[i].getName().equals(classNameToMatch)) {
                    return interfaces[i];
                }
            }
            //The interface implemented could have super interfaces
            //which might match the classNameToMatch.
            for (int i = 0; i < interfaces.length; i++) {
                final Class supIntf = getMatchingInterface(interfaces[i].
                    getInterfaces(),
                    classNameToMatch);
                if (supIntf != null) {
                    return supIntf;
                }
            }
        }
        return null;
    }

    /**
     * Returns the return type of the method passed.  If the method cannot
     * be found then the field is return the field type.  If no field is found then
     * the name determined out of the methodName is used to get the get method.
     * If no method is found then null is returned.
     * @param className The name of the class which contains the method
     * @param methodName The name of the method for which the return type
     * has to be determined.
     * @return Class representing the return type of the member.
     * @throws ClassNotFoundException
     */
    public static Class getMemberReturnType(String className, String methodName)
        throws
        ClassNotFoundException {
        // Tries a public no-arg method, then a public field, then the "get" form of the name; any
        // failure at a step moves on to the next one.
        Class clazz = Class.forName(className);
        try {
            Method meth = clazz.getMethod(methodName, null);
            return meth.getReturnType();
        }
        catch (Exception e) {
            try {
                Field field = clazz.getField(methodName);
                return field.getType();
            }
            catch (Exception e1) {
                try {
                    Method meth = clazz.getMethod(getGetMethodName(methodName),
                        null);
                    return meth.getReturnType();
                }
                catch (Exception e2) {
                    return null;
                }
            }
        }
    }
    /**
     * Returns a list  of methods with methodName.
     * @param className The name of the class which contains the method
     * @param methodName The name of the methods to look for.
     * @return List of the public methods with the name passed.
     * @throws ClassNotFoundException
     */
    public static List getMethodsWithName(String className, String methodName) throws ClassNotFoundException {
         List ret = new ArrayList();
           Class clazz = Class.forName(className);
           Method[] methods =  clazz.getMethods();
           for (int i =0; i < methods.length; i++) {
               if ( methods[i].getName().equals(methodName))
                   ret.add(methods[i]);
           }
           return ret;
       }

}
