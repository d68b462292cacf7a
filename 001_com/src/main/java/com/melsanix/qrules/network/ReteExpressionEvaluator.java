/*
 * Evaluates rule expressions for a ReteToken and its engine. Single expressions become Values:
 * primitives, reflective member calls on facts or static classes, variable references, or XML
 * element lookups. Expression lists are flattened into an alternating value/operator list and
 * reduced in place. Parenthesised groups go first, innermost first, then multiply/divide and then
 * add/subtract, each left to right; a list whose first value is a date is instead shifted by
 * relative times. Each reflectively found Field, Method or Constructor is stored on the Reference
 * or VariableReference for reuse, and results of calls without arguments are stored on the
 * ReteFact.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.ClassMatchingUtil;
import com.melsanix.qrules.util.DateUtil;
import com.melsanix.qrules.util.MultipleValue;
import com.melsanix.qrules.util.PrimitiveUtil;
import com.melsanix.qrules.util.Value;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An evaluator that evaluates the arithmetic expression. It uses a simple
 * algorithm for that. Dates can be shifted by adding or subtracting
 * relative times.
 */
public class ReteExpressionEvaluator {

    protected long timestamp = 0;
    protected int depth = 0;
    protected int counter = 0;

    // Cached class of the rule engine, loaded lazily
    static Class ruleEngineClass;

