/*
 * Checks rule objects before they are added by recursively matching their expressions against Java
 * types found through reflection. verifyAdd dispatches on the object kind. Expressions resolve to
 * primitives, which are parsed against an expected type, or to references, which
 * checkClassAndMethod resolves to a class, field or method. The resolved type is kept in lReturn
 * so verifySimpleFact can check a right-hand side against the type its left-hand side produced. A
 * failed check returns false and in most cases leaves a reason for getMessage.
 */
package com.melsanix.qrules.reteadmin;

import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.util.ClassMatchingUtil;
import com.melsanix.qrules.util.PrimitiveUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.List;

public class Validator
{
    /**
     * Type found by the last checkClassAndMethod call; nested argument checks overwrite it, so
     * callers read it right after the check they care about.
     */
    private Class lReturn;
    /**
     * Holds the last failure reason with a leading space; verifyAdd and verifyRemove reset it, so
     * it reflects one top-level verification.
     */
    private String message;

    private boolean checkClassAndMethod(String className, String methodName, List arguments, Class expectedType)
    {
        try
        {
            // A blank method name means the reference is the class itself, so the class becomes
            // the resulting type.
            if(methodName == null || methodName.trim().length() == 0)
            {
                Class clazz = Class.forName(className);
                lReturn = clazz;
                if(expectedType != null && !ClassMatchingUtil.doesClassMatchType(clazz, expectedType.getName()))
                {
                    setMessage((new StringBuffer()).append("Type mismatch:").append(expectedType.getName()).append(". Found ").append(clazz.getName()).toString());
                    return false;
                }
                return true;
            }
            // Without arguments the name is looked up as a field or a method, taking the first
            // match; a field yields its declared type and a method its return type.
            if(arguments == null || arguments.size() == 0)
            {
                Member mem = ClassMatchingUtil.getFirstMatchingMember(className, methodName);
                if(mem == null)
                {
                    setMessage((new StringBuffer()).append("Member ").append(methodName).append(" not found in class ").append(className).toString());
                    return false;
                }
                if(mem instanceof Field)
                    lReturn = ((Field)mem).getType();
                else if(mem instanceof Method)
                	lReturn = ((Method)mem).getReturnType();
                // Any numeric type, primitive or wrapper, fits a numeric or java.lang.Number expectation.
                if(expectedType != null && lReturn != null && (lReturn.equals(Void.TYPE) || !ClassMatchingUtil.doesClassMatchType(lReturn, expectedType.getName())
                        && !(PrimitiveUtil.canBeTreatedAsNumeric(lReturn.getName()) && (expectedType.getName().equals("java.lang.Number") || PrimitiveUtil.canBeTreatedAsNumeric(expectedType.getName())))))
                {
                    setMessage((new StringBuffer()).append("Type mismatch:").append(expectedType.getName()).append(". Found ").append(lReturn.getName()).toString());
                    return false;
                }
            } else
            {
            	Class retType = null;
                int numArgs = arguments.size();
                if(numArgs != 0)
                {
                    List meths = ClassMatchingUtil.getMethodsWithName(className, methodName);
                    for(int i = 0; i < meths.size(); i++)
                    {
                        Method currMethod = (Method)meths.get(i);
                        Class paramTypes[] = currMethod.getParameterTypes();
                        if(numArgs != paramTypes.length)
                            continue;
                        int j;
                        // Stops at the first argument that fails. When j reaches numArgs every
                        // argument matched its parameter, so this overload is taken and later ones
                        // are not tried.
                        for(j = 0; j < numArgs && verifyArgument((Argument)arguments.get(j), paramTypes[j]); j++);
                        if(j == numArgs)
                        {
                            retType = currMethod.getReturnType();
                            break;
                        }
                    }

                } else
                {
                    retType = ClassMatchingUtil.getMemberReturnType(className, methodName);
                }
                // Set after the loop because the recursive verifyArgument calls replace lReturn
                // with the types of nested references.
                lReturn = retType;
                if(retType == null)
                {
                    String tmp = numArgs == 0 ? "" : " with given arguments";
                    setMessage((new StringBuffer()).append("Member ").append(methodName).append(tmp).append(" not found in class ").append(className).toString());
                    return false;
                }
                // Unlike the no-argument branch, no numeric widening is allowed here, and a void
                // method passes only when no type is expected.
                if(expectedType == null || !retType.equals(Void.TYPE) && ClassMatchingUtil.doesClassMatchType(retType, expectedType.getName()))
                    return true;
                setMessage((new StringBuffer()).append("Type mismatch:").append(expectedType.getName()).append(". Found ").append(retType.getName()).toString());
                return false;
            }
        }
        catch(ClassNotFoundException cnfe)
        {
            setMessage((new StringBuffer()).append("ClassNotFound: ").append(cnfe.getMessage()).toString());
            return false;
        }
        return true;
    }

