package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.network1.event1.BvConditionEvent;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.ActionStub;
import com.melsanix.qrules.rom.ActionStubLayout;
import com.melsanix.qrules.rom.ActionValue;
import com.melsanix.qrules.rom.ActionValueKey;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Cell;
import com.melsanix.qrules.rom.ConditionStub;
import com.melsanix.qrules.rom.ConditionStubLayout;
import com.melsanix.qrules.rom.ConditionValue;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.TableLayout;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.romoperations.DecisionTableOperationsHelper;

import java.util.ArrayList;
import java.util.List;

/** 
 * Evaluates a decisionTable within a initial fact evaluation
 * context.
 * 
 * Evaluation the decision table involves the following steps:
 * 
 *    1. Evaluate the L Values of conditions. For example, for condition - 
 * 'usaState' is 'Conn' ,          'usaState' is evaluated    
 * 
 *    2. Evaluate the R Values of conditions. For example, for condition - 
 * 'usaState' is 'Conn' , the system goes through each of R Value (right value) of a 
 * condition and compares it against the L value. The first row that matches the
 * condition is marked as a matched condition row.  
 * Also stored is the row index of matched horizontal condition stub.
 * 
 *    3. Evaluate the values of 'do' column. Right Values of the 'do' column
 *       for the matched condition row are evaluated and executed with specified
 *       actions.
 * 
 *
 */
class DecisionTableEvaluator2
{
	/**
	 * Wildcard text for condition values that match any L value.
	 */
	public static final String WILDCARD = "*"; 
	RuleEvaluationContext evalContext;
	DecisionTable decisionTable; 
	private int matchedRow; // index of the first row that matches the condition(s)
	
	/**
	 * In case of a Decision Table having horizontal Condition Stub, this
	 * member stores the index of the row of horizontally constrainted 
	 * ConditionStubLayout that matches. In case of no horizontal Condition
	 * Stub, this member has the value -1.
	 */
	private int horizontalMatchRow;
	
	/**
	 * stores a single value ParseTreeNode holding the current value.
	 *
	 * This value node holds the following entities 
	 * - left value of a condition stub, while its condition values are
	 *   compared against it
	 * - action value of an action stub, which the action stub node
	 *   takes as its argument
	 */
	private ValuePTNode valueNode;
	private NodeEvaluator actionExecutor;

	private ConditionEvaluator conditionEvaluator;
	private ActionValueKey actionValueKey;
	
	/**
	 * Creates evaluator with the specified decision table
	 *    @param evalContext must be non null 
	 *    @param decisionTable representing the rule
	 */
	public DecisionTableEvaluator2(RuleEvaluationContext evalContext, DecisionTable decisionTable)
	{
		if (evalContext == null)
			throw new IllegalArgumentException("evaluationContext cannot be null");
		if (decisionTable == null)
			throw new IllegalArgumentException("decisionTable cannot be null");
		
		this.evalContext = evalContext;
		this.decisionTable = decisionTable; 
		initialize();
	}

	/** If a match is found for the rule. 
	 * @return true if a matching condition row (and, with a horizontal
	 *          condition stub, a matching column) was found
	 */
	public boolean hasMatch()
	{
		// Without a horizontal stub a vertical match is enough; with one, a column must match as
		// well.
		boolean retVal = (matchedRow != -1);
		TableLayout tLayout = decisionTable.getTableLayout();
		
		if(retVal && tLayout.hasHorizontalConditionStub())
			retVal = (horizontalMatchRow != -1);

		return retVal;
	}
	
