package com.melsanix.qrules.network1;

/**
 * Routes every typed visit to visitNode, so a subclass may override one hook for all node kinds;
 * the visit always reports complete.
 */
public abstract class NodeVisitorAdapter implements ReteNodeVisitor2 {
/**<p>
 * Constructor's visibility is protected, so that only subclasses can be
 * instantiated.
 * </p>*/
protected NodeVisitorAdapter() {
    super();
}

/**
 * @return true
 */
public boolean isVisitComplete()
{
	return true;
}

public void visit(MultiValuePTNode node)
{
	visitNode ((PTNode)node);
}

public void visit(OperatorPTNode node)
{
	visitNode ((PTNode)node);
}

protected void visitNode(PTNode ptNode) {

}

public void visit(ReferencePTNode node)
{
	visitNode ((PTNode)node);
}

public void visit(ValuePTNode node)
{
	visitNode ((PTNode)node);
}

public void visit(VariablePTNode node)
{
	visitNode ((PTNode)node);
}

public void visit(XmlReferencePTNode node)
{
	visitNode ((PTNode)node);
}

}