    /**
     * Reduces an alternating [value, operator, value, ...] list in place to one Value, in
     * precedence order: every parenthesised group first, then * and / across the whole list, then
     * + and -. Operators sit at odd indices, so both passes start at index 1. Example: [2, "+", 3,
     * "*", 4] becomes [2, "+", 12] and then [14].
     */
    protected Value evaluateOperators(List valueList) throws Exception {
        evaluateParentheses(valueList);
        evaluateMulDiv(valueList, 1, valueList.size() - 1);
        evaluateAddSubtract(valueList, 1, valueList.size() - 1);
        return (Value) valueList.get(0);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the call
     * can sit inside the lazy initialisation expression in loadClass.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Only values of type REFERENCE are converted, into a number, boolean or date Value according
     * to the declared type name, tested in that order. Any other value type, or a type name that
     * fits none of the three, returns the input unchanged.
     */
    protected Value convertValue(Value val, String type) throws Exception {
        Value newval = val;
        int valType = val.getType();
        switch (valType) {
        case Value.REFERENCE:
                {
                if (PrimitiveUtil.canBeTreatedAsNumeric(type)) {
                    newval = new Value(val.numberValue(type));
                } else
                    if (PrimitiveUtil.canBeTreatedAsBoolean(type)) {
                        newval = new Value(val.booleanValue());
                    } else {
                    if (PrimitiveUtil.canBeTreatedAsDate(type)) {
                        newval = new Value(val.dateValue());
                    }
                }
             }
                break;

        }
        return newval;
    }

    /**
     * A variable whose defining expression holds only primitives gets the full conversion. A
     * NUMBER result of an arithmetic expression is re-wrapped as the numeric object of the
     * variable's declared type. Anything else passes through as is.
     */
    protected Value convertToVariableType(String type, Value val, Variable var) throws Exception {
        Value newval = val;
        if (var.getValue().containsOnlyPrimitive()) {
            newval = convertValue(val, type);
        } else if (var.getValue().isAnArithmeticExpression() && val.getType() == Value.NUMBER) {
            newval = new Value(PrimitiveUtil.getNumericObject(type, val.numberValue()));
        }
        return newval;
    }

    /**
     * Scans backwards for the nearest "(" before the given ")", which makes the pair an innermost
     * group. The scan starts two slots before the ")" because the slot just before it holds the
     * group's last operand. Throws when no "(" precedes it.
     */
    protected int findOpenParenthesis(List valueList, int closed_parenthesis) {
        for (int i = closed_parenthesis - 2; i >= 0; i--) {
            if (valueList.get(i).equals("(")) {
                return i;
            }
        }
        throw (new RuntimeException("Your expression is wrong. Please correct it and progress "));
    }

    /**
     * Creates an instance through the no-argument constructor of the class as loaded by the
     * token's class loader. Each failure is rethrown as a ReteException that keeps the cause.
     */
    public Object instantiateClass(String className, ReteToken token, String routineName) throws ReteException {
        try {
            ClassLoader loader = token.getClassLoader();
            return loader.loadClass(className).newInstance();
        } catch (ClassNotFoundException cnfe) {
            throw (new ReteException("Could not resolve variable:" + "Could not find class: " + className, cnfe));
        } catch (InstantiationException ie) {
            throw (new ReteException("Could not instantiate a variable of type " + className, ie));
        } catch (Exception iae) {
            throw (new ReteException("Access denied while trying to instantiate variable of type " + className, iae));
        }

    }

    protected Value toValue(Object objValue) {

        return new Value(objValue);
    }

    /**
     * The result is stored on the fact under the method name only for calls without arguments,
     * because the name alone could not tell apart calls with different arguments.
     * evaluateReference reads this stored value back before invoking again. With a null fact, as
     * for static references, nothing is stored.
     */
    protected Value wrapAndStore(Object objValue, ReteFact rf, Reference ref) {
        Value val = new Value(objValue);
        String methodName = ref.getMethodName();
        if (rf != null && !ref.hasArguments()) {
            rf.setValue(methodName, val);
        }
        return val;
    }

    protected Value wrapXmlValue(Object objValue, XmlReteFact rf, XmlReference ref) {
        Value val = new Value(objValue);
        //Binding is ignored
        return val;
    }

    /**
     * Evaluates one argument of a member call and returns the raw object to hand to reflection.
     * Only a SimpleExp is accepted. An argument made only of primitives is first converted to the
     * argument's declared type so that it fits the parameter type.
     */
    public Object evaluateArgument(Argument arg, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
        Expression expr = arg.getValue();
        if (expr instanceof SimpleExp == false) {
            throw (new Exception("Argument can take only simple expressions as of now . Contact support@vendor.example if you need this feature immediately "));
        }
        Value argVal = evaluateSimpleOrList(expr, t, checkAllFacts);
        if (expr.containsOnlyPrimitive()) {
            argVal = convertValue(argVal, arg.getType());
        }
        return argVal.referenceValue();
    }

    /**
     * Returns null rather than an empty array when there are no arguments; Class.getMethod,
     * getConstructor and the reflective invoke calls treat null as no parameters. The array is
     * filled in the order of the reference's argument iterator, and the parameter classes are
     * matched in that same order.
     */
    protected Object[] evaluateReferenceArguments(Reference ref, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
        if (!ref.hasArguments()) {
            return null;
        }
        Object[] retarr = new Object[ref.getNumberOfArguments()];
        int i = 0;
        for (Iterator it = ref.getArguments(); it.hasNext();) {
            Argument arg = (Argument) it.next();
            retarr[i] = evaluateArgument(arg, t, checkAllFacts);
            i++;
        }
        return retarr;
    }

    /**
     * Same as evaluateReferenceArguments, but for the arguments of a variable reference.
     */
    protected Object[] evaluateVariableArguments(VariableReference varref, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
        if (!varref.hasArguments()) {
            return null;
        }
        Object[] retarr = new Object[varref.getNumberOfArguments()];
        int i = 0;
        for (Iterator it = varref.getArguments(); it.hasNext();) {
            Argument arg = (Argument) it.next();
            retarr[i] = evaluateArgument(arg, t, checkAllFacts);
            i++;
        }
        return retarr;
    }

    /**
     * Builds a new object for a constructor reference. A Constructor already stored on the
     * reference is reused directly. Otherwise the public constructor matching the argument classes
     * is looked up and called, and it is stored on the reference only after the call succeeds. Any
     * lookup or call failure becomes a ReteException naming the class.
     */
    protected Value createInstance(Reference ref, ReteToken t, boolean checkAllFacts) throws Exception {
        String className = ref.getClassName();
        String methodName = ref.getMethodName();
        Class cl = loadClass(className, t, "Evaluator.evaluateReference()");
        Class[] argumentClasses = null;
        Object[] arguments = null;
        if (ref.hasArguments()) {
            arguments = evaluateReferenceArguments(ref, t, checkAllFacts);
            argumentClasses = getMatchingClasses(ref.getArgumentTypes(), arguments, t);
        }
        Member storedMember = ref.getMember();
        if (storedMember != null && storedMember instanceof Constructor) {
            return toValue(((Constructor) storedMember).newInstance(arguments));
        }
        try {
            Constructor constructor = cl.getConstructor(argumentClasses);
            Object newval = constructor.newInstance(arguments);
            ref.setMember(constructor);
            Value retval = toValue(newval);
            return retval;
        } catch (Exception e) {
            throw (new ReteException(new StringBuffer("No Constructor named ").append(methodName).append(" found in class ").append(cl.getName()).toString(), e));
        }
    }

    /**
     * Shifts the first value, which must be a date, by each following relative time in turn. "+"
     * adds and "-" subtracts the milliseconds that DateUtil computes from the operand's String.
     * The operand and operator are removed and the result is written back at index 0, so the next
     * operator slides to index 1; the loop ends when one value remains. Example: a date at 1000 ms
     * plus a relative time worth 500 ms gives a date at 1500 ms.
     */
    protected Value evaluateDateOperators(List valueList) throws Exception {
        for (int i = 1; i < valueList.size();) {
            boolean flag = false;
            if (valueList.get(i).equals("+")) {
                Value v1 = (Value) valueList.get(i - 1);
                Value v2 = (Value) valueList.remove(i + 1);
                valueList.remove(i);
                long l1 = v1.dateValue().getTime();
                // The right operand must hold a String; any other object fails the cast.
                l1 += DateUtil.convertRelativeTimeToMillis(((String) v2.referenceValue()));
                Date newdate = new Date(l1);
                valueList.set(i - 1, new Value(newdate));
                flag = true;
            } else if (valueList.get(i).equals("-")) {
                Value v1 = (Value) valueList.get(i - 1);
                Value v2 = (Value) valueList.remove(i + 1);
                valueList.remove(i);
                long l1 = v1.dateValue().getTime();
                l1 -= DateUtil.convertRelativeTimeToMillis(((String) v2.referenceValue()));
                Date newdate = new Date(l1);
                valueList.set(i - 1, new Value(newdate));
                flag = true;
            } else {
                throw (new Exception("Illegal operator for evaluating dates " + valueList.get(i)));
            }
            if (!flag) {
                i = i + 2;
            }
        }
        return (Value) valueList.get(0);
    }

    /**
     * Dispatches on the expression kind; a list is reduced by its operators to a single Value.
     * Returns null for any other Expression subtype.
     */
    public Value evaluateSimpleOrList(Expression exp, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
        if (exp instanceof SimpleExp) {
            return evaluateSimpleExp((SimpleExp) exp, t, checkAllFacts);
        } else if (exp instanceof SimpleExpList) {
            return evaluateSimpleExpList((SimpleExpList) exp, t, checkAllFacts);
        }
        return null;
    }

    /**
     * Unlike evaluateSimpleOrList, a list here yields a MultipleValue that holds each element's
     * own value, and operators are ignored.
     */
    public Value evaluateExpression(Expression exp, ReteToken rt, boolean checkAllFacts) throws Exception {
        if (exp instanceof SimpleExp) {
            return evaluateSimpleExp((SimpleExp) exp, rt, checkAllFacts);
        } else if (exp instanceof SimpleExpList) {
            MultipleValue v = new MultipleValue();
            SimpleExpList expl = (SimpleExpList) exp;
            if (expl.getCachedValues() != null) {
                v.setValues(expl.getCachedValues());
                return v;
            }
            List temp = ((SimpleExpList) exp).getList();
            for (int i = 0; i < temp.size(); i++) {
                v.addValue(evaluateSimpleExp(((SimpleExp) temp.get(i)), rt, checkAllFacts));
            }
            // Only all-primitive lists are cached, since their values cannot depend on the token
            // or its facts; the cache is then reused on every later call for this list.
            if (expl.isAllPrimitive()) {
                expl.setCachedValues(v.getValues());
            }
            return v;
        }
        return null;
    }

    protected Value getPrimitiveValue(Primitive prim) {
        return (prim.getValueObject());
    }

    /**
     * Resolves a class.member reference to a Value. For a non-static reference the fact comes from
     * the token by class name, or else from a search of the engine. The member is taken from the
     * stored Member or found by reflection: first a public method, then a constructor, then, for a
     * call without arguments, a public field. The member found is stored on the reference.
     */
    protected Value evaluateReference(Reference ref, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
        String className = ref.getClassName();
        String methodName = ref.getMethodName();
        Object fact = null;
        ReteFact rf = null;
        if (!ref.isItStatic()) {
            rf = t.getFact(className);
            if (rf != null) {
                fact = rf.getFact();
            } else {
                fact = findFact(className, t.getEngine(), checkAllFacts);
            }
            // A ReteSupport fact is treated like a missing one; only a constructor reference can
            // still produce a value then.
            if (fact == null || fact instanceof ReteSupport) {
                if (ref.isConstructor()) {
                    return createInstance(ref, t, checkAllFacts);
                }
                throw (new InsufficientDataForEvaluationException(new StringBuffer("Cannot resolve: ").append(className).append("(method: ").append(methodName).append(")").toString()));
            }
            // A null or empty method name refers to the fact object itself.
            if (methodName == null || methodName.equals("")) {
                return new Value(fact);
            }
            //See if value has been set in the factributes
            if (rf != null) {
                Value val = null;
                val = rf.getValue(methodName);
                if (val != null) {
                    return val;
                }
            } else {
                rf = null;
            }
        }
        Class[] argumentClasses = null;
        Object[] arguments = null;
        // Arguments are evaluated on every call, even when a stored member is reused, since their
        // values can differ per token.
        if (ref.hasArguments()) {
            arguments = evaluateReferenceArguments(ref, t, checkAllFacts);
            argumentClasses = getMatchingClasses(ref.getArgumentTypes(), arguments, t);
        }
        // The stored member serves every later evaluation of this Reference, whatever fact is
        // passed. For a static reference fact stays null, which Field.get and Method.invoke accept
        // for static members.
        Member storedMember = ref.getMember();
        if (storedMember != null) {
            if (storedMember instanceof Field) {
                return wrapAndStore(((Field) storedMember).get(fact), rf, ref);
            } else if (storedMember instanceof Constructor) {
                return toValue(((Constructor) storedMember).newInstance(arguments));
            } else {
                return wrapAndStore(((Method) storedMember).invoke(fact, arguments), rf, ref);
            }
        }
        Class cl = null;
        if (ref.isItStatic()) {
            cl = loadClass(className, t, "Evaluator.evaluateReference()");
        } else {
            //For a non-static reference the class is taken from the fact instance
            cl = ClassMatchingUtil.getClassGivenObject(fact, className);
        }
        if (cl == null) {
            throw (new ReteException(new StringBuffer("Class ").append(className).append(" not found.").toString()));
        }
        Method method = null;
        Object retVal;
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter
            // classes equal argumentClasses exactly.
            method = cl.getMethod(methodName, argumentClasses);
        } catch (Exception e) {
            // When no method matches, a constructor reference falls back to a public constructor
            // taking the same argument classes.
            if (ref.isConstructor()) {
                try {
                    Constructor constructor = cl.getConstructor(argumentClasses);
                    Object newval = constructor.newInstance(arguments);
                    ref.setMember(constructor);
                    Value retval = toValue(newval);
                    return retval;
                } catch (Exception eex) {
                    throw (new ReteException(new StringBuffer("No Constructor named ").append(methodName).append(" found in class ").append(cl.getName()).toString(), eex));

                }
            }
            //No such method: without arguments it may still be a field
            if (ref.hasArguments()) {
                throw (new ReteException(new StringBuffer("No matching method named ").append(methodName).append(" found in class ").append(cl.getName()).toString()));
            }

            try {
                Field field = null;
                // A non-static reference reads the field from the fact's runtime class, which may
                // differ from cl; a static reference reads it from cl with a null instance.
                if (fact != null) {
                    field = fact.getClass().getField(methodName);
                } else {
                    field = cl.getField(methodName);
                }

                ref.setMember(field);
                return wrapAndStore(field.get(fact), rf, ref);
            } catch (Exception eex) {
                if (cl != null) {
                    throw (new ReteException(new StringBuffer("No method or field named ").append(methodName).append(" found in class ").append(cl.getName()).toString(), eex));
                } else {
                    throw (new ReteException(new StringBuffer("No method or field named ").append(methodName).append(" found").toString(), eex));
                }
            }
        }

        try {
            // The method is stored on the reference only after a call that succeeded.
            retVal = method.invoke(fact, arguments);
            ref.setMember(method);
        } catch (InvocationTargetException ex) {
            // An Exception thrown inside the called method becomes the cause; an Error thrown
            // there stays wrapped in the InvocationTargetException.
            if (ex.getTargetException() instanceof Exception) {
                throw ((Exception) (new ReteException(ex.getMessage(), (Exception) ex.getTargetException())));
            }
            throw (new ReteException(ex.getMessage(), ex));
        }
        return wrapAndStore(retVal, rf, ref);
    }

