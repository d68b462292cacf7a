/*
 * Walks a whole ruleset as a visitor and collects the class names of actions and references and
 * the XML kinds and schema names of XML actions and references. Each list keeps first-seen order
 * and holds no duplicates. The constructor runs the traversal at once, so the getters are ready as
 * soon as the object exists. Variable references are followed into the variable looked up in the
 * ruleset.
 */
package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.List;

public class GetAllObjectsUsedInTheRuleset extends AbstractRecursiveOperation {
    private Ruleset ruleset = null;
    private List kindList = new ArrayList(5);
    private List xmlKindList = new ArrayList(10);
    private List schemaList = new ArrayList(10);
    private boolean useStatic = false;

    public GetAllObjectsUsedInTheRuleset(Ruleset ruleset) {
        this.ruleset = ruleset;

        ruleset.doRecursive(this);
    }

    protected void addToKindList(String className) {
        // Null and empty names are skipped here; the schema and XML kind lists below skip only
        // empty strings, so a null can be added to them once.
        if (className == null || className.equals("")) {
            return;
        }

        if (!kindList.contains(className)) {
            kindList.add(className);
        }
    }

    protected void addToSchemaList(String schema) {
        if ("".equals(schema)) {
            return;
        }

        if (!schemaList.contains(schema)) {
            schemaList.add(schema);
        }
    }

    protected void addToXmlKindList(String xmlKind) {
        if ("".equals(xmlKind)) {
            return;
        }

        if (!xmlKindList.contains(xmlKind)) {
            xmlKindList.add(xmlKind);
        }
    }

    public List getKindList() {
        return kindList;
    }

    public List getSchemaList() {
        return schemaList;
    }

    public List getXmlKindList() {
        return xmlKindList;
    }

    public void operateOnAction(Action action) {
        if (action.getClassName() == null || action.getClassName().equals("")) {
            return;
        }

        addToKindList(action.getClassName());
    }

    public void operateOnReference(Reference reference) {
        addToKindList(reference.getClassName());
    }

    public void operateOnVariableReference(VariableReference variableReference) {
        // Follows the variable into its definition so the classes used inside it are collected
        // too; an unknown name gives null and is ignored.
        Variable var = (Variable) ruleset.getVariable(variableReference.getVarName());

        if (var != null) {
            var.doRecursive(this);
        }
    }

    public void operateOnXmlAction(XmlAction xmlAction) {
        addToXmlKindList(xmlAction.getXmlKind());
        addToSchemaList(xmlAction.getSchemaName());
    }

    public void operateOnXmlReference(XmlReference xmlReference) {
        addToXmlKindList(xmlReference.getKind());
        addToSchemaList(xmlReference.getSchemaName());

        // For isParentOf, also records a combined kind: schema "po" and property "item" give
        // "po:item", and a null schema gives "null:item".
        if ("isParentOf".equals(xmlReference.getMethodName())) {
            addToXmlKindList(
                    new StringBuffer(String.valueOf(xmlReference.getSchemaName())).append(":")
                    .append(xmlReference.getPropName()).toString());
        }
    }
}
