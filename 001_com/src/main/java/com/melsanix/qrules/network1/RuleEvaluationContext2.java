/*
 * Holds the run-time state for evaluating one ruleset: working memories of asserted facts, XML
 * documents grouped by schema, variables, a stack of scopes, and the evaluators and runners built
 * from the ruleset. The constructor's initialize step assigns kind ids over the main ruleset and
 * creates one WorkingMemory per class kind and one XmlMemory per schema. It then registers
 * variables and builds decision-table evaluators, rule evaluators (main ruleset, then global),
 * decision and task runners and the flow map, each reachable by guid or by name. At run time
 * assertObject sends XML objects to their schema memory and wraps other objects as BvReteFact
 * tokens in every matching WorkingMemory. Fact, element and variable lookups search the scope
 * stack from its top down before falling back to these memories. Every pushed scope must be popped
 * before reset, which clears the facts for the next run.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.IfThenBlockFA;
import com.melsanix.qrules.rom.IfThenBlockTA;
import com.melsanix.qrules.rom.Precondition;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.Step;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.InfiniteTimeDuration;
import com.melsanix.qrules.util.TimeDuration;
import com.melsanix.qrules.xml.XMLObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class RuleEvaluationContext2 implements IFlowEvaluationContext {
	private Ruleset mainRuleset;
	private Ruleset globalRuleset;
	/**
	 * Source of fact ids; getNextFactId hands out 0, 1, 2 and so on, and reset sets it back to 0,
	 * so ids are unique only within one run.
	 */
	private int factIdCounter;
	/**
	 * Class loader of the first asserted non-XML object whose class name does not start with
	 * "java"; getClass tries it last.
	 */
	private ClassLoader factClassLoader;
	private ClassLoader classLoader;
	private Calendar calendar;
	/**
	 * Scopes pushed during evaluation, innermost last; every lookup walks from the top index down
	 * to 0, so an inner scope shadows outer ones.
	 */
	private Stack /*Scope*/ scopeStack;
	private BvVariableStore variableStore;
	private NodeEvaluator nodeFactory;
	/**
	 * Only objects asserted with appendToAddedObjectsList set; allFacts holds every asserted
	 * object, XML ones included.
	 */
	private List /*Object*/ assertedObjects;
	/**
	 * Kind name to id, as assigned by KindIdAssigner over the main ruleset; names containing ':'
	 * are XML kinds of the form schema:path.
	 */
	private Map /*String,Integer*/ kindIds;
	/**
	 * Reverse of kindIds, indexed by id; filled in initialize, so each id must lie in
	 * 0..kindIds.size()-1.
	 */
	private String[] kindNames;
	/**
	 * One WorkingMemory per class kind name, fixed after initialize; reset clears their tokens but
	 * keeps the map.
	 */
	private Map /*String,WorkingMemory*/ memories;
	/**
	 * One XmlMemory per schema name; assertObject can add new schemas at run time.
	 */
	private Map /*String,XmlMemory*/ xmlMemories;
	/**
	 * Each evaluator is stored twice, under its rule name and under its guid.
	 */
	private Map /*String,ActionRuleEvaluator*/ ruleEvaluators;
	private Map /*String,ActionRule*/ actionRules;
	private Map /*String,DecisionTableEvaluator2*/ decisionTableEvaluators;
	private Map /*String,Flow*/ flows;
	/**
	 * Decision runners keyed by guid and by name value in the same map; the same applies to
	 * taskExecutors and flows.
	 */
	private Map /*String,DecisionRunner*/ decisionExecutors;
	private Map /*String,TaskRunner*/ taskExecutors;
	/**
	 * Every object given to assertObject since the last reset, in order.
	 */
	private List /*Object*/ allFacts;
	/**
	 * Wrapped facts in assertion order; getFactCount, getFactAt and findFactById read this list.
	 */
	private List /*BvReteFact*/ reteFacts;
	
	private IRuleEngineMediator ruleEngineMediator;
	
	/**
	 * Null rather than empty when there are no listeners; every notify method uses the null check
	 * as its fast path.
	 */
	private List /*IFlowExecutionListener*/ flowListeners;
	
	/**
	 * The global ruleset may be null; everything else is built by initialize, so any RuleException
	 * from building a rule, table or variable expression leaves the constructor.
	 */
	public RuleEvaluationContext2(IRuleEngineMediator ruleEngineMediator,Ruleset mainRuleset,Ruleset globalRuleset)
	throws RuleException
	{
		if (ruleEngineMediator==null)
		{
			throw new IllegalArgumentException("ruleEngineMediator must not be null");
		}
		
		if (mainRuleset==null)
		{
			throw new IllegalArgumentException("ruleset must not be null");
		}
		this.mainRuleset=mainRuleset;
		this.globalRuleset=globalRuleset;
		factIdCounter=0;
		this.ruleEngineMediator=ruleEngineMediator;
		initialize();
	}
	
	/**
	 * The same listener may be added more than once, and it is then notified once per addition.
	 */
	public void addFlowExecutionListener(IFlowExecutionListener listener)
	{
		if(listener == null)
		{
			throw new IllegalArgumentException("listener must not be null");
		}
		// Created lazily; removeFlowExecutionListener sets it back to null when the last listener
		// goes.
		if(flowListeners==null)
		{
			flowListeners = new ArrayList();
		}
		flowListeners.add(listener);
	}
	
	public int addFromXml(Element element)
	throws com.melsanix.qrules.engine.RuleException
	{
	    throw new UnsupportedOperationException("TO BE IMPLEMENTED");
	}
	
	/**
	 * Adds the given fact to local memories.
	 * Adds fact to all WorkingMemory objects which match that fact.
	 * 
	 * @param reteFact A fact which needs to be added to the working memories.
	 * @throws ReteRuleException iff problem occurs while adding fact.
	 * 
	 */
	public void assertFact(BvReteFact reteFact)
	throws ReteRuleException
	{
		// Each memory decides for itself, so one fact can become a token in several memories, for
		// example under its own class and under a superclass kind.
		Iterator /*Map.Entry*/ e = memories.entrySet().iterator();
		while(e.hasNext())
		{
			Map.Entry entry = (Map.Entry)e.next();
			WorkingMemory memory = (WorkingMemory)entry.getValue();
			memory.addFactIfMatches(reteFact);
		}
		
		// Added to reteFacts but not to allFacts, unlike assertObject, so the fact counts for
		// getFactCount and findFactById yet is absent from getAllFacts.
		reteFacts.add(reteFact);
	}
	
	/**
	 * <P>Caches the passed object in an internal cache of asserted objects.</P>
	 * <p>If RuleEvaluationContext receives any XMLObject objects as facts, they are not kept in working memory.
	 * They are segregated into a separate list and kept in the context. Also, for other non-XMLObject objects,
	 * specific Fact objects are created and stored in working memory.</p>
	 * @param factObject Asserted objects need to be cached for being returned later.
	 * @return An int representing unique id of object in RuleEvaluationContext. Returns -1 for XMLObject objects
	 * @throws ReteRuleException 
	 */
	public int assertObject(Object factObject)
	throws com.melsanix.qrules.network1.ReteRuleException
	{
		// Passes false, so the object lands in allFacts but not in the list returned by
		// getAssertedObjects.
		return assertObject(factObject,false);
	}
	
	/**
	 * Returns the new fact id for plain objects and -1 for XMLObject values, which are kept by
	 * schema instead of becoming tokens.
	 */
	public int assertObject(Object factObject,boolean appendToAddedObjectsList)
	throws com.melsanix.qrules.network1.ReteRuleException
	{
		// Recorded before the type split, so XML objects appear in getAllFacts too.
		allFacts.add(factObject);
		if(appendToAddedObjectsList)
		{
			assertedObjects.add(factObject);
		}
		// XML objects bypass the working memories; resolveElement and getXMLObjects find them
		// through xmlMemories.
		if(factObject instanceof XMLObject)
		{
			XMLObject xmlObject = (XMLObject)factObject;
			
			String schemaName = NetworkUtil.getSchemaName(xmlObject);
			
			// A schema first seen at run time gets a new memory here; reset later clears it but
			// leaves it in the map.
			XmlMemory xmlMemory = (XmlMemory)xmlMemories.get(schemaName);
			if(xmlMemory == null)
			{
				xmlMemory = new XmlMemory(schemaName);
				xmlMemories.put(schemaName,xmlMemory);
			}
			xmlMemory.add(xmlObject);
			
			// No BvReteFact and no id is made for XML objects, so reteFacts and the id counter are
			// unchanged.
			return -1;
		}
		else
		{
			String factTypes[]=new String[1];
			// Interned so that WorkingMemory can compare the type name by reference against its
			// own interned class name.
			factTypes[0]=factObject.getClass().getName().intern();
			// For example, asserting a java.lang.String leaves factClassLoader unset, while
			// asserting an object of an application class captures that class's loader, once only.
			if(factClassLoader==null && factTypes[0].startsWith("java")==false)
			{
				factClassLoader=factObject.getClass().getClassLoader();
			}
			// getNextFactId is read here, so the first plain object after construction or reset
			// gets id 0.
			BvReteFact reteFact=new BvReteFact(factObject,factTypes,getNextFactId());
			
			// Appended before the memories see it, so the fact is listed even if a memory's
			// addFactIfMatches throws.
			reteFacts.add(reteFact);
			
			Iterator /*Map.Entry*/ e = memories.entrySet().iterator();
			while(e.hasNext())
			{
				Map.Entry entry = (Map.Entry)e.next();
				WorkingMemory memory = (WorkingMemory)entry.getValue();
				memory.addFactIfMatches(reteFact);
			}
			// The same id can later be given to retractFactById to remove the fact.
			return reteFact.factId;
		}
	}//end of assertObject(...)
	
	/**
	 * Creates the action executors of a rule, one for each action of its RHS, with the given
	 * context as theirs; the new network builds its rules with it too.
	 */
	static List createActionExecutors(ActionRule rule, RuleEvaluationContext context)
	throws ReteException
	{
		// Every RHS item is checked in turn; items that are neither Action, XmlAction nor
		// RefAction, or whose type matches no branch below, add nothing, so the result can be
		// shorter than the RHS and its indexes need not line up with it.
		List actions = rule.getRHS();
		
		// Sized to the RHS count, the most executors one rule can produce.
		List actionExecutors = new ArrayList(actions.size());
		
		for(int i=0; i<actions.size(); ++i)
		{
			Object actionObj = actions.get(i);
			if(actionObj instanceof Action)
			{
				Action action = (Action)actionObj;
				// types 1 and 2 evaluate a reference; type 2 also asserts the result
				if(action.getType()==Action.EVALUATE || action.getType()==Action.ASSERT)
				{
					SimpleExp sExp=null;
					String varName = action.getVarName();
					// An empty or missing variable name means a call on a class, static or on a
					// fact of the action's kind; otherwise the method is called on the named
					// variable.
					if(varName==null || varName.length()==0)
					{
						// The Reference copies class, method, static flag, kind id and every
						// argument from the action.
						Reference ref = new Reference();
						ref.setClassName(action.getClassName().intern());
						ref.setMethodName(action.getMethodName());
						ref.setIsStatic(action.isItStatic());
						ref.setKindId(action.getKindId());
						Enumeration arguments = action.getArguments();
						while(arguments.hasMoreElements())
						{
							Argument arg = (Argument)arguments.nextElement();
							ref.addArgument(arg);
						}//while(arguments.hasMoreElements())
						sExp = new SimpleExp(ref);
					}
					else
					{
						// Calls the action's method on the variable named varName, passing the
						// action's arguments in order.
						VariableReference varRef = new VariableReference(varName,action.getMethodName());
						Enumeration arguments = action.getArguments();
						while(arguments.hasMoreElements())
						{
							Argument arg = (Argument)arguments.nextElement();
							varRef.addArgument(arg);
						}//while(arguments.hasMoreElements())
						sExp = new SimpleExp(varRef);
					}
					// A null return type is passed, so no result type is imposed on the call.
					PTNode ptNode = ParseTreeBuilder.buildExpression(context,null/*returnType*/,sExp);
					if(ptNode==null)
					{
						throw new ReteException(new StringBuffer("Unable to create parse tree for Evaluate Action: ").append(action).toString());
					}
					// Only evaluate and assert reach here; evaluate runs the tree and drops its
					// result, while assert runs it and asserts the value, adding it to the
					// asserted-objects list when the action says so.
					if(action.getType()==Action.EVALUATE)
					{
						PTNodeTask task = new PTNodeTask(rule.getName(),context,ptNode);
						actionExecutors.add(task);
					}
					else
					{
						AssertPTNodeAction assertAction = new AssertPTNodeAction(rule.getName(),context,ptNode,action.shouldAssertedObjectBeAddedToList());
						actionExecutors.add(assertAction);
					}
				}
				else if(action.getType()==Action.ASSIGN)
				{
					// The assignment's expression is built into a tree and evaluated by
					// VariableAssignmentAction into the action's variable.
					Expression exp = action.getAssignmentValue().getValue();

					PTNode ptNode = ParseTreeBuilder.buildExpression(context,null/*returnType*/,exp);

					if(ptNode==null)
					{
						throw new ReteException(new StringBuffer("Unable to create parse tree for Assign Action: ").append(action).toString());
					}
					VariableAssignmentAction task = new VariableAssignmentAction(rule.getName(),context,action.getVarName(),ptNode);
					actionExecutors.add(task);
				}
				else if(action.getType()==Action.REVALUATE)
				{
					// Revaluate and retract take only the action's class name; no parse tree is
					// built for them.
					RevaluateFactTask task = new RevaluateFactTask(rule.getName(),context,action.getClassName());
					actionExecutors.add(task);
				}
				else if(action.getType()==Action.RETRACT)
				{
					RetractByClassAction task = new RetractByClassAction(rule.getName(),context,action.getClassName());
					actionExecutors.add(task);
				}
			}//if(actionObj instanceof Action)
			else if(actionObj instanceof XmlAction)
			{
				// Every XML property of the action, path, return type and method are copied into
				// an XmlReference, then evaluated like an evaluate action.
				XmlAction action = (XmlAction)actionObj;
				
				XmlReference xmlReference = new XmlReference();
				xmlReference.setSchemaName(action.getSchemaName());
				xmlReference.setElemName(action.getElementName());
				xmlReference.setPropName(action.getPropertyName());
				xmlReference.setXpath(action.getXpath());
				xmlReference.setReturnType(action.getReturnType());
				xmlReference.setMethodName(action.getMethodName());
				
				// Arguments are copied in iteration order, which is the order the call receives
				// them.
				for(Iterator it = action.getArguments(); it.hasNext();)
				{
				    Argument arg = (Argument)it.next();
				    xmlReference.addArgument(arg);
				}
				SimpleExp sExp=new SimpleExp(xmlReference);
				PTNode ptNode = ParseTreeBuilder.buildExpression(context,null/*returnType*/,sExp);
				
				if(ptNode==null)
				{
					throw new ReteException(new StringBuffer("Unable to create parse tree for XmlAction: ").append(action).toString());
				}
				PTNodeTask task = new PTNodeTask(rule.getName(),context,ptNode);
				actionExecutors.add(task);
			}
			else if(actionObj instanceof RefAction)
			{
				RefAction refAction = (RefAction)actionObj;
				// type 0 refers to a decision table by guid
				if(refAction.getType()==RefAction.RA_EVALUATE_DECISION_TABLE)
				{
					String dtGuid = refAction.getRefId();
					// A flow engine builds its decision tables in initialize before its rule
					// evaluators, so this lookup finds them.
					DecisionTableEvaluator2 dtEvaluator = context.getNetwork(null, dtGuid);
					// The message names the guid, the RHS index and the rule, so a broken
					// reference can be found in the ruleset.
					if(dtEvaluator==null)
					{
						throw new ReteException(new StringBuffer("No decision table found with guid: ").append(dtGuid).append(" referred in action[").append(i).append("] of rule ").append(rule.getName()).toString());
					}
					RulesetEvaluation task = new RulesetEvaluation(rule.getName(),context,dtEvaluator);
					actionExecutors.add(task);
				}
			}
		}
		return actionExecutors;
	}

	/**
	 * Each call returns a new, empty ScopeFacts tied to this context's memories; the caller pushes
	 * it with pushScope.
	 */
	public IEvaluationContext.Scope createMemoryScope() {
		return new ScopeFacts();
	}

	/**
	 * Either argument may be null, but not both; the guid is tried first.
	 */
	public ActionRuleEvaluator getActionRuleEvaluator(String ruleName, String ruleGuid)
	{
		if(ruleName==null && ruleGuid==null)
		{
			throw new IllegalArgumentException("ruleName and ruleGuid both cannot be null");
		}
		
		ActionRuleEvaluator retVal = null;
		
		if(ruleGuid!=null)
		{
			// A direct hit returns at once; a guid that matches nothing falls through to the name
			// search.
			retVal = (ActionRuleEvaluator)ruleEvaluators.get(ruleGuid);
		}
		
		if(retVal!=null)
		{
			return retVal;
		}
		
		if(ruleName==null)
		{
			return null;
		}
		else
		{
			// Scans every entry, so each evaluator is seen twice; the first whose getName equals
			// ruleName wins, and with two rules of one name which one that is depends on HashMap
			// order.
			Iterator it = ruleEvaluators.entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry me = (Map.Entry)it.next();
				retVal = (ActionRuleEvaluator)me.getValue();
				if(ruleName.equals(retVal.getName()))
				{
					return retVal;
				}
			}
		}
		return null;
	}

	public BvAgenda getAgenda() {
		return null;
	}

	/**
	 * Returns the non-null list containing all the objects asserted since the last reset.
	 * @return The non-null list containing all the objects asserted since the last reset.
	 */
	public List /*Object*/ getAllFacts()
	{
		return allFacts;
	}
	
	/**
	 * 
	 * @return The non-null list containing the objects which were asserted with appendToAddedObjectsList set since the last reset.
	 */
	public List /*Object*/ getAssertedObjects()
	{
		// Never null after initialize or reset, since both assign a new list.
		if(assertedObjects==null)
		{
			throw new IllegalStateException("assertedObjectsToBeReturned should not be null");
		}
		return assertedObjects;
	}
	
	/**
	 * Lazily taken as the current time on first use; after reset sets it to null, the next call
	 * takes the time of that call.
	 */
	public Calendar getCalendar()
	{
		if(calendar==null)
		{
			calendar=Calendar.getInstance();
		}
		return calendar;
	}
	
	/**
	 * Tries this class's own loader, then the thread's context loader, then the loader captured
	 * from asserted facts, and returns null when none can load the name.
	 */
	public Class getClass(String className) {
	    Class retVal= null;
	    
	    if(classLoader != null)
	    {
	        try
	        {
	            retVal = classLoader.loadClass(className);
	        }
	        catch (ClassNotFoundException e) {}
	    }
	    
	    if(retVal==null)
	    {
		    ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		    if (contextLoader != null)
		    {
		        try
		        {
		            retVal = contextLoader.loadClass(className);
		        }
		        catch (ClassNotFoundException e) {}
		    }
	    }
	    
	    if(retVal == null && factClassLoader != null)
	    {
	        try
	        {
	            retVal = factClassLoader.loadClass(className);
	        }
	        catch (ClassNotFoundException e) {}
	    }
	    
	    return retVal;
	}

	/**
	 * @return Returns null.
	 */
	public ConditionEvaluator getStateSnapshot() {
		return null;
	}

	/**
	 * The guid is tried before the name; both live in the same map, so a name equal to some other
	 * decision's guid would find that decision.
	 */
	public DecisionRunner getDecisionExecutor(String decisionName, String decisionGuid)
	{
		if(decisionName==null && decisionGuid==null)
		{
			throw new IllegalArgumentException("name or guid must be specified");
		}
		DecisionRunner retVal = null;
		if(decisionGuid!=null)
		{
			retVal = (DecisionRunner)decisionExecutors.get(decisionGuid);
			if(retVal!=null)
			{
				return retVal;
			}
		}
		
		if(decisionName!=null)
		{
			retVal = (DecisionRunner)decisionExecutors.get(decisionName);
			if(retVal!=null)
			{
				return retVal;
			}
		}
		return null;
	}
	
	/**
	 * Unlike getDecisionExecutor, a name is matched against each evaluator's getName by scanning
	 * every entry rather than by a map lookup.
	 */
	public DecisionTableEvaluator2 getNetwork(String decisionTableName, String decisionTableGuid)
	{
		DecisionTableEvaluator2 dtEvaluator = null;
		if(decisionTableName==null && decisionTableGuid==null)
		{
			throw new IllegalArgumentException("both name and guid must not be null");
		}
		if(decisionTableGuid!=null)
		{
			dtEvaluator = (DecisionTableEvaluator2)decisionTableEvaluators.get(decisionTableGuid);
		}
		if(dtEvaluator!=null)
		{
			return dtEvaluator;
		}
		if(decisionTableName!=null)
		{
			Iterator it = decisionTableEvaluators.entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry me = (Map.Entry)it.next();
				dtEvaluator = (DecisionTableEvaluator2)me.getValue();
				if(decisionTableName.equals(dtEvaluator.getName())) return dtEvaluator;
			}
			return null;
		}
		return null;
	}

	/**
	 * 
	 * @param kindName
	 * @return A non-null list containing the facts of the passed kind name held in working memory.
	 */
	public List getFacts(String kindName)
	{
		if(kindName==null)
		{
			throw new IllegalArgumentException("kindName must not be null");
		}
		List retList = null;
		if(kindName.indexOf(":")==-1)
		{
			WorkingMemory memory = (WorkingMemory)memories.get(kindName);
			if(memory!=null)
			{
				ReteTokenList tokenList = memory.tokens;
				// A new list is built, so callers may change it without touching the memory; each
				// token contributes its first fact only.
				retList = new ArrayList(tokenList.count);
				for(int i=0;i<tokenList.count;++i)
				{
					BvReteToken token = tokenList.tokens[i];
					retList.add(token.getFact(0));
				}//for(int i=0;...)
			}//if(memory!=null)
		}//if(kindName.indexOf(":")==-1)
		if(retList==null)
		{
			retList = new ArrayList();
		}
		return retList;
	}
	
	/**
	 * Counts wrapped plain facts only; XML objects are not included.
	 */
	public int getFactCount()
	{
		return reteFacts.size();
	}

	/**
	 * Guid first, then name, as for decisions and tasks.
	 */
	public Flow getFlow(String flowName, String flowGuid) {
		if(flowName==null && flowGuid==null)
		{
			throw new IllegalArgumentException("name or guid must be specified");
		}
		Flow retVal = null;
		if(flowGuid!=null)
		{
			retVal = (Flow)flows.get(flowGuid);
			if(retVal!=null)
			{
				return retVal;
			}
		}
		
		if(flowName!=null)
		{
			retVal = (Flow)flows.get(flowName);
			if(retVal!=null)
			{
				return retVal;
			}
		}
		return null;
	}
	
	/**
	 * Returns the live list when present, so changes by the caller reach later notifications; with
	 * no listeners it is the shared immutable empty list.
	 */
	public List getFlowExecutionListeners()
	{
		if (flowListeners == null){
			return Collections.EMPTY_LIST;
		}
		return flowListeners;
	}

	/**
	 * Gives -1 for a kind not in the ruleset, including a null name.
	 */
	public int getKindId(String kindName)
	{
		int retVal=-1;
		Integer intObj = (Integer)kindIds.get(kindName);
		if(intObj!=null)
		{
			retVal=intObj.intValue();
		}
		return retVal;
	}
	
	/**
	 * Bounds-checked, so an out-of-range id gives null instead of an exception.
	 */
	public String getKindNameById(int kindId)
	{
		if(kindId>=0 && kindId<kindNames.length)
		{
			return kindNames[kindId];
		}
		return null;
	}
	
	/**
	 * Builds the condition a rule fires on: the facts of each precondition rule, found by
	 * recursion and inverted when negated, followed by clones of the rule's own LHS facts, all
	 * under one AndFact.
	 */
	private Fact buildPreconditionFact(String ruleName)
	{
		// actionRules holds main rules and, once added, global rules; during the main-ruleset loop
		// in initialize only main rules are in it, so a main rule cannot refer to a global-only
		// rule there.
		ActionRule actionRule = (ActionRule)actionRules.get(ruleName);
		if(actionRule==null)
		{
			throw new IllegalArgumentException(new StringBuffer("Unable to resolve rule: ").append(ruleName).toString());
		}
		AndFact preConditionsFact = new AndFact();
		List preConditionList = actionRule.getPreconditions();
		for(int i=0;i<preConditionList.size();++i)
		{
			Precondition pc = (Precondition)preConditionList.get(i);
			String pcRuleName = pc.getRuleName();
			ActionRule pcRule = (ActionRule)actionRules.get(pcRuleName);
			// Checked before recursing so the message names both the missing rule and the rule
			// that refers to it.
			if(pcRule==null)
			{
				throw new IllegalArgumentException(new StringBuffer("Unable to resolve precondition rule '").append(pcRuleName).append("' of rule '").append(ruleName).append("'").toString());
			}
			// The recursive call clones the precondition rule's LHS again, so each rule gets its
			// own copies.
			Fact pcRuleFact = buildPreconditionFact(pcRuleName);
			if(pc.isNegated())
			{
				pcRuleFact = NetworkUtil.invertFact(pcRuleFact);
			}
			// type 1 facts are flattened into their parts
			if(pcRuleFact.getType() == Fact.AND_FACT)
			{
				Iterator /*Fact*/ it = pcRuleFact.getFactVector().iterator();
				while(it.hasNext())
				{
					preConditionsFact.addFact((Fact)it.next());
				}
			}
			else
			{
				preConditionsFact.addFact(pcRuleFact);
			}
		}//for(int i=0;i<preConditionList.size();++i)
		
		try
		{
			Iterator /*Fact*/ it = actionRule.getLHS().iterator();
			while(it.hasNext())
			{
				Fact aFact = (Fact)it.next();
				// An AND fact is opened one level and its parts cloned singly, so the result stays
				// one flat AND instead of an AND nested inside another.
				if (aFact.getType() == Fact.AND_FACT)
				{
					Iterator /*Fact*/ it1 = aFact.getFactVector().iterator();
					while (it1.hasNext())
					{
						Fact subFact = (Fact) it1.next();
						// Cloned so that the evaluator built from this fact does not share fact
						// objects with the ruleset's own LHS or with other rules that use this
						// rule as a precondition.
						subFact = (Fact)subFact.clone();
						preConditionsFact.addFact(subFact);
					}//inner while(...)
				}
				else
				{
					aFact = (Fact)aFact.clone();
					preConditionsFact.addFact(aFact);
				}//else
			}//while(it.hasNext)
		}
		catch (CloneNotSupportedException ex)
		{
			ex.printStackTrace();
			throw new RuntimeException(new StringBuffer("Unable to clone facts: ").append(ex.getMessage()).toString());
		}//catch(CloneNotSupportedException ex)
		Fact retVal = null;
		
		Iterator it = null;
		// Example: rule R has precondition P, whose LHS is [c], and R's own LHS is [AND(a,b)]; P
		// yields c alone, so R gets AND(c, a', b') with a' and b' clones. With no preconditions
		// and an empty LHS the empty AndFact is returned.
		if(preConditionsFact.getFactVector().size()==1)
		{
			retVal = (Fact)preConditionsFact.getFactVector().get(0);
		}
		else
		{
			retVal = preConditionsFact;
		}
		return retVal;
	}
	
	public int getNextFactId()
	{
		// Post-increment, so the value returned is the one before counting up.
		return factIdCounter++;
	}
	
	/**
	 * Returns the ExpressionEvaluator created with this context in initialize.
	 */
	public NodeEvaluator getWorkingMemory()
	{
		return nodeFactory;
	}
	
	/**
	 * Linear scan over reteFacts; null when no fact has that id, as after a reset.
	 */
	public BvReteFact findFactById(int id)
	{
		BvReteFact rf = null;
		Iterator/*BvReteFact*/ e = reteFacts.iterator();
		while(e.hasNext())
		{
			rf = (BvReteFact)e.next();
			if(rf.factId==id)
			{
				return rf;
			}
		}
		return null;
	}
	
	/**
	 * Index is the position in assertion order, not the fact id; an out-of-range index throws from
	 * List.get.
	 */
	public BvReteFact getFactAt(int index)
	{
		return (BvReteFact)reteFacts.get(index);
	}

	/**
	 * @return the ruleEngineMediator
	 */
	public IRuleEngineMediator getRuleEngineMediator()
	{
		return ruleEngineMediator;
	}
	
	public Ruleset getRuleset() {
		return mainRuleset;
	}

	/**
	 * Guid first, then name, as for decisions.
	 */
	public TaskRunner getTaskExecutor(String taskName, String taskGuid)
	{
		if(taskName==null && taskGuid==null)
		{
			throw new IllegalArgumentException("name or guid must be specified");
		}
		TaskRunner retVal = null;
		if(taskGuid!=null)
		{
			retVal = (TaskRunner)taskExecutors.get(taskGuid);
			if(retVal!=null)
			{
				return retVal;
			}
		}
		
		if(taskName!=null)
		{
			retVal = (TaskRunner)taskExecutors.get(taskName);
			if(retVal!=null)
			{
				return retVal;
			}
		}
		return null;
	}
	
	/**
	 * ScopeFacts always answers null here, so only scopes of other types can shadow a store
	 * variable.
	 */
	public Variable getVariable(String variableName)
	{
		for(int i=scopeStack.size()-1; i>=0; --i)
		{
			IEvaluationContext.Scope scope = (IEvaluationContext.Scope)scopeStack.get(i);
			Variable retVal = scope.getVariable(variableName);
			if(retVal!=null)
			{
				return retVal;
			}
		}
		return variableStore.getVariable(variableName);
	}

	public PTNode getVariableInitialExpression(String variableName)
	{
		// The initial expression comes from the same scope that reported the variable, so a
		// scope's getVariableInitialExpression is called only for names it holds.
		for(int i=scopeStack.size()-1; i>=0; --i)
		{
			IEvaluationContext.Scope scope = (IEvaluationContext.Scope)scopeStack.get(i);
			Variable retVal = scope.getVariable(variableName);
			if(retVal!=null)
			{
				return scope.getVariableInitialExpression(variableName);
			}
		}
		return variableStore.getVariableInitialExpression(variableName);
	}
	
	public Value getVariableValue(String variableName)
	{
		// Same search as getVariable; a ScopeFacts throws from getVariableValue, but this loop
		// never calls it because its getVariable returns null.
		for(int i=scopeStack.size()-1; i>=0; --i)
		{
			IEvaluationContext.Scope scope = (IEvaluationContext.Scope)scopeStack.get(i);
			Variable retVal = scope.getVariable(variableName);
			if(retVal!=null)
			{
				return scope.getVariableValue(variableName);
			}
		}
		return variableStore.getVariableValue(variableName);
	}
	
	/**
	 * Returns a copy, empty for an unknown schema, so callers cannot change the memory through it.
	 */
	public List /*XMLObject*/ getXMLObjects(String schemaName)
	{
		if(schemaName==null)
		{
			throw new IllegalArgumentException("schemaName must not be null");
		}
		List retVal = new ArrayList();
		XmlMemory xmlMemory = (XmlMemory)xmlMemories.get(schemaName);
		if(xmlMemory != null)
		{
			retVal.addAll(xmlMemory.getObjects());
		}
		return retVal;
	}

	private void initialize()
	throws RuleException
	{
		// Created first because the builders called below receive this context and may look up
		// variables or scopes through it.
		scopeStack = new Stack();
		
		allFacts = new ArrayList();
		reteFacts = new ArrayList();
		
		// getClass tries this loader first.
		classLoader=this.getClass().getClassLoader();
		
		nodeFactory=new ExpressionEvaluator(this);
		
		assertedObjects=new ArrayList();
		
		// Walks the whole main ruleset to gather every kind it names; the global ruleset is not
		// walked.
		KindIdAssigner preprocessOperation=new KindIdAssigner();
		mainRuleset.doRecursive(preprocessOperation);
		kindIds=preprocessOperation.getKindIds();

		kindNames = new String[kindIds.size()];

		memories = new HashMap();
		xmlMemories = new HashMap();

		{
			Iterator /*Map.Entry*/ it = kindIds.entrySet().iterator();
			
			while(it.hasNext())
			{
		        Map.Entry entry = (Map.Entry)it.next();
		        String kindName=(String)entry.getKey();
		        Integer kindIdObj = (Integer)entry.getValue();
		        
		        // Each id is the index of its name, so the ids must be dense from 0.
		        kindNames[kindIdObj.intValue()] = kindName;
		        
		        // A plain kind gets its own memory; for an XML kind, the text before the first ':'
		        // names a schema, and several kinds sharing a schema share one XmlMemory.
		        if(kindName.indexOf(':')==-1)
		        {
		        	WorkingMemory workingMemory = new WorkingMemory(kindName);
		        	memories.put(kindName,workingMemory);
		        }//if(kindName.indexOf(':')==-1)
		        else
		        {
		        	int index = kindName.indexOf(':');
		        	String schemaName = kindName.substring(0,index).intern();
		        	XmlMemory workingMemory = (XmlMemory)xmlMemories.get(schemaName);
		        	if(workingMemory == null)
		        	{
		        		workingMemory = new XmlMemory(schemaName);
		        		xmlMemories.put(schemaName,workingMemory);
		        	}
		        }//else
			}//while(it.hasNext())
		}
		
		// Variables come from the main ruleset only.
		variableStore = new BvVariableStore();
		
		{
			// All variables are registered with null first, so the store already knows every
			// variable while initial expressions are built in the next pass, whatever their
			// declaration order.
			Iterator/*Variable*/ it = mainRuleset.getVariables();
			
			while(it.hasNext())
			{
				Variable variable = (Variable)it.next();
				variableStore.addVariable(variable,null);
			}//while(it.hasNext())
		}

		{
			Iterator/*Variable*/ it = mainRuleset.getVariables();
			
			while(it.hasNext())
			{
				Variable variable = (Variable)it.next();
				Expression initExp = variable.getValue();
				// Built against the variable's declared type, unlike action expressions, which get
				// a null return type.
				PTNode initPTNode = ParseTreeBuilder.buildExpression(this,variable.getType(),initExp);
				variableStore.setVariableInitialExpression(variable.getName(), initPTNode);
			}//while(it.hasNext())
		}

		// Keyed by both name and guid, so buildPreconditionFact can resolve a precondition given
		// either.
		actionRules=new HashMap();
		{
			Iterator/*ActionRule*/ it = mainRuleset.getActionRules();
			while(it.hasNext())
			{
				ActionRule ar = (ActionRule)it.next();
				actionRules.put(ar.getName(),ar);
				actionRules.put(ar.getGUID(),ar);
			}//while(it.hasNext())
		}
		
		//handle decision tables if present
		decisionTableEvaluators=new HashMap();
		{
			List dtList = mainRuleset.getDecisionTableList();
			if(dtList!=null)
			{
				for(int i=0; i<dtList.size(); ++i)
				{
					DecisionTable dt = (DecisionTable)dtList.get(i);
					DecisionTableEvaluator2 dtEvaluator = new DecisionTableEvaluator2(this,dt);
					decisionTableEvaluators.put(dt.getName(), dtEvaluator);
					decisionTableEvaluators.put(dt.getGuid(), dtEvaluator);
				}//for(int i=0; i<dtList.size(); ++i)
			}//if(dtList!=null)
		}
		
		ruleEvaluators=new HashMap();
		{
			Iterator /*ActionRule*/ it = mainRuleset.getActionRules();
			while(it.hasNext())
			{
				ActionRule ar = (ActionRule)it.next();
				Fact ruleFact=buildPreconditionFact(ar.getName());
				List actionExecutors = createActionExecutors(ar, this);
				// Rules without an effective date and time get an unbounded duration.
				TimeDuration ruleEffectiveDuration = InfiniteTimeDuration.getInstance();
				if(ar.getEffectiveDateAndTime()!=null)
				{
					ruleEffectiveDuration = ar.getEffectiveDateAndTime().getTimeDuration();
				}
				ActionRuleEvaluator arEvaluator = new ActionRuleEvaluator(this,ar,ruleEffectiveDuration,ruleFact,actionExecutors);
				ruleEvaluators.put(ar.getName(), arEvaluator);
				ruleEvaluators.put(ar.getGUID(), arEvaluator);
			}
		}
		// Global rules go in after main rules, so a global rule with the same name or guid
		// replaces the main rule's entry in both maps.
		if(globalRuleset!=null)
		{
			{
				Iterator/*ActionRule*/ it = globalRuleset.getActionRules();
				while(it.hasNext())
				{
					ActionRule ar = (ActionRule)it.next();
					actionRules.put(ar.getName(),ar);
					actionRules.put(ar.getGUID(),ar);
				}//while(it.hasNext())
			}
			{
				Iterator /*ActionRule*/ it = globalRuleset.getActionRules();
				while(it.hasNext())
				{
					ActionRule ar = (ActionRule)it.next();
					Fact ruleFact=buildPreconditionFact(ar.getName());
					List actionExecutors = createActionExecutors(ar, this);
					TimeDuration ruleEffectiveDuration = InfiniteTimeDuration.getInstance();
					if(ar.getEffectiveDateAndTime()!=null)
					{
						ruleEffectiveDuration = ar.getEffectiveDateAndTime().getTimeDuration();
					}
					ActionRuleEvaluator arEvaluator = new ActionRuleEvaluator(this,ar,ruleEffectiveDuration,ruleFact,actionExecutors);
					ruleEvaluators.put(ar.getName(), arEvaluator);
					ruleEvaluators.put(ar.getGUID(), arEvaluator);
				}
			}
		}

		decisionExecutors = new HashMap();
		
		List decisions = mainRuleset.getDecisions();
		for(int i=0; i<decisions.size(); ++i)
		{
			Decision decision = (Decision)decisions.get(i);
			
			DecisionRunner executor = new DecisionRunner(this,decision);
			
			// A decision without a guid, or without a name value, is simply not reachable by that
			// key; with neither it is built but unreachable.
			if(decision.getGuid()!=null)
			{
				decisionExecutors.put(decision.getGuid(),executor);
			}
			
			I18NString string = decision.getName();
			if(string!=null && string.getValue()!=null)
			{
				decisionExecutors.put(string.getValue(),executor);
			}
		}//for(int i=0; i<decisions.size(); ++i)
		
		taskExecutors = new HashMap();
		
		// Same guid-and-name keying as decisions.
		List tasks = mainRuleset.getTasks();
		for(int i=0; i<tasks.size(); ++i)
		{
			Task task = (Task)tasks.get(i);
			
			TaskRunner executor = new TaskRunner(this,task);
			
			if(task.getGuid()!=null)
			{
				taskExecutors.put(task.getGuid(),executor);
			}
			
			I18NString string = task.getName();
			if(string!=null && string.getValue()!=null)
			{
				taskExecutors.put(string.getValue(),executor);
			}
		}//for(int i=0; i<tasks.size(); ++i)
		
		flows = new HashMap();
		// Flows are stored as they are; no runner is built for them here.
		List /*Flow*/ flowList = mainRuleset.getFlows();
		for(int i=0;i<flowList.size();++i)
		{
			Flow flow = (Flow)flowList.get(i);
			if(flow.getGuid()!=null)
			{
				flows.put(flow.getGuid(), flow);
			}
			I18NString name = flow.getName();
			if(name!=null && name.getValue()!=null)
			{
				flows.put(name.getValue(), flow);
			}
		}
	}//initialize()
	
	/**
	 * Listeners are called in the order they were added; count is read once, so a listener added
	 * during this round is first called on the next notification.
	 */
	public void notifyAfterExecution(Action action)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(action);
		}//inner for
	}
	
	/**
	 * The remaining after-notifications below differ only in the element type and the listener
	 * overload they call.
	 */
	public void notifyAfterExecution(ActionRule actionRule)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(actionRule);
		}//inner for
	}
	
	public void notifyAfterExecution(Decision decision)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(decision);
		}//inner for
	}
	
	public void notifyAfterExecution(Flow flow)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(flow);
		}//inner for
	}
	
	public void notifyAfterExecution(FlowAction flowAction)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(flowAction);
		}//inner for
	}
	
	public void notifyAfterExecution(IfThenBlockFA ifBlock)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(ifBlock);
		}//inner for
	}
	
	public void notifyAfterExecution(IfThenBlockTA ifBlock)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(ifBlock);
		}//inner for
	}
	
	public void notifyAfterExecution(RefAction refAction)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(refAction);
		}//inner for
	}
	
	public void notifyAfterExecution(Ruleset ruleset)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(ruleset);
		}//inner for
	}
	
	public void notifyAfterExecution(Step step)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(step);
		}//inner for
	}
	
	public void notifyAfterExecution(Task task)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(task);
		}//inner for
	}
	
	public void notifyAfterExecution(TaskAction taskAction)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.afterExecute(taskAction);
		}//inner for
	}
	
	public void notifyAfterExecution(XmlAction xmlAction)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			// Listeners receive afterExecute here, matching the other after-notifications.
			listener.afterExecute(xmlAction);
		}//inner for
	}
	
	/**
	 * Before-notifications follow the same pattern and order as the after-notifications.
	 */
	public void notifyBeforeExecution(Action action)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(action);
		}//inner for
	}
	
	public void notifyBeforeExecution(ActionRule actionRule)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(actionRule);
		}//inner for
	}
	
	public void notifyBeforeExecution(Decision decision)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(decision);
		}//inner for
	}
	
	public void notifyBeforeExecution(Flow flow)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(flow);
		}//inner for
	}
	
	public void notifyBeforeExecution(FlowAction flowAction)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(flowAction);
		}//inner for
	}
	
	public void notifyBeforeExecution(IfThenBlockFA ifBlock)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(ifBlock);
		}//inner for
	}
	
	public void notifyBeforeExecution(IfThenBlockTA ifBlock)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(ifBlock);
		}//inner for
	}
	
	public void notifyBeforeExecution(RefAction refAction)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(refAction);
		}//inner for
	}
	
	/**
	 * Called once for a whole ruleset, around the rule-level notifications that follow inside it.
	 */
	public void notifyBeforeExecution(Ruleset ruleset)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(ruleset);
		}//inner for
	}
	
	public void notifyBeforeExecution(Step step)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(step);
		}//inner for
	}
	
	public void notifyBeforeExecution(Task task)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(task);
		}//inner for
	}
	
	public void notifyBeforeExecution(TaskAction taskAction)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(taskAction);
		}//inner for
	}
	
	public void notifyBeforeExecution(XmlAction xmlAction)
	{
		if (flowListeners == null){
			return;
		}
		int count = flowListeners.size();
		for (int i = 0; i < count; ++i)
		{
			IFlowExecutionListener listener = (IFlowExecutionListener) flowListeners.get(i);
			listener.beforeExecute(xmlAction);
		}//inner for
	}

	/**
	 * Throws EmptyStackException from java.util.Stack when no scope is pushed; popScope behaves
	 * the same.
	 */
	public IEvaluationContext.Scope peekScope()
	{
		return (IEvaluationContext.Scope)scopeStack.peek();
	}
	
	public IEvaluationContext.Scope popScope()
	{
		return (IEvaluationContext.Scope)scopeStack.pop();
	}
	
	/**
	 * Scopes are searched from the most recently pushed, so pushes and pops must pair up before
	 * reset, which refuses a non-empty stack.
	 */
	public void pushScope(IEvaluationContext.Scope scope)
	{
		scopeStack.push(scope);
	}
	
	/**
	 * List.remove drops only the first occurrence, so a listener added twice must be removed
	 * twice.
	 */
	public void removeFlowExecutionListener(IFlowExecutionListener listener)
	{
		if(listener == null)
		{
			throw new IllegalArgumentException("listener must not be null");
		}
		if(flowListeners == null)
		{
			return;
		}
		flowListeners.remove(listener);
		if(flowListeners.size() == 0)
		{
			flowListeners = null;
		}
	}
	
	public void reset()	throws ReteRuleException
	{
		// The counter and calendar are cleared before the scope check, so they are reset even when
		// the check throws.
		factIdCounter = 0;
		calendar = null;
		if(scopeStack.size()!=0)
		{
			throw new ReteRuleException("scopeStack not empty!!!");
		}
		
		// New lists replace the old ones, so lists handed out earlier by getAllFacts or
		// getAssertedObjects keep their old contents.
		allFacts = new ArrayList();
		reteFacts = new ArrayList();
		
		assertedObjects = new ArrayList();
		
		variableStore.reset();
		
		{
			// Memories are emptied but kept, since they come from the ruleset's kinds and are not
			// rebuilt.
			Iterator /*Map.Entry*/ it = memories.entrySet().iterator();
			
			while(it.hasNext())
			{
				Map.Entry entry = (Map.Entry)it.next();
				WorkingMemory workingMemory = (WorkingMemory)entry.getValue();
				workingMemory.clear();
			}//while(it.hasNext())
		}

		{
			Iterator /*Map.Entry*/ it = xmlMemories.entrySet().iterator();
			
			while(it.hasNext())
			{
				Map.Entry entry = (Map.Entry)it.next();
				XmlMemory workingMemory = (XmlMemory)entry.getValue();
				workingMemory.clear();
			}//while(it.hasNext())
		}
	}
	
	/**
	 * Returns the root element of the first XML object of that schema; unlike the path forms
	 * below, it does not look in the scopes.
	 */
	public Element resolveElement(String schemaName)
	{
		XmlMemory workingMemory = (XmlMemory)xmlMemories.get(schemaName);
		if(workingMemory == null)
		{
			return null;
		}
		List xmlObjects = workingMemory.getObjects();
		if(xmlObjects.size() == 0)
		{
			return null;
		}
		XMLObject xmlObject = (XMLObject)xmlObjects.get(0);
		return xmlObject.getXmlAsDocument().getDocumentElement();
	}
	
	/**
	 * StringTokenizer skips empty tokens, so "/order//item" gives ["order", "item"], the same as
	 * "order/item".
	 */
	public Element resolveElement(String schemaName, String xpath)
	{
		StringTokenizer st = new StringTokenizer(xpath, "/");
		int count = st.countTokens();
		String xpathTokens[] = new String[count];
		for(int j=0; j<count; ++j)
		{
			String pathToken = st.nextToken();
			xpathTokens[j] = pathToken;	
		}
		
		return resolveElement(schemaName, xpathTokens);
	}//resolveElement
	
	
	/**
	 * Scopes are searched from the top; then objects of the schema in assertion order, each
	 * matched at the root and, failing that, among its children.
	 */
	public Element resolveElement(String schemaName, String xpathTokens[])
	{
		for(int j=scopeStack.size()-1; j>=0; --j)
		{
			IEvaluationContext.Scope scope = (IEvaluationContext.Scope)scopeStack.get(j);
			Element retVal = scope.resolveElement(schemaName, xpathTokens);
			if(retVal!=null)
			{
				return retVal;
			}
		}
		
		XmlMemory workingMemory = (XmlMemory)xmlMemories.get(schemaName);
		if(workingMemory == null)
		{
			return null;
		}
		
		List xmlObjectsList = workingMemory.getObjects();
		
		for(int i=0; i<xmlObjectsList.size(); ++i)
		{
			XMLObject xmlObject = (XMLObject)xmlObjectsList.get(i);
			
			// Objects are filed under this same schema name in assertObject; the check repeats
			// that test for each one.
			if(NetworkUtil.getSchemaName(xmlObject).equals(schemaName))
			{
				Element rootElement = xmlObject.getXmlAsDocument().getDocumentElement();
				
				if(NetworkUtil.doesElementMatchXpath(rootElement, xpathTokens) == true)
				{
					return rootElement;
				}
				else
				{
					Element retVal = NetworkUtil.resolveElementFromChildren(rootElement, xpathTokens);
					if(retVal != null)
					{
						return retVal;
					}
				}
				
			}
			
		}//for(int i=0; i<xmlObjectsList.size(); ++i)
		
		return null;
		
	}//resolveElement
	
	/**
	 * No bounds check, unlike getKindNameById; an id outside 0..kindNames.length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BvReteFact resolveFact(int kindId)
	{
		String kindName = kindNames[kindId];
		return resolveFact(kindName);
	}//resolveFact(int kindId)
	
	/**
	 * Scope facts win over working memory; in a memory the first token's fact is returned, so with
	 * several facts of one kind only the earliest still held is found.
	 */
	public BvReteFact resolveFact(String kindName)
	{
		for(int i=scopeStack.size()-1; i>=0; --i)
		{
			IEvaluationContext.Scope scope = (IEvaluationContext.Scope)scopeStack.get(i);
			BvReteFact retVal = scope.resolveFact(kindName);
			if(retVal!=null)
			{
				return retVal;
			}
		}
		
		// XML kinds have no WorkingMemory, so outside a scope they resolve to null here.
		WorkingMemory workingMemory = (WorkingMemory)memories.get(kindName);
		
		if(workingMemory==null)
		{
			return null;
		}
		ReteTokenList tokens = workingMemory.getTokens();
		if(tokens.count>0)
		{
			BvReteToken token = tokens.tokens[0];
			return token.getFact(0);
		}
		else
		{
			return null;
		}
	}//resolveFact(String kindName)

	/**
	 * Each matching memory drops every token holding the very same object, compared by reference.
	 */
	public void retractFact(BvReteFact reteFact)
	throws ReteRuleException
	{
		Iterator /*Map.Entry*/ e = memories.entrySet().iterator();
		while(e.hasNext())
		{
			Map.Entry entry = (Map.Entry)e.next();
			WorkingMemory memory = (WorkingMemory)entry.getValue();
			if(memory.matchesFact(reteFact))
			{
				memory.retractMatchingFacts(reteFact);
			}
		}
		
		// Removed from the list by equals, after the memories are updated.
		reteFacts.remove(reteFact);
	}

	/**
	 * An unknown id is ignored without an error.
	 */
	public void retractFactById(int id)
	throws ReteRuleException
	{
		BvReteFact rf = findFactById(id);
		if(rf!=null)
		{
			retractFact(rf);
		}
	}

	/**
	 * Sets the date to return via getCalendar. If null is supplied, then the
	 * current date is set.
	 *
	 * @param calendar Date to be returned via getCalendar
	 */
	public void setCalendar(Calendar calendar) {
		if(calendar == null)
		{
			this.calendar = Calendar.getInstance();
		}
		else
		{
			this.calendar = calendar;
		}
	}

	/**
	 * The innermost scope holding the variable takes the value; otherwise the store does, with
	 * false passed as its third argument.
	 */
	public void setVariable(String variableName, Value value, boolean revaluate)
	{
		try
		{
			boolean done=false;
			
			for(int i=scopeStack.size()-1; i>=0; --i)
			{
				IEvaluationContext.Scope scope = (IEvaluationContext.Scope)scopeStack.get(i);
				if(scope.getVariable(variableName)!=null)
				{
					((LocalVariableContext)scope).setValue(variableName, value);
					done=true;
					break;
				}
			}
			if(done==false)
			{
				variableStore.setVariableValue(variableName, value, false);
			}
		}
		catch (ReteException ex)
		{
			ex.printStackTrace();
			// A ReteException from either store becomes an unchecked IllegalArgumentException
			// carrying the same message.
			throw new IllegalArgumentException(ex.getMessage());
		}
	}
	
	/**
	 * Facts visible only while this scope is on the stack, kept apart from the working memories:
	 * class facts by kind name, XML facts by schema name.
	 */
	private class ScopeFacts implements IEvaluationContext.Scope
	{
		private Map/*String,List*/ classFacts;
		private Map/*String,List*/ xmlFacts;
		
		public ScopeFacts()
		{
			// Example: 10 kinds give a capacity of 15, which under HashMap's default 0.75 load
			// factor holds 11 entries before resizing; class entries never exceed the number of
			// memories.
			int initialCapacity=(int)(kindIds.size()*1.5);
			classFacts=new HashMap(initialCapacity);
			xmlFacts=new HashMap();
		}//ScopeFacts()
		
		/**
		 * Records the fact into the scope's own lists so later scope lookups can resolve it; class
		 * facts are filed under the class name of every WorkingMemory that matches, so one fact
		 * can appear under several names.
		 */
		public void addFact(BvReteFact reteFact)
		{
			if (!(reteFact instanceof BvXMLReteFact))
			{
				Iterator/*Map.Entry*/ e = memories.entrySet().iterator();
				while(e.hasNext())
				{
					Map.Entry entry = (Map.Entry)e.next();
					WorkingMemory jMemory = (WorkingMemory)entry.getValue();
					if(jMemory.matchesFact(reteFact))
					{
						String className = jMemory.getClassName();
						List factsList = (List)classFacts.get(className);
						if(factsList==null)
						{
							factsList=new ArrayList();
							classFacts.put(className,factsList);
						}
						factsList.add(reteFact);
					}
				}
			}
			else
			{
				// XML facts are grouped by the schemaName field of the fact itself.
				BvXMLReteFact xrf = (BvXMLReteFact)reteFact;
				List xmlFactsList = (List)xmlFacts.get(xrf.schemaName);
				if(xmlFactsList == null)
				{
					xmlFactsList = new ArrayList();
					xmlFacts.put(xrf.schemaName,xmlFactsList);
				}
				xmlFactsList.add(xrf);
			}//else
		}
		
		public void clear()
		{
			classFacts.clear();
			xmlFacts.clear();
		}//clear()

		/**
		 * Returns null for every name, so this scope never shadows a variable; the two methods
		 * below are reached only if a caller skips that check.
		 */
		public Variable getVariable(String variableName)
		{
			return null;
		}
		
		public PTNode getVariableInitialExpression(String variableName)
		{
			throw new IllegalArgumentException(new StringBuffer("No variable with name '").append(variableName).append("' in scope").toString());
		}
		
		public Value getVariableValue(String variableName)
		{
			throw new IllegalArgumentException(new StringBuffer("No variable with name '").append(variableName).append("' in scope").toString());
		}

		/**
		 * Facts can only be dropped all at once through clear.
		 */
		public void removeFact(BvReteFact fork)
		{
			throw new UnsupportedOperationException();
		}

		public Element resolveElement(String schemaName, String xpath)
		{
			// The path is only tokenized when there are facts to match.
			List factsList = (List)xmlFacts.get(schemaName);
			if(factsList != null && factsList.size() > 0)
			{
				String xpathTokens[] = NetworkUtil.tokenize(xpath, "/");
				return resolveElement(schemaName, xpathTokens);
			}
			return null;
		}

		public Element resolveElement(String schemaName, String xpathTokens[])
		{
			List factsList = (List)xmlFacts.get(schemaName);
			if(factsList == null || factsList.size() == 0)
			{
				return null;
			}
			// Two passes: an exact path match in any fact beats a nearby match in an earlier one.
			int count = factsList.size();
			for(int i=0; i<count; ++i)
			{
				BvXMLReteFact xrf = (BvXMLReteFact)factsList.get(i);
				
				if(NetworkUtil.doesElementMatchXpath(xrf.element, xpathTokens) == true)
				{
					return xrf.element;
				}
				
			}//for(int i=0; i<count; ++i)
			
			for(int i=0; i<count; ++i)
			{
				BvXMLReteFact xrf = (BvXMLReteFact)factsList.get(i);
				
				Element retVal = NetworkUtil.resolveNearbyElement(xrf.element, xpathTokens);
				if(retVal != null)
				{
					return retVal;
				}
			}//for(int i=0; i<count; ++i)
			return null;
		}//resolveElement(String schemaName, String xpathTokens[])
		
		/**
		 * A plain kind returns the first fact filed under it; an XML kind is split at its first
		 * ':' into schema and path, and the first fact whose element matches the whole path is
		 * returned, with no nearby search.
		 */
		public BvReteFact resolveFact(String kindName)
		{
			int index = kindName.indexOf(':');
			if(index == -1)
			{
				List factsList = (List)classFacts.get(kindName);
				if(factsList != null && factsList.size()>0)
				{
					return (BvReteFact)factsList.get(0);
				}
			}
			else
			{
				String schemaName = kindName.substring(0, index);
				List factsList = (List)xmlFacts.get(schemaName);
				if(factsList == null)
				{
					return null;
				}
				
				int count = factsList.size();
				String xpathTokens[] = null;
				String xpath = kindName.substring(index+1);
				// Tokens are built only when there is a fact to test.
				if(count>0)
				{
					xpathTokens = NetworkUtil.tokenize(xpath, "/");
				}
				
				for(int i=0; i<count; ++i)
				{
					BvXMLReteFact xrf = (BvXMLReteFact)factsList.get(i);
					if(NetworkUtil.doesElementMatchXpath(xrf.element, xpathTokens) == true)
					{
						return xrf;
					}
					
				}//for(int i=0; i<count; ++i)
				
				return null;
				
			}//else
			return null;
		}//resolveFact(...)
	}//ScopeFacts
	
	/**
	 * Holds the tokens of all facts of one class kind; a fact matches when its type name is the
	 * same interned string or its object is an instance of the class once it can be loaded.
	 */
	private static class WorkingMemory
	{
		private ReteTokenList tokens;
		private String className;
		private String classNames[];
		private Class factClass;
		
		public WorkingMemory(String className)
		{
			if(className==null)
			{
				throw new IllegalArgumentException("className must not be null");
			}
			// Interned so that the reference comparison with a fact's interned type name works.
			className=className.intern();
			this.className=className;
			classNames=new String[1];
			classNames[0]=this.className;
			tokens=new ReteTokenList(true);
		}//WorkingMemory()
		
		/**
		 * Adds a token for the passed fact to this working memory iff the
		 * fact is of the type supported by this memory.
		 * 
		 * @param      fact	The fact to be considered for addition
		 * @return     true iff the fact was added; false otherwise
		 */
		public boolean addFactIfMatches(BvReteFact fact)
		{
			// The class is loaded from the first fact's own loader; on failure factClass stays
			// null and the next fact tries again. For a class of the bootstrap loader
			// getClassLoader returns null, and the resulting NullPointerException is swallowed by
			// this catch too.
			if(factClass==null)
			{
				ClassLoader cl = fact.factObject.getClass().getClassLoader();
				
				try
				{
					factClass=cl.loadClass(className);
				}
				catch(Exception e)
				{
					;//ignore exception
				}
			}//if(factClass==null)
			
			boolean accepted=false;
			
			// Reference comparison; it holds only for the same String instance, which interning
			// gives for equal names.
			if(fact.factType == className)
			{
				tokens.addToken(fact);
				accepted=true;
			}
			else if(factClass!=null && factClass.isInstance(fact.factObject)==true)
			{
				// The instance test also accepts subclasses and implementations, so one fact can
				// join several memories.
				tokens.addToken(fact);
				accepted=true;
			}
			return accepted;
		}//addFactIfMatches(...)
		
		/**
		 * Same test and lazy loading as addFactIfMatches, without adding a token.
		 */
		public boolean matchesFact(BvReteFact fact)
		{
			if(factClass==null)
			{
				ClassLoader cl = fact.factObject.getClass().getClassLoader();
				try
				{
					factClass=cl.loadClass(className);
				}
				catch(Exception e)
				{
					;//ignore exception
				}
			}
			
			boolean canAccept=false;
			
			if(fact.factType == className)
			{
				canAccept=true;
			}
			else if(factClass!=null && factClass.isInstance(fact.factObject)==true)
			{
				canAccept=true;
			}
			
			return canAccept;
			
		}//matchesFact(...)
		
		
		public void clear()
		{
			tokens.clear();
		}
	
		public String getClassName()
		{
			return className;
		}
		
		public ReteTokenList getTokens()
		{
			return tokens;
		}
		
		public boolean retractFactById(int factId)
		{
			boolean retracted = false;
			
			// Walks from the newest token down and stops at the first hit, so at most one token is
			// removed.
			for(int i=tokens.count-1; i>=0; --i)
			{
				BvReteToken token = tokens.tokens[i];
				if(token.getFact(0).factId==factId)
				{
					retracted=true;
					tokens.removeToken(i);
					break;
				}
			}
			return retracted;
		}
		
		public boolean retractMatchingFacts(BvReteFact fact)
		{
			boolean retVal = false;
			// Walking from the highest index down means a removal at i cannot move any token still
			// to be visited, whichever way removeToken fills the gap.
			for(int i=tokens.count-1; i>=0; --i)
			{
				BvReteToken token = tokens.tokens[i];
				BvReteFact oldFact = token.getFact(0);
				if(oldFact.factObject==fact.factObject)
				{
					tokens.removeToken(i);
					retVal=true;
				}
			}
			return retVal;
		}
		
		public String toString()
		{
			return new StringBuffer("JWM: ").append(className).toString();
		}
		
	}//WorkingMemory
	
	
	/**
	 * Keeps the XML objects of one schema in assertion order; getObjects returns the live list,
	 * whereas getXMLObjects on the context hands out a copy.
	 */
	private static class XmlMemory
	{
		private String schemaName;
		private List objects;
		
		public XmlMemory(String schemaName)
		{
			super();
			
			if(schemaName==null)
			{
				throw new IllegalArgumentException("schemaName must not be null");
			}
			
			// Interned like WorkingMemory's class name, so equal schema names share one String
			// instance.
			schemaName=schemaName.intern();
			this.schemaName=schemaName;
			
			objects = new ArrayList();
		}
		
		
		public void add(XMLObject object)
		{
			objects.add(object);
		}
		
		
		public void clear()
		{
			objects.clear();
		}
	
		public String getSchemaName()
		{
			return schemaName;
		}
	
		/**
		 * Index is the assertion position; an out-of-range index throws from List.get.
		 */
		public XMLObject get(int index)
		{
			return (XMLObject)objects.get(index);
		}
		
		public int size()
		{
			return objects.size();
		}
		
		public List getObjects()
		{
			return objects;
		}
		
		
	}//XmlMemory
	
}//end of class RuleEvaluationContext2
