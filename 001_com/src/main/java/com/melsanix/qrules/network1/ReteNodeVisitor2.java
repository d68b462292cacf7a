/*
 * Declares a parse-tree visitor with one visit overload for each of six node kinds, plus a query
 * for whether visiting is complete.
 */
package com.melsanix.qrules.network1;

/**
 * Visitor for parse-tree nodes.
 *
 **/
public interface ReteNodeVisitor2 {

    public boolean isVisitComplete();

    public void visit(ValuePTNode node);

    public void visit(VariablePTNode node);

    public void visit(ReferencePTNode node);

    public void visit(MultiValuePTNode node);

    public void visit(OperatorPTNode node);

    public void visit(XmlReferencePTNode node);

}
