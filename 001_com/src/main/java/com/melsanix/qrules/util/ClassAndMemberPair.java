/*
 * Describes one reflective class member (a method, a constructor or a field) by its class name,
 * member name, optional variable name, return type and an ordered list of MethodParam entries. It
 * is built either from real reflection objects, which fill every part, or from bare names that
 * callers complete through the setters. The toString form, which joins the name, the member and
 * the parameter types, is the identity used by equals and hashCode. Type checks on the return
 * value go to ClassMatchingUtil for the class hierarchy and to PrimitiveUtil for primitive or
 * numeric types.
 */
package com.melsanix.qrules.util;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ClassAndMemberPair implements Serializable, java.lang.Cloneable {

    //Class name 
    private String className;

    //the member which could be a method, a constructor or a field.
    private String memberName;

    //the name of the variable which is shown in place of the class name
    //when the pair is rendered as a string.
    private String varName;

    //Data types added for the parameters of the member.
    List dataTypesForParams = new ArrayList();

    /**
     * A data type for the return value, kept apart from the per-parameter data types that live on
     * each MethodParam; it stays null until setDataTypeForReturnValue is called.
     */
    private String dataTypeForReturnValue = null;

    /**
     * Fully qualified type name: the field's type, the method's return type, the class itself for
     * constructors, or "void" when the one-class constructor gets null.
     */
    private String returnType;

    /**
     * Transient, so it is not serialized; only the Class-plus-Member constructors set it.
     */
    private transient Class clazz;

    /**
     * Transient like clazz; getReturnTypeClass reads it, so that call depends on the reflective
     * constructors having run.
     */
    private transient Member mem;

    /**
     * Ordered MethodParam entries; the positions are the parameter indexes used by the index-based
     * getters and setters, and they feed toString, equals and hashCode.
     */
    private List paramObjects = new ArrayList(5);

    public static final String LT = "{";

    public static final String GT = "}";

    /**
     * Set when the member is a Field or through setField; it drops the parentheses from the short
     * string and picks the Field branch in getReturnTypeClass.
     */
    private boolean field1 = false;

    /**
     * Stored as memberName for constructors so that isConstructor can recognise them by name
     * alone.
     */
    public static final String METHOD_CONSTRUCTOR = "<init>";

    private boolean static1 = false;

    public ClassAndMemberPair() {
    }

    public ClassAndMemberPair(Class clazz) {
        this(clazz, (String)null);
    }

    /**
     * A null class is recorded as "void", so returnsVoid holds true for such a pair.
     */
    public ClassAndMemberPair(Class clazz, String varName) {
        className = "void";
        if (clazz != null) {
            className = clazz.getName();
        }
        this.returnType = className;
        this.varName = varName;
    }

    public ClassAndMemberPair(Class clazz, Member member) {
        this(clazz, member, null);
    }

    /**
     * clazz and member must not be null; any Member that is neither a Field nor a Constructor is
     * cast to Method, so other kinds throw ClassCastException.
     */
    public ClassAndMemberPair(Class clazz, Member member, String varName) {
        this.clazz = clazz;
        this.mem = member;
        this.varName = varName;
        this.className = clazz.getName();
        this.memberName = member.getName();
        if (member instanceof Field) {
            field1 = true;
            Field field = (Field)member;
            this.returnType = field.getType().getName();
        } else if (member instanceof Constructor) {
            Constructor ctor = (Constructor)member;
            this.memberName = ClassAndMemberPair.METHOD_CONSTRUCTOR;
            returnType = className;
            // Parameters are added in declaration order, so an index here matches the reflective
            // signature.
            Class[] paramTypes = ctor.getParameterTypes();
            for (int i = 0; i < paramTypes.length; i++) {
                addParam(paramTypes[i].getName());
            }
        } else {
            Method meth = (Method)member;
            this.returnType = meth.getReturnType().getName();
            Class[] paramTypes = meth.getParameterTypes();
            for (int i = 0; i < paramTypes.length; i++) {
                addParam(paramTypes[i].getName());
            }
        }
        static1 = Modifier.isStatic(member.getModifiers());
    }

    public ClassAndMemberPair(String classname, String methname) {
        this(classname, methname, null);
    }

    /**
     * The setters ignore null or blank names, so those fields stay null, and returnType is left
     * null until setReturnType is called.
     */
    public ClassAndMemberPair(String classname, String methname, String varName) {
        this.setClassName(classname);
        this.setMemberName(methname);
        this.setVarName(varName);
    }

    /**
     * Appends to the standalone list; getDataTypeForParam reads the data type held on each
     * MethodParam instead.
     */
    public void addDataTypeForParam(String dataType) {
        dataTypesForParams.add(dataType);
    }

    public void addParam(final MethodParam param) {
        paramObjects.add(param);
    }

    public void addParam(final String paramType) {
        paramObjects.add(new MethodParam(paramType));
    }

    /**
     * super.clone copies the fields shallowly, so paramObjects is rebuilt with cloned
     * MethodParams; without that, setDataTypeForParam on the copy would also change the original.
     */
    public Object clone() throws CloneNotSupportedException {
        ClassAndMemberPair newObject = (ClassAndMemberPair)super.clone();
        newObject.paramObjects = new ArrayList();
        for (int i = 0; i < this.paramObjects.size(); i++) {
            newObject.paramObjects.add(
                ((MethodParam)this.paramObjects.get(i)).clone());
        }
        return newObject;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ClassAndMemberPair)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final ClassAndMemberPair target = (ClassAndMemberPair)o;
        // Equality follows the toString text alone, so the static flag, the return type and the
        // data types do not count; a field and a no-argument method with the same name render
        // alike and compare equal.
        return (this.toString().equals(target.toString()));
    }

    public String getClassName() {
        return className;
    }

    public String getClassNameShortString() {
        return ClassAndMemberPair.toShortString(className);
    }

    public Class getClazz() {
        return clazz;
    }

    /**
     * An index past the end yields null instead of throwing; a negative index still throws from
     * the list.
     */
    public String getDataTypeForParam(int index) {
        if (index >= this.paramObjects.size()) {
            return null;
        }
        return ((MethodParam)this.paramObjects.get(index)).getDataType();
    }

    public String getDataTypeForReturnValue() {
        return dataTypeForReturnValue;
    }

    public Member getMember() {
        return mem;
    }

    public String getMemberName() {
        return memberName;
    }

    /**
     * Fields give just their name, while methods always get parentheses; with showAllParams false
     * a method bar(int,java.lang.String) gives "bar()", and with it true it gives
     * "bar(int,String)".
     */
    public String getMemberNameShortString(boolean showAllParams) {
        if (memberName == null || memberName.trim().length() == 0) {
            return "";
        }
        if (isField()) {
            return memberName;
        }
        StringBuffer str = new StringBuffer(64);
        str.append(this.memberName).append("(");
        if (showAllParams && takesParams()) {
            for (int i = 0; i < this.paramObjects.size(); i++) {
                if (i > 0) {
                    str.append(",");
                }
                str.append(
                    ClassAndMemberPair.toShortString(
                        ((MethodParam)this.paramObjects.get(i)).getParamType()));
            }
        }
        str.append(")");
        return str.toString();
    }

    public int getParamCount() {
        return this.paramObjects.size();
    }

    public List getParamObjects() {
        return this.paramObjects;
    }

    /**
     * No bounds check, so an index past the end throws IndexOutOfBoundsException.
     */
    public String getParamType(int index) {
        final MethodParam mParam = ((MethodParam)this.paramObjects.get(index));
        return mParam.getParamType();
    }

    public List getParams() {
        List paramNames = new ArrayList(5);
        for (int i = 0; i < this.paramObjects.size(); i++) {
            paramNames.add(((MethodParam)paramObjects.get(i)).getParamType());
        }
        return paramNames;
    }

    public String getReturnType() {
        return returnType;
    }

    public Class getReturnTypeClass() {
        // With no member name, the runtime class of this object is returned.
        if (memberName == null) {
            return getClass();
        }
        Class returnTypeClass = null;
        if (field1) {
            Field field = (Field)mem;
            returnTypeClass = field.getType();
        } else {
            Method meth = (Method)mem;
            returnTypeClass = meth.getReturnType();
        }
        return returnTypeClass;
    }

    public String getVarName() {
        return varName;
    }

    public int hashCode() {
        return this.toString().hashCode();
    }

    public boolean isConstructor() {
        if (memberName == null) {
            return false;
        }
        return memberName.equals(ClassAndMemberPair.METHOD_CONSTRUCTOR);
    }

    public boolean isField() {
        return field1;
    }

    public boolean isPrimitiveParam(int index) {
        final MethodParam param =
            ((((MethodParam)this.paramObjects.get(index))));
        return PrimitiveUtil.canBeTreatedAsPrimitive(param.getParamType());
    }

    public boolean isStatic() {
        return static1;
    }

    /**
     * With no member, the class itself is matched up its superclasses and interfaces; otherwise a
     * return type that PrimitiveUtil treats as primitive is checked for a primitive or wrapper
     * pairing, and any other return type is matched up the hierarchy.
     */
    public boolean matchesReturnType(Class clazz) {
        if (memberName == null) {
            return (ClassMatchingUtil.doesClassMatchType(clazz, className));
        }
        if (returnValueCanBeTreatedAsPrimitive()) {
            return PrimitiveUtil.checkForPrimitiveWrapperCombo(
                clazz.getName(), returnType);
        }
        return (ClassMatchingUtil.doesClassMatchType(clazz, returnType));
    }

    public boolean returnValueCanBeTreatedAsNumeric() {
        return PrimitiveUtil.canBeTreatedAsNumeric(this.returnType);
    }

    public boolean returnValueCanBeTreatedAsPrimitive() {
        return PrimitiveUtil.canBeTreatedAsPrimitive(this.returnType);
    }

    public boolean returnValueCanBeTreatedAsPrimitive(boolean checkString) {
        return PrimitiveUtil.canBeTreatedAsPrimitive(returnType, checkString);
    }

    public boolean returnsVoid() {
        return returnType.equals(void.class.getName());
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDataTypeForParam(String dataTypeForParam, int index) {
        if (index >= this.paramObjects.size()) {
            return;
        }
        ((MethodParam)this.paramObjects.get(index)).setDataType(dataTypeForParam);
    }

    public void setDataTypeForReturnValue(String dataTypeForReturnValue) {
        this.dataTypeForReturnValue = dataTypeForReturnValue;
    }

    public void setField(boolean fieldFlag) {
        this.field1 = fieldFlag;
    }

    /**
     * A null or blank name is ignored, so no setter can clear a name once it is set.
     */
    public void setMemberName(String memberName) {
        if (memberName != null && memberName.trim().length() > 0) {
            this.memberName = memberName;
        }
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public void setStatic(boolean staticFlag) {
        this.static1 = staticFlag;
    }

    public void setVarName(String varName) {
        if (varName != null && varName.trim().length() > 0) {
            this.varName = varName;
        }
    }

    public boolean takesParams() {
        return (this.paramObjects.size() > 0);
    }

    public String toShortString() {
        return this.toShortString(true);
    }

    /**
     * Keeps the text after the last dot, so "java.lang.String" becomes "String"; pos > 0 leaves a
     * name with a leading dot only, such as ".x", unchanged.
     */
    public static String toShortString(String str) {
        String finalStr = str;
        int pos = str.lastIndexOf(".");
        if (pos > 0 && pos < str.length()) {
            finalStr = str.substring(pos + 1);
        }
        return finalStr;
    }

    /**
     * Prefers the variable name over the short class name, then appends the member only when its
     * short form is not empty.
     */
    public String toShortString(boolean showAllParams) {
        StringBuffer str = new StringBuffer(64);
        if (varName != null) {
            str.append(varName);
        } else {
            str.append(ClassAndMemberPair.toShortString(className));
        }
        final String mStr = getMemberNameShortString(showAllParams);
        if (mStr.length() > 0) {
            str.append(".").append(mStr);
        }
        return str.toString();
    }

    /**
     * With a null varName, class "a.Foo", member "bar" and params int and java.lang.String, this
     * gives "a.Foo.bar(int,java.lang.String)"; with no params the parentheses are left out.
     */
    public String toString() {
        StringBuffer str = new StringBuffer(64);
        if (varName != null) {
            str.append(varName);
        } else {
            str.append(className);
        }
        if (memberName != null && !memberName.equals("")) {
            str.append(".").append(memberName);
            if (takesParams()) {
                str.append("(");
                for (int i = 0; i < this.paramObjects.size(); i++) {
                    if (i > 0) {
                        str.append(",");
                    }
                    str.append(
                        ((MethodParam)this.paramObjects.get(i)).getParamType());
                }
                str.append(")");
            }
        }
        return str.toString();
    }

    public void unsetDataTypeForParam(int index) {
        if (index >= this.paramObjects.size()) {
            return;
        }
        ((MethodParam)this.paramObjects.get(index)).unsetDataType();
    }

    public void unsetDataTypeForReturnValue() {
        this.dataTypeForReturnValue = null;
    }
}
