/*
 * Holds the debugger state for one rule engine at a time (a Rete, a BvRete or a FlowEngine picked
 * by setCurrentEngine) and answers inspection queries about it: the pending firing queue, the
 * variables, the working-memory facts and the per-ruleset profiler statistics. Each query branches
 * on which engine reference is non-null and converts that engine's structures into the debug
 * package's transfer objects. Stepping control is shared state: resume, pause and the step methods
 * write mode and resumed, and isBreakPoint reads mode and the breakpoint list to decide whether to
 * stop. The resume and step methods also wake one thread waiting on this object's monitor.
 * getWorkingMemory must run before getWorkingMemoryObjectDetail, because the detail lookup
 * searches the fact list that getWorkingMemory stores.
 */
package com.melsanix.qrules.rete;

import com.melsanix.qrules.debug.BreakPoint;
import com.melsanix.qrules.debug.DebugEventHandler;
import com.melsanix.qrules.debug.FiringQueue;
import com.melsanix.qrules.debug.FiringQueueEntry;
import com.melsanix.qrules.debug.MessageSender;
import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.debug.ReteDebugContext;
import com.melsanix.qrules.debug.VariableEntry;
import com.melsanix.qrules.debug.WorkingMemoryObjectDetail;
import com.melsanix.qrules.debug.WorkingMemoryObjectHolder;
import com.melsanix.qrules.network.Activation;
import com.melsanix.qrules.network.Rete;
import com.melsanix.qrules.network.ReteFact;
import com.melsanix.qrules.network1.BvAgenda;
import com.melsanix.qrules.network1.BvRete;
import com.melsanix.qrules.network1.BvReteFact;
import com.melsanix.qrules.network1.BvReteNode;
import com.melsanix.qrules.network1.BvReteToken;
import com.melsanix.qrules.network1.BvRootNode;
import com.melsanix.qrules.network1.BvVariableStore;
import com.melsanix.qrules.network1.DebugFlowExecutionListener;
import com.melsanix.qrules.network1.FlowEngine;
import com.melsanix.qrules.network1.IEvaluationContext;
import com.melsanix.qrules.network1.IFlowEvaluationContext;
import com.melsanix.qrules.network1.IFlowExecutionListener;
import com.melsanix.qrules.network1.JavaKindNode;
import com.melsanix.qrules.network1.NetworkUtil;
import com.melsanix.qrules.network1.PTNode;
import com.melsanix.qrules.network1.PriorityQueue;
import com.melsanix.qrules.network1.ReteTokenList;
import com.melsanix.qrules.network1.RuleTokenInfo;
import com.melsanix.qrules.network1.Value;
import com.melsanix.qrules.network1.ValuePTNode;
import com.melsanix.qrules.network1.XMLKindNode;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.RulePriority;
import com.melsanix.qrules.rom.Variable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Default implementation of <code>ReteDebugContext</code>.
 */
public class DefaultReteDebugContext implements ReteDebugContext
{
  /**
   * The three engine references are assigned only in setCurrentEngine, which clears all three
   * first, so at most one of them is non-null at any time.
   */
  private BvRete bvRete;
  private Rete rete;
  private FlowEngine flowEngine;
  /**
   * Breakpoints are matched by List.contains and removed by List.remove, so both rely on
   * BreakPoint equality; adding the same breakpoint twice keeps two entries.
   */
  private List breakPoints = new ArrayList();
  /**
   * Stepping mode written by the control methods: 0 by resume, 1 by stepNext, 2 by stepOut, 3 by
   * stepOver and 4 by pause.
   */
  private int mode;
  /**
   * Volatile so that a flag set through resume or a step method on one thread is seen by another
   * thread polling isResumed.
   */
  private volatile boolean resumed;
  /**
   * When true, the next isBreakPoint call stops exactly once and then clears the flag.
   */
  private boolean firstTime;
  private String eventPrefix;
  private String tracePrefix;
  private Properties debugProperties;
  private MessageSender messageSender;
  private DebugEventHandler handler;
  /**
   * Snapshot of the facts built by the latest getWorkingMemory call, holding ReteFact or
   * BvReteFact elements; getWorkingMemoryObjectDetail searches it by id.
   */
  private List facts;
  /**
   * Maps a ruleset name to the ProfilerResult last stored by consolidateStatistics; a later call
   * for the same name replaces the earlier result.
   */
  private Map rulesetVsProfiler;
  private Activation currentActivation;

