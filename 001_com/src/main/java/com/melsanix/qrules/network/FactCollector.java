/*
 * Gathers the ReteFacts that a rule's actions, arguments and expressions refer to, appending each
 * one once to the caller's changedFacts list. Each entry point walks its arguments into
 * expressions, then into simple expressions, then into references, variables or XML references.
 * Every reference that names a fact kind ends in collectClassFacts. That method takes the fact
 * bound in the token and, when checkAllFacts is set, falls back to searching the engine's full
 * fact list. Action entry points always pass checkAllFacts as true; the other entry points pass on
 * the caller's choice.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Mixed bag of functions that let you pick facts within Expressions, actions
 * etc.
 */
public class FactCollector {

    public static void collectArgumentFacts(Argument arg, ReteToken token,
            boolean checkAllFacts, List changedFacts) {
        Expression expr = arg.getValue();
        // Arguments whose expressions contain only primitives cannot name a fact, so the walk
        // stops there.
        if (expr.containsOnlyPrimitive()) {
            return;
        }

        collectExpressionFacts(expr, token, checkAllFacts, changedFacts);
    }

    public static void collectActionFacts(Action action, ReteToken token,
            List changedFacts) {
        // Every argument of an action is searched with checkAllFacts forced to true, whatever the
        // caller would choose elsewhere.
        if (action.hasArguments()) {
            Enumeration it = action.getArguments();
            while (it.hasMoreElements()) {
                collectArgumentFacts((Argument) it.nextElement(), token, true,
                        changedFacts);
            }
            return;
        }
    }

    public static void collectReferenceArgumentFacts(Reference ref,
            ReteToken token, boolean checkAllFacts, List changedFacts) {
        if (ref.hasArguments()) {
            Iterator it = ref.getArguments();
            while (it.hasNext()) {
                collectArgumentFacts((Argument) it.next(), token,
                        checkAllFacts, changedFacts);
            }
            return;
        }
    }

    public static void collectVariableArgumentFacts(VariableReference varref,
            ReteToken token, boolean checkAllFacts, List changedFacts) {
        if (varref.hasArguments()) {
            Iterator it = varref.getArguments();
            while (it.hasNext()) {
                collectArgumentFacts((Argument) it.next(), token,
                        checkAllFacts, changedFacts);
            }
            return;
        }
    }

    public static void collectXmlActionFacts(XmlAction xmlAction,
            ReteToken token, List changedFacts) {
        if (xmlAction.hasArguments()) {
            List args = xmlAction.getArgumentsList();
            for (int i = 0; i < args.size(); i++) {
                collectArgumentFacts((Argument) args.get(i), token, true,
                        changedFacts);
            }
            return;
        }
    }

    public static void collectXmlReferenceArgumentFacts(XmlReference xmlRef,
            ReteToken token, boolean checkAllFacts, List changedFacts) {
        if (xmlRef.hasArguments()) {
            Iterator it = xmlRef.getArguments();
            while (it.hasNext()) {
                collectArgumentFacts((Argument) it.next(), token,
                        checkAllFacts, changedFacts);
            }
            return;
        }
    }

    public static void collectExpressionFacts(Expression exp, ReteToken token,
            boolean checkAllFacts, List changedFacts) {
        // Only single and list expressions are walked; any other Expression type adds nothing.
        if (exp instanceof SimpleExp) {
            collectSimpleExpFacts((SimpleExp) exp, token, checkAllFacts,
                    changedFacts);
        } else if (exp instanceof SimpleExpList) {
            collectSimpleExpListFacts((SimpleExpList) exp, token,
                    checkAllFacts, changedFacts);
        }
    }

    /*
     * Following methods are to extract data from a rule
     */
    public static void collectReferenceFacts(Reference ref, ReteToken token,
            boolean checkAllFacts, List changedFacts) {
        String className = ref.getClassName();
        String methodName = ref.getMethodName();
        Object fact = null;
        // A static reference has no receiver object, so only its arguments can contribute facts.
        if (!ref.isItStatic()) {
            collectClassFacts(className, token, checkAllFacts, changedFacts);
        }
        if (ref.hasArguments()) {
            collectReferenceArgumentFacts(ref, token, checkAllFacts,
                    changedFacts);
        }
    }

    public static void collectSimpleExpFacts(SimpleExp exp, ReteToken token,
            boolean checkAllFacts, List changedFacts) {
        if (exp.getType() == SimpleExp.REFERENCE) {
            collectReferenceFacts(exp.getReferenceValue(), token,
                    checkAllFacts, changedFacts);
        } else if (exp.getType() == SimpleExp.VARIABLE_REFERENCE) {
            collectVariableFacts(exp.getVariableReferenceValue(), token,
                    checkAllFacts, changedFacts);
        } else if (exp.getType() == SimpleExp.XML_REFERENCE) {
            collectXmlFacts(exp.getXmlReferenceValue(), token, checkAllFacts,
                    changedFacts);
        }
    }

    public static void collectSimpleExpListFacts(SimpleExpList exp,
            ReteToken token, boolean checkAllFacts, List changedFacts) {
        List list = exp.getList();

        for (int i = 0; i < list.size(); i++) {
            SimpleExp curr = (SimpleExp) list.get(i);
            collectSimpleExpFacts(curr, token, checkAllFacts, changedFacts);
        }
    }

    public static void collectClassFacts(String className, ReteToken token,
            boolean checkAllFacts, List changedFacts) {
        // The fact bound in the token under this kind name wins; it is added unless the list
        // already holds it.
        ReteFact ff = token.getFact(className);
        if (ff != null) {

            if (!changedFacts.contains(ff)) {
                changedFacts.add(ff);
            }
        } else if (checkAllFacts) {
            Rete engine = token.getEngine();
            ReteFact curr;
            // Adds at most one engine fact: the first of this kind not already collected. For
            // example, with engine facts A1 and A2 of the same kind and A1 already listed, A2 is
            // added and the search stops.
            for (int i = 0; i < engine.facts.size(); i++) {
                curr = (ReteFact) engine.facts.get(i);
                if (curr.doesFactMatchKind(className)) {
                    if (!changedFacts.contains(curr)) {
                        changedFacts.add(curr);
                        break;
                    }
                }
            }
        }
    }

    public static void collectVariableFacts(VariableReference varref,
            ReteToken token, boolean checkAllFacts, List changedFacts) {

        // The variable is looked up in the engine by name and its value expression is walked
        // recursively, before any arguments of the reference.
        Variable var = token.getEngine().getVariable(varref.getVarName());
        collectExpressionFacts(var.getValue(), token, checkAllFacts,
                changedFacts);

        if (varref.hasArguments()) {
            collectVariableArgumentFacts(varref, token, checkAllFacts,
                    changedFacts);
        }
    }

    /**
     * For an Xml Reference, forms the xml kind string "schema:xpath" and uses
     * the existing collectClassFacts() method to retrieve the fact.
     * 
     * @param xmlRef
     * @param token
     * @param checkAllFacts
     * @param changedFacts
     */
    public static void collectXmlFacts(XmlReference xmlRef, ReteToken token,
            boolean checkAllFacts, List changedFacts) {
        // For example, schema "order" and xpath "item" give the kind "order:item", which is then
        // matched like a class name.
        String xmlKind = xmlRef.getSchemaName() + ":" + xmlRef.getXpath();
        collectClassFacts(xmlKind, token, checkAllFacts, changedFacts);
        if (xmlRef.hasArguments()) {
            collectXmlReferenceArgumentFacts(xmlRef, token, checkAllFacts,
                    changedFacts);
        }
    }

}
