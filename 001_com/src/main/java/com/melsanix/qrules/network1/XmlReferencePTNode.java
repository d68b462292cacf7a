package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.XmlReference;

import java.util.List;
import java.util.StringTokenizer;

/**
 * A parse-tree node that reads an XML element through a reference with an xpath and argument
 * nodes, and caches its result.
 */
public class XmlReferencePTNode extends PTNode
{
    /** Cache holding the result. */
    public MutableValue2 resultValue;

    /** The index into the token this node will retrieve its value from. */
    public int tokenIndex;

    /** The index of the fact in a token this node will retrieve its value from. */
    public int factIndex;

    /** The XML reference the node will invoke or retrieve. */
    public XmlReference xmlReference;

    /** The PTNode's that will provide the values of the arguments. */
    public PTNode[] argumentNodes;

    /** The temporary value holders for the arguments. */
    public Object[] argumentValues;

    public int counter;

    /** The name of the XML schema the node will be using. */
    public String schemaName;

    /** The name of the XML element the node will be using. */
    public String elemName;

    /** The xpath that identifies the element to be used. */
    public String xpath;

    /** The tokenized xpath, split at '/'. */
    public String[] xpathTokens;

    /** The function which the node will be using to perform its function. */
    public XmlFunction2 xmlFunction;
	

    /**
     * Creates a new instance of <code>XmlReferencePTNode</code>.
     */
    public XmlReferencePTNode()
    {
        // Starts with no reference and indices of -1; setReference and setIndices must be called
        // before use.
        super( 2 );

        // A data-less holder of type -1 until evaluation fills it in.
        this.resultValue = new MutableValue2( null , -1 );

        tokenIndex = -1;
        factIndex = -1;
        xmlReference = null;
        argumentNodes = null;
    }

   

    /**
     * Returns the nodes providing the values of the arguments.
     *
     * @return The argument nodes, null if no reference has been set.
     */
    public PTNode[] getArgumentNodes()
    {
        return argumentNodes;
    }


    public int getFactIndex()
    {
        return factIndex;
    }


    /**
     * Returns the value holder for the result of evaluating this node.
     *
     * @return The result value holder.
     */
    public MutableValue2 getResultValue()
    {
        return resultValue;
    }


    public XmlReference getXmlReference()
    {
        return xmlReference;
    }


    public int getTokenIndex()
    {
        return tokenIndex;
    }


    public XmlFunction2 getXmlFunction()
    {
        return xmlFunction;
    }


    public void reset()
    {
        // Clears only the cached result data and resets the argument nodes, deepest-indexed first.
        // The reference, indices and xpath are kept.
        resultValue.setData( null );

        if ( argumentNodes != null )
        {
            for ( int i = argumentNodes.length - 1; i >= 0; i-- )
            {
                if ( argumentNodes[i] != null )
                    argumentNodes[i].reset();
            }
        }
    }


    public void setReference( XmlReference p_xmlRef , List argumentPTNodes )
    {
        if ( p_xmlRef == null )
        {
            throw new IllegalArgumentException( "reference cannot be null" );
        }

        this.xmlReference = p_xmlRef;

        // The schema name, element name, xpath and its tokens are interned, so they can be
        // compared by identity. A null name or xpath from the reference would throw here.
        this.schemaName = p_xmlRef.getSchemaName().intern();
        this.elemName = p_xmlRef.getElemName().intern();
        this.xpath = p_xmlRef.getXpath().intern();

        // Empty segments are dropped: "/a//b/" gives ["a", "b"].
        StringTokenizer tokenizer = new StringTokenizer( xpath , "/" );
        this.xpathTokens = new String[tokenizer.countTokens()];
        int tempIndex = 0;
        while ( tokenizer.hasMoreTokens() )
        {
            xpathTokens[tempIndex++] = tokenizer.nextToken().intern();
        }

        // A null argument list becomes empty arrays, so argumentNodes is non-null after this call.
        // argumentValues always matches its length.
        if ( argumentPTNodes == null )
        {
            this.argumentNodes = new PTNode[0];
            this.argumentValues = new Object[0];
        } else
        {
            this.argumentNodes = new PTNode[argumentPTNodes.size()];
            this.argumentValues = new Object[argumentPTNodes.size()];

            for ( int i = 0; i < argumentPTNodes.size(); i++ )
            {
                PTNode argPTNode = (PTNode)argumentPTNodes.get( i );

                argumentNodes[i] = argPTNode;
            }
        }
    }


    public void setIndices( int tokenIndex , int factIndex )
    {
        this.tokenIndex = tokenIndex;
        this.factIndex = factIndex;
    }


    public void setXmlFunction( XmlFunction2 xmlFunction )
    {
        this.xmlFunction = xmlFunction;
    }


    public String toString()
    {
        if ( xmlReference != null )
        {
            StringBuffer sb = new StringBuffer( 100 );
            sb.append( xmlReference.getXpath() );
            sb.append( "." ).append( xmlReference.getMethodName() );
            final String propName = xmlReference.getPropName();
            if ( propName != null && propName.length() > 0 )
                sb.append( "(" ).append( propName ).append( ")" );
            if ( argumentNodes != null && argumentNodes.length > 0 )
            {
                sb.append( "(" );
                for ( int i = 0; i < argumentNodes.length; i++ )
                {
                    if ( i != 0 )
                        sb.append( ", " );
                    // Assumes no argument node is null, unlike reset and visitPTNode, which skip
                    // nulls.
                    sb.append( argumentNodes[i].toString() );
                }
                sb.append( ")" );
            }
            return sb.toString();
        }

        return "XMLReferencePTNode[null]";
    }


    /**
     * Visit this node and all other nodes down the tree.
     */
    public void visitPTNode( ReteNodeVisitor2 p_visitor )
    {
        p_visitor.visit( this );

        // Argument subtrees are walked only when the visitor reports isVisitComplete.
        if ( p_visitor.isVisitComplete() && argumentNodes != null )
        {
            for ( int i = 0; i < argumentNodes.length; i++ )
            {
                if ( argumentNodes[i] != null )
                    argumentNodes[i].visitPTNode( p_visitor );
            }
        }
    }
}