  /**
   * Creates <code>DefaultReteDebugContext</code> instance.
   */
  public DefaultReteDebugContext()
  {
    // The default constructor stops at the first breakpoint check; the Properties constructor
    // overrides this flag through initialize.
    this.firstTime = true;
    this.mode = 0;
    this.rulesetVsProfiler = new HashMap(5);
  }

  /**
   * Create <code>DefaultReteDebugContext</code> with the supplied
   * debug <code>Properties</code>.
   * @param debugProps Debug properties.
   */
  public DefaultReteDebugContext(Properties debugProps)
  {
    this();
    this.debugProperties = debugProps;
    // initialize reads debugProps at once, so the properties passed here must be non-null.
    initialize();
  }

  public Object clearAllBreakPoints()
  {
    // Removing every element of the list from itself leaves it empty.
    this.breakPoints.removeAll(this.breakPoints);
    return null;
  }

  public void consolidateStatistics()
  {
    if (this.rete == null)
    {
      return;
    }

    // Records the current Rete's profiler result under its ruleset name, so statistics from
    // rulesets run earlier survive a switch to another engine; for BvRete and flow engines nothing
    // is recorded.
    String ruleset = this.rete.getRuleset().getName();
    ProfilerResult pr = this.rete.getProfilerResult();
    this.rulesetVsProfiler.put(ruleset, pr);
  }

  /**
   * Creates <code>FiringQueueEntry</code> instance from supplied
   * <code>BvAgenda</code> and <code>RuleTokenInfo</code> instances.
   * @param agenda Agenda instance.
   * @param ruleTokenInfo Rule token information.
   * @return <code>FiringQueueEntry</code> instance.
   */
  private FiringQueueEntry createFiringQueueEntry(
    BvAgenda agenda, RuleTokenInfo ruleTokenInfo)
  {

    // The agenda resolves the rule from the token info's index; the token is rendered through
    // NetworkUtil rather than through its own display method.
    ActionRule rule = agenda.getRuleAtIndex(ruleTokenInfo.ruleIndex);
    return new FiringQueueEntry(rule.getName(), rule.getPriorityString(),
      rule.getSubPriorityString(), NetworkUtil.toDisplayString(ruleTokenInfo.ruleToken));

  }

  /**
   * Because setCurrentEngine keeps at most one reference set, the order of these checks never
   * changes the result; null means no engine has been set.
   */
  public Object getCurrentEngine()
  {
    if (this.rete != null)
    {
      return this.rete;
    }

    if (this.bvRete != null)
    {
      return this.bvRete;
    }

    if (this.flowEngine != null)
    {
      return this.flowEngine;
    }

    return null;
  }

  public Properties getDebugProperties()
  {
    return this.debugProperties;
  }

  public DebugEventHandler getEventHandler()
  {
    return this.handler;
  }