    public String getMessage()
    {
        // Never returns null, so callers can append the text directly.
        return message == null ? "" : message;
    }

    private void setMessage(String mesg)
    {
        message = (new StringBuffer()).append(" ").append(mesg).toString();
    }

    public boolean verifyAction(Action action)
    {
        return checkClassAndMethod(action.getClassName(), action.getMethodName(), action.getArgumentsList(), null);
    }

    public boolean verifyAdd(Object object)
    {
        message = "";
        // Exactly four kinds are accepted; any other object, including null, returns false without
        // setting a message.
        if(object instanceof SimpleFact)
            return verifySimpleFact((SimpleFact)object);
        if(object instanceof Action)
            return verifyAction((Action)object);
        if(object instanceof SimpleExp)
            return verifySimpleExp((SimpleExp)object, null);
        if(object instanceof SimpleExpList)
            return verifySimpleExpList((SimpleExpList)object, null);
        else
            return false;
    }

	public boolean verifyArgument(Argument argument, Class expectedType)
    {
        return verifyExpression(argument.getValue(), expectedType);
    }

    public boolean verifyExpression(Expression expression, Class expectedType)
    {
        if(expression instanceof SimpleExp)
            return verifySimpleExp((SimpleExp)expression, expectedType);
        if(expression instanceof SimpleExpList)
            return verifySimpleExpList((SimpleExpList)expression, expectedType);
        else
            return false;
    }

    public boolean verifyPrimitive(Primitive primitive, Class expectedType)
    {
        String value = primitive.getValue();
        if(value == null)
            return false;
        if(expectedType == null)
            return true;
        String type = expectedType.getName();
        if(type.equals("boolean") || type.equals("java.lang.Boolean"))
        {
            // The check is case-sensitive, so "TRUE" or "yes" is rejected.
            boolean res = value.equals("true") || value.equals("false");
            if(!res)
                setMessage("Type mismatch: true/false expected");
            return res;
        }
        try
        {
            // The parsed value is discarded and only the exception matters. NumberFormatException
            // must be caught before its superclass IllegalArgumentException, or that catch would
            // be unreachable.
            PrimitiveUtil.getPrimitiveObject(type, value);
            return true;
        }
        catch(NumberFormatException nfe)
        {
            setMessage((new StringBuffer()).append("Incorrect NumberFormat: ").append(nfe.getMessage()).toString());
        }
        catch(IllegalArgumentException iae)
        {
            setMessage((new StringBuffer()).append("Incorrect format: ").append(iae.getMessage()).toString());
        }
        return false;
    }

    public boolean verifyReference(Reference refrence, Class expectedType)
    {
       return checkClassAndMethod(refrence.getClassName(), refrence.getMethodName(), refrence.getArgumentsList(), expectedType);			
    }

    public boolean verifyRemove(Object obj)
    {
        // Removals are never rejected; clearing the message keeps an earlier failure from showing
        // up.
        message = "";
        return true;
    }

    public boolean verifySimpleExp(SimpleExp simpleexp, Class expectedType)
    {
        // Type code 0 selects the primitive value and 1 the reference; any other code fails
        // without a message.
        if(simpleexp.getType() == 0)
            return verifyPrimitive(simpleexp.getPrimitiveValue(), expectedType);
        if(simpleexp.getType() == 1)
            return verifyReference(simpleexp.getReferenceValue(), expectedType);
        else
            return false;
    }

    public boolean verifySimpleExpList(SimpleExpList expression, Class expectedType)
    {
        // The caller's expected type is ignored: every element must be numeric, and an empty list
        // passes.
        List simpleexps = expression.getList();
        try
        {
            Class numberClass = Class.forName("java.lang.Number");
            for(int i = 0; i < simpleexps.size(); i++)
                if(!verifySimpleExp((SimpleExp)simpleexps.get(i), numberClass))
                    return false;

        }
        catch(ClassNotFoundException cnfe) { }
        return true;
    }

    public boolean verifySimpleFact(SimpleFact fact)
    {
        Expression lval = fact.getLValue();
        // Cleared so that a primitive left side, which never sets lReturn, leaves the right side
        // checked against no type. For example, a left reference to a boolean field with no
        // arguments sets lReturn to boolean, so a right primitive "yes" then fails with the
        // true/false message.
        lReturn = null;
        if(verifyExpression(lval, null))
        {
            Expression rval = fact.getRValue();
            return verifyExpression(rval, lReturn);
        } else
        {
            return false;
        }
    }
}