    /**
     * Dispatches on the SimpleExp type code; an unknown code yields null.
     */
    protected Value evaluateSimpleExp(SimpleExp exp, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
        if (exp.getType() == SimpleExp.PRIMITIVE) {
            return getPrimitiveValue(exp.getPrimitiveValue());
        } else if (exp.getType() == SimpleExp.REFERENCE) {
            return evaluateReference(exp.getReferenceValue(), t, checkAllFacts);
        } else if (exp.getType() == SimpleExp.VARIABLE_REFERENCE) {
            return evaluateVariableReference(exp.getVariableReferenceValue(), t, checkAllFacts);
        } else if (exp.getType() == SimpleExp.XML_REFERENCE) {
            return evaluateXmlReference(exp.getXmlReferenceValue(), t, checkAllFacts);
        }
        return null;
    }

    /**
     * Builds [value, operator, value, ...], where each element after the first puts its own
     * operator before its value, and then reduces the list. An element that evaluates to a null
     * object throws InsufficientDataForEvaluationException before any arithmetic runs. Example:
     * elements 2, +3 and *4 give [2, "+", 3, "*", 4], which evaluates to 14.
     */
    protected Value evaluateSimpleExpList(SimpleExpList exp, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
        List list = exp.getList();
        List valueList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            SimpleExp curr = (SimpleExp) list.get(i);
            if (i != 0) {
                valueList.add(curr.getOperator());
            }
            Value val = evaluateSimpleExp(curr, t, checkAllFacts);
            if (val.referenceValue() == null) {
                String excepMessage = new StringBuffer(String.valueOf(curr)).append(" is null").toString();
                throw new InsufficientDataForEvaluationException(excepMessage);
            }
            valueList.add(val);
        }
        Value firstValue = (Value) valueList.get(0);
        // The kind of arithmetic depends on the first value alone: a date starts date shifting,
        // and everything else goes through the numeric operators.
        if (firstValue.getType() == Value.DATE) {
            return evaluateDateOperators(valueList);
        }
        // Each token equal to one of SimpleExp.BRACKET_OPERATORS is split into three tokens: its
        // first character, its second character and the rest. All other tokens are copied
        // unchanged. flag marks that the current token was split and is reset before the next one.
        List valueLost = new ArrayList();
        String[] bracketOperators = SimpleExp.BRACKET_OPERATORS;
        boolean flag = false;
        boolean hasToAddBracketAtBeginningAndEnd = false;
        for (int i = 0; i < valueList.size(); i++) {
            for (int j = 0; j < bracketOperators.length; j++) {
                if (valueList.get(i).equals(bracketOperators[j])) {
                    valueLost.add(bracketOperators[j].substring(0, 1));
                    valueLost.add(bracketOperators[j].substring(1, 2));
                    valueLost.add(bracketOperators[j].substring(2));
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                valueLost.add(valueList.get(i));
            } else {
                hasToAddBracketAtBeginningAndEnd = true;
                flag = false;
            }
        }
        // If any token was split, the list is rebuilt from the split tokens and wrapped in an
        // outer "(" and ")" pair; otherwise it stays as built above.
        if (hasToAddBracketAtBeginningAndEnd) {
            valueList.clear();
            valueList.add("(");
            valueList.addAll(valueLost);
            valueList.add(")");
        }
        return evaluateOperators(valueList);
    }