  public FiringQueue getFiringQueue()
  {
    // With no engine set, an empty queue with no ruleset name is returned.
    FiringQueue fqueue = new FiringQueue();
    
    // check whether it is a Rete engine
    if (this.rete != null)
    {
      fqueue.setRulesetName(this.rete.getRuleset().getName());
      // Entries follow the priority order built by getOrderedActivations, and inactive activations
      // are left out.
      List list = getOrderedActivations();
      for (int i = 0; i < list.size(); i++)
      {
        Activation a = (Activation)list.get(i);
        ActionRule rule = this.rete.getActionRule(a.getRule());
        FiringQueueEntry entry = new FiringQueueEntry(rule.getName(), rule
                                                      .getPriorityString(), rule.getSubPriorityString(),
                                                      a.getToken().displayString());
        fqueue.add(entry);
      }

      return fqueue;
    } 

    if (this.bvRete != null)
    {
      fqueue.setRulesetName(this.bvRete.getRuleset().getName());
      BvAgenda agenda = this.bvRete.getAgenda();
      com.melsanix.qrules.network1.FiringQueue2 fq = agenda.getFiringQueue();
      // The agenda's queue is iterated through the network1 PriorityQueue type.
      Iterator it = ((PriorityQueue)fq).iterator();
      RuleTokenInfo ruleTokenInfo = agenda.getCurrentRuleTokenInfo();
      FiringQueueEntry entry = null;
      // The rule-token pair currently being processed is no longer in the queue, so it is listed
      // first, ahead of the waiting entries.
      if (ruleTokenInfo != null)
      {
        entry = createFiringQueueEntry(agenda, ruleTokenInfo);
        fqueue.add(entry);
      }

      while (it.hasNext())
      {
        ruleTokenInfo = (RuleTokenInfo)it.next();
        entry = createFiringQueueEntry(agenda, ruleTokenInfo);
        fqueue.add(entry);
      }

      return fqueue;
    }

    return fqueue;
  }

  public MessageSender getMessageSender()
  {
    return this.messageSender;
  }

  public int getMode()
  {
    return this.mode;
  }

  public boolean isResumed()
  {
    return this.resumed;
  }

  /**
   * Get the list of current <code>Activations</code> in descending order
   * of priority. First in the list has the highest priority. <b>Note:</b> This's
   * used <b>only</b> in <tt>Rete</tt> instance.
   * @return List of current <code>Activation</code> instances.
   */
  private List getOrderedActivations()
  {
    // Builds the list by insertion sort: each active activation goes before the first entry it
    // beats by isHigherRulePriority, or at the end if it beats none. Example: with [A(high),
    // B(low)] already placed, an activation C that does not beat A but beats B is inserted at
    // index 1, giving [A, C, B].
    List temp = new ArrayList();

    // Null check
    if (this.rete == null)
    {
      return temp;
    }

    // First get all the activations
    Enumeration e = this.rete.getActivations();

    // Now organize the activations in descending order of priority
    while (e.hasMoreElements())
    {
      Activation a = (Activation)e.nextElement();
      boolean addedCurrentElement = false;

      // Do not consider inactive rules
      if (!a.isInactive())
      {
        // The first active activation starts the list without any priority comparison.
        if (temp.isEmpty())
        {
          temp.add(a);
          continue;
        }

        RulePriority priority = a.getRulePriority();
        for (int i = 0; i < temp.size(); i++)
        {
          // Entries that the new activation does not beat stay ahead of it, so one that beats none
          // of them keeps its enumeration position relative to them.
          if (priority.isHigherRulePriority(((Activation)temp.get(i))
            .getRulePriority()))
          {
            temp.add(i, a);
            addedCurrentElement = true;
            break;
          }
        }

        if (!addedCurrentElement)
        {
          temp.add(a);
        }
      }
    }

    return temp;
  }

  public Map getRuleStatistics()
  {
    // Other engines produce no statistics, so callers get an empty map rather than null.
    if (this.rete == null)
    {
      return new HashMap();
    }

    // Statistics are only gathered for a Rete engine.
    String ruleset = this.rete.getRuleset().getName();
    // The live profiler result of the current Rete is put into a copy of the stored map, so the
    // caller sees current numbers without changing rulesetVsProfiler. Example: stored {A: pa} with
    // the engine running ruleset B gives {A: pa, B: pb}, while the stored map still holds only A.
    ProfilerResult pr = this.rete.getProfilerResult();
    pr.setRulesetName(ruleset);
    Map clonedMap = null;
    try
    {
      clonedMap = (HashMap)((HashMap)this.rulesetVsProfiler).clone();
    }
  catch(Exception e)
    {
      e.printStackTrace();
    }

    // clone() is shallow, so the profiler results are shared.
    clonedMap.put(ruleset, pr);
    return clonedMap;
  }

