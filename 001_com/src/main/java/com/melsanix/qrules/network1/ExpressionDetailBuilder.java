/*
 * Evaluates a parse tree through ExpressionEvaluator and collects event details for one condition
 * as it goes. Each evaluate override pushes its node on objectStack, delegates to the superclass,
 * and pops the node in a finally block. Leaf evaluations of method references, values, variable
 * references and XML references push a matching ExpressionDetail on detailStack once the
 * superclass returns. When evaluate runs beneath an operator node, it pops the latest detail into
 * the condition detail's left-hand side and records the operator's name as the comparator. For
 * that reason setConditionDetail must be called before any such evaluation.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.eventdetails.ArgumentDetail;
import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network1.event1.BvEventsCollector;
import com.melsanix.qrules.networkcommon.ArgumentSettableExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultConditionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultConstValueExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultJavaRefExpDetail;
import com.melsanix.qrules.networkcommon.DefaultVarRefExpDetail;
import com.melsanix.qrules.networkcommon.DefaultXmlRefExpDetail;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.PrimitiveUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Class contains the methods rquired to create the event details for condition.
 */
public class ExpressionDetailBuilder extends ExpressionEvaluator
{
	private BvEventsCollector eventsCollector;

	/**
	 * Holds the nodes currently being evaluated, innermost on top. evaluate reads the top to learn
	 * which node encloses the child it is about to evaluate.
	 */
	private Stack objectStack;
	/**
	 * Holds details built by leaf evaluations until a later call to evaluate consumes them, one
	 * per call.
	 */
	private Stack detailStack;
	/**
	 * Receives the left-hand side and the comparator and is supplied through setConditionDetail.
	 * It stays null until that call.
	 */
	private DefaultConditionEventDetail conditionDetail;

	/**
	 * Constructor sets the context for evaluation.
	 */
	public ExpressionDetailBuilder( ReteContext context,
			BvEventsCollector eventsCollector )
	{
		super( context );
		this.eventsCollector = eventsCollector;
		this.objectStack = new Stack();
		detailStack = new Stack();
	}

	protected void addArguments(
		ArgumentSettableExpressionDetail expDetail , List p_args )
	{
		Iterator argIt = p_args.iterator();
		while ( argIt.hasNext() )
		{
			Argument arg = (Argument)argIt.next();
			ArgumentDetail argDetail = null;
			expDetail.addArgumentDetail( argDetail );
		}
		// The expression detail itself is pushed so the next evaluate call can pop it as a
		// left-hand side.
		detailStack.push( expDetail );
	}

	public void reset()
	{
		// Only the node stack is emptied here; details still waiting on detailStack remain.
		objectStack.clear();
	}

	protected ExpressionDetail createJavaRefDetail( Reference p_ref )
	{
		System.err.println("PTEWED 202 :: the class name is " + p_ref.getClassName() 
	    + " and the member name is " + p_ref.getMethodName() );
		DefaultJavaRefExpDetail expDetail = EventDetailFactory
				.createJavaRefDetail( p_ref );
		return expDetail;
	}

	

	protected ExpressionDetail createVarRefDetail( VariableReference p_varRef )
	{
		String variableName = p_varRef.getVarName();
		final Variable variable = getContext().getVariable( variableName );
		DefaultVarRefExpDetail expDetail = EventDetailFactory.createVarRefDetail(
				p_varRef , variable );
		return expDetail;
	}

	protected ExpressionDetail createXmlRefDetail( XmlReference p_xmlRef )
	{
		DefaultXmlRefExpDetail expDetail = EventDetailFactory
				.createXmlRefDetail( p_xmlRef );
		return expDetail;
	}


	protected ExpressionDetail createConstDetail(String data)
	{
	    DefaultConstValueExpressionDetail expDetail = EventDetailFactory
                .createConstValueDetail();
	    return expDetail;
	}
	
	public Value[] evaluateChildren( MultiValuePTNode p_node )
			throws EvaluationException , InsufficientDataForEvaluationException
	{
		pushObject( p_node );
		Value[] vals = null;
		ExpressionDetail[] expDetails = null;
		try
		{
			vals = super.evaluateChildren( p_node );

			expDetails = new ExpressionDetail[vals.length];
			for ( int i = 0; i < vals.length; i++ )
			{
				final Value val = vals[i];
				String type = BvValueTypes.typeNameFor( val.getType() );
				String data = "";
				if( PrimitiveUtil.canBeTreatedAsPrimitive( type ) )
            		data = val.toString();
				expDetails[i] = createConstDetail(data);
			}

			return vals;
		}
		finally
		{
			// Popping in finally keeps objectStack balanced even when the superclass throws, so
			// later peeks still see the correct enclosing node.
			popObject();
		}
	}

	public Value evaluateOperator( OperatorPTNode p_node )
			throws EvaluationException , InsufficientDataForEvaluationException
	{
		pushObject( p_node );
		Value val = null;
		try
		{
			val = super.evaluateOperator( p_node );
		} 
		finally
		{
			popObject();
		}
		return val;
	}