    /**
     * Resolves var or var.member. An actual value already set on the variable is preferred over
     * evaluating its defining expression, and the result is converted to the variable's declared
     * type. With a member name, the value's object is the target. The member is found as in
     * evaluateReference (stored member, then public method, then public field for a call without
     * arguments), but without constructors or stored fact values.
     */
    protected Value evaluateVariableReference(VariableReference varref, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
        Variable var = t.getEngine().getVariable(varref.getVarName());
        if (var == null) {
            throw (new Exception(new StringBuffer("No such variable ").append(varref.getVarName()).append(" defined in the ruleset").toString()));
        }
        Value refval = null;
        if (var.getActualValue() != null) {
            refval = var.getActualValue();
        } else {
            refval = evaluateSimpleOrList(var.getValue(), t, checkAllFacts);
        }
        String methodName = varref.getMethodName();
        Value valueWithAppropriateType = convertToVariableType(var.getType(), refval, var);
        if (methodName == null || methodName.length() == 0) {
            return valueWithAppropriateType;
        }
        Object fact = null;
        // A NULL-typed value and a null object both count as unresolved and raise
        // InsufficientDataForEvaluationException.
        if (valueWithAppropriateType != null && valueWithAppropriateType.getType() != Value.NULL) {
            fact = valueWithAppropriateType.referenceValue();
        }
        if (fact == null) {
            String excepMessage = new StringBuffer(String.valueOf(varref.getVarName())).append(".").append(methodName).append(" cannot be evaluated, ").append(varref.getVarName()).append(
                    " is null").toString();
            throw new InsufficientDataForEvaluationException(excepMessage);
        }
        // The class to search is chosen by matching the variable's declared type name against the
        // object.
        String className = var.getType();
        Class cl = ClassMatchingUtil.getClassGivenObject(fact, className);
        if (cl == null) {
            throw (new ReteException(new StringBuffer("Unable to typecast ").append(fact).append(" to ").append(className).toString()));
        }
        Method method = null;
        Class[] argumentClasses = null;
        Object[] arguments = null;
        if (varref.hasArguments()) {
            arguments = evaluateVariableArguments(varref, t, checkAllFacts);
            argumentClasses = getMatchingClasses(varref.getArgumentTypes(), arguments, t);
        }

        // The stored member serves every later evaluation of this VariableReference.
        Member storedMember = varref.getMember();
        if (storedMember != null) {
            if (storedMember instanceof Field) {
                return toValue(((Field) storedMember).get(fact));
            } else {
                return toValue(((Method) storedMember).invoke(fact, arguments));
            }
        }
        try {
            method = cl.getMethod(methodName, argumentClasses);
        } catch (Exception ex) {
            if (varref.hasArguments()) {
                throw (new ReteException(new StringBuffer("No matching method named ").append(methodName).append(" found in class ").append(cl.getName()).toString(), ex));
            }
            //It may be a field. 
            try {
                // The field is looked up on the object's runtime class, not on cl.
                Field field = fact.getClass().getField(methodName);
                varref.setMember(field);
                return toValue(field.get(fact));
            } catch (Exception e2) {
                throw (new ReteException(new StringBuffer("No method or field named ").append(methodName).append(" found in class ").append(cl.getName()).toString(), e2));
            }
        }
        Object retVal = method.invoke(fact, arguments);
        varref.setMember(method);
        return toValue(retVal);
    }