  public List getVariables()
  {
    // Each branch lists only the engine that is set; with none set the list is empty.
    List retList = new ArrayList();

    // Check whether it's a Rete
    if (this.rete != null)
    {
      Iterator it = this.rete.getVariableStore().getVariableMap().values()
                        .iterator();
      while (it.hasNext())
      {
        // Now get list of all Variable entries
        Variable var = (Variable)it.next();
        // Only assignable variables are listed; the actual value is preferred, and the initial
        // value is shown only when it holds nothing but primitives.
        if (var.isAssignable())
        {
          VariableEntry varEntry = new VariableEntry();
          varEntry.setVariableName(var.getName());
          // get the non-initial variable value
          if (var.getActualValue() != null)
          {
            varEntry.setVariableValue(var.getActualValue().toString());
          }
          else
          {
            // get the initial variable value
            if (var.getValue().containsOnlyPrimitive())
            {
              try
              {
                String s = var.getValue().toString();
                varEntry.setVariableValue(s);
              }
              catch(Exception e)
              {
                // the initial value is left unset if it cannot be rendered
              }
            }
          }

          varEntry.setVariableType(var.getType());
          retList.add(varEntry);
        }
      }
      return retList;
    } 

    if (this.bvRete != null)
    {
      // For BvRete, variables are read in the store's name order, and values come from the
      // evaluation context rather than from the Variable object.
      IReteEvaluationContext context = this.bvRete.getReteContext();
      BvVariableStore variableStore = context.getVariableStore();
      List variableNames = variableStore.getVariableNames();
      for (int i = 0; i < variableNames.size(); i++)
      {
        String varName = (String)variableNames.get(i);
        Variable variable = variableStore.getVariable(varName);
        if (variable.isAssignable())
        {
          VariableEntry varEntry = new VariableEntry();
          varEntry.setVariableName(variable.getName());
          varEntry.setVariableType(variable.getType());
          Value value = ((IEvaluationContext)context)
                          .getVariableValue(varName);
          if (value != null)
          {
            if (value.fData != null)
            {
              varEntry.setVariableValue(value.fData.toString());
            }
          }
          else
          {
            // With no runtime value, only a literal initial expression (a ValuePTNode) yields a
            // display value; any other initial expression leaves the value unset.
            PTNode ptNode = variableStore.getVariableInitialExpression(varName);
            if (ptNode instanceof ValuePTNode)
            {
              value = ((ValuePTNode)ptNode).getValue();
              if (value != null)
              {
                if (value.fData != null)
                {
                  varEntry.setVariableValue(value.fData.toString());
                }
              }
            }
          }

          retList.add(varEntry);
        }
      }

      return retList;
    }

    if (this.flowEngine != null)
    {
      // For the flow engine the variable names come from the first DebugFlowExecutionListener
      // registered on the context.
      IFlowEvaluationContext context = this.flowEngine
                                         .getFlowEvaluationContext();
      List listeners = context.getFlowExecutionListeners();
      DebugFlowExecutionListener debugListener = null;
      for (int i = 0; i < listeners.size(); i++)
      {
        IFlowExecutionListener listener = (IFlowExecutionListener)listeners
                                            .get(i);
        if (listener instanceof DebugFlowExecutionListener)
        {
          debugListener = (DebugFlowExecutionListener)listener;
          break;
        }
      }

      List variableNames = null;
      if (debugListener != null)
      {
        variableNames = debugListener.getVariableNames(true);
      }
      else
      {
        // Without such a listener no variables are reported.
        variableNames = Collections.EMPTY_LIST;
      }

      // Unlike the two rule-engine branches, this loop does not filter on isAssignable.
      for (int i = 0; i < variableNames.size(); i++)
      {
        String varName = (String)variableNames.get(i);
        VariableEntry varEntry = new VariableEntry();
        varEntry.setVariableName(varName);
        Variable variable = context.getVariable(varName);
        varEntry.setVariableType(variable.getType());
        Value value = context.getVariableValue(varName);
        if (value != null)
        {
          if (value.fData != null)
          {
            varEntry.setVariableValue(value.fData.toString());
          }
        }
        else
        {
          PTNode ptNode = context.getVariableInitialExpression(varName);
          if (ptNode instanceof ValuePTNode)
          {
            value = ((ValuePTNode)ptNode).getValue();
            if (value != null)
            {
              if (value.fData != null)
              {
                varEntry.setVariableValue(value.fData.toString());
              }
            }
          }
        }

        retList.add(varEntry);
      }

      return retList;

    }

    return retList;
  }

