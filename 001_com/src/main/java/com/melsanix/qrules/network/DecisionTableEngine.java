package com.melsanix.qrules.network;

import com.melsanix.qrules.network.event.ConditionEvent;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionStub;
import com.melsanix.qrules.rom.ActionStubLayout;
import com.melsanix.qrules.rom.ActionValue;
import com.melsanix.qrules.rom.ActionValueKey;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.AssignmentValue;
import com.melsanix.qrules.rom.Cell;
import com.melsanix.qrules.rom.ConditionStub;
import com.melsanix.qrules.rom.ConditionStubLayout;
import com.melsanix.qrules.rom.ConditionValue;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.TableLayout;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.romoperations.DecisionTableOperationsHelper;

import java.util.List;

/**
 * A deicision table is the tabular representation of a cluster of conditions
 * and corresponding actions. The conditions are modelled in the form of
 * Horizontal and Vertical condition stubs and the actions are also modelled in
 * the form of Action stubs. Each Condition stub contains the condition stub
 * values. The condition stubs define the Lvalues or the left hand side of the
 * conditions (which is common for all the conditions for a particular stub).
 * The condition values define the remaining part of the condition such as the
 * right hand value and the comparator.
 * 
 */
public class DecisionTableEngine {

	public static final String WILDCARD = "*";
	protected int fActivationRow;
	protected int fActivationColumn;

	protected String projectName;
	
	protected String rulesetName;

	/**
	 * Instantiates a new decision table engine.
	 * 
	 * @param projectName
	 *            projectName
	 * 
	 * @param rulesetName
	 *            ruleset name
	 */
	public DecisionTableEngine(String projectName, String rulesetName) {

		this.projectName = projectName;
		
		this.rulesetName = rulesetName;
		


		conditionEvaluator = new ConditionEvaluator();
	}

	/**
	 * Can fire decision table actions.
	 * 
	 * @param dt
	 *            the decision table
	 * 
	 * @return true, if successful
	 */

	public boolean canFireActions(DecisionTable dt) {

		// A row is always required; a column is required only when the table has a horizontal
		// condition stub.
		boolean retVal = (fActivationRow != -1);
		TableLayout tLayout = dt.getTableLayout();
		if (retVal && tLayout.hasHorizontalConditionStub()) {
			retVal = (fActivationColumn != -1);
		}
		return retVal;
	}

