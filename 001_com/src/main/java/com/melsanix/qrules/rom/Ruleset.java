package com.melsanix.qrules.rom;

import com.melsanix.qrules.engine.AbstractRule;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.AbstractVariable;
import com.melsanix.qrules.engine.DuplicateEntityException;
import com.melsanix.qrules.romoperations.SearchForActionRule;

import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;

public class Ruleset extends AbstractRuleset implements IROMObject
{
	private List actionRuleList;
	private List mutexRuleList;
	private List variableList;
	private List decisionTableList;
	private boolean usesGlobalStuff = false;
	private boolean activateHigherPriorityRule;
	private boolean hasAllreadyBeenMerged;
	private EffectiveDateAndTime dateAndTime;
	private String effectivedate;
	private String expirationdate;
	private String groupingreason;
	private String resourcePIN;
	private int version;
	private List flows;
	private String mainFlowGuid;
	private String mainFlowName;
	private List decisions;
	private List tasks;
	public static final String DEACTIVATED_CLASSES = "deactivatedClasses";
	public static final String DEACTIVATED_SCHEMAS = "deactivatedSchemas";

	public static final String PROPERTY_PRINT_RETE_NETWORK_CREATION_TIME = "PrintReteNetworkCreationTime";

	public static final String PROPERTY_PRINT_RETE_STATISTICS = "PrintReteNetworkStatistics";

	protected boolean persistent = false;

	// ReteNetwork properties
	public static final String PROPERTY_USE_OLD_NETWORK = "UseOldNetwork";
	public static final String PROPERTY_STOP_ON_EXCEPTION = "StopExecutionOnException";
	public static final String ENABLE_STRICT_TYPE_CHECKING = "EnableStrictTypeChecking";
	public static final String GLOBAL_PREFIX = "Global_";
	
	/**
	 * Every child list is created with this ruleset as its parent. The version starts at 1, and
	 * higher-priority activation starts on.
	 */
	public Ruleset()
	{
		hasAllreadyBeenMerged = false;
		expirationdate = "";
		effectivedate = "";
		groupingreason = "";
		version = 1;
		activateHigherPriorityRule = true;
		actionRuleList = new ROMObjectList(this);
		mutexRuleList = new ROMObjectList(this);
		variableList = new ROMObjectList(this);
		decisionTableList = new ROMObjectList(this);
		dateAndTime = new EffectiveDateAndTime();
		flows = new ROMObjectList(this);
		decisions = new ROMObjectList(this);
		tasks = new ROMObjectList(this);
	}

	public void addActionRule(ActionRule actionRule)
	{
		actionRuleList.add(actionRule);
	}
	
	public void addActionRule(ActionRule actionRule, int index)
	{
		actionRuleList.add(index, actionRule);
	}
	
	/**
	 *Adds a non-flow decision to a rule set 
	 */
	public void addDecision(Decision decision)
	{
		if (decision == null)
			throw new IllegalArgumentException("decision must not be null");
		decisions.add(decision);
	}
	
	/**
	 * See {@link com.melsanix.qrules.rom.Ruleset#addDecision(Decision)}.
	 */
	public void addDecision(Decision decision, int index)
	{
		if (decision == null)
			throw new IllegalArgumentException("decision must not be null");
		decisions.add(index, decision);
	}
	
	/**
	 * Table names and GUIDs must both be unique in this ruleset. The name is checked first, so a
	 * table that clashes on both reports the name clash. A null table is rejected with
	 * IllegalArgumentException.
	 */
	public void addDecisionTable(DecisionTable decisionTable) throws DuplicateEntityException
	{
		if (decisionTable == null)
			throw new IllegalArgumentException("Decision table can not be null");
		String dTableName = decisionTable.getName();
		String dTableGuid = decisionTable.getGuid();
		if(getDecisionTableByName(dTableName) != null)
		{
			throw new DuplicateEntityException(
				"A decision table with name " + dTableName + " allready exist " + " in ruleset " + getName());
		}
		if(getDecisionTableByGuid(dTableGuid) != null)
		{
			throw new DuplicateEntityException(
				"A decision table with guid " + dTableGuid + " allready exist " + " in ruleset " + getName());
		}
		decisionTableList.add(decisionTable);
	}
	/**
		 * Adds a decision table to the rule set at the given index.
		 * @param decisionTable to be added to the rule set
		 * @param index, position at which the decision table is to be added
		 * @exception DuplicateEntityException if decision with same guid or same name exits
		 **/
	public void addDecisionTable(DecisionTable decisionTable, int index) throws DuplicateEntityException
	{
		String dTableName = decisionTable.getName();
		String dTableGuid = decisionTable.getGuid();
		if(getDecisionTableByName(dTableName) != null)
		{
			throw new DuplicateEntityException(
				"A decision table with name " + dTableName + " allready exist " + " in ruleset " + getName());
		}
		if(getDecisionTableByGuid(dTableGuid) != null)
		{
			throw new DuplicateEntityException(
				"A decision table with guid " + dTableGuid + " allready exist " + " in ruleset " + getName());
		}
		decisionTableList.add(index, decisionTable);
	}
	public void addEffectiveDateAndTime(EffectiveDateAndTime dateAndTime)
	{
		
		this.dateAndTime = dateAndTime;
	}
	