  public List getWorkingMemory()
  {
    List l = new ArrayList();
    if (this.rete != null)
    {
      // The Rete branch takes the engine's fact list directly and keeps it as the lookup snapshot.
      this.facts = this.rete.getFacts();
      for (int i = 0; i < this.facts.size(); i++)
      {
        WorkingMemoryObjectHolder wm = new WorkingMemoryObjectHolder();
        ReteFact rf = (ReteFact)this.facts.get(i);
        wm.setObjectId(rf.getId());
        wm.setClassName(rf.getFact().getClass().getName());
        wm.setObjectValue(rf.getFact().toString());
        l.add(wm);
      }

      return l;
    }

    if (this.bvRete != null)
    {
      this.bvRete.getReteContext();
      BvRootNode rootNode = this.bvRete.getRootNode();
      // BvRete facts are gathered from the Java and XML kind nodes under the root; other successor
      // types are skipped.
      BvReteNode[] kindNodes = rootNode.getSuccessorNodes();
      Map factById = new HashMap();
      this.facts = new ArrayList();
      for (int i = 0; i < kindNodes.length; i++)
      {
        ReteTokenList tokenList = null;
        if (kindNodes[i] instanceof JavaKindNode)
        {
          tokenList = ((JavaKindNode)kindNodes[i]).getFactsList();
        }
        else if (kindNodes[i] instanceof XMLKindNode)
        {
          tokenList = ((XMLKindNode)kindNodes[i]).getFactsList();
        }
        
        if (tokenList != null)
        {
          // Token lists are walked from the last token to the first, and only tokens that are
          // BvReteFact instances count as facts.
          for (int j = tokenList.tokenCount() - 1; j >= 0; j--)
          {
            BvReteToken token = tokenList.getToken(j);
            if (token instanceof BvReteFact)
            {
              BvReteFact fact = (BvReteFact)token;
              Integer factId = new Integer(fact.factId);
              // A fact reached through several kind nodes is listed once, the first time its id is
              // seen.
              if (!factById.containsKey(factId))
              {
                factById.put(factId, fact);
                this.facts.add(fact);
                WorkingMemoryObjectHolder wm = new WorkingMemoryObjectHolder();
                wm.setObjectId(fact.factId);
                wm.setClassName(fact.factType);
                wm.setObjectValue(fact.factObject.toString());
                l.add(wm);
              }
            }
          }
        }
      }

      return l;
    }

    return l;
  }

  public WorkingMemoryObjectDetail getWorkingMemoryObjectDetail(
                                                                WorkingMemoryObjectHolder wmObjInfo) throws Exception
  {
    // retrieve the corresponding object from this.facts

    WorkingMemoryObjectDetail detail = new WorkingMemoryObjectDetail();
    // Linear search by object id; the loop stops at the first match, and an id that is not found
    // returns an empty detail.
    for (int i = 0; i < this.facts.size(); i++)
    {
      int factId = -1;
      Object reteFact = this.facts.get(i);
      Object factObject = null;
      if (reteFact instanceof ReteFact)
      {
        factId = ((ReteFact)reteFact).getId();
        factObject = ((ReteFact)reteFact).getFact();
      }
      else
      {
        factId = ((BvReteFact)reteFact).factId;
        factObject = ((BvReteFact)reteFact).factObject;
      }
      
      if (factId == wmObjInfo.getObjectId())
      {
        populateDetails(detail.getFieldValuePairs(), factObject);
        break;
      }
    }

    return detail;
  }

