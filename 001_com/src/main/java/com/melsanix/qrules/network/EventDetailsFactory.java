package com.melsanix.qrules.network;

import com.melsanix.qrules.engine.ValueObject;
import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultArgumentDetail;
import com.melsanix.qrules.networkcommon.DefaultAssignActionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultConditionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultConstValueExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultEvaluateActionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultJavaRefExpDetail;
import com.melsanix.qrules.networkcommon.DefaultMultiExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultVarRefExpDetail;
import com.melsanix.qrules.networkcommon.DefaultXmlRefExpDetail;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;

/**
 * Static helpers that build the detail objects attached to condition and action events.
 */
public class EventDetailsFactory {

    /**
     * Method to get a DefaultArgumentDetail for the given Argument. The argument's expression detail has to be
     * passed in. This can be obained using getActionExpression
     * @param arg - Argument for which the details are required
     * @param argExpDetail - Expression details of the argument
     * @return
     */
    public static DefaultArgumentDetail createArgumentDetail(Argument arg, ExpressionDetail argExpDetail) throws Exception {
        String argType = arg.getType();
        return new DefaultArgumentDetail(argExpDetail, argType);
    }

    /**
     * Method to create a DefaultConditionEventDetail
     * @param projectName - Name of the project in which this condition was defined
     * @param rulesetName - Name of the ruleset in which this condition was defined
     * @param rules - Array of rules in which this condition was involved
     * @return ConditionEventDetail with the required details set
     */
    public static DefaultConditionEventDetail createConditionEventDetail(
            String projectName, String rulesetName, String[] rules) throws Exception {
        
        return new DefaultConditionEventDetail(projectName, rulesetName, rules);
    }

    /**
     * Method to get the ConstValueExpressionDetail for the given Primitive
     * @param prim
     * @return
     */
    public static DefaultConstValueExpressionDetail createConstValueExpressionDetail(Primitive prim) {
        // The primitive argument is not read; the returned detail carries no values taken from it.
        DefaultConstValueExpressionDetail detail = new DefaultConstValueExpressionDetail();
        return detail;
    }

    /**
     * Method to create a default assign action event detail
     * @param projectName - Current projet name
     * @param rulesetName - Current ruleset name
     * @param rule - Name of the rule that contains this assign action
     * @param expDetail - Generic expression details of the variable
     * @param action - The action that resulted in the creation of this object
     * @param value - Value set to the variable
     * @return DefaultAssignActionEventDetail for the given details
     */
    public static DefaultAssignActionEventDetail createDefaultAssignActionEventDetail(
            String projectName, String rulesetName, String rule,
            ExpressionDetail expDetail, Action action,
            ValueObject value) throws Exception {
        String actionString = action.toString();
        String varName = action.getVarName();
        DefaultAssignActionEventDetail dasaed = new DefaultAssignActionEventDetail(
                projectName, rulesetName, rule, varName, expDetail, value,
                actionString);
        return dasaed;
    }

    /**
     * Method to create the event detail for evaluate actions
     * @param projectName
     * @param rulesetName
     * @param rule
     * @param action
     * @param expDetail
     * @return null if the action is neither an Action nor an XmlAction
     */
    public static DefaultEvaluateActionEventDetail createDefaultEvaluateActionEventDetail(
            String projectName, String rulesetName, String rule,
            Object action, ExpressionDetail expDetail) throws Exception {
        
        // Returns null for any other action object, and callers must handle that null.
        String actionString = null;
        if( !( action instanceof Action ) &&
                !( action instanceof XmlAction) ){
            return null;
        }
        actionString = action.toString();
        return new DefaultEvaluateActionEventDetail(projectName, rulesetName, rule, actionString, expDetail);
    }

    /**
     * Method to create an java reference expression for the given reference
     * @param ref
     * @return
     */
    public static DefaultJavaRefExpDetail createJavaRefExpDetail(Reference ref) {
        String className = ref.getClassName();
        String memberName = ref.getMethodName();
        DefaultJavaRefExpDetail detail = createJavaRefExpDetail(className, memberName);
        return detail;
    }