	/** 
	 * Evaluate decision table for matching condition row. The matched
	 * rows are stored for use by executeActions.
	 */
	public void evaluate() throws EvaluationException, RuleException, InsufficientDataForEvaluationException
	{
		// Match indexes go back to -1 so a failed run never leaves an earlier match behind.
		resetState();
		// The parse trees are kept on the table's own objects, which every evaluator of the table
		// (one per event mode, per pooled network or flow engine) fills in; they are built again
		// so that they use this evaluator's value node.
		initialize();
		BvConditionEvent bvCondEvent = null;
		// Only a Rete context records condition events; any other context must be an
		// IFlowEvaluationContext or the cast fails.
		if(evalContext instanceof ReteContext)
		{
			ReteContext reteEvalContext = (ReteContext)evalContext;
			actionExecutor = reteEvalContext.getWorkingMemory();
			ActionRule rule = reteEvalContext.getAgenda().getActivation().getRule();
		    bvCondEvent = new BvConditionEvent(evalContext.getRuleset().getProjectName(),
                    			evalContext.getRuleset().getName(),
                     new String[]{rule.getName()}, new SimpleFact());
		}
		else
		{
			actionExecutor = ((IFlowEvaluationContext)evalContext).getWorkingMemory();
		}
			
		TableLayout tLayout = decisionTable.getTableLayout();
		int vcsCount = tLayout.getVerticalConditionStubLayoutCount();
		horizontalMatchRow = -1;
		matchedRow = -1;
		ConditionStubLayout csLayout = null;
		ConditionStub cs = null;

		// The first vertical stub's cell count is the full number of rows; a table with no
		// vertical stub fails here.
		csLayout = tLayout.getVerticalConditionStubLayoutAt(0);
		int totalRowCount = csLayout.getCellCount();
		
		int startRow = 0;
		int rowCount = totalRowCount;
		
		for(int i = 0; i < vcsCount; i++)
		{
			csLayout = tLayout.getVerticalConditionStubLayoutAt(i);
			cs = decisionTable.getConditionStub(csLayout.getConditionStubId());
			
			// Each vertical stub is searched only inside the span of the cell matched by the stub
			// before it. For example, a match at row 2 with span 3 limits the next stub to rows 2
			// through 4.
			matchedRow = findMatchingRow(cs, csLayout, startRow, rowCount, bvCondEvent);
			if(matchedRow  == -1)
				break;

			startRow = matchedRow;
			rowCount = csLayout.getCell(matchedRow).getSpan();
		}

		// The horizontal stub is searched over all of its cells, not limited by the vertical
		// match.
		if(tLayout.hasHorizontalConditionStub() && matchedRow != -1)
		{
			csLayout = tLayout.getHorizontalConditionStubLayout();			
			cs = decisionTable.getConditionStub(csLayout.getConditionStubId());
			
			startRow = 0;
			rowCount = csLayout.getCellCount();
			horizontalMatchRow = findMatchingRow(cs, csLayout, startRow, rowCount, bvCondEvent);
		}
	}
	/**
	 * Executes the actions represented by the decision table. Uses the match
	 * info found by evaluate function to figure out all the cell values in the  
	 * action stub column, proceeding in downward direction.
	 * 
	 */
	public void executeActions() throws RuleException, EvaluationException, InsufficientDataForEvaluationException
	{
		executeActions(null);
	}