  /**
   * Initializes the state through access to properties.
   */
  private void initialize()
  {
    // Boolean(String) yields true only for "true" ignoring case, so a missing firsttimecheck
    // property turns the first stop off.
    this.firstTime = new Boolean(this.debugProperties
                                   .getProperty("firsttimecheck")).booleanValue();
    this.eventPrefix = (String)this.debugProperties
                         .getProperty("eventprefix");
    this.tracePrefix = (String)this.debugProperties
                         .getProperty("traceprefix");
  }

  public boolean isBreakPoint(BreakPoint br)
  {
    // The first-time stop happens before any mode or breakpoint check, so it fires even when no
    // breakpoints are set.
    if (this.firstTime)
    {
      this.firstTime = false;
      return true;
    }

    // step-next (1) and suspend (4) stop at every point
    if (this.mode == 1
      || this.mode == 4)
    {
      return true;
    }
    else
    {
      // In modes 0, 2 and 3, execution stops only at a registered breakpoint.
      return this.breakPoints.contains(br);
    }
  }

  public Object pause()
  {
    // Mode 4 makes isBreakPoint return true at the next check, which is where the engine halts;
    // pausing does not notify any waiting thread.
    this.mode = 4;
    System.out.println(" Pausing Engine ");
    return null;
  }

  /**
   * Populates Map with field names and values.
   * @param map Map to be populated.
   * @param obj Object from which the field names and values to be extracted.
   * @throws Exception
   */
  private void populateDetails(Map map, Object obj) throws Exception
  {
    // Only fields declared by the object's own class are read, not inherited ones; reading a field
    // that is not accessible throws out of this method.
    Field[] fields = obj.getClass().getDeclaredFields();
    for (int i = 0; i < fields.length; i++)
    {
      Field field = fields[i];
      if (Modifier.isPublic(field.getModifiers())) // only public fields
      {
        Object fieldObj = fields[i].get(obj);
        String fieldObjRepresentation = "null";
        if (fieldObj != null)
        {
          fieldObjRepresentation = fieldObj.toString();
        }

        map.put(fields[i].getName(), fieldObjRepresentation);
      }
    }

    // Getter results are keyed by the method name, for example getName, so they cannot overwrite
    // field entries keyed by the bare field name.
    Method[] methods = obj.getClass().getDeclaredMethods();
    for (int i = 0; i < methods.length; i++)
    {
      Method meth = methods[i];
      if (meth.getName().startsWith("get")
        && Modifier.isPublic(meth.getModifiers())) // only public get methods
      {
        try
        {
          // A getter that needs arguments fails this no-argument call with
          // IllegalArgumentException, which is caught so that the remaining getters are still
          // read.
          Object methodObj = meth.invoke(obj, null);
          String methodObjRepresentation = "null";
          if (methodObj != null)
          {
            methodObjRepresentation = methodObj.toString();
          }

          map.put(meth.getName(), methodObjRepresentation);
        }
    catch(IllegalArgumentException iae)
        {
        }
      }
    }
  }

  public void registerEventHandler(DebugEventHandler debugEventHandler)
  {
    this.handler = debugEventHandler;
  }

  public Object resume()
  {
    // Mode 0 with resumed set lets execution run on until the next registered breakpoint.
    this.mode = 0;
    this.resumed = true;
    try
    {
      // notify must hold this object's monitor, so it runs inside synchronized(this); it wakes at
      // most one waiting thread.
      synchronized (this)
      {
        notify();
      }
    }
  catch(IllegalMonitorStateException e)
    {
    }

    return null;
  }

