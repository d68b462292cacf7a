/*
 * Walks rule object model elements to collect the distinct kinds they use, skipping static members
 * and constructors. Through isParentOf it also records which elements each XML schema references.
 * Variable references are resolved through the ruleset and expanded into the variable's
 * definition, with a stack of names in progress so that a variable reaching itself is not expanded
 * again. Action and Reference class names are interned in place while visiting, which lets
 * collected kinds be compared by identity.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an object model traversal-abstraction helper class. 
 * Extracts kinds (FQ-class name) from various Rule Object model elements 
 * like Reference, Action, XmlReference and Variable.
 * 
 */
public class BvGetKindRecursiveOperation extends AbstractRecursiveOperation
{
    private Ruleset ruleset;
    private boolean hasXmlReference;
    
    private List kinds;
    /**
     * Names of the variables currently being expanded, innermost last.
     */
    private List variableStack;
    /**
     * k: XML schema name
     * v: elements (inside this schema) referenced
     */
    private Map elementsReferenced = new HashMap(11);

    public BvGetKindRecursiveOperation(Ruleset ruleset)
    {
        this.ruleset = ruleset;
        hasXmlReference = false;
        this.kinds = new ArrayList();
        this.variableStack = new ArrayList();
    }

    /**
     * Creates the list for a schema on first use and keeps each element name once.
     */
    protected void addElementReference(String schema, String elemName)
    {
        List elems = (List) elementsReferenced.get(schema); 
        
        if (elems == null) {
            elems = new ArrayList(5);
            elementsReferenced.put(schema, elems);
        }

        if (!elems.contains(elemName))
            elems.add(elemName);
    }

    protected void addKind(String className)
    {
        if (!this.kinds.contains(className))
            this.kinds.add(className);
    }

    public Map getElementsReferenced()
    {
        return this.elementsReferenced;
    }

    public List getKindList()
    {
        return this.kinds;
    }

    private void visitVariable(Variable variable)
    {
        final String variableName = variable.getName();

        // Guards against variables that refer to themselves
        if (this.variableStack.contains(variableName))
            return;

        variableStack.add(variableName);

        // Assignable variables are not expanded, so kinds used only inside them are not collected.
        if (!variable.isAssignable())
            variable.doRecursive(this);

        // Pops this variable so that later, separate references to it are expanded again.
        variableStack.remove(variableStack.size() - 1);
    }

    public void operateOnAction(Action act)
    {
        
        // The class name must be non-null; it is replaced with its interned form even when the
        // action is static and then skipped.
        act.setClassName(act.getClassName().intern());
        
        if (act.isItStatic()) {
            return;
        }
            
            
        addKind(act.getClassName());
    }

    public void operateOnReference(Reference ref)
    {
        
        ref.setClassName(ref.getClassName().intern());
        
        // Static references and constructor calls contribute no kind.
        if (ref.isItStatic() || ref.isConstructor()) {
            return;
        }
            
        addKind(ref.getClassName());
    }

    public void operateOnVariableReference(VariableReference varRef)
    {
        final String variableName = varRef.getVarName();
        Variable variable = (Variable) ruleset.getVariable(variableName);

        if (variable == null)
            return;

        visitVariable(variable);
    }

    public void operateOnXmlReference(XmlReference ref)
    {
        addKind(ref.getKind());
        
        // For isParentOf, the child element is added as a "schema:property" kind and also filed
        // under its schema in the element map.
        if ("isParentOf".equals(ref.getMethodName()))
        {
            String childKind = new StringBuffer(String.valueOf(ref.getSchemaName()))
                .append(":").append(ref.getPropName()).toString();
            childKind = childKind.intern();
                
            addKind(childKind);
            addElementReference(ref.getSchemaName(), ref.getPropName());
        }
            
        hasXmlReference = true;
    }
}