	/**
	 * Evaluate a decision table taking an informative reteToken.
	 * 
	 * @param dt
	 *            the dt
	 * 
	 * @param reteToken
	 *            the rete token
	 * 
	 * @param ruleName
	 *            the rule name
	 */
	public void evaluateDecisionTable(DecisionTable dt, ReteToken reteToken,
			String ruleName) {

		// Results from a previous evaluation are cleared so that an exception mid-way cannot leave
		// a stale match.
		reset();
		// ok get the table layout

		TableLayout tLayout = dt.getTableLayout();

		int vcsCount = tLayout.getVerticalConditionStubLayoutCount();

		// create a simplefact to hold the values of LhsValue,RhsValue and
		// Comparator

		SimpleFact dimpleFact = new SimpleFact();

		// One simple fact is reused for every cell; getMatchingCellIndex overwrites its left side,
		// comparator and right side each time.
		ConditionEvent cEvent = new ConditionEvent(projectName, rulesetName, new String[] {ruleName}, dimpleFact);


		fActivationColumn = -1;
		fActivationRow = -1;
		try {
			ConditionStubLayout csLayout = null;
			ConditionStub cs = null;

			// The first vertical stub spans all rows, so its cell count gives the total number of
			// rows.
			csLayout = tLayout.getVerticalConditionStubLayoutAt(0);
			int totalRowCount = csLayout.getCellCount();

			int startRow = 0;
			int rowCount = totalRowCount;
			for (int i = 0; i < vcsCount; i++) {
				csLayout = tLayout.getVerticalConditionStubLayoutAt(i);
				// now we know which conditionstub to get
				cs = dt.getConditionStub(csLayout.getConditionStubId());

				// iterate the condition values through the column
				// and set the Expression to the RHSValue and the comparator
				// carefully specified in the condition!

				fActivationRow = getMatchingCellIndex(cs, csLayout, startRow,
						rowCount, cEvent, reteToken);

				// Now we have the matching row index.

				// All evaluation of the first round stops at the first
				// unsatisfied condition thereby no point in iterating any
				// further. Also
				// we start from the specified row (if the row is the matched
				// row) or 0-th row.

				if (fActivationRow == -1) {
					// Stubs are nested, so once one level has no matching cell no deeper level can
					// match.
					break;
				}

				// If a condition has satisfied, for the next round, we iterate
				// only through the vertical stub of the satisfied condition cell. The child rows of the satisfied cell are only
				// considered for the next conditionStub

				startRow = fActivationRow;
				rowCount = csLayout.getCell(fActivationRow).getSpan();
			}

			// hooray, all vertical condition stubs have been iterated
			if (tLayout.hasHorizontalConditionStub() && fActivationRow != -1) {
			
				csLayout = tLayout.getHorizontalConditionStubLayout();
				cs = dt.getConditionStub(csLayout.getConditionStubId());
				// The horizontal stub is searched over all its cells regardless of which row
				// matched.
				startRow = 0;
				rowCount = csLayout.getCellCount();
				fActivationColumn = getMatchingCellIndex(cs, csLayout, startRow,
						rowCount, cEvent, reteToken);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Any checked failure is rethrown unchecked, so callers of evaluateDecisionTable need
			// not declare it.
			throw new RuntimeException(
					("Exception while evaluating the decision table: "
							+ ex.getMessage()));
		}
	}

	protected boolean evaluateTheSimpleFact(ConditionEvent cEvent, ReteToken t)
			throws Exception {

		SimpleFact dimpleFact = cEvent.getSimpleFact();
		Expression rValue = dimpleFact.getRValue();
		if (rValue != null) {
			String stringValue = rValue.toString();
			// A wildcard right side matches anything without calling the evaluator.
			if (WILDCARD.equals(stringValue)) {
				return true;
			}
			return conditionEvaluator.evaluateConditionChecked(cEvent, t, true);

		} else {
			System.out.println("ERROR: DTE: Ignoring null rhs value");
			return false;
		}

	}

	/**
	 * Fires the actions of a decision table if a matching row (and, for a
	 * horizontal condition stub, a matching column) was found.
	 * 
	 * @param dt
	 *            the table to be fired
	 * 
	 * @param activation
	 *            the parent activation
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public void fireActions(DecisionTable dt, Activation activation)
			throws Exception {

		if (!canFireActions(dt)) {
			return;
		}
		fireTheActionsWithoutChecking(dt, activation);

	}

	/**
	 * Fire the actions of the matched cell without checking whether a match
	 * was found. Action stubs without an entry are skipped.
	 * 
	 * @param dt
	 *            the decision table
	 * @param activation
	 *            the parent rule activation
	 * @throws Exception
	 */
	protected void fireTheActionsWithoutChecking(DecisionTable dt,
			Activation activation) throws Exception {
		// The key picks the action values of the matched row and column; fActivationColumn is -1
		// when there is no horizontal stub.
		ActionValueKey avk = DecisionTableOperationsHelper.getActionValueKey(
				dt, fActivationColumn, fActivationRow, null);
		int asCount = dt.getActionStubCount();
		TableLayout tl = dt.getTableLayout();

		for (int i = 0; i < asCount; i++) {
			ActionStubLayout asl = tl.getActionStubLayoutAt(i);
			String stubId = asl.getActionStubId();
			ActionStub as = dt.getActionStub(stubId);
			ActionValue av = as.getActionValue(avk);
			if (av != null) { // there is an entry!!!

				Expression exp = av.getExpression();

				Object action = as.getAction();
				// Type 1 takes the cell expression as its single argument and type 5 takes it as
				// the assignment value; other types fail the whole firing.
				if (action instanceof Action){
					Action act = (Action) action;
					int actionType = act.getType();
	
					// only Evaluate type action/assignment type actions expected to
					// be allowed in Decision Table.
					if (actionType == Action.EVALUATE) {
						// The action must have exactly one argument.
						List argList = act.getArgumentsList();
						if (argList == null || argList.size() != 1) {
							throw new Exception(
									("action can take one and only one argument: " + act));
						}
		
						Argument arg = (Argument) argList.get(0);
						// The cell expression is written into the shared action definition, so it
						// replaces whatever value the previous firing set.
						arg.setValue(exp);
					} else if (actionType == Action.ASSIGN) {
						AssignmentValue assv = new AssignmentValue();
						assv.setValue(exp);
						act.setAssignmentValue(assv);
					} else {
						throw new Exception("Only Evaluate and Assign action are supported in Decision Table");
					}
		
					activation.decideCourseOfAction(act);
				}else{
					
					XmlAction act = (XmlAction) action;
					List argList = act.getArgumentsList();
					if (argList == null || argList.size() != 1) {
						throw new Exception(
								("Action can take one and only one argument: " + act));
					}
	
					Argument arg = (Argument) argList.get(0);
					arg.setValue(exp);
	
					activation.decideCourseOfAction(act);
				}
	
			}
		}

	}

	public int getActivationColumn() {
		return fActivationColumn;
	}

	public int getActivationRow() {
		return fActivationRow;
	}

	protected int getMatchingCellIndex(ConditionStub cs,
			ConditionStubLayout csLayout, int startRow, int rowCount,
			ConditionEvent cEvent, ReteToken token) throws Exception {

		SimpleFact dimpleFact = cEvent.getSimpleFact();

		dimpleFact.setLValue(cs.getLValue()); // Set the LHS from the condition stub

		Cell cell = null;

		// With start 2 and count 3 the search covers rows 2 to 4 inclusive.
		int endRow = startRow + rowCount - 1;
		boolean foundConditionValue = false;
		// The step is the span of the cell just visited, so the loop visits only cells that begin
		// a group.
		for (int j = startRow; j <= endRow; j += cell.getSpan()) {
			cell = csLayout.getCell(j);
			// A zero or negative span would never move the loop forward, so it is treated as no
			// match.
			if (cell.getSpan() <= 0) {
				System.out
						.println("Something wrong, span cannot be negative for this cell!!!");

				return -1;
			}

			ConditionValue cValue = cs.getConditionValue(cell.getRefId());

			dimpleFact.setComparator(cValue.getComparator());

			Expression rValue = cValue.getExpression();
			dimpleFact.setRValue(rValue);

			boolean result = evaluateTheSimpleFact(cEvent, token);
			if (result) { // yeah, Condition Satisfied

				// The first matching cell wins; later cells in the range are not tested.
				return j;

			}

		}

		return -1;

	}
	
	protected void init(){	
	}

	protected void reset() {
		fActivationColumn = -1;
		fActivationRow = -1;
	}


	private ConditionEvaluator conditionEvaluator;

	protected void setConditionEvaluator(ConditionEvaluator cEval) {
		conditionEvaluator = cEval;
	}
}
