/*
 * Checks which execution events an EventFilter collects, and in which form, on engines from
 * ShopProject.engine(false) and engine(true). Each test builds a filter, sets it on a
 * RulesetContext or ProjectContext, adds Items, invokes the ruleset and reads EventDetails from
 * the context. The second flag of each enable call picks the form: true yields message strings and
 * leaves the detail arrays empty, false yields detail objects and no messages, as the asserts on
 * the other form check. runSizes is shared by the two decision table tests.
 */
package com.melsanix.qrules.rete;

import com.melsanix.qrules.engine.EventDetails;
import com.melsanix.qrules.engine.EventFilter;
import com.melsanix.qrules.engine.ProjectContext;
import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.engine.RulesetContext;
import com.melsanix.qrules.eventdetails.ActionEventDetail;
import com.melsanix.qrules.eventdetails.ConditionEventDetail;
import com.melsanix.qrules.eventdetails.DTEventDetail;
import com.melsanix.qrules.eventdetails.EvaluateActionEventDetail;

import java.util.Collections;

import junit.framework.TestCase;

/**
 * Execution events collected through an EventFilter. On each network: the ruleset "Pricing" of
 * project "Shop" over an item of 500 and one of 2000, where the rule "Seen" holds for both and
 * marks them P, and the rule "Bulk" holds for the item over 1000 only. Also the events of the
 * decision table of "Sizes".
 */
public class ExecutionEventsTest extends TestCase {

	public void testEventsAsStringsInRulesetContext() throws Exception {
		messages(ShopProject.engine(false));
		messages(ShopProject.engine(true));
	}

	private void messages(RuleEngine engine) throws Exception {
		RulesetContext ctx = engine.createRulesetContext("Shop", "Pricing");
		EventFilter filter = EventFilter.createEventFilter();
		filter.enableCollectionOfConditionSatisfiedEvents(true, true);
		filter.enableCollectionOfConditionFailedEvents(true, true);
		filter.enableCollectionOfEvaluateActionEvents(true, true);
		ctx.setEventFilter(filter);
		ctx.add(new Item(500));
		ctx.add(new Item(2000));
		engine.invokeRuleset(ctx);

		EventDetails events = ctx.getEventDetails();
		// Three satisfied conditions: "Seen" for both items, plus "Bulk" for the item of 2000.
		assertEquals(3, events.getConditionSatisfiedEventMessages().length);
		String[] failed = events.getConditionFailedEventMessages();
		// The only failure is "Bulk" for the item of 500.
		assertEquals(1, failed.length);
		assertTrue(failed[0], failed[0].indexOf("getPrice") != -1 && failed[0].indexOf("Greater Than 1000") != -1);
		String[] actions = events.getEvaluateActionEventMessages();
		// Two evaluate actions, both from "Seen" marking an item with P.
		assertEquals(2, actions.length);
		assertTrue(actions[0], actions[0].indexOf("mark(") != -1 && actions[0].indexOf('P') != -1);
		// In message form, the detail arrays stay empty.
		assertEquals(0, events.getConditionSatisfiedEvents().length);
	}

	public void testEventsAsDetailsInProjectContext() throws Exception {
		details(ShopProject.engine(false));
		details(ShopProject.engine(true));
	}

	private void details(RuleEngine engine) throws Exception {
		ProjectContext ctx = engine.createProjectContext("Shop");
		// The project context runs only the rulesets added to it, here "Pricing".
		ctx.addRuleset("Pricing");
		EventFilter filter = EventFilter.createEventFilter();
		filter.enableCollectionOfConditionSatisfiedEvents(true, false);
		filter.enableCollectionOfConditionFailedEvents(true, false);
		filter.enableCollectionOfEvaluateActionEvents(true, false);
		// Business objects are returned, so each detail can list the Items it involved.
		filter.enableReturningOfBusinessObjectsInEvents(true);
		ctx.setEventFilter(filter);
		Item normal = new Item(500);
		Item huge = new Item(2000);
		ctx.add(normal);
		ctx.add(huge);
		engine.invokeRulesetsOfProject(ctx);

		EventDetails events = ctx.getEventDetails();
		ConditionEventDetail[] satisfied = events.getConditionSatisfiedEvents();
		// The test relies on the third satisfied detail being "Bulk" for the item of 2000.
		assertEquals(3, satisfied.length);
		assertTrue(satisfied[2].wasSatisfied());
		assertEquals("Bulk", satisfied[2].getNameOfRulesUsingThisCondition()[0]);
		assertEquals(Collections.singletonList(huge), satisfied[2].getBusinessObjectsInvolvedInCondition());
		ConditionEventDetail[] failed = events.getConditionFailedEvents();
		assertEquals(1, failed.length);
		assertFalse(failed[0].wasSatisfied());
		assertEquals("Pricing", failed[0].getRulesetName());
		assertEquals("Bulk", failed[0].getNameOfRulesUsingThisCondition()[0]);
		// The failed condition keeps its comparator, GREATER_THAN.
		assertEquals(ConditionEventDetail.GREATER_THAN, failed[0].getComparator());
		assertEquals(Collections.singletonList(normal), failed[0].getBusinessObjectsInvolvedInCondition());
		ActionEventDetail[] actions = events.getEvaluateActionEvents();
		assertEquals(2, actions.length);
		EvaluateActionEventDetail action = (EvaluateActionEventDetail) actions[0];
		// The order of the two actions is not fixed, so the first may refer to either item.
		assertTrue(action.getActionObjects().contains(normal) || action.getActionObjects().contains(huge));
		assertEquals(0, events.getConditionSatisfiedEventMessages().length);
	}