    /**
     * Looks up the element for the reference's kind first among the token's variables and the
     * engine's facts, then through XmlReferenceResolver.findXmlValue. If neither finds one, it
     * throws InsufficientDataForEvaluationException. The resolver then evaluates the reference
     * against that element.
     */
    protected Value evaluateXmlReference(XmlReference ref, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
        Element elem = null;
        XmlReteFact rf = null;
        //First find the XMLFact value
        String xmlkind = ref.getKind();
        elem = (Element) resolveObject(xmlkind, t, checkAllFacts);
        if (elem == null) {
            elem = (Element) XmlReferenceResolver.findXmlValue(xmlkind, t);
        }
        if (elem == null) {
            String excepMessage = new StringBuffer("Could not resolve element").append(xmlkind).toString();
            throw (new InsufficientDataForEvaluationException(excepMessage));
        }
        Object retVal = XmlReferenceResolver.evaluateReference(t, elem, ref);
        return wrapXmlValue(retVal, rf, ref);
    }

    protected List getCachedValues(SimpleExpList expl) {
        return expl.getCachedValues();
    }

    /**
     * The RuleEngine class is looked up once and cached in ruleEngineClass, and its loader is the
     * fallback when the token's loader cannot find the class. Both loader failures surface as
     * ReteException with the cause attached.
     */
    public Class loadClass(String className, ReteToken token, String routineName) throws ReteException {
        ClassLoader loader = null;
        try {
            //Attempt to load the class with the classLoader 
            //associated with the ReteToken
            loader = token.getClassLoader();
            return loader.loadClass(className);
        } catch (ClassNotFoundException cnfe) {
            //If not found, load the class with the classLoader
            //associated with the RuleEngine
            try {
                loader = (ruleEngineClass == null ? (ruleEngineClass = classForName("com.melsanix.qrules.engine.RuleEngine")) : ruleEngineClass).getClassLoader();
                // Class.getClassLoader returns null for classes of the bootstrap loader, and that
                // case is reported as a failure.
                if (loader == null) {
                    throw (new ReteException(new StringBuffer("Unable to load class: ").append(className).toString(), cnfe));
                } else {
                    return loader.loadClass(className);
                }
            } catch (ClassNotFoundException ex) {
                throw (new ReteException(new StringBuffer("Unable to load class: ").append(className).toString(), ex));
            }
        }
    }