  public Object setBreakPoint(BreakPoint object)
  {
    this.breakPoints.add(object);
    return null;
  }

  public void setCurrentActivation(Activation act)
  {
    this.currentActivation = act;
  }

  /**
   * Set the current engine (<code>Rete</code>, <code>BvRete</code> or
   * <code>FlowEngine</code>) in this context.
   * @param engine Engine to set in this context.
   */
  public void setCurrentEngine(Object engine)
  {
    // reset references
    this.rete = null;
    this.bvRete = null;
    this.flowEngine = null;

    if (engine == null)
    {
      return;
    }

    if (engine instanceof Rete)
    {
      this.rete = (Rete)engine;
    }
    else if (engine instanceof BvRete)
    {
      this.bvRete = (BvRete)engine;
    }
    else if (engine instanceof FlowEngine)
    {
      this.flowEngine = (FlowEngine)engine;
    }
    else
    {
      throw new IllegalArgumentException(
        "engine must be an instanceof Rete, BvRete or FlowEngine");
    }
  }

  public void setDebugProperties(Properties properties)
  {
    this.debugProperties = properties;
    initialize();
  }

  public void setMessageSender(MessageSender sender)
  {
    this.messageSender = sender;
  }

  public void setMode(int newMode)
  {
    this.mode = newMode;
  }

  public void setResumed(boolean resumed)
  {
    this.resumed = resumed;
  }

  /**
   * Mode 1 makes isBreakPoint stop at every following point, which gives single-stepping.
   */
  public Object stepNext()
  {
    this.mode = 1;
    this.resumed = true;
    try
    {
      synchronized (this)
      {
        notify();
      }
    }
  catch(IllegalMonitorStateException e)
    {
    }

    return null;
  }

  /**
   * Mode 2 is not one of the modes that isBreakPoint treats as stopping everywhere, so in this
   * class it stops only at registered breakpoints.
   */
  public Object stepOut()
  {
    this.mode = 2;
    this.resumed = true;
    try
    {
      synchronized (this)
      {
        notify();
      }
    }
  catch(IllegalMonitorStateException e)
    {
    }

    return null;
  }

  /**
   * Mode 3, like mode 2, stops only at registered breakpoints as far as isBreakPoint is concerned.
   */
  public Object stepOver()
  {
    this.mode = 3;
    this.resumed = true;
    try
    {
      synchronized (this)
      {
        notify();
      }
    }
  catch(IllegalMonitorStateException e)
    {
    }

    return null;
  }

  public Object stop()
  {
    // System.exit ends the whole JVM, so the return statement is never reached.
    System.out.println(" Stopping Engine ");
    System.exit(0);
    return null;
  }

  public String toStringStatistics()
  {
    /*
     * A string representation of the statistics looks like below:
     * ruleset1%satisfied-and-fired-rule-collection1%ruleset2%satisfied-and-fired-rule-collection2%
     */

    StringBuffer buff = new StringBuffer("");
    // Output has the form name%rules%, once for each stored ruleset. Example: a single entry rs1
    // whose result renders as X gives "rs1%X%". The order of the rulesets follows HashMap
    // iteration.
    char hash = '%';
    Iterator it = this.rulesetVsProfiler.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry entry = (Map.Entry)it.next();
      String key = (String)entry.getKey();
      buff.append(key);

      buff.append(hash);

      ProfilerResult pr = (ProfilerResult)entry.getValue();
      // The ruleset name is set on each result before it is rendered, so results stored without a
      // name render with it.
      pr.setRulesetName(key);
      buff.append(pr.toStringSatisfiedAndFiredRules());

      buff.append(hash);
    }

    return buff.toString();
  }

  public Object unsetBreakPoint(BreakPoint obj)
  {
    // Removes only the first entry equal to the given breakpoint.
    this.breakPoints.remove(obj);
    return null;
  }
}
