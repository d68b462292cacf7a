package com.melsanix.qrules.network1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.XmlReference;

import java.util.List;

public class FactIndexVisitor  extends NodeVisitorAdapter{
    private static final Logger logger = LogManager.getLogger("com.melsanix.qrules.network1");

    private BvRete rete;
    private List factTypes;


    public FactIndexVisitor(BvRete rete) {
    	super();
        this.rete=rete;
    }

    public void setFactTypes(List factTypes) {
    	this.factTypes=factTypes;
    }

    /**
     * For ReferencePTNode's, the token index and the fact index are set
     * unless the reference is static.
     * @param node The ReferencePTNode that is being visited.
     */

public void visit(ReferencePTNode node)
{
	// Runs the shared hook before indexes are set.
	super.visit(node);
	Reference ref=node.getReference();
	// Static references need no fact from a token, so they get no indexes.
	if (ref.isItStatic()) {
		return;
	}
	int tokenIndex=-1;
	int factIndex=-1;
	String className=ref.getClassName();
	for (int i=0; i<factTypes.size(); i++) {
		String[] factTypesArray=(String[])factTypes.get(i);
		for (int j=0; j<factTypesArray.length; j++)
		{
			// Compares by identity, which depends on both the class name and the fact-type strings
			// being interned; equal but separate strings never match.
			if (className==factTypesArray[j])
			{
				tokenIndex=i;
				factIndex=j;
				break;
			}
		}
		if (tokenIndex!=-1)
		{
			break;
		}
	}
	// When nothing matches, the node keeps its earlier indexes, which start at -1.
	if (tokenIndex!=-1) {
		node.setIndexes(tokenIndex, factIndex);
	}
}


    /**
     * VariablePTNode's need no indexes.
     * @param node The VariablePTNode that is being visited.
     */

public void visit(VariablePTNode node)
{
	super.visit(node);
}

/**
 * For XmlReferencePTNode's, the return type is set, and unless the function
 * for the xml reference is pure, the token index and the fact index are set too.
 * @param node The XmlReferencePTNode that is being visited.
 */

public void visit(XmlReferencePTNode node)
{
	super.visit(node);
	XmlReference ref=node.getXmlReference();
	XmlFunction2 xmlFunction=node.getXmlFunction();
	MutableValue2 resultValue=node.getResultValue();
	// The result type is set before the pure check, so pure functions still get a typed result
	// slot.
	int returnTypeId = BvValueTypes.getTypeId(xmlFunction.getTypeName());
	resultValue.setDataAndType(null,returnTypeId );
	if (xmlFunction.isPure()) {
		return;
	}
	int tokenIndex=-1;
	int factIndex=-1;
	String xmlKind=ref.getKind();
	for (int i=0; i<factTypes.size(); i++) {
		String[] factTypesArray=(String[])factTypes.get(i);
		for (int j=0; j<factTypesArray.length; j++)
		{
			// Identity comparison as above; the kind must be the same interned string.
			if (xmlKind==factTypesArray[j])
			{
				tokenIndex=i;
				factIndex=j;
				break;
			}
		}
		if (tokenIndex!=-1)
		{
			break;
		}
	}
	if (tokenIndex!=-1) {
		node.setIndices(tokenIndex, factIndex);
	}
}

}