	public Value evaluate( PTNode p_node )
			throws EvaluationException , InsufficientDataForEvaluationException
	{

		final Object obj;
		// An empty node stack means a top-level call with no enclosing node, so the condition
		// detail is left alone.
		if ( objectStack.isEmpty() )
			obj = null;
		else
			obj = peekObject();

		final Object expDetailObj;
		// Each call consumes at most one pending detail, whether or not the branch below uses it.
		if ( detailStack.isEmpty() )
			expDetailObj = null;
		else
			expDetailObj = detailStack.pop();

		System.err.println("PTEWED 64 :: The exp details object is " + expDetailObj);
		System.err.println("PTEWED 67 :: the pt node is " + p_node + " and the ibject is "
				+ obj);
		// The condition is filled only when an operator node is on top. The popped detail becomes
		// the left-hand side if the operator has a left child, and Operators.nameOf supplies the
		// comparator if it has a right child.
		if ( obj != null && obj instanceof OperatorPTNode )
		{
			final OperatorPTNode optNode = (OperatorPTNode)obj;
			final PTNode leftNode = optNode.leftChild;
			if ( leftNode != null )
			{
				System.err.println("PTEWED 73 :: left node is " + leftNode);
				conditionDetail.setLHS( (ExpressionDetail)expDetailObj );
			}
			final PTNode rightNode = optNode.rightChild;
			if ( rightNode != null )
			{
				final String comparator = Operators.nameOf( optNode.operator );
				System.err.println("PTEWED 80 :: The comparator is " + comparator);
				System.err.println("PTEWED 82 :: right node is " + rightNode) ;
				conditionDetail.setComparator( comparator );
			}
		}

		// The condition is filled before this node is evaluated, so the left-hand side is the
		// detail pushed by the most recent earlier leaf evaluation.
		final Value val = super.evaluate( p_node );
		System.err.println("PTEWED 83 :: The value is " + val);
		return val;

	}

	public Value evaluateMethodReference( ReferencePTNode p_node )
			throws EvaluationException , InsufficientDataForEvaluationException
	{
		pushObject( p_node );
		Value val = null;
		try
		{
			val = super.evaluateMethodReference( p_node );
			// The detail is built only after the superclass returns, so a throwing evaluation
			// pushes nothing.
			ExpressionDetail expDetail = createJavaRefDetail( p_node.getReference() );
			detailStack.push( expDetail );

		} finally
		{
			popObject();
		}
		return val;

	}

	public Value evaluateValue( ValuePTNode p_node )
	{
		pushObject( p_node );
		Value val = null;
		try
		{
			val = super.evaluateValue( p_node );

			String type = BvValueTypes.typeNameFor( val.getType() );
			String data = "";
			// Data holds the value's text only when its type name can be treated as primitive;
			// otherwise it stays empty.
			if( PrimitiveUtil.canBeTreatedAsPrimitive( type ) )
				data = val.toString();
			ExpressionDetail expDetails =createConstDetail(data);
			detailStack.push( expDetails );
		}
		finally
		{
			popObject();
		}
		return val;
	}

	public Value evaluateVariableReference( VariablePTNode p_node )
			throws EvaluationException , InsufficientDataForEvaluationException
	{
		pushObject( p_node );
		Value val = null;
		try
		{
			val = super.evaluateVariableReference( p_node );

			ExpressionDetail expDetail = createVarRefDetail( p_node
					.getVariableReference() );
			detailStack.push( expDetail );
		} finally
		{
			popObject();
		}
		return val;
	}

	public Value evaluateXmlReference( XmlReferencePTNode p_node )
			throws EvaluationException , InsufficientDataForEvaluationException
	{
		pushObject( p_node );
		Value val = null;
		try
		{
			val = super.evaluateXmlReference( p_node );
			ExpressionDetail expDetail = createXmlRefDetail( p_node
					.getXmlReference() );

			detailStack.push( expDetail );
		} finally
		{
			popObject();
		}
		return val;
	}

	Object peekObject()
	{
		// This throws EmptyStackException on an empty stack, which is why evaluate checks isEmpty
		// first.
		return objectStack.peek();
	}

	public Object popObject()
	{
		return objectStack.pop();
	}

	List popObjects( int numberToPop )
	{
		int i;

		List objects = new ArrayList( 5 );

		if ( numberToPop > 0 )
		{
			for ( i = 0; i < numberToPop; i++ )
			{
				// Inserting at index 0 restores push order: after pushing A, B and C,
				// popObjects(2) returns [B, C]. A count of zero or less returns an empty list, and
				// asking for more than the stack holds throws EmptyStackException.
				objects.add( 0 , popObject() );
			}
			return objects;
		}

		return objects;
	}

	void pushObject( Object p_object )
	{
		objectStack.push( p_object );
	}

	public void setConditionDetail( DefaultConditionEventDetail cevent )
	{
		this.conditionDetail = cevent;
	}
}