	/**
	 *Adds a flow to a {@link com.melsanix.qrules.rom.FlowRuleset}
	 */
	public void addFlow(Flow flow)
	{
		if (flow == null)
			throw new IllegalArgumentException("flow must not be null");
		if (!"FlowRuleset".equals(type))
			throw new IllegalStateException("A flow can be added to a FlowRuleset only");
		flows.add(flow);
	}
	
	/**
	 * See {@link com.melsanix.qrules.rom.Ruleset#addFlow(Flow)}.
	 */
	public void addFlow(Flow flow, int index)
	{
		if (flow == null)
			throw new IllegalArgumentException("flow must not be null");
		if (!"FlowRuleset".equals(type))
			throw new IllegalStateException("A flow can be added to a FlowRuleset only");
		flows.add(index, flow);
	}
	
	public void addMutexRule(MutexRule mutexRule)
	{
		addMutexRule(mutexRule, false);
	}

	/**
	 * Adds a Mutual Exclusion Rule to a Ruleset
	 * 
	 * @param mutexRule
	 * @param rejectIfInvalid
	 *            Determines whether the mtuxRule gets rejected, if either rule
	 *            part of mutexRule is not in the ruleset. If true, the rule
	 *            will be ignored if either rule is missing. If false, the rule
	 *            will be added regardless.
	 */
	public void addMutexRule(MutexRule mutexRule, boolean rejectIfInvalid)
	{
		if (rejectIfInvalid)
		{
			// check higher rule
			if (!containsActionRule(mutexRule.getRulehigher()))
			{
				return;
			}
			// check lower rule
			// allows usage of wildcard character
			String lower = mutexRule.getRulelower();
			if (!lower.equals("*"))
			{
				if (!containsActionRule(lower))
				{
					return;
				}
			}
		}

		mutexRuleList.add(mutexRule);
	}
	
	/**
	 * Any Rule that is neither an ActionRule nor a MutexRule is ignored silently.
	 */
	public void addRule(Rule rule)
	{
		if (rule instanceof ActionRule)
			addActionRule((ActionRule) rule);
		else if (rule instanceof MutexRule)
			addMutexRule((MutexRule) rule);
	}
	
	/**
	 * Adds a non-flow task to a rule set
	 */
	public void addTask(Task task)
	{
		if (task == null)
			throw new IllegalArgumentException("task must not be null");
		tasks.add(task);
	}
	
	/**
	 * See {@link com.melsanix.qrules.rom.Ruleset#addTask(Task)}.
	 */
	public void addTask(Task task, int index)
	{
		if (task == null)
			throw new IllegalArgumentException("task must not be null");
		tasks.add(index, task);
	}
	
	public void addVariable(Variable variable)
	{
		variableList.add(variable);
	}
	