	/**
	 * Runs the matched actions. Evaluate actions go through the given activation, which reports
	 * them; with none they run directly.
	 */
	protected void executeActions(BvActivation activation) throws RuleException, EvaluationException, InsufficientDataForEvaluationException
	{
		// With no match, no action runs.
		if(!hasMatch()) 
			return;
		
		// The key combines the horizontal column and the vertical row to pick one value in each
		// action stub column.
		ActionValueKey avk = DecisionTableOperationsHelper.getActionValueKey(decisionTable, 
																	horizontalMatchRow, 
																	matchedRow, null); 

		int asCount = decisionTable.getActionStubCount();
		TableLayout tl = decisionTable.getTableLayout();
		ActionValue av = null;
		ValuePTNode avPTNode = null; 
		for(int i = 0; i < asCount; i++)
		{
			ActionStubLayout asl = tl.getActionStubLayoutAt(i);
			String stubId = asl.getActionStubId();
			ActionStub as =	decisionTable.getActionStub(stubId);
			av = as.getActionValue(avk);
			// An empty cell in this column skips that action stub.
			if (av == null)
				continue;
			avPTNode = (ValuePTNode)av.fProcessedExpression;
			
			// An Assign action stores the action value in the action's
			// variable; other actions run the action stub node, which
			// takes the action value from the value node.
			
			valueNode.setValue(avPTNode.getValue());
			Object action = as.getAction();
			PTNode asPTNode = (PTNode)as.fProcessedExpression;
			if (action instanceof com.melsanix.qrules.rom.Action)
			{
				com.melsanix.qrules.rom.Action act = (com.melsanix.qrules.rom.Action) action;
				int actionType = act.getType();
				// Type 1 (evaluate) runs the action node; type 5 (assign) writes the value
				// straight into the named variable.
				if (actionType == Action.EVALUATE && activation != null)
				{
					// the action's text shows the cell value, as on the old network
					((Argument)act.getArgumentsList().get(0)).setValue(av.getExpression());
					activation.executeAction(new PTNodeTask(activation.getRule().getName(), evalContext, asPTNode), act);
				}
				else if (actionType == Action.EVALUATE)
				{
					actionExecutor.evaluate(asPTNode);
				}
				else if (actionType == Action.ASSIGN)
				{
					 String varName = act.getVarName();
					 evalContext.setVariable(varName, avPTNode.getValue(), true);
				}
				else
				{
					throw new ReteException("Only Evaluate and Assign action are supported in Decision Table");	
				}
			}
			else
			{
				actionExecutor.evaluate(asPTNode);
			}
		}
	}

	/**
	 * Runs the matched actions within the given firing activation.
	 */
	public void evaluateDecisionTable(DecisionTable dt, BvActivation activation) throws RuleException, EvaluationException,
			InsufficientDataForEvaluationException
	{
		executeActions(activation);
	}

	public String getGuid()
	{
		return decisionTable.getGuid();		
	}
	
	public String getName()
	{
		return decisionTable.getName();
	}
	
	/**
	 * Looks through 'rowCount' rows of ConditionStubLayout, starting at 
	 * 'startRow' and proceeding downward, for a match for evaluating either
	 * vertical or horizontal conditions.
	 * 
	 * While a Decision Table may have both vertical and horizontal condition
	 * stubs, conditions are processed in following way: vertical conditions are
	 * processed first considering a range of rows. Once a match is found, a sub
	 * range of rows can be used for next iteration. Once vertical conditions have
	 * processed, if a match is found, then the constrainted horizontal conditions
	 * are processed to find rest of the columns in the subrange of row indices.
	 * 
	 * @param cs 				 ConditionStub to process
	 * @param csLayout		 layout of the ConditionStub cs
	 * @param startRow		 the row to start the search for matching row.
	 * @param rowCount		 the number of rows of csLayout to be considered 
	 *                       while looking for a match.
	 * @param bvCondEvent    event whose fact gets the L value of cs; may be null
	 * @return               index (in terms of csLayout), of the row that 
	 *                       matches, or -1 if no row matches.
	 */
	private int findMatchingRow(ConditionStub cs, ConditionStubLayout csLayout, 
													int startRow, 
													int rowCount,
													BvConditionEvent bvCondEvent)
													 throws EvaluationException, RuleException, InsufficientDataForEvaluationException
	{
		// get the value of the left part of the condition stub.
		// Compare this value with each right value of the condition row.
		// and find the first row where the Boolean.TRUE is obtained
		// after the comparison.
		int retNum = -1;
		if(bvCondEvent != null)
		{
		   SimpleFact sFact = bvCondEvent.getSimpleFact();
		   sFact.setLValue(cs.getLValue());
		}
		// The L value is evaluated once per stub and put into the shared value node, which every
		// condition operator uses as its left child.
		Value lValue = actionExecutor.evaluate((PTNode)cs.fProcessedExpression);
		valueNode.setValue(lValue);
		// Now Loop through the cells of this condition stub from row 
		// startRow to startRow + rowCount - 1, stepping by the span
		// of each cell.
		Cell cell = null;
		int endRow = startRow + rowCount - 1;
		// The loop steps by each cell's span, so merged cells are tested once. A span of 0 or less
		// would never advance, so the search gives up.
		for(int j = startRow; j <= endRow; j += cell.getSpan())
		{
			// Get the cell at row j 
			cell = csLayout.getCell(j);
			int span = cell.getSpan();
			if(span <= 0)
			{
				System.out.println("Something wrong, span cannot be negative for this cell!!!");
				return -1;
			}
			ConditionValue cValue = cs.getConditionValue(cell.getRefId());								
			boolean matched;
			// A condition evaluator set by an event-collecting subclass reports each cell tested.
			if(bvCondEvent != null && conditionEvaluator != null)
			{
				bvCondEvent.getSimpleFact().setComparator(cValue.getComparator());
				bvCondEvent.getSimpleFact().setRValue(cValue.getExpression());
				matched = conditionEvaluator.evaluate(bvCondEvent, (PTNode)cValue.fProcessedExpression, true);
			}
			else
				// Only a result exactly equal to Boolean.TRUE counts as a match.
				matched = Boolean.TRUE.equals(actionExecutor.evaluate((PTNode)cValue.fProcessedExpression).fData);
			// The first match wins.
			if(matched)
			{	
				retNum = j;
				break;
			}
		}
		return retNum;
	}
	
