/*
 * Sets up a converter for "ruleset" documents by registering a conversion handler for each kind of
 * element that can appear under a ruleset: the ruleset itself, rules, facts, expressions,
 * references, actions, variables, decision tables and their stubs and layouts, flows with their
 * steps and flow actions, decisions and tasks. All registration happens in the constructor, so
 * each new converter is fully set up before use. The handlers then find one another through the
 * conversion context when they convert nested objects.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.Converter;

public class RulesetConverter extends Converter
{
public RulesetConverter()
{
	// "ruleset" is handed to the base Converter and is the same element name that
	// RulesetConversionHandler produces.
	super("ruleset");
	addConversionHandler(new RulesetConversionHandler());
	addConversionHandler(new ActionRuleConversionHandler());
	addConversionHandler(new MutexRuleConversionHandler());
	addConversionHandler(new SimpleFactConversionHandler());
	addConversionHandler(new LeftRightValueConversionHandler());
	addConversionHandler(new SimpleExpConversionHandler());
	addConversionHandler(new SimpleExpListConversionHandler());

	addConversionHandler(new ReferenceConversionHandler());
	addConversionHandler(new XmlReferenceConversionHandler());
	addConversionHandler(new PrimitiveConversionHandler());
	addConversionHandler(new AndFactConversionHandler());
	addConversionHandler(new OrFactConversionHandler());
	addConversionHandler(new ActionConversionHandler());
	addConversionHandler(new XmlActionConversionHandler());
	addConversionHandler(new AssignmentValueConversionHandler());
	addConversionHandler(new ArgumentConversionHandler());
	addConversionHandler(new VariableConversionHandler());
	addConversionHandler(new VariableReferenceConversionHandler());
	addConversionHandler(new PreconditionConversionHandler());
	addConversionHandler(new EffectiveDateAndTimeConversionHandler());
	addConversionHandler(new PropertySetConversionHandler());

	addConversionHandler(new RefActionConversionHandler());
	addConversionHandler(new DecisionTableConversionHandler());
	addConversionHandler(new ConditionStubConversionHandler());
	addConversionHandler(new ConditionValueConversionHandler());
	addConversionHandler(new ActionStubConversionHandler());
	addConversionHandler(new ActionValueConversionHandler());
	addConversionHandler(new TableLayoutConversionHandler());
	addConversionHandler(new ConditionStubLayoutConversionHandler());
	addConversionHandler(new ActionStubLayoutConversionHandler());
	addConversionHandler(new CellConversionHandler());

	// Flow objects
	addConversionHandler(new FlowConversionHandler());
	addConversionHandler(new StepConversionHandler());
	addConversionHandler(new EntityRefConversionHandler());

	addConversionHandler(new ExecuteFlowFlowActionConversionHandler());
	addConversionHandler(new ExecuteTaskFlowActionConversionHandler());
	addConversionHandler(new ConditionalFlowActionConversionHandler());
	addConversionHandler(new StartFlowActionConversionHandler());
	addConversionHandler(new EndFlowActionConversionHandler());
	addConversionHandler(new AbortFlowActionConversionHandler());
	addConversionHandler(new GotoFlowActionConversionHandler());

	addConversionHandler(new DecisionConversionHandler());
	addConversionHandler(new TaskConversionHandler());
	addConversionHandler(new LocalVariableConversionHandler());
	addConversionHandler(new TaskActionConversionHandler());
}
/**
 * Returns a clone of this object
 */
public Object clone()
{
	// Returns a newly built converter instead of copying fields, so the clone registers fresh
	// handler instances rather than sharing the original's.
	return new RulesetConverter();
}
}