	/**
	 * Determines whether an {@link com.melsanix.qrules.rom.ActionRule ActionRule} can be added to a 
	 * ruleset at a specified index without causing any rule ordering violations.
	 * @param actionRule The {@link com.melsanix.qrules.rom.ActionRule ActionRule} in question.
	 * @param index The index in the collection.
	 * @return true if it can be added. Otherwise false.
	 */
	public boolean canActionRuleBeAddedAtIndex(ActionRule actionRule, int index)
	{
		if (actionRule == null || index < 0 || index > actionRuleList.size())
			return false;
		
		Vector preVect = actionRule.getPreconditions();
		for (int i = 0; i < preVect.size(); i++)
		{
			Precondition pre = (Precondition) preVect.get(i);
			if (getIndexOfActionRule(pre.getRuleName()) >= index)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if higher priority rule should be activated else false.
	 * @return boolean
	 */
	public boolean canActivateHigherPriorityRule()
	{
		return activateHigherPriorityRule;
	}
	
	/**
	 * Removal is blocked while any action rule depends on the name, or any mutex rule refers to it
	 * as higher or lower. In a flow ruleset it is also blocked while any rule, task or decision
	 * found by SearchForActionRule refers to it. A null name always gives false.
	 */
	public boolean canRemoveActionRule(String actionrulename)
	{
		if (actionrulename == null)
			return false;
		// search for dependencies
		for (int i = 0; i < actionRuleList.size(); i++)
		{
			ActionRule ac = (ActionRule) actionRuleList.get(i);
			if (ac.isDependentOn(actionrulename)) return false;
		}
		// This loop only reads, so the reverse direction has no effect on the result.
		for (int i = mutexRuleList.size() - 1; i >= 0; i--)
		{
			MutexRule rule = (MutexRule) mutexRuleList.get(i);
			if (rule.getRulehigher().equals(actionrulename))
				return false;
			if (rule.getRulelower().equals(actionrulename))
				return false;
		}
		if (isFlowRuleset()) {
			// If no action rule has this name, null is passed to the search.
			SearchForActionRule operation = new SearchForActionRule(getActionRule(actionrulename));
			doRecursive(operation);
			if (operation.getRules().size() > 0
					||  operation.getTasks().size() > 0
					||  operation.getDecisions().size() > 0)
				return false;
		}
		return true;
	}

	public void clearActionRules()
	{
		actionRuleList.clear();
	}
	
	/**
	 * Removes all decision tables in a ruleset
	 **/
	public void clearDecisionTables()
	{
		decisionTableList.clear();
	}

	/**
	 * Removes all non-flow decisions in a ruleset
	 */
	public void clearDecisions()
	{
		decisions.clear();
	}

	/**
	 * Removes all flows in a ruleset
	 */
	public void clearFlows()
	{
		flows.clear();
	}

	public void clearMutexRules()
	{
		mutexRuleList.clear();
	}

	/**
	 * Removes all non-flow tasks in a ruleset
	 */
	public void clearTasks()
	{
		tasks.clear();
	}

	public void clearVariables()
	{
		variableList.clear();
	}
	/**
	 * After super.clone() every list field still refers to the source's lists. Each one is
	 * replaced with a copy whose parent is the clone, and the properties are copied too, so edits
	 * to the clone stay out of the original. hasAllreadyBeenMerged is copied as is, so a clone of
	 * a merged ruleset refuses further merges.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		Ruleset rs = (Ruleset) super.clone();
		rs.actionRuleList = CloneUtil.cloneROMObjectList((ROMObjectList) actionRuleList, rs);
		rs.mutexRuleList = CloneUtil.cloneROMObjectList((ROMObjectList) mutexRuleList, rs);
		rs.variableList = CloneUtil.cloneROMObjectList((ROMObjectList) variableList, rs);
		rs.dateAndTime = CloneUtil.cloneEffectiveDateAndTime(dateAndTime);
		rs.decisionTableList = CloneUtil.cloneROMObjectList((ROMObjectList) decisionTableList, rs);
		rs.flows = CloneUtil.cloneROMObjectList((ROMObjectList) flows, rs);
		rs.decisions = CloneUtil.cloneROMObjectList((ROMObjectList) decisions, rs);
		rs.tasks = CloneUtil.cloneROMObjectList((ROMObjectList) tasks, rs);
		rs.rulesetProperties = (Properties) rulesetProperties.clone();
		return rs;
	}
	
	/**
	 * Checks to see if a particular action rule is contained within this ruleset.
	 * @param actionrulename
	 */
	public boolean containsActionRule(String actionrulename)
	{
		Iterator it = actionRuleList.iterator();
		while (it.hasNext())
		{
			ActionRule ac = (ActionRule) it.next();
			if (ac.getName().equals(actionrulename))
				return true;
		}
		return false;
	}
	
	/**
	 * Checks to see if a particular mutual exclusion rule is contained within this ruleset.
	 * @param mutexrulename
	 */
	public boolean containsMutexRule(String mutexrulename)
	{
		Iterator it = mutexRuleList.iterator();
		while (it.hasNext())
		{
			Rule rule = (Rule) it.next();
			if (rule.getName().equals(mutexrulename))
				return true;
		}
		return false;
	}
	
	/**
	 * Checks to see if a particular variable is contained within this ruleset.
	 * @param variablename
	 */
	public boolean containsVariable(String variablename)
	{
		Iterator it = variableList.iterator();
		while (it.hasNext())
		{
			Variable var = (Variable) it.next();
			if (var.getName().equals(variablename))
				return true;
		}
		return false;
	}

	/**
	 * Visits the ruleset itself first, then its children in a fixed order: variables, action
	 * rules, mutex rules, decision tables, decisions, tasks, flows, and finally the effective date
	 * and time. Operations that collect results see them in this order.
	 */
	public void doRecursive(RecursiveOperation operation)
	{
		operation.operateOnRuleset(this);
		
		// Iterate through variable and set operation to this object
		Iterator it = getVariables();
		while (it.hasNext())
		{
			Variable var = (Variable) it.next();
			var.doRecursive(operation);
		}

		//	Get all action rules
		it = getActionRules();
		while (it.hasNext())
		{
			ActionRule rule = (ActionRule) it.next();
			rule.doRecursive(operation);
		}

		// Get all mutex rules
		it = getMutexRules();
		while (it.hasNext())
		{
			MutexRule mRule = (MutexRule) it.next();
			mRule.doRecursive(operation);
		}

		for (int i = 0; i < decisionTableList.size(); i++)
		{
			DecisionTable dTable = (DecisionTable) decisionTableList.get(i);
			dTable.doRecursive(operation);
		}

		for (int i = 0; i < decisions.size(); i++)
		{
			Decision decision = (Decision) decisions.get(i);
			decision.doRecursive(operation);
		}
		
		for (int i = 0; i < tasks.size(); i++)
		{
			Task task = (Task) tasks.get(i);
			task.doRecursive(operation);
		}

		for (int i = 0; i < flows.size(); i++)
		{
			Flow flow = (Flow) flows.get(i);
			flow.doRecursive(operation);
		}

		// Do EffectiveDateAndTime
		dateAndTime.doRecursive(operation);
	}
	
	/**
	 * Retrieves an action rule by name
	 * 
	 * @param actionrulename
	 *            name of the rule
	 * @return the named action rule
	 */
	public ActionRule getActionRule(String actionrulename)
	{
		Iterator it = actionRuleList.iterator();
		while (it.hasNext())
		{
			ActionRule ac = (ActionRule) it.next();
			if (ac.getName().equals(actionrulename))
			{
				return ac;
			}
		}
		return null;
	}
	

	/**
	 * Method getActionRuleByGUID.
	 * 
	 * @param ruleGUID
	 * @return AbstractRule
	 * @throws IllegalArgumentException
	 */
	public AbstractRule getActionRuleByGUID(String ruleGUID) 
	{
		if (ruleGUID == null || ruleGUID.trim().length() == 0) 
		{
			throw new IllegalArgumentException("Rule GUID cannot be Null or a Blank String");
		}
		if (actionRuleList == null || actionRuleList.size() == 0) 
		{
			return null;
		}
		
		Iterator it = actionRuleList.iterator();
	
		while (it.hasNext()) 
		{
			ActionRule rule = (ActionRule) it.next();
			if ((rule.getGUID() != null) && (ruleGUID.equals(rule.getGUID())))
			{
				// found the rule, return the rule
				return rule;
			}
		}
		return null;
	}
	/**
	 * Returns the live list, so changes made through it skip the checks in the add methods.
	 */
	public List getActionRuleList()
	{
		return actionRuleList;
	}
	
	/**
	 * Returns an Iterator on the action rules in the RuleSet
	 * @return java.util.Iterator
	 */
	public Iterator getActionRules()
	{
		return actionRuleList.iterator();
	}
	
	public String[] getClassesUsed()
	{
		GetAllObjectsUsedInTheRuleset recursiveOper = new GetAllObjectsUsedInTheRuleset(this);
		List classes = recursiveOper.getKindList();
		return (String[]) classes.toArray(new String[0]);
	}

	/**
	 * Retrieves a decision by name.
	 * @param name decision name
	 * @return a decision or <code>null</code> if decision does not exist
	 * @throws IllegalArgumentException if <code>name</code> is <code>null</code>
	 */
	public Decision getDecision(String name)
	{
		if (name == null)
			throw new IllegalArgumentException("name must not be null");
		for (int i = 0; i < decisions.size(); i++)
		{
			Decision decision = (Decision) decisions.get(i);
			I18NString decisionName = decision.getName();
			if (decisionName != null && name.equals(decisionName.getValue()) )
			{
				return decision;
			}
		}
		return null;
	}
	
	/**
	 * Retrieves a decision by GUID
	 * @param guid GUID of a decision
	 * @return a decision or <code>null</code> if decision does not exist
	 * @throws IllegalArgumentException if <code>guid</code> is <code>null</code>
	 */
	public Decision getDecisionByGuid(String guid)
	{
		if (guid == null)
			throw new IllegalArgumentException("guid must not be null");
		for (int i = 0; i < decisions.size(); i++)
		{
			Decision decision = (Decision) decisions.get(i);
			if (guid.equals(decision.getGuid()) )
			{
				return decision;
			}
		}
		return null;
	}
	
	
	/**
	 * Retrieves a decision table at a given position in Ruleset.
	 * @param index, position of the decision table
	 * @return decisionTable 
	 **/
	public DecisionTable getDecisionTableAt(int index)
	{
		return (DecisionTable) decisionTableList.get(index);
	}
	
	public DecisionTable getDecisionTableByGuid(String guid)
	{
		for (int i = 0; i < decisionTableList.size(); i++)
		{
			DecisionTable dTable = (DecisionTable) decisionTableList.get(i);
			if (dTable.getGuid().equals(guid))
				return dTable;
		}
		return null;
	}
	
	/**
	 * Retrieves a decision table by name
	 * @param name 
	 * @return decisionTable 
	 **/
	public DecisionTable getDecisionTableByName(String name)
	{
		for (int i = 0; i < decisionTableList.size(); i++)
		{
			DecisionTable dTable = (DecisionTable) decisionTableList.get(i);
			if (dTable.getName().equals(name))
				return dTable;
		}
		return null;
	}
	/**
	 * Returns number of  decision tables in the Ruleset.
	 * @return decisionTableCount
	 **/
	public int getDecisionTableCount() 
	{
		return decisionTableList.size();
	}
	
	/**
	* Returns list of  decision tables in the Ruleset.
	* @return decisionTableList
	**/
	public List getDecisionTableList()
	{
		return decisionTableList;
	}
	/**
	 * Retrieves names of all decision tables in a Ruleset.
	 * @return an array of strings containing the names of all decision tables
	 */
	public String[] getDecisionTableNames()
	{
		return getDecisionTablesName();
	}
	
	/**
	 * Returns iterator over all the decision tables in the Ruleset
	 * @return iteraator
	 */
	public ListIterator getDecisionTables()
	{
		return decisionTableList.listIterator();
	}
	/**
	 * Retrieves names of all decision tables in a Ruleset.
	 * @return an array of strings containing the names of all decision tables
	 */
	public String[] getDecisionTablesName()
	{
		int size = decisionTableList.size();
		String[] dtNames = new String[size];
		for (int i = 0; i < size; i++)
		{
			DecisionTable dt = (DecisionTable) decisionTableList.get(i);
			String name = dt.getName();
			dtNames[i] = name;
		}
		return dtNames;
	}
	
	/**
	 * Retrieves list of non-flow decisions defined in a rule set
	 * @return a list of decisions
	 */
	public List getDecisions()
	{
		return decisions;
	}
	
	public EffectiveDateAndTime getEffectiveDateAndTime()
	{
	
		return dateAndTime;
	}

	/**
	 * Returns the trimmed text of dateAndTime. The effectivedate field written by setEffectivedate
	 * is not read here.
	 */
	public String getEffectivedate()
	{
		return dateAndTime.toString().trim();
	}

	public String getExpirationdate()
	{
		return expirationdate;
	}

	/**
	 * Retrieves a flow by name
	 * @param flowName
	 * @return a flow or <code>null</code> flow does not exist
	 * @throws IllegalArgumentException if <code>flowName</code> is <code>null</code>
	 */
	public Flow getFlow(String flowName)
	{
		if (flowName == null)
			throw new IllegalArgumentException("flowName must not be null");
		for (int i = 0; i < flows.size(); i++)
		{
			Flow aFlow = (Flow) flows.get(i);
			I18NString string = aFlow.getName();
			if (string != null && flowName.equals(string.getValue()))
			{
				return aFlow;
			}
		}
		return null;
	}

	/**
	 * Retrieves a flow by GUID
	 * @param guid GUID of a flow
	 * @return a flow or <code>null</code> flow does not exist
	 * @throws IllegalArgumentException if <code>guid</code> is <code>null</code>
	 */
	public Flow getFlowByGuid(String guid)
	{
		if (guid == null)
			throw new IllegalArgumentException("guid must not be null");
		for (int i = 0; i < flows.size(); i++)
		{
			Flow aFlow = (Flow) flows.get(i);
			if (guid.equals(aFlow.getGuid()))
			{
				return aFlow;
			}
		}
		return null;
	}

	/**
	 * Retrieves list of flows defined in a FlowRuleset
	 * @return a list of flows
	 */
	public List getFlows()
	{
		return flows;
	}
	private String getGlobalPrefix()
	{
		return GLOBAL_PREFIX;
	}

	public String getGroupingreason()
	{
		return groupingreason;
	}

	/**
	 * Returns the zero-based position of the first rule with this name, or -1 if there is none.
	 * canActionRuleBeAddedAtIndex relies on the -1 meaning the rule is absent.
	 */
	public int getIndexOfActionRule(String actionrulename)
	{
		int index = 0;
		Iterator it = actionRuleList.iterator();
		while (it.hasNext())
		{
			ActionRule ac = (ActionRule) it.next();
			if (ac.getName().equals(actionrulename))
				return index;
			index++;
		}
		return -1;
	}

	/**
	 * If a ruleset is a FlowRuleset, returns guid of the main flow in this ruleset.
	 * Otherwise returns <code>null</code>.
	 * @return GUID of the main flow of this ruleset
	 */
	public String getMainFlowGuid()
	{
		return mainFlowGuid;
	}
	
	/**
	 * If a ruleset is a FlowRuleset, returns name of the main flow in this ruleset.
	 * Otherwise returns <code>null</code>.
	 * @return name of the main flow of this ruleset
	 */
	public String getMainFlowName()
	{
		return mainFlowName;
	}
	
	/**
	 * Gets a MutexRule by name
	 * @param mutexrulename
	 */
	public MutexRule getMutexRule(String mutexrulename)
	{
		Iterator it = mutexRuleList.iterator();
		while (it.hasNext())
		{
			Rule rule = (Rule) it.next();
			if (rule.getName().equals(mutexrulename))
				return (MutexRule) rule;
		}
		return null;
	}

	public Iterator getMutexRules()
	{
		return mutexRuleList.iterator();
	}

	public int getNumberOfActionRules()
	{
		return actionRuleList.size();
	}

	public int getNumberOfMutexes()
	{
		return mutexRuleList.size();
	}
	public int getNumberOfVariables()
	{
		return variableList.size();
	}
	
	public IROMObject getParent()
	{
		//Ruleset can't have a parent. Not even himself.
		return null;
	}
	
	public Properties getProperties()
	{
		return rulesetProperties;
	}

	public String getResourcePIN()
	{
		return resourcePIN;
	}
	
	public AbstractRule getRule(String ruleName)
	{
		return getActionRule(ruleName);
	}
	
	public String[] getRuleNames()
	{
		int ruleCount = actionRuleList.size();
		String[] names = new String[ruleCount];
		for (int i = 0; i < ruleCount; i++)
		{
			ActionRule rule = (ActionRule) actionRuleList.get(i);
			names[i] = rule.getName();
		}
		return names;
	}
	
	public String[] getSchemasUsed()
	{
		GetAllObjectsUsedInTheRuleset recursiveOper = new GetAllObjectsUsedInTheRuleset(this);
		List schemas = recursiveOper.getSchemaList();
		return (String[]) schemas.toArray(new String[0]);
	}

	/**
	 * Retrieves a task by name.
	 * @param name task name
	 * @return a task or <code>null</code> if task does not exist
	 * @throws IllegalArgumentException if <code>name</code> is <code>null</code>
	 */
	public Task getTask(String name)
	{
		if (name == null)
			throw new IllegalArgumentException("name must not be null");
		for (int i = 0; i < tasks.size(); i++)
		{
			Task task = (Task) tasks.get(i);
			I18NString taskName = task.getName();
			if (taskName != null && name.equals(taskName.getValue()) )
			{
				return task;
			}
		}
		return null;
	}
	
	/**
	 * Retrieves a task by GUID
	 * @param guid GUID of a task
	 * @return a task or <code>null</code> if task does not exist
	 * @throws IllegalArgumentException if <code>guid</code> is <code>null</code>
	 */
	public Task getTaskByGuid(String guid)
	{
		if (guid == null)
			throw new IllegalArgumentException("guid must not be null");
		for (int i = 0; i < tasks.size(); i++)
		{
			Task task = (Task) tasks.get(i);
			if (guid.equals(task.getGuid()) )
			{
				return task;
			}
		}
		return null;
	}
	
	/**
	 * Retrieves list of non-flow tasks defined in a rule set
	 * @return a list of tasks
	 */
	public List getTasks()
	{
		return tasks;
	}
	
	public String getVarAliasSetName()
	{
		return varAliasName;
	}
	
	public AbstractVariable getVariable(String variablename)
	{
		Iterator it = variableList.iterator();
		while (it.hasNext())
		{
			Variable var = (Variable) it.next();
			if (var.getName().equals(variablename))
				return var;
		}
		return null;
	}
	
	public String[] getVariableNames()
	{
		int varuableCount = getNumberOfVariables();
		String[] names = new String[varuableCount];
		for (int i = 0; i < varuableCount; i++)
		{
			Variable var = (Variable) variableList.get(i);
			names[i] = var.getName();
		}
		return names;
	}

	/**
	 * Returns an Iterator on the variables in the RuleSet
	 * @return java.util.Iterator
	 */
	public Iterator getVariables()
	{
		return variableList.iterator();
	}
	
	public List getVariablesList()
	{
		return variableList;
	}
	
	/**
	 * Returns version of the ruleset.
	 */
	public int getVersion()
	{
		return version;
	}
	
	/**
	 * Checks if a ruleset is a FlowRuleset
	 * @return <code>true</code> is a ruleset is a flow ruleset
	 */
	public boolean isFlowRuleset()
	{
		return "FlowRuleset".equals(type);
	}
	
	/**
	 * A ruleset is global when its name starts with "Global_" followed directly by the project
	 * name. A null name throws NullPointerException here.
	 */
	public boolean isGlobalRuleset() {
		return name.startsWith(getGlobalPrefix() + projectName);
	}
	
	/**
	 * 
	 * @return true if ruleset is persistent flagged
	 */
	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * Merges at most once per instance: once hasAllreadyBeenMerged is set, every later call
	 * returns at once, even with a different ruleset. Merging a ruleset into itself is a no-op.
	 */
	public synchronized void merge(Ruleset rs)
	{
		if (hasAllreadyBeenMerged)
			return;
		if (rs == this)
			return;
		RulesetHelper helper = new RulesetHelper();
		List commonRules = helper.getCommonRules(this, rs);
		int ruleCount = 0;
		Iterator it = rs.getActionRules();
		while (it.hasNext())
		{
			ActionRule ar = (ActionRule) it.next();
			if (commonRules.contains(ar.getName()))
			{
				// Shared rules from rs go to the front, keeping their relative order from rs. Each
				// insert shifts this ruleset's own rules right. Example: with this = [A, B] and
				// shared rules X, Y in rs, the list becomes [X, Y, A, B].
				actionRuleList.add(ruleCount, ar);
				ruleCount++;
			}
		}
		// All of rs's variables are prepended in their original order, whether or not they are
		// shared. Names that exist in both rulesets are not checked, so a name can appear twice
		// afterwards.
		int varCount = 0;
		Iterator it1 = rs.getVariables();
		while (it1.hasNext())
		{
			Variable var = (Variable) it1.next();
			variableList.add(varCount, var);
			varCount++;

		}
		// The flag is set only after both loops finish. An exception part way through leaves some
		// items inserted but still allows another merge.
		hasAllreadyBeenMerged = true;
	}
	
	/**
	 * Serialization hook. The seven lists are restored with parent links that must point at this
	 * instance, so each one is re-parented before the object is handed back. Any new ROMObjectList
	 * field needs the same line here and in clone().
	 */
	private Object readResolve() throws ObjectStreamException
	{
		((ROMObjectList)actionRuleList).setParent(this);
		((ROMObjectList)mutexRuleList).setParent(this);
		((ROMObjectList)variableList).setParent(this);
		((ROMObjectList)decisionTableList).setParent(this);
		((ROMObjectList)flows).setParent(this);
		((ROMObjectList)decisions).setParent(this);
		((ROMObjectList)tasks).setParent(this);
		return this;
	}

	public void removeActionRule(String actionrulename)
	{
		removeActionRule(actionrulename, false);
	}

	/**
	 * Only the first action rule with a matching name is removed. The mutex cleanup runs by name,
	 * even if no rule matched.
	 */
	public void removeActionRule(String actionrulename, boolean removeDependents)
	{
		for (int i = 0; i < actionRuleList.size(); i++)
		{
			ActionRule ac = (ActionRule) actionRuleList.get(i);
			if (ac.getName().equals(actionrulename))
			{
				actionRuleList.remove(ac);
				break;
			}
		}
		if (removeDependents)
		{
			// Walks backwards so that remove(i) does not shift mutex rules that have not been
			// checked yet.
			for (int i = mutexRuleList.size() - 1; i >= 0; i--)
			{
				MutexRule rule = (MutexRule) mutexRuleList.get(i);
				if (rule.getRulehigher().equals(actionrulename))
					mutexRuleList.remove(i);
				else if (rule.getRulelower().equals(actionrulename))
					mutexRuleList.remove(i);
			}
		}
	}
	
	/**
	 * Removes a decision from a ruleset
	 * @param decisionName
	 * @return true if a decision was successfully removed
	 * @throws IllegalArgumentException if <code>decisionName</code> is <code>null</code>
	 */
	public boolean removeDecision(String decisionName)
	{
		if (decisionName == null)
			throw new IllegalArgumentException("decisionName must not be null");
		// The backward walk finds the last decision with a matching name, and only that one is
		// removed. Earlier duplicates stay.
		for (int i = decisions.size()-1; i >= 0; i--)
		{
			Decision decision = (Decision) decisions.get(i);
			I18NString string = decision.getName();
			if (string != null && decisionName.equals(string.getValue()) )
			{
				decisions.remove(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes a decision table from a ruleset
	 * @param decisionTableName name of the decision table
	 **/
	public void removeDecisionTable(String decisionTableName)
	{
		// When no table has that name, remove(null) is called and the list stays unchanged.
		DecisionTable dt = getDecisionTableByName(decisionTableName);
		decisionTableList.remove(dt);
	}
	
	/**
	 * Removes a flow from a flow ruleset
	 * @param flowName
	 * @return true if a flow was successfully removed
	 * @throws IllegalArgumentException if <code>flowName</code> is <code>null</code>
	 */
	public boolean removeFlow(String flowName)
	{
		if (flowName == null)
			throw new IllegalArgumentException("flowName must not be null");
		for (int i = flows.size()-1; i >= 0; i--)
		{
			Flow aFlow = (Flow) flows.get(i);
			I18NString oldName = aFlow.getName();
			if (oldName != null && flowName.equals(oldName.getValue()))
			{
				flows.remove(i);
				return true;
			}
		}
		return false;
	}

	public void removeMutexRule(String mutexrulename)
	{
		int size = mutexRuleList.size();
		for (int i = 0; i < size; i++)
		{
			Rule rule = (Rule) mutexRuleList.get(i);
			if (rule.getName().equals(mutexrulename))
			{
				mutexRuleList.remove(rule);
				break;
			}
		}
	}
	
	public void removeProperty(String name)
	{
		rulesetProperties.remove(name);
	}
	
	/**
	 * Removes a task from a ruleset
	 * @param taskName
	 * @return true if a task was successfully removed
	 * @throws IllegalArgumentException if <code>taskName</code> is <code>null</code>
	 */
	public boolean removeTask(String taskName)
	{
		if (taskName == null)
			throw new IllegalArgumentException("taskName must not be null");
		for (int i = tasks.size()-1; i >= 0; i--)
		{
			Task task = (Task) tasks.get(i);
			I18NString string = task.getName();
			if (string != null && taskName.equals(string.getValue()) )
			{
				tasks.remove(i);
				return true;
			}
		}
		return false;
	}
	
	public void removeVariable(String variablename)
	{
		int size = variableList.size();
		for (int i = 0; i < size; i++)
		{
			Variable var = (Variable) variableList.get(i);
			if (var.getName().equals(variablename))
			{
				variableList.remove(var);
				break;
			}
		}
	}
	
	/**
	 * Sets the activateHigherPriorityRule.
	 * @param activateHigherPriorityRule The activateHigherPriorityRule to set
	 */
	public void setActivateHigherPriorityRule(boolean activateHigherPriorityRule)
	{
		this.activateHigherPriorityRule = activateHigherPriorityRule;
	}

	/**
	 * This writes aliasName, not varAliasName, so getVarAliasSetName() does not reflect this
	 * value.
	 */
	public void setAliasSetName(String name)
	{
		aliasName = name;
	}
	
	public void setEffectivedate(String effectiveDate)
	{
			effectivedate = effectiveDate;
	}

	public void setExpirationdate(String expirationDate)
	{
		expirationdate = expirationDate;
	}
	
	public void setGUID(String guid)
	{
		this.guid = guid;
	}

	public void setGroupingreason(String groupingReason)
	{
		groupingreason = groupingReason;
	}

	/**
	 * Sets main flox GUID.
	 * @param mainFlowGuid GUID of a main flow
	 */
	public void setMainFlowGuid(String mainFlowGuid)
	{
		this.mainFlowGuid = mainFlowGuid;
	}
	
	/**
	 * Sets name of main flow.
	 * @param mainFlowName name of a main flow
	 */
	public void setMainFlowName(String mainFlowName)
	{
		this.mainFlowName = mainFlowName;
	}
	
	public void setName(String ruleSetName)
	{
		name = ruleSetName;
	}

	/**
	 * Sets the parent object for this object
	 */
	public void setParent(IROMObject parent)
	{
		// do nothing. because parent for any Ruleset is null
	}
	
	/**
	 * Set the persistent flag    
	 * @param persistent flag
	 */
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
	
	public void setProjectName(String name)
	{
		projectName = name;
	}

	/**
	 * The keys "guid" and "projectname" set fields instead of going into the properties table, so
	 * they never show up in getProperties().
	 */
	public void setProperty(String name, String value)
	{
		// handle the following properties as if they were attributes
		if ("guid".equals(name))
		{
			setGUID(value);
		}
		else if ("projectname".equals(name))
		{
			setProjectName(value);
		}
		else
		{
			rulesetProperties.setProperty(name, value);
		}
	}
	
	/**
	 * A null or empty PIN throws, and the PIN stored before stays in place.
	 */
	public void setResourcePIN(String resoursepin)
	{
		if (resoursepin == null || resoursepin.length() == 0)
			throw new IllegalArgumentException("Resource PIN string cannot be null or empty");
		else
			resourcePIN = resoursepin;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public void setUsesGlobal(boolean flag)
	{
		usesGlobalStuff = flag;
	}
	
	/**
	 * A null or blank alias is ignored and the current alias is kept.
	 */
	public void setVarAliasSetName(String aliasName)
	{
		if (aliasName != null && aliasName.trim().length() > 0)
			varAliasName = aliasName;
	}
	
	/**
	 * Sets RuleSet Version
	 * @param version
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}
	
	/**
	 * Collections.sort is stable. The new order can break precondition ordering, because
	 * canActionRuleBeAddedAtIndex is not applied here.
	 */
	public void sortRules(Comparator comparator)
	{
		// sort the rules
		Collections.sort(actionRuleList, comparator);
	}

	public void sortVariables(Comparator comp)
	{
		Collections.sort(variableList, comp);
	}

	/**
	 * Returns a flag that tells whether a ruleset uses expressions
	 * defined at Global level.
	 * 
	 * @return boolean indicates whether a ruleset uses global val
	 */
	public boolean usesGlobal()
	{
		return usesGlobalStuff;
	}
}