	/**
	 * Initializes the evaluation of the decision table. Does the 
	 * following initialization tasks:
	 *   1. Creates a new value Node. 
	 *   2. Creates comparator operation for each condition value node.
	 *   3. For each condition stub, creates expression for the L value of the condition
	 *      stub. For example, if condition stub is for 'usaState', the expression node
	 *      creates the expression for evaluation of 'usaState'
	 *   4. For each condition value of conditions tubs, creates the expression for right value of
	 *      the conditionValue used to compare the value of L expression created in Step 3. For
	 *      example, if condition stub is for 'usaState' and condition Values are  ['Conn', 'Calif', '*'], 
	 *      Step 3 creates the expression for 'usaState' and step 4 creates the expression for the right
	 *      value.
	 *   5. For each action stub, creates the action node taking its argument from the
	 *      above created value node, and creates the expression of each action value.
	 */
	private void initialize()
	{
		// One value node is shared by all condition operators and all action nodes, so this
		// evaluator cannot be used by two evaluations at once.
		valueNode = new ValuePTNode();
		int count = decisionTable.getConditionStubCount();
		// The key array is sized to the condition stub count, with every entry left null.
		actionValueKey = new ActionValueKey(new String[count]);
		for (int i = 0; i < count; i++)
		{
			ConditionStub cs = decisionTable.getConditionStubAt(i);
			Expression lValue = cs.getLValue();
			PTNode lValuePTNode = ParseTreeBuilder.buildExpression(evalContext, null, lValue);
			cs.fProcessedExpression = lValuePTNode;
			int cvCount = cs.getConditionValueCount();
			for (int j = 0; j < cvCount; j++)
			{
				ConditionValue cv = cs.getConditionValueAt(j);
				OperatorPTNode opNode = new OperatorPTNode();
				Expression rValue = cv.getExpression();
				
				int operator = ParseTreeBuilder.toComparatorOperator(cv.getComparator());
				opNode.setOperator(operator);
				opNode.setLeftChild(valueNode);
				PTNode rValuePTNode = null;
				// These comparator codes take a list on the right side, so the R value is built as
				// a node array instead of a single expression.
				if (operator == 10 ||
					operator == 11 ||
					operator == 6 ||
					operator == 7)
				{
					rValuePTNode = ParseTreeBuilder.buildNodeArray(evalContext, null, rValue);
				}
				else
					rValuePTNode = ParseTreeBuilder.buildExpression(evalContext, null, rValue);

				opNode.setRightChild(rValuePTNode);
				cv.fProcessedExpression = opNode;
			}
		}
		
		count = decisionTable.getActionStubCount();
		for (int i = 0; i < count; i++)
		{
			ActionStub as = decisionTable.getActionStubAt(i);						
						
			int avCount = as.getActionValueCount();
			String type = null;
			Object actionObj = as.getAction();
			PTNode actionPTNode = null;
			
			if(actionObj instanceof Action)
			{
				Action action = (Action) actionObj;
				if(action.getType() == Action.EVALUATE)
				{
					// Evaluate actions take their first argument's type, which is also used to
					// build the action values, and replace that argument with the shared value
					// node.
					Argument arg =	(Argument)action.getArgumentsList().get(0);
					type = arg.getType();
					String varName = action.getVarName();
					// With no variable name, the action becomes a direct class method call;
					// otherwise it becomes a method call on the named variable.
					if(varName == null || varName.length() == 0)
					{	
						Reference ref = new Reference();
						ref.setClassName(action.getClassName().intern());	
						ref.setMethodName(action.getMethodName());
						ref.setIsStatic(action.isItStatic());
						ref.setKindId(action.getKindId());						
						ref.addArgument(arg);
						ReferencePTNode refNode = new ReferencePTNode();
						List/*<PTNode>*/ argumentNodes = new ArrayList/*<PTNode>*/(2);
						argumentNodes.add(valueNode);
						refNode.setReference(ref, argumentNodes);
						actionPTNode = refNode;
					}
					else
					{
						Variable variable =  evalContext.getVariable(varName);
						VariableReference varRef = new VariableReference(varName, action.getMethodName());
						varRef.addArgument(arg);

						VariablePTNode varNode = new VariablePTNode();
						List/*<PTNode>*/ argumentNodes = new ArrayList/*<PTNode>*/(2);
						argumentNodes.add(valueNode);
						varNode.bind(variable, varRef, argumentNodes);
						actionPTNode = varNode;
	 				}  

					
				}
				else if(action.getType() == Action.ASSIGN)
				{
					// For assign actions, action values are built with the variable's type, or
					// with no type if the variable is not found.
					Variable variable = evalContext.getVariable(action.getVarName());
					if(variable != null)
						type = variable.getType();
				}
			}
			else if(actionObj instanceof XmlAction)
			{
				XmlAction xmlAction = (XmlAction)actionObj;
				Argument arg = (Argument) xmlAction.getArgumentsList().get(0);
				type = arg.getType();
				
				XmlReference xmlReference = new XmlReference();
				xmlReference.setSchemaName(xmlAction.getSchemaName());
				xmlReference.setElemName(xmlAction.getElementName());
				xmlReference.setPropName(xmlAction.getPropertyName());
				xmlReference.setXpath(xmlAction.getXpath());
				xmlReference.setReturnType(xmlAction.getReturnType());
				xmlReference.setMethodName(xmlAction.getMethodName());
				xmlReference.addArgument(arg);
				XmlReferencePTNode refNode = new XmlReferencePTNode();
				List/*<PTNode>*/ argumentNodes = new ArrayList/*<PTNode>*/(2);
				argumentNodes.add(valueNode);
				refNode.setReference(xmlReference, argumentNodes);
				try
				{
					XmlFunction2 xmlMethod = XmlActionFactory.createAction(evalContext, xmlReference);
					refNode.setXmlFunction(xmlMethod);
					actionPTNode = refNode;
				}
				catch(XMLException ex)
				{
					ex.printStackTrace();
					throw new RuntimeException(ex.getMessage());
				}

			} 
			
			as.fProcessedExpression = actionPTNode;
			
			for (int j = 0; j < avCount; j++)
			{
				ActionValue av = as.getActionValueAt(j);
				Expression expr = av.getExpression();
				av.fProcessedExpression = ParseTreeBuilder.buildExpression(evalContext, type, expr);
			}
		}
	}

	/**
	 * The executor is cleared so evaluate must fetch it again from the context each run.
	 */
	public void resetState()
	{
		this.actionExecutor = null;
	    this.horizontalMatchRow = -1;
		this.matchedRow = -1;
	}
	
	protected void setConditionEvaluator(ConditionEvaluator conditionEvaluator)
	{
		this.conditionEvaluator = conditionEvaluator;
	}
	
}