	/**
	 * The detail of the failed condition of "Bulk" (getPrice Greater Than 1000) carries the
	 * operands' values.
	 */
	public void testConditionDetailCarriesOperandValues() throws Exception {
		operandValues(ShopProject.engine(false));
		operandValues(ShopProject.engine(true));
	}

	private void operandValues(RuleEngine engine) throws Exception {
		RulesetContext ctx = engine.createRulesetContext("Shop", "Pricing");
		EventFilter filter = EventFilter.createEventFilter();
		filter.enableCollectionOfConditionFailedEvents(true, false);
		ctx.setEventFilter(filter);
		ctx.add(new Item(500));
		engine.invokeRuleset(ctx);
		ConditionEventDetail failed = ctx.getEventDetails().getConditionFailedEvents()[0];
		// The left operand is the item's price of 500, and the right is the literal 1000.
		assertEquals(500, failed.getLeftSideValue().getValue().numberValue().intValue());
		assertEquals(1000, failed.getRightSideValue().getValue().numberValue().intValue());
	}

	/**
	 * With evaluate action events collected and decision table events not, the action of the
	 * matched row of "Sizes" is reported as an evaluate action.
	 */
	public void testDecisionTableActionIsAnEvaluateActionEvent() throws Exception {
		tableAction(ShopProject.engine(false));
		tableAction(ShopProject.engine(true));
	}

	private void tableAction(RuleEngine engine) throws Exception {
		EventFilter filter = EventFilter.createEventFilter();
		filter.enableCollectionOfEvaluateActionEvents(true, true);
		// Exactly one evaluate action, the mark of the item of 50 with S.
		String[] actions = runSizes(engine, filter).getEvaluateActionEventMessages();
		assertEquals(1, actions.length);
		assertTrue(actions[0], actions[0].indexOf("mark(") != -1 && actions[0].indexOf('S') != -1);
	}

	public void testDecisionTableEvents() throws Exception {
		decisionTable(ShopProject.engine(false));
		decisionTable(ShopProject.engine(true));
	}

	private void decisionTable(RuleEngine engine) throws Exception {
		EventFilter filter = EventFilter.createEventFilter();
		filter.enableCollectionOfDecisionTableEvents(true, true);
		String[] messages = runSizes(engine, filter).getDecisionTableEventMessages();
		// the satisfied row, then its action
		assertEquals(2, messages.length);
		assertTrue(messages[0], messages[0].indexOf("Less Than Equals 100") != -1);
		assertTrue(messages[1], messages[1].indexOf("mark(") != -1 && messages[1].indexOf('S') != -1);

		// The same filter is switched to detail form and "Sizes" runs again in a new context.
		filter.enableCollectionOfDecisionTableEvents(true, false);
		DTEventDetail[] tables = runSizes(engine, filter).getDecisionTableEvents();
		// One table event, tied to table "Size" and rule "Classify".
		assertEquals(1, tables.length);
		assertEquals("Size", tables[0].getDecisionTableName());
		assertEquals("Classify", tables[0].getRuleName());
		// One satisfied row and one fired action, matching the two messages of the first run.
		assertEquals(1, tables[0].getSatisfiedConditionsOfDecisionTable().length);
		assertEquals(1, tables[0].getFiredActionsOfDecsionTable().length);
	}

	/** Runs "Sizes" over an item of 50 with the given filter. */
	private EventDetails runSizes(RuleEngine engine, EventFilter filter) throws Exception {
		// A new context is made on each call, so the events of earlier runs are not carried over.
		RulesetContext ctx = engine.createRulesetContext("Shop", "Sizes");
		ctx.setEventFilter(filter);
		ctx.add(new Item(50));
		engine.invokeRuleset(ctx);
		return ctx.getEventDetails();
	}
}