    /**
     * Maps declared argument type names to Class objects for reflective lookup. Primitive type
     * names map to primitive classes. For other names, a null argument leaves only the name, so
     * the class is loaded by it; a non-null argument lets ClassMatchingUtil pick a class from the
     * object. Returns null when either input is null or any step throws, after printing the stack
     * trace; getMethod and getConstructor treat that null as an empty parameter list.
     */
    public Class[] getMatchingClasses(String[] argumentTypes, Object[] arguments, ReteToken t) {
        try {
            if (argumentTypes == null || arguments == null) {
                return null;
            }
            Class[] argumentClasses = new Class[argumentTypes.length];
            for (int i = 0; i < argumentTypes.length; i++) {
                argumentClasses[i] = PrimitiveUtil.getPrimitiveClassGivenTypeString(argumentTypes[i]);
                if (argumentClasses[i] == null) {
                    //Class isn't primitive, so find the class object by loading it
                    //We cannot do cl.isInstance ... Because an Integer obj is not actually an int instance. It is an object instance
                    if (arguments[i] == null) {
                        argumentClasses[i] = loadClass(argumentTypes[i], t, "Evaluator.getMatchingClasses");
                    } else {
                        //use matching classes array
                        argumentClasses[i] = ClassMatchingUtil.getClassGivenObject(arguments[i], argumentTypes[i]);
                    }
                }
            }
            return argumentClasses;
        } catch (Exception anye) {
            anye.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the index of the first ")", which always closes an innermost group. 0 signals that
     * none was found, and callers test for a value above 0.
     */
    protected int findCloseParenthesis(List valueList) {
        for (int i = 0; i < valueList.size(); i++) {
            if (valueList.get(i).equals(")")) {
                return i;
            }
        }
        return 0; //no closing parenthesis found
    }

    /**
     * Looks the name up first as a variable bound on the token, then as a fact in the engine.
     */
    public Object resolveObject(String className, ReteToken token, boolean checkAllFacts) {
        Object ff = token.resolveVariable(className);
        if (ff != null) {
            return ff;
        }
        return findFact(className, token.getEngine(), checkAllFacts);
    }

    /**
     * Searches the engine context first. Only with checkAllFacts does it fall back to the exact
     * class-name map, and then to a scan of every fact from last to first. The scan returns the
     * first fact whose kind matches, so later facts win. Returns null when nothing matches.
     */
    public Object findFact(String className, Rete engine, boolean checkAllFacts) {
        Object ret = null;
        ret = engine.getContext().resolveFact(className);
        if (ret == null && checkAllFacts) {
            ret = engine.factsByClassMap.get(className);
            if (ret == null) {
                //Then see if any interface or subclass matches
                //Starting from the last so as to match the later one's value
                for (int i = engine.facts.size() - 1; i >= 0; i--) {
                    ReteFact curr = (ReteFact) engine.facts.get(i);
                    if (curr.doesFactMatchKind(className)) {
                        return curr.getFact();
                    }
                }
                return ret;
            }
        }
        return ret;
    }

    /**
     * Collapses one innermost group per call and recurses until no ")" is left, so nested groups
     * go from the inside out. Example: ["(", 2, "+", 3, ")", "*", 4] becomes [5, "*", 4].
     */
    protected void evaluateParentheses(List valueList) throws Exception {
        int closed_parenthesis = findCloseParenthesis(valueList);
        if (closed_parenthesis > 0) {
            int open_parenthesis = findOpenParenthesis(valueList, closed_parenthesis);
            collapseParentheses(valueList, open_parenthesis, closed_parenthesis);
            evaluateParentheses(valueList);
        }
    }

    /**
     * Applies + and - left to right from startIndex to endIndex, which point at the first operator
     * and the last operand of the range. Each operation replaces operand, operator, operand with
     * the result and shrinks endIndex by 2 without advancing, so the next operator slides into the
     * same slot. Other operators are skipped two slots at a time. A float or double on either side
     * gives a double, otherwise a long: 2 + 3 is long 5, 2 + 1.5 is double 3.5.
     */
    protected void evaluateAddSubtract(List valueList, int startIndex, int endIndex) throws Exception {
        for (int i = 0; (startIndex + i) <= endIndex;) {
            if (valueList.get(startIndex + i).equals("+")) {
                Value v1 = (Value) valueList.get(startIndex + i - 1);
                Value v2 = (Value) valueList.remove(startIndex + i + 1);
                valueList.remove(startIndex + i);
                if (v1.isAFloatOrDoubleValue() || v2.isAFloatOrDoubleValue()) {
                    double d = v1.doubleValue() + v2.doubleValue();
                    valueList.set(startIndex + i - 1, new Value(d));
                } else {
                    long result = v1.longValue() + v2.longValue();
                    valueList.set(startIndex + i - 1, new Value(result));
                }
                endIndex -= 2;
            } else if (valueList.get(startIndex + i).equals("-")) {
                Value v1 = (Value) valueList.get(startIndex + i - 1);
                Value v2 = (Value) valueList.remove(startIndex + i + 1);
                valueList.remove(startIndex + i);
                if (v1.isAFloatOrDoubleValue() || v2.isAFloatOrDoubleValue()) {
                    double d = v1.doubleValue() - v2.doubleValue();
                    valueList.set(startIndex + i - 1, new Value(d));
                } else {
                    long result = v1.longValue() - v2.longValue();
                    valueList.set(startIndex + i - 1, new Value(result));
                }
                endIndex -= 2;
            } else {
                //Move to next iteration, since to evaluate the current iteration add and subtract is not required
                i = i + 2;
            }
        }
    }

    /**
     * Same walk as evaluateAddSubtract, but for * and /. Division always gives a double, so 7 / 2
     * is 3.5, while * keeps a long when both sides are integral: 3 * 4 is long 12. Example: [2,
     * "*", 3, "+", 4] becomes [6, "+", 4], and the "+" is skipped.
     */
    protected void evaluateMulDiv(List valueList, int startIndex, int endIndex) throws Exception {
        for (int i = 0; (startIndex + i) <= endIndex;) {
            if (valueList.get(startIndex + i).equals("/")) {
                Value v1 = (Value) valueList.get(startIndex + i - 1);
                Value v2 = (Value) valueList.remove(startIndex + i + 1);
                valueList.remove(startIndex + i);
                double d = v1.doubleValue() / v2.doubleValue();
                valueList.set(startIndex + i - 1, new Value(d));
                endIndex -= 2;
            } else if (valueList.get(startIndex + i).equals("*")) {
                Value v1 = (Value) valueList.get(startIndex + i - 1);
                Value v2 = (Value) valueList.remove(startIndex + i + 1);
                valueList.remove(startIndex + i);
                if (v1.isAFloatOrDoubleValue() || v2.isAFloatOrDoubleValue()) {
                    double d = v1.doubleValue() * v2.doubleValue();
                    valueList.set(startIndex + i - 1, new Value(d));
                } else {
                    long result = v1.longValue() * v2.longValue();
                    valueList.set(startIndex + i - 1, new Value(result));
                }
                endIndex -= 2;
            } else {
                //Move to next iteration, since to evaluate the current iteration multiply and divide is not required
                i = i + 2;
            }
        }
    }

    /**
     * Reduces the group between the "(" at open_parenthesis and the ")" at close_parenthesis. Its
     * first operator sits at open_parenthesis + 2 and its last operand at close_parenthesis - 1.
     * The multiply/divide pass shortens the list, so both parenthesis positions are looked up
     * again before adding and subtracting. Example: ["(", 2, "+", 3, ")"] leaves [5].
     */
    protected void collapseParentheses(List valueList, int open_parenthesis, int close_parenthesis) throws Exception {
        evaluateMulDiv(valueList, open_parenthesis + 2, close_parenthesis - 1);
        close_parenthesis = findCloseParenthesis(valueList);
        if (close_parenthesis > 0) {
            open_parenthesis = findOpenParenthesis(valueList, close_parenthesis);
        }
        evaluateAddSubtract(valueList, open_parenthesis + 2, close_parenthesis - 1);
        // The single result replaces the "("; removing it shifts the ")" into open_parenthesis +
        // 1, where the next call removes it.
        valueList.set(open_parenthesis, valueList.remove(open_parenthesis + 1));
        valueList.remove(open_parenthesis + 1);
    }
}
