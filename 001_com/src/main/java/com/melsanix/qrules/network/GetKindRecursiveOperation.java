/*
 * Walks rule-object trees through the doRecursive callbacks and collects the kinds they need: Java
 * class names and XML kinds go into kindList, element names go into referencedElements under their
 * schema, and xmlKindsSeen records whether any XML reference was visited. Variable references are
 * resolved through rete and walked in turn. Action and Reference nodes are changed during the
 * walk, since their class names are replaced by interned copies. Both getters hand out the live
 * collections, not copies.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetKindRecursiveOperation extends AbstractRecursiveOperation {

    private Rete rete = null;

    private List kindList = new ArrayList(5);

    /**
     * Maps each schema name to the list of element names seen for it, with no repeats within one
     * list.
     */
    private Map referencedElements = new HashMap(11);
    
    private boolean xmlKindsSeen = false;

    /**
     * @param rete
     */
    public GetKindRecursiveOperation(Rete rete) {
        this.rete = rete;
    }

    protected void addToElementsReferencedList(String schema, String elemName) {
        List elems = (List) referencedElements.get(schema);
        if (elems == null) {
            elems = new ArrayList(5);
            referencedElements.put(schema, elems);
        }

        if (!elems.contains(elemName)) {
            elems.add(elemName);
        }
    }

    protected void addToKindList(String className) {
        if (!kindList.contains(className)) {
            kindList.add(className);
        }
    }

    public Map getElementsReferenced() {
        return referencedElements;
    }

    public List getKindList() {
        return kindList;
    }
    
    public boolean hasXmlKinds(){
        return xmlKindsSeen;
    }

    public void operateOnAction(Action act) {
        // The action's class name must be non-null; static actions add no kind.
        act.setClassName(act.getClassName().intern());
        if (!act.isItStatic()) {
            addToKindList(act.getClassName());
        }
    }

    public void operateOnReference(Reference ref) {
        ref.setClassName(ref.getClassName().intern());
        if (!ref.isItStatic() && !ref.isConstructor()) {
            addToKindList(ref.getClassName());
        }
    }

    public void operateOnVariableReference(VariableReference varRef) {
        // The variable must be known to rete; walking it adds the kinds used by the variable's own
        // definition.
        Variable var = rete.getVariable(varRef.getVarName());
        var.doRecursive(this);
    }

    public void operateOnXmlReference(XmlReference ref) {
        addToKindList(ref.getKind());
        addToElementsReferencedList(ref.getSchemaName(), ref.getElemName());
        // For isParentOf the property also counts as a kind, as "schema:prop" (schema "po",
        // property "item" gives "po:item"), and as an element of that schema.
        if( "isParentOf".equals( ref.getMethodName() ) ){
            addToKindList(ref.getSchemaName()+":"+ref.getPropName());
            addToElementsReferencedList(ref.getSchemaName(), ref.getPropName());
        }
        xmlKindsSeen = true;
    }
}
