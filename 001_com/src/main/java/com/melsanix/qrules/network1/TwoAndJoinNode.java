package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;

import java.util.ArrayList;
import java.util.List;

/**
 * A Rete node that acts as a two input AND node. In Rete terminology this
 * is commonly referred to as a JoinNode. It joins the tokens received from
 * its two parents.
 */
public class TwoAndJoinNode extends AbstractReteNode implements ReteNodeMarker
{
    /**
	 * the tokens received from the first parent
	 */
	private ReteTokenList leftTokens ;
	
	/**
	 * the tokens received from the second parent
	 */
	private ReteTokenList rightTokens;

	
	/**
	 * a temp var used during token merging.
	 */
	private List factTypeList;

    /**
     * a temp var used during token merging.
     */
    private List factList;


    /**
     * Creates a new instance of <code>TwoAndJoinNode</code>.
     */
    public TwoAndJoinNode()
    {
        // do nothing
    }



    /**
     * Accept a ReteNodeVisitor. First the visitor is offered a chance to visit this
     * node. Then the accept method of any successor nodes is called.
     */
    public void accept( ReteNodeVisitor p_visitor )
    {
        // tell the visitor to visit this node
        p_visitor.visit( this );

        // go on to all successor nodes
        if ( p_visitor.isLeftFirst() )
            acceptOnSuccessors( p_visitor );
	}


    /**
     * Assert the supplied token. This fact may affect the state of the node.
     * However, the state change may not result in any successor nodes being
     * affected if not enough information is present.
     */
    public void assertToken( BvReteNode p_parent , BvReteToken p_token )
            throws ReteException
	{
	    // The token is stored in the sending parent's memory first, then joined against every
	    // token in the opposite memory.
	    ReteTokenList otherList = null;
        // A parent is identified by reference; anything other than parentNodes[0] is treated as
        // the right parent.
        if ( p_parent == parentNodes[0] )
        {
            leftTokens.addToken( p_token );
            otherList = rightTokens;
        } else
        {
            rightTokens.addToken( p_token );
            otherList = leftTokens;
        }

        // The count is read after the add. If the token came from the right, it is joined only
        // against left tokens, never against itself.
        final int count = otherList.count;
		for ( int i = 0; i < count; i++ )
		{
			final BvReteToken otherToken = otherList.tokens[i];

            BvReteToken mergedToken = null;
            // Left-side facts always go first in the merged token, whichever side sent the new
            // token.
            if( otherList == leftTokens )
                mergedToken = mergeTokens( p_token , otherToken );
            else
                mergedToken = mergeTokens( otherToken , p_token );

            // A null merge means the pair has conflicting facts of the same type, so nothing is
            // asserted for it.
            if ( mergedToken != null )
			{
				assertTokenToSuccessors( mergedToken );
			}
		}
	}



    /**
     * Reset the node. This method must clear the state of a node to make it
     * look like a new node.
     */
    public void clearNode()
    {
        super.clearNode();

        leftTokens.clear();
        rightTokens.clear();
    }

    /**
     * Merge two tokens into one. The catch is that facts of the same type in
     * both tokens cannot conflict (different fact ids), so if this is the case
     * null is returned indicating no token will be asserted to succcessor nodes.
     */
    private BvReteToken mergeTokens( BvReteToken p_token1,
                                     BvReteToken p_token2 )
	{

        // Uses shared scratch lists, so merges must not run concurrently or re-enter this node.
        // These lists exist only after prepareNode.
        int count = p_token1.getFactCount();
        String[] factTypes = p_token1.getFactTypes();
        factTypeList.clear();
        factList.clear();
        for ( int i = 0; i < count; i++ )
        {
            factTypeList.add( factTypes[i] );
            factList.add( p_token1.getFact( i ) );
        }

        count = p_token2.getFactCount();
        factTypes = p_token2.getFactTypes();
        for ( int i = 0; i < count; i++ )
        {
            final int factTypeIndex = NetworkUtil.indexOfObject( factTypeList ,
                    factTypes[i] );
            final BvReteFact fact = p_token2.getFact( i );

            if ( factTypeIndex != -1 )
            {
                final BvReteFact sameTypeFact = (BvReteFact)factList
                        .get( factTypeIndex );
                // The same fact type with different fact ids cannot join. The same type with the
                // same id is kept once.
                if ( fact.factId != sameTypeFact.factId )
                    return null;
            } else
            {
                factTypeList.add( factTypes[i] );
                factList.add( fact );
            }
        }

        // The merged token has one slot per distinct fact type, in first-seen order. For example,
        // tokens [A1, B2] and [B2, C3] merge to [A1, B2, C3].
        final FactArrayToken mergedToken = new FactArrayToken( factTypeList
                .size() );
        final String[] outputFactTypesArray = (String[])factTypeList
                .toArray( new String[factTypeList.size()] );
        mergedToken.setFactTypes( outputFactTypesArray );
        factList.toArray( mergedToken.facts );
		return mergedToken;
	}
	
    /**
     * Prepare the node. Checks that the node has exactly two parents and
     * initializes the memories of this node as well as the temp vars.
     */
    public void prepareNode() throws ReteException
	{
        super.prepareNode();

        // Token routing assumes index 0 is the left parent and the other is the right, so exactly
        // two parents are required.
        if( parentNodes.length!=2 )
            throw new ReteException( "BvTwoAndJoinNode can have only two parents: "+parentNodes.length );

        // initialize instance vars
		leftTokens = new ReteTokenList( false , 25 );
		rightTokens = new ReteTokenList( false , 25 );
        factTypeList = new ArrayList( 10 );
        factList = new ArrayList( 10 );
	}


    /**
     * Retract the supplied token. This token may have matched facts before and
     * the state will be adjusted accordingly.
     */
    public void retractToken( BvReteNode p_parent , BvReteToken p_token )
            throws ReteException
	{
        // get the memory of the sending parent
        ReteTokenList tokenList = null;
        if ( p_parent == parentNodes[0] )
            tokenList = leftTokens;
        else
            tokenList = rightTokens;

        // remove the matching tokens from the memory
        // if any were contained, retract the token from the successors
        final boolean wasContained = tokenList.removeMatchingSubTokens( p_token );
        if ( wasContained )
            retractTokenFromSuccessors( p_token );
	}

    public String toString()
	{
		return "BvTwoAndJoinNode" + getNodeId();
	}

}