    /**
     * Method to create an java reference expression from the given className and memberName
     * @param className
     * @param memberName
     * @return
     */
    public static DefaultJavaRefExpDetail createJavaRefExpDetail(
            String className, String memberName) {
        return new DefaultJavaRefExpDetail(className, memberName);
    }

    /**
     * Method to create a DefaultMultiExpressionDetail from the given expression
     * @param exp
     * @return
     */
    public static DefaultMultiExpressionDetail createMultiExpressionDetail(
            Expression exp) throws Exception {
        // The expression argument is not read; a new empty detail is always returned.
        return new DefaultMultiExpressionDetail();
    }

    /**
     * Method to create a variable expression for the given variable reference and variable
     * @param varRef
     * @param variable
     * @return
     */
    public static DefaultVarRefExpDetail createVarRefExpDetail(
            VariableReference varRef, Variable variable) {
        String variableName = varRef.getVarName();
        String retType = variable.getType();
        String methodName = varRef.getMethodName();
        DefaultVarRefExpDetail expDetail = createVarRefExpDetail(
                variableName, retType, methodName);
        
        return expDetail;
    }

    /**
     * Method to create a variable reference expression for the given variableName and methodname
     * @param variableName
     * @param retType
     * @param methodName
     * @return
     */
    public static DefaultVarRefExpDetail createVarRefExpDetail(
            String variableName, String retType, String methodName) {
        return new DefaultVarRefExpDetail(variableName, retType, methodName);
    }

    /**
     * Method to create a DefaultXmlrefExpDetail for the given xmlRef
     * @param xmlRef
     * @return
     */
    public static DefaultXmlRefExpDetail createXmlRefExpDetail(
            XmlReference xmlRef) {
        String schemaName = xmlRef.getSchemaName();
        String returnType = xmlRef.getReturnType();
        String xpath = xmlRef.getXpath();
        String elementName = xmlRef.getElemName();
        String propertyName = xmlRef.getPropName();
        
        DefaultXmlRefExpDetail expDetail = createXmlRefExpDetail(schemaName, returnType,
                xpath, elementName, propertyName);
        
        return expDetail;
    }

    /**
     * Method to create a DefaultXmlrefExpDetail from the given data
     * @param schemaName
     * @param returnType
     * @param xpath
     * @param elementName
     * @param propertyName
     * @return
     */
    public static DefaultXmlRefExpDetail createXmlRefExpDetail(
            String schemaName, String returnType, String xpath,
            String elementName, String propertyName) {
        return new DefaultXmlRefExpDetail(schemaName, returnType, xpath, elementName, propertyName);
    }

    /**
     * Method to get the ExpressionDetail for the given action 
     * @param action - Object of the type Action or XmlAction
     * @param token - ReteToken that contains these details
     * @return
     * @throws Exception
     */
    public static ExpressionDetail getActionExpression(Object action,
            ReteToken token) throws Exception {
        
        // Only type 1 Actions produce a detail. A type 1 Action with no variable name is described
        // as a Java class member; with a variable name it is described as a member of that
        // variable.
        if( action instanceof Action ){
            Action act = (Action)action;
            int type = act.getType();
            switch( type ){
            case Action.EVALUATE:
                String className = act.getClassName();
                String memberName = act.getMethodName();
                String varName = act.getVarName();
                if( varName == null ){
                    return createJavaRefExpDetail(className,
                          memberName);
                }else{
                    // Here the token and the named variable must both be non-null, otherwise a
                    // NullPointerException is thrown.
                    Variable variable = token.getEngine().getVariable(varName);
                    String retType = variable.getType();
                    return createVarRefExpDetail(varName, retType, memberName);
                }
            default:
                return null;
            }
        }else if(action instanceof XmlAction ){
            XmlAction act = (XmlAction)action;
            return createXmlRefExpDetail(
                    act.getSchemaName(),
                    act.getReturnType(),
                    act.getXpath(),
                    act.getElementName(),
                    act.getPropertyName()
                    );
        }
        
        // This point is reached only when the object is neither an Action nor an XmlAction.
        return null;
    }

}
