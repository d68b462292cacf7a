/*
 * Evaluates conditions while recording what each comparison saw, then reports the outcome to an
 * events collector. The constructor installs an ExpressionDetailBuilder as the parent's parse-tree
 * evaluator and gives it the collector. evaluate creates a fresh condition detail, hands it to
 * that builder, remembers the event's fact, and delegates to the parent. evaluateComparator relies
 * on that fact and detail: after the parent compares, it turns the fact's left and right
 * expressions into LHS and RHS details, using the values cached on the operator node's children.
 * The finished detail is marked satisfied or not, attached to the event, and the collector is told
 * which way it went.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network1.event1.BvConditionEvent;
import com.melsanix.qrules.network1.event1.BvEventsCollector;
import com.melsanix.qrules.networkcommon.DefaultConditionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultConstValueExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultJavaRefExpDetail;
import com.melsanix.qrules.networkcommon.DefaultVarRefExpDetail;
import com.melsanix.qrules.networkcommon.DefaultXmlRefExpDetail;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.NullValueComparitionNotSupportedException;
import com.melsanix.qrules.util.ValueAdapter;

import java.util.List;

public class EventConditionEvaluator extends ConditionEvaluator
 {

	/**
	 * Installed as the parent's parse-tree evaluator in the constructor; each evaluate call gives
	 * it the current condition detail to fill in.
	 */
	private ExpressionDetailBuilder eventTracker;
	/**
	 * Detail for the condition being evaluated; created at the start of evaluate and set to null
	 * at its end, so it is non-null only during one evaluation.
	 */
	private DefaultConditionEventDetail conditionDetail;
	private BvEventsCollector eventsCollector;
	private BvConditionEvent currentEvent;
	/**
	 * Fact of the current event; the kinds of its left and right expressions decide which details
	 * evaluateComparator builds for each side.
	 */
	private SimpleFact currentFact;
    
	public EventConditionEvaluator(RuleEvaluationContext evalContext, BvEventsCollector eCollector)
	{
		super(evalContext);
		eventsCollector = eCollector;
		// The context is cast to ReteContext, so this evaluator can only be built with a Rete
		// evaluation context; any other context fails here with ClassCastException.
		eventTracker = new ExpressionDetailBuilder((ReteContext)evalContext, eCollector);
		super.setPtEvaluator(eventTracker);
	}
	
	/**
	 * Needs currentFact and conditionDetail from a preceding evaluate call on this instance, and
	 * ptNode must be an OperatorPTNode, since its children supply the operand values.
	 */
	public Value evaluateComparator(String comparator, PTNode ptNode) 
											throws RuleException, EvaluationException , 
											 InsufficientDataForEvaluationException , 
											 NullValueComparitionNotSupportedException
	{
		// The comparison is evaluated first; the details built after it record the values its
		// operands were evaluated to.
		Value val = super.evaluateComparator(comparator, ptNode);

		// Any failure while building details, including insufficient data, is printed and rethrown
		// as a RuleException with the same message, so the comparison result is not returned.
		try
		{
			Expression leftExp = currentFact.getLValue();
			if(leftExp instanceof com.melsanix.qrules.rom.SimpleExp)     
			{
				SimpleExp sexpL = (SimpleExp) leftExp; 
				// The child's value is read from what it cached during the comparison, not
				// evaluated again.
				Value valL = getNodeValue(((OperatorPTNode) ptNode).leftChild);
				ExpressionDetail expL = buildExpressionDetail( sexpL, valL);
				conditionDetail.setLHS(expL);
			}
			else if(leftExp instanceof com.melsanix.qrules.rom.SimpleExpList) 
			{
				List/*<Expression>*/ list = ((com.melsanix.qrules.rom.SimpleExpList)leftExp).getList();
				// Each element is built against the same left-child value, and each setLHS
				// replaces the previous one, so only the last is kept.
				for(int i = 0; i < list.size(); i++)
				{
					SimpleExp sexpL = (SimpleExp) list.get(i); 
					Value valL = getNodeValue(((OperatorPTNode) ptNode).leftChild);
					ExpressionDetail expL = buildExpressionDetail( sexpL, valL);
					conditionDetail.setLHS(expL);
				}
			}

			Expression rightExp = currentFact.getRValue();
			if(rightExp instanceof com.melsanix.qrules.rom.SimpleExp)   
			{	
				SimpleExp sexpR = (SimpleExp) rightExp; 
				Value valR = getNodeValue(((OperatorPTNode) ptNode).rightChild);
				ExpressionDetail expR = buildExpressionDetail( sexpR, valR);
				conditionDetail.setRHS(expR);
			}
			else if(rightExp instanceof com.melsanix.qrules.rom.SimpleExpList) 
			{
				List/*<Expression>*/ list = ((com.melsanix.qrules.rom.SimpleExpList)rightExp).getList();

				for(int i = 0; i < list.size(); i++)
				{
					SimpleExp sexpR = (SimpleExp) list.get(i); 
					Value valR = getNodeValue(((OperatorPTNode) ptNode).rightChild);
					ExpressionDetail expR = buildExpressionDetail( sexpR, valR);
				    // For a list on the right, each element overwrites the RHS detail, so only the
				    // last one is kept.
				    conditionDetail.setRHS(expR);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuleException(e.getMessage());
		}

		return val;
	}

	/**
	 * Picks the detail class from the expression's type and attaches the operand value, converted
	 * with ValueConverter.toUtilValue and wrapped in a ValueAdapter; a type other than the four
	 * handled ones yields null, which the caller then stores as that side's detail.
	 */
	protected ExpressionDetail buildExpressionDetail(SimpleExp exp, Value val) 
										throws InsufficientDataForEvaluationException, Exception
	{
		
		if (exp.getType() == SimpleExp.PRIMITIVE)
		{
			exp.getPrimitiveValue();
		
			DefaultConstValueExpressionDetail vDetail = 
											EventDetailFactory.createConstValueDetail();
			vDetail.setValueObject(new ValueAdapter(ValueConverter.toUtilValue(val)));
			return vDetail;
		}
		else if (exp.getType() == SimpleExp.REFERENCE)
		{
			Reference reference = exp.getReferenceValue();
	
    		
		    DefaultJavaRefExpDetail rDetail =
					EventDetailFactory.createJavaRefDetail(reference);
			rDetail.setValueObject(new ValueAdapter(ValueConverter.toUtilValue(val)));
			return rDetail;
			
		}
		else if(exp.getType() == SimpleExp.VARIABLE_REFERENCE)
		{
			// The variable is looked up by name in the evaluation context so the detail carries
			// its definition along with the reference.
			VariableReference varRef = exp.getVariableReferenceValue();
			String varName = varRef.getVarName();
			Variable variable = context.getVariable(varName);
			
			DefaultVarRefExpDetail varRefDetail =
							EventDetailFactory.createVarRefDetail(varRef, variable);
			varRefDetail.setValueObject(new ValueAdapter(ValueConverter.toUtilValue(val)));
			return varRefDetail;
		}
		else if (exp.getType() == SimpleExp.XML_REFERENCE)
		{
			XmlReference xmlRef = exp.getXmlReferenceValue();
			DefaultXmlRefExpDetail xmlRefDetail = 
								EventDetailFactory.createXmlRefDetail(xmlRef);
			xmlRefDetail.setValueObject(new ValueAdapter(ValueConverter.toUtilValue(val)));
			return xmlRefDetail;
		}

		return null;
	}
	
	/**
	 * Builds a new condition detail from the event's project, ruleset and rule names, then
	 * delegates to the parent; the result is recorded on the detail, the detail is attached to the
	 * event, and the collector gets conditionSatisfied or conditionNotSatisfied before the result
	 * is returned.
	 */
	public boolean evaluate(BvConditionEvent ce, PTNode ptNode, 
					boolean checkAllFacts)
					throws RuleException, EvaluationException,
					InsufficientDataForEvaluationException  
	{
        currentEvent = ce;
		conditionDetail = EventDetailFactory.createConditionDetail(ce.getProjectName(), 
				ce.getRulesetName(), 
				ce.getNameOfRulesUsingThisCondition());

		// The condition detail is handed to the tracker so it can fill it in while the parse tree
		// is evaluated.
		eventTracker.setConditionDetail(conditionDetail);
		currentFact = ce.getSimpleFact();

		boolean wasSatisfied = super.evaluate(ce, ptNode, checkAllFacts);
		conditionDetail.setWasSatisfied(wasSatisfied);
        ce.setConditionEventDetail(conditionDetail);
		ce.reset();
		if(wasSatisfied){
			eventsCollector.conditionSatisfied(ce);
		}else {
			eventsCollector.conditionNotSatisfied(ce);
		}
		ce.reset();
		// Once the detail has been attached to the event it is dropped here, so the next evaluate
		// starts from a new one.
		conditionDetail = null;
		return wasSatisfied;
	}


	/**
	 * Returns the value a node cached from its last evaluation, chosen by type code: 0 value, 1
	 * Java reference, 2 XML reference, 3 variable, 4 operator, 5 multi-value; for example an
	 * operator child yields its valueHolder. Any other code throws IllegalArgumentException.
	 */
	protected Value getNodeValue(PTNode ptNode)
    {
            Value value = null;

            int nodeType = ptNode.getNodeType();

			switch (nodeType)
            {                               
                case 0:
                        value = ((ValuePTNode) ptNode).getValue();
                        break;

                case 1:
                        value = ((ReferencePTNode) ptNode).value;
                        break;

                case 2:
                        value = ((XmlReferencePTNode) ptNode).resultValue;
                        break;

				case 3:
						value = ((VariablePTNode) ptNode).value ;
						break;

                case 4:
                        value = ((OperatorPTNode) ptNode).valueHolder;
                        break;
						
				case 5:
						// For a multi-value node only the first value is reported; an empty array
						// leaves the result null.
						Value[] values = ((MultiValuePTNode) ptNode).values ;
						if(values.length > 0)
							value = values[0];
						break;

				default:
						throw new IllegalArgumentException("Mismatch node type " + nodeType);
            }

            return value;

    }

}
