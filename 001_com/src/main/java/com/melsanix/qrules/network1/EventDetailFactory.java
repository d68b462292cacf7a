/*
 * Builds the detail objects that describe expressions and actions in rule events, mapping each
 * rule-model reference or action onto the matching detail class. The reference builders copy
 * fields straight across. createActionDetail picks between a Java-member, a variable-member and an
 * XML detail, and its result can be passed as the expression detail to createAssignDetail or
 * createEvaluateDetail, which add the project, ruleset and rule names.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.ValueObject;
import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultAssignActionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultConditionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultConstValueExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultEvaluateActionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultJavaRefExpDetail;
import com.melsanix.qrules.networkcommon.DefaultVarRefExpDetail;
import com.melsanix.qrules.networkcommon.DefaultXmlRefExpDetail;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;

public class EventDetailFactory {

    /**
     * Only static factory methods are offered, so no instance is made.
     */
    private EventDetailFactory() {
    }

    /**
     * The constant detail carries no fields; a fresh object is returned on each call.
     */
    public static DefaultConstValueExpressionDetail createConstValueDetail() {
        return new DefaultConstValueExpressionDetail();
    }

    public static DefaultJavaRefExpDetail createJavaRefDetail(Reference ref) {
        return new DefaultJavaRefExpDetail(ref.getClassName(), ref.getMethodName());
    }

    /**
     * The variable is passed only for its type; the name and member come from the reference, so
     * the caller must supply the variable that the reference names.
     */
    public static DefaultVarRefExpDetail createVarRefDetail(VariableReference varRef, Variable variable) {
        return new DefaultVarRefExpDetail(varRef.getVarName(), variable.getType(), varRef.getMethodName());
    }

    public static DefaultXmlRefExpDetail createXmlRefDetail(XmlReference xmlRef) {
        return new DefaultXmlRefExpDetail(xmlRef.getSchemaName(), xmlRef.getReturnType(),
                xmlRef.getXpath(), xmlRef.getElemName(), xmlRef.getPropName());
    }

    /**
     * @param rules - Array of rules in which the condition is involved
     */
    public static DefaultConditionEventDetail createConditionDetail(
            String projectName, String rulesetName, String[] rules) {
        return new DefaultConditionEventDetail(projectName, rulesetName, rules);
    }

    /**
     * Describes an Action or XmlAction. Only type 1 Actions give a detail: a Java class member
     * without a variable name, else a member of the named variable of the context. Any other
     * object gives null.
     */
    public static ExpressionDetail createActionDetail(Object action, ReteContext context) {
        if (action instanceof Action) {
            Action act = (Action)action;
            // Only the EVALUATE case builds a detail; every other action type falls to the default
            // and yields null.
            switch (act.getType()) {
            case Action.EVALUATE:
                String memberName = act.getMethodName();
                String varName = act.getVarName();
                // With no variable name, the member is described by the action's own class name.
                if (varName == null) {
                    return new DefaultJavaRefExpDetail(act.getClassName(), memberName);
                } else {
                    // The variable's type is looked up in the context by name, so the context must
                    // know the variable.
                    Variable variable = context.getVariable(varName);
                    return new DefaultVarRefExpDetail(varName, variable.getType(), memberName);
                }
            default:
                return null;
            }
        } else if (action instanceof XmlAction) {
            // The XML action's element and property names fill the same slots that an XmlReference
            // fills in createXmlRefDetail.
            XmlAction act = (XmlAction)action;
            return new DefaultXmlRefExpDetail(act.getSchemaName(), act.getReturnType(),
                    act.getXpath(), act.getElementName(), act.getPropertyName());
        }
        return null;
    }

    /**
     * @param expDetail - Expression details of the variable
     * @param value - Value set to the variable
     */
    public static DefaultAssignActionEventDetail createAssignDetail(
            String projectName, String rulesetName, String rule,
            ExpressionDetail expDetail, Action action, ValueObject value) {
        // The assigned variable's name is read from the action and the action text from its
        // toString, so a null action throws NullPointerException.
        return new DefaultAssignActionEventDetail(projectName, rulesetName, rule,
                action.getVarName(), expDetail, value, action.toString());
    }

    /**
     * Returns null if the action is neither an Action nor an XmlAction.
     */
    public static DefaultEvaluateActionEventDetail createEvaluateDetail(
            String projectName, String rulesetName, String rule,
            Object action, ExpressionDetail expDetail) {
        // The type check comes first, so toString is only called on an Action or XmlAction, and
        // that text becomes the detail's action description.
        if (!(action instanceof Action) && !(action instanceof XmlAction)) {
            return null;
        }
        return new DefaultEvaluateActionEventDetail(projectName, rulesetName, rule, action.toString(), expDetail);
    }
}
