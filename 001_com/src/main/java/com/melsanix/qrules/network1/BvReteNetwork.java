package com.melsanix.qrules.network1;

import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.engine.EventDetails;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.network.ReteSupport;
import com.melsanix.qrules.network1.event1.BvAbstractEventsCollector;
import com.melsanix.qrules.network1.event1.BvActionEvent;
import com.melsanix.qrules.network1.event1.BvConditionEvent;
import com.melsanix.qrules.network1.event1.BvDecisionTableEvents;
import com.melsanix.qrules.network1.event1.BvMutexEvent;
import com.melsanix.qrules.network1.event1.BvRuleEvent;
import com.melsanix.qrules.network1.event1.dispatcher1.BvActionEventDispatcher;
import com.melsanix.qrules.network1.event1.dispatcher1.BvConditionEventDispatcher;
import com.melsanix.qrules.network1.event1.dispatcher1.BvRuleEventDispatcher;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.util.ArrUtil;
import com.melsanix.qrules.util.Counter;
import com.melsanix.qrules.xml.XMLObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The BvReteNetwork class is the class that implements the Rete Pattern Matching
 * algorithm for rules processing.
 */
public class BvReteNetwork implements ReteContext
{
    private Ruleset                    ruleset;                    //ruleset to process
    private BvRootNode root;                       //root node in Rete network
    private int                     factIdCounter;              //fact id counter
    private BvAgenda agenda;                     //Agenda object for network
    private BvVariableStore          variableStore;              //variable storage
    private boolean                 persistent;                 //persistent network flag
    private Stack<IEvaluationContext.Scope>            scopeStack;                 //Scope stack used for resolutions
    private List<Object>  addedObjects;               //objects added to working memory
    private ClassLoader             classLoader;                //internal classloader instance
    private Map<String, List<String>>          schemaNodeMap;              //map of schemas to list of schema's expected elements
    private List<XMLObject>          xmlObjects;                 //internal xmlObject list
    private java.util.Calendar         calendar;                   //time calendar
    private SingleAssertNode        elseNode;                   //reference to the ELSE node
    private Map<String, List<String>>           ruleListeners        = new HashMap<String, List<String>>(21);

    private Map<String, KindedReteNode>  kindNodesByType     = new HashMap<String, KindedReteNode>();//maps type to KindedReteNode that processes it  
    private BvReteFact[]             reteFacts;

    private List<String>           classNames           = new ArrayList<String>();
    private NodeEvaluator       jKindCollector;

    private List<ReteEventListener>                    listeners;

    private ConditionEvaluator                defaultPropagator;          //collector that ignores result data
    private ConditionEvaluator                propagator;                 //currently active condition evaluator
    private EventConditionEvaluator             satisfiedPropagator;        //collector that fires condition evaluation events
    private ConditionTrace             stringPropagator;           //collector that fires condition evaluation events with string payloads

    private BvActionEventDispatcher         actionDispatcher;           //internal dispatcher for rule action events
    private BvConditionEventDispatcher       conditionDispatcher;        //internal dispatcher for condition evaluation events
    private BvRuleEventDispatcher            ruleDispatcher;             //internal dispatcher for rule events

    private BvRuleEvent                      ruleEvent;
    private BvActionEvent                    actionEvent;

    private Map<String, DecisionTableEvaluator2>              dtEvaluatorsByName;         //default DecisionTableEvaluator by decision table name or guid
    private Map<String, DecisionTableEvaluator2>             dtEvaluators;               //active DecisionTableEvaluator by decision table name or guid
    private Map<String, DecisionTableEvaluator2>        dtDetailsEvaluators;        //DecisionTableEvaluator by decision table name or guid
    private Map<String, DecisionTableEvaluator2> dtMessageEvaluators;        //DecisionTableEvaluator by decision table name or guid

    private BvActivation                  defaultActivation;          //collector that ignores result data
    private BvActivation                  activeActivation;           //currently active activation
    private BvActivation                  eventingActivation;         //collector that fires rule action event
    private BvActivation                  ruleActivation;             //collector that fires rule action event with string payloads

    private Map<String, Integer>                         kindIds;                    //kind identifier data


    private KindedReteNode[]          kindNodes;
    private ClassLoader                     factClassLoader;            //external classloader instance used to load fact classes
    private ReteNodeResetter nodeResetter;               //network re-seter for use after flushing the facts list and local nodes
    EventDetails eventDetails;


    //=========================================
    
    /**
     * Constuctor. Needs to pass in the Ruleset object
     */
    public BvReteNetwork(Ruleset ruleset)
    {
        if (ruleset == null)
        {
            throw new IllegalArgumentException("ruleset must not be null");
        }

        this.ruleset = ruleset;
        factIdCounter = 0;
        persistent = false;

        scopeStack = new Stack<IEvaluationContext.Scope>();
        addedObjects = new ArrayList<Object>();
        xmlObjects = new ArrayList<XMLObject>();

        // The class is resolved once and cached in the static field, so later networks skip the
        // lookup; the network's own class loader is taken from it and tried first in getClass.
        classLoader = (bvReteClass!=null ? bvReteClass : (bvReteClass = classForName("com.melsanix.qrules.network1.BvRete")) ).getClassLoader();

        // initRete must run before the collectors and activations are built, because it creates
        // the root node, the variable store and the agenda that setEventDetails and
        // clearDispatchers later use.
        initRete();

        //create internal dispatchers
        actionDispatcher = new BvActionEventDispatcher();
        conditionDispatcher = new BvConditionEventDispatcher();
        ruleDispatcher = new BvRuleEventDispatcher();

        //create collectors
        DispatchingEventsCollector eventsCollector = new DispatchingEventsCollector();
        jKindCollector = new ExpressionEvaluator(this);
        defaultPropagator = new ConditionEvaluator(this);
        propagator = defaultPropagator;
        // All collectors share one DispatchingEventsCollector, so every event path ends in the
        // same three dispatchers whichever evaluator is active.
        satisfiedPropagator = new EventConditionEvaluator(this, eventsCollector);
        stringPropagator = new ConditionTrace(this, eventsCollector);

        //create activations
        defaultActivation = new BvActivation(this);
        activeActivation = defaultActivation;
        eventingActivation = new EventingActivation(this, eventsCollector);
        ruleActivation = new RuleActivation(this, eventsCollector);

        dtEvaluatorsByName = new HashMap<String, DecisionTableEvaluator2>();
        dtEvaluators = new HashMap<String, DecisionTableEvaluator2>();
        dtDetailsEvaluators = new HashMap<String, DecisionTableEvaluator2>();
        dtMessageEvaluators = new HashMap<String, DecisionTableEvaluator2>();

        //build DecisionTableEvaluator for each DecisionTable
        List<DecisionTable> dtList = ruleset.getDecisionTableList();
        if (dtList!=null)
        {
            for (int i=0; i<dtList.size(); i++)
            {
                DecisionTable dt = dtList.get(i);
                DecisionTableEvaluator2 decisionTableEvaluator = new DecisionTableEvaluator2( this, dt);
                // Three evaluators are built per decision table up front so that setEventDetails
                // only swaps which map is active, without rebuilding anything.
                DecisionTableEvaluator2 dtEvaluatorWithEventDetails =new DecisionTableNode( this, dt, eventsCollector);
                DecisionTableEvaluator2 dtEvaluatorWithStringMessage = new DecisionTableEvaluator( this, dt, eventsCollector);
                // Each evaluator is stored under both the name and the guid, so one table takes
                // two entries; a table whose name equals another table's guid would overwrite that
                // entry.
                dtEvaluatorsByName.put(dt.getName(), decisionTableEvaluator);
                dtEvaluatorsByName.put(dt.getGuid(), decisionTableEvaluator);
                dtDetailsEvaluators.put(dt.getName(), dtEvaluatorWithEventDetails);
                dtDetailsEvaluators.put(dt.getGuid(), dtEvaluatorWithEventDetails);
                dtMessageEvaluators.put(dt.getName(), dtEvaluatorWithStringMessage);
                dtMessageEvaluators.put(dt.getGuid(), dtEvaluatorWithStringMessage);
            }

            // With no decision tables, dtEvaluators stays the empty map created above, so lookups
            // return null instead of failing.
            dtEvaluators = dtEvaluatorsByName;
        }

    }


    void registerKindNode(String kind, KindedReteNode kindNode)
    {
        // A later registration for the same kind replaces the earlier node.
        kindNodesByType.put(kind, kindNode);
    }


    //===============================================

    /**
     * Adds a listener to the list of listeners.
     */
    public void addListener(ReteEventListener listener)
    {
        if (listener==null)
        {
            return;
        }

        if (listeners==null)
        {
            listeners = new ArrayList<ReteEventListener>();
        }

        listeners.add(listener);
    }


    /**
     * Adds a single className to internal map.
     */
    private void addClassName(String classname)
    {
        if (classname != null && !classNames.contains(classname))
        {
            classNames.add(classname);
        }
    }


    /**
     * Adds List of class names to the internal map of classNames
     */
    void addClassNames(List<String> names)
    {
        // Names already present are not added again, keeping classNames free of duplicates, which
        // buildReteFacts relies on for one fact per class.
        ArrUtil.addExclusive(classNames, names);
    }


    /**
     * Merges the passed in map of lists into the internal map; lists for existing keys are extended.
     */
    void mergeRuleListeners(Map<String, List<String>> ruleListenerMap)
    {
        Iterator<Map.Entry<String, List<String>>> it = ruleListenerMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, List<String>> entry = it.next();

            List<String> oldList = ruleListeners.get(entry.getKey());
            if (oldList==null)
            {
                // The caller's list is stored as is, not copied, so later merges for this key
                // extend that same list object.
                ruleListeners.put(entry.getKey(), entry.getValue());
                continue;
            }

            List<String> newList = entry.getValue();
            // Only entries not yet present are appended to the existing list.
            ArrUtil.addExclusive(oldList, newList);
        }
    }




    /**
     * Method used to enable the collection of profiling data.
     * @param details customized enumeration of data that should be collected during the firing of rules
     */
    public void setEventDetails(BvDefaultEventDetails details)
    {
        eventDetails = details;

        if (details != null)
        {
            // String payloads win over plain events: if either satisfied or failed condition
            // events are wanted as strings, the string-tracing evaluator is used for both kinds.
            if ((details.isCollectSatisfiedConditionEvent() &&  details.isCollectSatisfiedConditionEventsAsString()) ||
                (details.isCollectFailedConditionEvent() &&  details.isCollectFailedConditionEventsAsString()))
            {
                propagator = stringPropagator;
            }
            else if (details.isCollectSatisfiedConditionEvent() || details.isCollectFailedConditionEvent())
            {
                propagator = satisfiedPropagator;
            }
            else
            {
                propagator = defaultPropagator;
            }



            // Action events as strings need both flags; with only the first set, plain eventing
            // activations are used.
            if (details.isCollectEvaluateActionEvents() && details.isCollectEvaluateActionEventsAsString())
            {
                activeActivation = ruleActivation;
            }
            else if (details.isCollectEvaluateActionEvents())
            {
                activeActivation = eventingActivation;
            }
            else
            {
                activeActivation = defaultActivation;
            }



            if (details.isCollectDecisionTableEvents() && details.isCollectDecisionTableEventsAsString())
            {
                Iterator it = dtMessageEvaluators.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry entry = (Map.Entry)it.next();
                    DecisionTableEvaluator value = (DecisionTableEvaluator)entry.getValue();
                }
                dtEvaluators = dtMessageEvaluators;
            }
            else if (details.isCollectDecisionTableEvents())
            {
                Iterator it = dtDetailsEvaluators.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry entry = (Map.Entry)it.next();
                    // Every value in dtDetailsEvaluators was created as a DecisionTableNode in the
                    // constructor, so this cast holds as long as that map is filled only there.
                    DecisionTableNode dteed = (DecisionTableNode)entry.getValue();
                    if (dteed != null)
                    {
                        // The verbose flag is pushed into every detailed evaluator each time, so
                        // turning business object collection off takes effect too.
                        dteed.setVerbose(details.isCollectBusinessObjectsInEvents());
                    }
                }
                dtEvaluators = dtDetailsEvaluators;
            }
            else
            {
                dtEvaluators = dtEvaluatorsByName;
            }
        }
        else
        {
            // Passing null resets all three choices to the defaults that collect nothing.
            propagator = defaultPropagator;
            activeActivation = defaultActivation;
            dtEvaluators = dtEvaluatorsByName;
        }

        // The agenda keeps its own reference to the activation, so it must be told of every change
        // or it keeps firing with the old one.
        agenda.setActivationStatus(activeActivation);
    }

    /**
     * Reasserts all of the currently asserted facts into the working memory. This method recalculates all nodes of each rule in a full mode.
     */

    public void reassertFacts() throws ReteException
    {
        // Walks the per-class facts made by buildReteFacts, so that method must have run first or
        // reteFacts is null.
        for (int i=0; i<reteFacts.length; i++)
        {
            BvReteFact reteFact = reteFacts[i];
            // Facts whose type has no registered kind node are skipped and not recorded as added.
            KindedReteNode kindNode = kindNodesByType.get(reteFact.getFactType());
            if (kindNode != null)
            {
                kindNode.reassertToken(reteFact);
                addedObjects.add(reteFact);
            }
        }
    }


    /**
     * Asserts the passed in Element as a fact, using the already asserted XMLObject whose
     * document owns the element. Returns the fact id, or -1 if no such XMLObject is found.
     */
    @SuppressWarnings("unused")
	public int addFromXml(Element element) throws ReteException
    {
        BvXMLReteFact xrf = null;

        // The owning document is compared by identity, so the element must belong to the very
        // Document instance held by an asserted XMLObject.
        Document doc = element.getOwnerDocument();
        for (int i=0; i<xmlObjects.size(); i++)
        {
            XMLObject xmlObject = xmlObjects.get(i);
            if (xmlObject.getXmlAsDocument() != doc)
            {
                continue;
            }


            String schemaName = xmlObject.getSchemaName();
            if (schemaName == null)
            {
                // Without a schema name on the object, the name is derived from the root tag, e.g.
                // root tag "order" gives "orderSchema".
                schemaName = doc.getDocumentElement().getTagName() + "Schema";
            }
            // Interning keeps fact type strings canonical, matching the interned names used when
            // asserting whole XML objects.
            schemaName = schemaName.intern();

            // XML fact types have the form "schema:element", e.g. "orderSchema:item"; the colon is
            // what initRete uses to tell XML kinds from Java kinds.
            String factType = (schemaName + ":" + NetworkUtil.getLocalName(element));
            factType = factType.intern();

            // Only the first XMLObject owning the document is used.
            xrf = new BvXMLReteFact(xmlObject, element, factType, schemaName, getNextFactId());
            break;
        }

        if (xrf != null)
        {
            assertFact(xrf);
            return xrf.factId;
        }
        else
        {
            return -1;
        }
    }


    /**
     * Asserts the correct fact data into the Rete network.
     */
    public void assertFact(BvReteFact reteFact) throws ReteException
    {
        root.assertToken(null, reteFact);
    }


    /**
     * Adds any object as BvReteFact object. Adds this to the Root node of the network.
     *
     * @param factObject object to assert as fact; null is ignored
     * @return unique fact id assigned to this object
     */
    public int assertObject(Object factObject) throws ReteException
    {
        return assertObject(factObject, false);
    }

    /**
     * Adds any object to the Rete engine as a BvReteFact object. Adds this to the Root node of the network.
     * XMLObject instances are asserted element by element.
     *
     * @param factObject object to assert as fact; null is ignored and -1 returned
     * @param appendToAddedObjects append fact object to List of added objects if true
     * @return unique fact id assigned to this object, or -1
     */
    public int assertObject(Object factObject, boolean appendToAddedObjects) throws ReteException
    {
        if (factObject==null)
        {
            return -1;
        }

        if (factObject instanceof XMLObject)
        {
            return assertXMLObject((XMLObject)factObject);
        }

        // create new Retefact
        String[] factTypes = new String[1];
        // Java facts are typed by their fully qualified class name, interned like the XML fact
        // types.
        factTypes[0] = factObject.getClass().getName().intern();

        // The first asserted object whose class name does not start with "java" fixes the fact
        // class loader; later objects never change it.
        if (factClassLoader==null && !factTypes[0].startsWith("java"))
        {
            factClassLoader = factObject.getClass().getClassLoader();
        }

        //assert fact object
        BvReteFact reteFact = new BvReteFact(factObject, factTypes, factIdCounter++);
        root.assertToken(null, reteFact);

        if (appendToAddedObjects)
        {
            addedObjects.add(factObject);
        }


        return reteFact.factId;
    }


    /**
     * Asserts the XMLObject by scanning each of it's elements and determining which ones match the data
     * required for the rules network.
     */
    private int assertXMLObject(XMLObject xmlObject) throws ReteException
    {
        Document document = xmlObject.getXmlAsDocument();
        if (document == null)
        {
            throw new ReteException("Unable to assert xmlObject as Document is null: " + xmlObject);
        }
        Element rootElement = document.getDocumentElement();
        String schemaName = NetworkUtil.getSchemaName(xmlObject);

        // Interned so the name matches the interned schema keys and fact type prefixes.
        schemaName = schemaName.intern();

        if (xmlObject.getSchemaName() == null)
        {
            // The derived schema name is written back so later lookups by this object see the same
            // name.
            xmlObject.setSchemaName(schemaName);
        }

        List<String> list = schemaNodeMap.get(schemaName);
        // Objects whose schema has no expected elements are still recorded below, so they can be
        // resolved by schema, but no facts are asserted for them.
        if (list!=null)
        {
            //get elements by schema name
            assertXMLElement(xmlObject, schemaName, list, rootElement);
        }

        xmlObjects.add(xmlObject);

        // Whole XML objects get no single fact id, so -1 is always returned even when element
        // facts were asserted.
        return -1;
    }


    static Class bvReteClass;
    static Class classForName(String className)
    {
        Class clazz = null;
        try
        {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // A missing class is turned into an Error, so callers cannot catch it as a checked
            // exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }

        return clazz;
    }


    /**
     * Method used to clear all existing EventDispatchers that have previously been created for this
     * instance of the ReteNetwork.
     */
    public void clearDispatchers()
    {
        actionDispatcher.clear();
        conditionDispatcher.clear();
        ruleDispatcher.clear();

        // After clearing, the activation falls back to the default that fires no events; the
        // condition evaluator and decision table evaluators are left as they are.
        activeActivation = defaultActivation;

        agenda.setActivationStatus(activeActivation);
    }


    /**
     * method used to populate the reteFacts array and assign an index value.
     */
    void buildReteFacts()
    {
        // One fact is made per class name, each taking the next fact id, so calling this again
        // uses new ids.
        reteFacts = new BvReteFact[classNames.size()];
        for (int i=0; i<classNames.size(); i++)
        {
             String className = classNames.get(i);
             reteFacts[i] = createReteFact(classNames.get(i));
        }
    }


    public BvActionEventDispatcher getActionDispatcher()
    {
        return actionDispatcher;
    }


    /**
     * Gets the ActionEvent
     */
    public BvActionEvent getActionEvent()
    {
        // Without a stored event, a new one is built on every call, so callers must not expect the
        // same instance back.
        return (actionEvent != null ? actionEvent : new BvActionEvent(ruleset.getProjectName(), ruleset.getName()));
    }


    /**
     *  Gets the Agenda object.
     */
    public BvAgenda getAgenda()
    {
        return agenda;
    }


    /**
     * Returns the internal list of class names.
     */
    public List<String> getClassNames()
    {
        return classNames;
    }


    //=============================================

    /**
     * creates a BvReteFact for the kind passed in, using the next fact id.
     */
    private BvReteFact createReteFact(String kind)
    {
        int id = getNextFactId();
        BvReteFact reteFact = new BvReteFact(new ReteSupport(), kind.intern(), id);
        return reteFact;
    }


    /**
     * Returns a list of the objects in the working memory.
     */
    public List<Object> getAddedObjects()
    {
        return addedObjects;
    }


    List<Variable> getAssignableVariables(List<String> variableNames)
    {
        List<Variable> varList = new ArrayList<Variable>();
        for (int i=0; i<variableNames.size(); i++)
        {
            Variable var = getVariable(variableNames.get(i));
            // An unknown variable name is not checked here; whatever getVariable returns for it is
            // used directly.
            if(var.isAssignable())
            {
                varList.add(var);
            }
        }
        return varList;
    }


    public java.util.Calendar getCalendar()
    {
        if (calendar == null)
        {
            // The calendar is created lazily and dropped by flush, so the next use after flush
            // gets a fresh current time.
            calendar = java.util.Calendar.getInstance();
        }
        return calendar;
    }


    /**
     * Loads a Class by passing in a fully qualified name. Tries the internal class loader, the
     * thread context class loader and the fact class loader in turn.
     * If passed in  name is not found, then null is returned.
     */
    public Class getClass(String className)
    {
        Class retVal = null;

        // Lookup order matters: the network's own loader comes first, then the thread context
        // loader, then the loader of the first non-java fact class. Each failure is swallowed so
        // the next loader can try.
        if (classLoader != null)
        {
            try
            {
                retVal = classLoader.loadClass(className);
            }
            catch (ClassNotFoundException cnfe) {/*do nothing*/}
        }

        if (retVal==null)
        {
            //see if you can resolve passed in className using currentThread contextClassLoader instance
            ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
            if (contextLoader != null)
            {
                try
                {
                    retVal = contextLoader.loadClass(className);
                }
                catch (ClassNotFoundException cnfe) {/*do nothing*/}
            }
        }

        //use the fact class loader if the class is still unresolved
        if (retVal==null && factClassLoader != null)
        {
            //see if you can resolve passed in className using object-based class loader instance
            try
            {
                retVal = factClassLoader.loadClass(className);
            }
            catch (ClassNotFoundException cnfe) {/*do nothing*/}
        }

        // Null when no loader can find the class; no exception reaches the caller.
        return retVal;
    }


    /**
     * gets Condition Evaluator 
     */
    public ConditionEvaluator getConditionEvaluator()
    {
        // Returns the evaluator chosen by setEventDetails.
        return propagator;
    }


    /**
     * Gets the ConditionEventDispatcher
     */
    public BvConditionEventDispatcher getConditionDispatcher()
    {
        return conditionDispatcher;
    }


    /**
     * Gets the DecisionTableEvaluator for passed in decisionTable name. If no DecisionTableEvaluator is found, this method returns null.
     */
    public DecisionTableEvaluator2 getDecisionTableEvaluator(String decisionTableName, String decisionTableGuid)
    {
        // At least one key is needed; the guid is tried before the name.
        if (decisionTableName==null && decisionTableGuid==null)
        {
            throw new IllegalArgumentException("both name and guid must not be null");
        }

        //look for decision table by guid first
        if (decisionTableGuid != null)
        {
        	Object obj = dtEvaluators.get(decisionTableGuid);
            // Every stored value is a DecisionTableEvaluator2, so the first test matches any
            // non-null entry.
            if (obj instanceof DecisionTableEvaluator2)
            {
                return (DecisionTableEvaluator2)obj;
            }
            else if (obj instanceof DecisionTableNode)
            {
                return (DecisionTableNode)obj;
            }
            else if (obj instanceof DecisionTableEvaluator)
            {
                return (DecisionTableEvaluator)obj;
            }
        }


        //look for decision table by name next
        if (decisionTableName != null)
        {
        	Object obj = dtEvaluators.get(decisionTableName);
            if (obj instanceof DecisionTableEvaluator2)
            {
                return (DecisionTableEvaluator2)obj;
            }
            else if (obj instanceof DecisionTableNode)
            {
                return (DecisionTableNode)obj;
            }
            else if (obj instanceof DecisionTableEvaluator)
            {
                return (DecisionTableEvaluator)obj;
            }
        }

        return null;
    }


    /**
     * Gets the ELSE node, creating it and attaching it to the root node on first use.
     */
    public SingleAssertNode getElseNode()
    {
        // Created lazily, so the ELSE node is attached to the root only when first asked for.
        if (elseNode == null)
        {
            elseNode = new SingleAssertNode();
            root.addSuccessor( elseNode);
        }

        return elseNode;
    }


    /**
     * Gets the id assigned for the kind passed in. If kind is not found, this method returns -1.
     */
    public int getKindId(String kindName)
    {
        int retVal = -1;

        Integer intObj = kindIds.get(kindName);
        if (intObj != null)
        {
            retVal = intObj.intValue();
        }

        return retVal;
    }

    
    /**
     * Gets the KindName for the id passed in. If no kindName is found, this method returns null.
     */
    public String getKindNameById(int kindId)
    {
        // Ids outside 0..kindNodes.length-1, including -1 from getKindId, give null instead of an
        // exception.
        if (kindId >= 0 && kindId < kindNodes.length)
        {
            return kindNodes[kindId].getKind();
        }

        return null;
    }


    /**
     * Returns a List of the kindNames currently managed by this ReteEngine.
     */
    public List<String> getKindNames()
    {
        List<String> retVal = new ArrayList<String>();
        // A new list is returned, so callers may change it without touching kindIds.
        retVal.addAll(kindIds.keySet());
        return retVal;
    }


    /**
     * Gets the next fact id to assign to facts in Rete network
     */
    public int getNextFactId()
    {
        // Post-increment: returns the current value, then advances it.
        return factIdCounter++;
    }


    /**
     * Gets the NodeEvaluator.
     */
    public NodeEvaluator getWorkingMemory()
    {
        return jKindCollector;
    }

    
    /**
     * Gets the ProfilerResult
     */
    public ProfilerResult getProfilerResult()
    {
        ProfilerResult result = new ProfilerResult();

        // Counts are gathered by visiting the whole node tree from the root.
        NodeStatistics visitor = new NodeStatistics(false);
        getRootNode().accept(visitor);
        result.setSatisfiedRulesMap(visitor.getTerminalCounts());


        Map<String, Counter> firingStatistics = getAgenda().getFiringStatistics(getAgenda().profiledCounts);

        Map<String, Integer> firingStatsWithIntegerObj = new HashMap<String, Integer>();

        Iterator<Map.Entry<String, Counter>> it = firingStatistics.entrySet().iterator();
        while (it.hasNext())
        {
        	Map.Entry<String, Counter> entry = (Map.Entry<String, Counter>)it.next();
            String ruleName = (String)entry.getKey();
            Counter counter = (Counter)entry.getValue();
            // A missing counter counts as zero firings.
            if (counter==null)
            {
                counter = new Counter();
            }
            Integer integer = new Integer(counter.getCount());
            firingStatsWithIntegerObj.put(ruleName, integer);
        }

        result.setFiredRulesMap(firingStatsWithIntegerObj);
        result.setSatisfiedConditionsMap(visitor.getMatchCounts());
        result.setAttemptedConditionsMap(visitor.getAttemptCounts());
        result.setHigherVsLowerMutexMap(visitor.getMutexBlockers());
        // Stays null if neither clearProfiler nor setProfilerStartTime has been called.
        result.setProfilerStartTime(profilerStartTime);
        result.setProfilerEndTime(new Date(System.currentTimeMillis()));

        return result;
    }

   
    /**
     * Gets the List of listeners registered with this Rete engine.
     */
    public List<ReteEventListener> getListeners()
    {
        // Returns the live listener list when one exists, so changes by the caller affect
        // dispatching; with none, an empty immutable list.
        if (listeners != null)
        {
            return listeners;
        }
        else
        {
            return Collections.emptyList();
        }
    }


    /**
     * gets the BvReteFact object referred to by the fact id passed in.
     */
    public BvReteFact getFactById(int id)
    {
        BvReteFact rf = null;
        Iterator it = addedObjects.iterator();

        while (it.hasNext())
        {
            // Only BvReteFact entries are checked; reassertFacts adds such facts, but assertObject
            // with appendToAddedObjects adds the raw object, which is skipped here.
            Object entry = it.next();
            if (!(entry instanceof BvReteFact))
            {
                continue;
            }
            rf = (BvReteFact)entry;
            if (rf.hasFact(rf.getFactType(), id))
            {
                return rf;
            }
        }

        return null;
    }


    /**
     * Gets the root node.
     */
    public BvRootNode getRootNode()
    {
        return root;
    }


    /**
     * Gets the BvRuleEcent
     */
    public BvRuleEvent getRuleEvent()
    {
        // As with action events, a new event is built on each call when none is stored.
        return (ruleEvent != null ? ruleEvent : new BvRuleEvent(ruleset.getProjectName(), ruleset.getName()));
    }


    /**
     * Gets the Ruleset that this BvReteNetwork is processing.
     */
    public Ruleset getRuleset()
    {
        return ruleset;
    }


    /**
     * Retrieves the Variable associated with the passed in var name.
     */
    public Variable getVariable(String variableName)
    {
        return variableStore.getVariable(variableName);
    }


    /**
     * Retrieves the variable initial expression for passed in variable name.
     */
    public PTNode getVariableInitialExpression(String variableName)
    {
        return variableStore.getVariableInitialExpression(variableName);
    }


    /**
     * Retrieves the VariableStore.
     */
    public BvVariableStore getVariableStore()
    {
        return variableStore;
    }


    /**
     * Retrieves specific Value associated with passed in variable Name.
     */
    public Value getVariableValue(String variableName)
    {
        return variableStore.getVariableValue(variableName);
    }


    /**
     * Gets the List of all XMLObject instances asserted for the passed in schema 
     */
    public List<XMLObject> getXMLObjects(String schemaName)
    {
        List<XMLObject> retVal = new ArrayList<XMLObject>();

        for (int i=0; i<xmlObjects.size(); i++)
        {
            XMLObject xmlObject = (XMLObject)xmlObjects.get(i);
            if (schemaName.equals(NetworkUtil.getSchemaName(xmlObject)))
            {
                retVal.add(xmlObject);
            }
        }

        return retVal;
    }


    /**
     * Method used to initialize the working memory for this Rete instance.
     */
    private void initRete()
    {
        //create ROOT node
        root = new BvRootNode(this);

        variableStore = new BvVariableStore();
        nodeResetter = new ReteNodeResetter();

        //perform preprocessing on ruleset
        KindIdAssigner preprocessOperation = new KindIdAssigner();
        // The recursive pass over the ruleset assigns kind ids and collects expected elements per
        // schema; both are read below.
        ruleset.doRecursive(preprocessOperation);

        //get KindIds from preprocessOperation
        kindIds = preprocessOperation.getKindIds();

        //fill kindNodes array
        kindNodes = new KindedReteNode[kindIds.size()];
        Iterator it = kindIds.entrySet().iterator();
        while (it.hasNext())
        {
        	Map.Entry<String, Integer> entry = ( Map.Entry<String, Integer>)it.next();
            String kindName = (String)entry.getKey();
            Integer kindIdObj = (Integer)entry.getValue();

            KindedReteNode kindNode = null;
            // Kind names with a colon ("schema:element") are XML kinds; all others are Java class
            // names.
            if (kindName.indexOf(':') == -1)
            {
                kindNode = new JavaKindNode(this, kindName);
            }
            else
            {
                kindNode = new XMLKindNode(this, kindName);
            }

            // mergeSuccessor may return an existing equal node instead of the new one, so the
            // returned node must be the one kept.
            kindNode = (KindedReteNode)root.mergeSuccessor(kindNode);
            kindNode.buildKinds();

            kindNodes[kindIdObj.intValue()] = kindNode;
        }

        //get element names from each schema also
        schemaNodeMap = preprocessOperation.getElementsBySchema();

        //add variables to context
        it = ruleset.getVariables();
        while (it.hasNext())
        {
            Variable variable = (Variable)it.next();
            variableStore.addVariable(variable, null);
        }

        //build the initial value expression of each variable
        it = ruleset.getVariables();
        while (it.hasNext())
        {
            Variable variable = (Variable)it.next();

            PTNode initialExpression = ParseTreeBuilder.buildExpression(this, variable.getType(), variable.getValue());
            variableStore.setVariableInitialExpression(variable.getName(), initialExpression);
        }

        // The agenda is created last, after the node tree and variables exist.
        agenda = new BvAgenda(this);
    }


    /**
     * Determines if ruleset is running as a persistent session.
     */
    public boolean isRunning()
    {
        // The name suggests run state, but this only reports the ruleset's persistent setting.
        return ruleset.isPersistent();
    }


    /**
     * Returns the flag set through setActivating.
     */
    public boolean hasPendingChanges()
    {
        return persistent;
    }


    /**
     * Method invoked when a new fact is asserted into working memory.
     */
    public void fireFactAsserted(BvReteFact reteFact)
    {
        // With no listeners the argument is not checked, so a null fact passes silently in that
        // case.
        if (listeners == null)
        {
            return;
        }

        if (reteFact == null)
        {
            throw new IllegalArgumentException("reteFact must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onFactAsserted(reteFact);
        }
    }


    /**
     * Method invoked when a rule-action has finished.
     */
    public void exitAction(Object ruleAction)
    {
        if (listeners == null)
        {
            return;
        }

        if (ruleAction == null)
        {
            throw new IllegalArgumentException("ruleAction must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onActionFinished(ruleAction);
        }
    }


    /**
     * Method invoked when a rule has finished firing.
     */
    public void endRule(ActionRule rule)
    {
        if (listeners == null)
        {
            return;
        }

        if (rule == null)
        {
            throw new IllegalArgumentException("rule must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onRuleFinished(rule);
        }
    }


    /**
     * Method invoked when a fact has been retracted from working memory.
     */
    public void fireFactRetracted(BvReteFact reteFact)
    {
        if (listeners == null)
        {
            return;
        }

        if (reteFact == null)
        {
            throw new IllegalArgumentException("reteFact must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onFactRetracted(reteFact);
        }
    }


    /**
     * Method invoked when a fact is about to be asserted into working memory.
     */
    public void fireFactAsserting(BvReteFact reteFact)
    {
        if (listeners == null)
        {
            return;
        }

        if (reteFact == null)
        {
            throw new IllegalArgumentException("reteFact must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onFactAsserting(reteFact);
        }
    }


    /**
     * Method invoked when a rule-action starts.
     */
    public void enterAction(Object ruleAction)
    {
        if (listeners == null)
        {
            return;
        }

        if (ruleAction == null)
        {
            throw new IllegalArgumentException("ruleAction must not be null");
        }

        ReteEventListener listener;
        for (int i = 0, n = listeners.size(); i < n; i++)
        {
            listener = listeners.get(i);
            listener.onActionStarted(ruleAction);
        }
    }


    /**
     * Method invoked when a rule starts firing.
     */
    public void beginRule(ActionRule rule)
    {
        if (listeners == null)
        {
            return;
        }

        if (rule == null)
        {
            throw new IllegalArgumentException("rule must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onRuleStarted(rule);
        }
    }


    /**
     * Method invoked when a fact is about to be retracted from working memory.
     */
    public void fireFactRetracting(BvReteFact reteFact)
    {
        if (listeners == null)
        {
            return;
        }

        if (reteFact == null)
        {
            throw new IllegalArgumentException("reteFact must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onFactRetracting(reteFact);
        }
    }


    /**
     * Method invoked when a rule is activated by another rule.
     */
    public void ruleActivated(String ruleName, String activatingRuleName)
    {
        if (listeners == null)
        {
            return;
        }

        if (ruleName == null)
        {
            throw new IllegalArgumentException("ruleName must not be null");
        }

        if (activatingRuleName == null)
        {
            throw new IllegalArgumentException("activatingRuleName must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onRuleActivated(ruleName, activatingRuleName);
        }
    }


    /**
     * Method invoked when a rule is excluded by another rule.
     */
    public void fireRuleExcluded(String ruleName, String excludingRuleName)
    {
        if (listeners == null)
        {
            return;
        }

        if (ruleName == null)
        {
            throw new IllegalArgumentException("ruleName must not be null");
        }

        if (excludingRuleName == null)
        {
            throw new IllegalArgumentException("excludingRuleName must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onRuleExcluded(ruleName, excludingRuleName);
        }
    }


    /**
     * Method invoked when a token is removed for the passed in rule.
     */
    public void ruleTokenRemoved(String ruleName, BvReteToken token)
    {
        if (listeners == null)
        {
            return;
        }

        if (ruleName == null)
        {
            throw new IllegalArgumentException("ruleName must not be null");
        }

        if (token == null)
        {
            throw new IllegalArgumentException("token must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onTokenRemoved(ruleName, token);
        }
    }


    /**
     * Method invoked when a token is added for the passed in rule.
     */
    public void fireTokenAdded(String ruleName, BvReteToken token)
    {
        if (listeners == null)
        {
            return;
        }

        if (ruleName == null)
        {
            throw new IllegalArgumentException("ruleName must not be null");
        }

        if (token == null)
        {
            throw new IllegalArgumentException("token must not be null");
        }

        ReteEventListener listener;
        for (int i=0, n=listeners.size(); i<n; i++)
        {
            listener = listeners.get(i);
            listener.onTokenAdded(ruleName, token);
        }
    }


    /**
     * Retrieves the Scope at the top of the scopeStack.
     */
    public IEvaluationContext.Scope peekScope()
    {
        // Fails on an empty stack, as java.util.Stack does.
        return (IEvaluationContext.Scope)scopeStack.peek();
    }


    /**
     * Removes the top element from the scopeStack.
     */
    public IEvaluationContext.Scope popScope()
    {
        return (IEvaluationContext.Scope)scopeStack.pop();
    }


    /**
     * Pushes the Scope passed in onto the top of the scopeStack.
     */
    public void pushScope(IEvaluationContext.Scope scope)
    {
        scopeStack.push(scope);
    }


    //===============================================

    /**
     * Asserts the elements in the xmlObject whose names are in the passed in list,
     * recursing into child elements.
     */
    @SuppressWarnings("unused")
	private void assertXMLElement(XMLObject xmlObject, String schemaName, List<String> list, Element element) throws ReteException
    {
        //see if element is expected.
        String elementName = NetworkUtil.getLocalName(element).intern();
        if (NetworkUtil.containsObject(list, elementName))
        {
            //build fact type for expected Element
            String factType = schemaName + ":" + elementName;
            factType = factType.intern();

            // Takes the id straight from the counter, the same sequence as getNextFactId.
            BvXMLReteFact xrf = new BvXMLReteFact(xmlObject, element, factType, schemaName, factIdCounter++);
            assertFact(xrf);
        }

        // Element matching goes depth first: a parent is asserted before its children, in document
        // order.
        if (!element.hasChildNodes())
        {
            return;
        }

        //recurse by calling assertXMLElement() on any of the child Nodes.
        NodeList nl = element.getChildNodes();
        int count = nl.getLength();
        for (int i=0; i<count; i++)
        {
            Node childNode = (Node)nl.item(i);
            // Only element children are followed; text, comments and other nodes are skipped.
            if (childNode.getNodeType()==Node.ELEMENT_NODE)
            {
                //assert child Nodes.
                assertXMLElement(xmlObject, schemaName, list, (Element)childNode);
            }
        }
    }


    /**
     * Removes the listener from internal listener list
     */
    public void removeListener(ReteEventListener listener)
    {
        if (listener == null)
        {
            return;
        }

        if (listeners == null)
        {
            return;
        }

        listeners.remove(listener);
        // The list is set back to null when emptied, so the fire methods return early again.
        if (listeners.size() == 0)
        {
            listeners = null;
        }
    }

    
    /**
     * Method used to remove all ReteFact data from this Rete engine. The rules and schema meta data descriptors maintained by this engine are not cleaned or removed.
     *
     */
    public void flush() throws ReteException
    {
        // Ids restart at 0, so ids handed out before a flush may repeat afterwards.
        factIdCounter = 0;
        persistent = false;

        scopeStack.clear();
        // A new list replaces the old one, so a list taken earlier from getAddedObjects keeps the
        // old contents.
        addedObjects = new ArrayList<Object>();

        variableStore.reset();

        xmlObjects.clear();

        agenda.reset();
        calendar = null;

        // Resetting the nodes clears the tokens they hold; the node structure, kind ids and
        // decision table evaluators stay in place.
        root.accept(nodeResetter);

        ruleEvent = null;
        actionEvent = null;
    }


    /**
     * Method used to clear all current profiling data for this instance of the ReteNetwork.
     */
    public void clearProfiler()
    {
        ClearingReteListener clearVisitor = new ClearingReteListener(false);
        getRootNode().accept(clearVisitor);
        java.util.Arrays.fill(getAgenda().profiledCounts, 0);

        // Marks the start of the new profiling window reported by getProfilerResult.
        profilerStartTime = new Date(System.currentTimeMillis());
    }

    private Date profilerStartTime;
    


    //===============================================

    /**
     * Gets the document element of the first XMLObject in the xmlObjects list that has a matching schemaName.
     * This method returns null if no XMLOBject instance is found with the passed in schemaName.
     */
    public Element resolveElement(String schemaName)
    {
        int count = xmlObjects.size();

        for (int i=0; i<count; i++)
        {
            XMLObject xmlObject = xmlObjects.get(i);
            String otherSchemaName = NetworkUtil.getSchemaName(xmlObject);

            if (otherSchemaName.equals(schemaName))
            {
                //match was found.
                Document doc = xmlObject.getXmlAsDocument();

                // Returns the document element without checking it against any path.
                return doc.getDocumentElement();
            }
        }

        return null;
    }


    /**
     * Method used to fetch an Element by schema name and a '/' separated xpath.
     * First, we walk the scope stack for each declared element. if not found, then check the XMLObjects list,
     * returning the first matching Element instance we find.
     */
    public Element resolveElement(String schemaName, String xpath)
    {
        // A null path gives no tokens; empty segments, such as from "//", are dropped by the
        // tokenizer.
        StringTokenizer tokenizer = new StringTokenizer(xpath == null ? "" : xpath, "/");
        int count = tokenizer.countTokens();
        String[] xpathTokens = new String[count];
        for (int i=0; i<count; i++)
        {
            xpathTokens[i] = tokenizer.nextToken();
        }

        return resolveElement(schemaName, xpathTokens);
    }


    /**
     * Method used to resolve an Element data using the passed in xpath tokens.
     */
    public Element resolveElement(String schemaName, String[] xpathTokens)
    {
        //first, search the local scope stack.
        for (int i=scopeStack.size()-1; i>=0; i--)
        {
            IEvaluationContext.Scope scope = (IEvaluationContext.Scope)scopeStack.get(i);
            Element retVal = scope.resolveElement(schemaName, xpathTokens);
            if (retVal != null)
            {
                return retVal;
            }
        }

        //use passed in list to resolve element once all of your above options fail.
        int count = xmlObjects.size();
        for (int i=0; i<count; i++)
        {
            XMLObject xmlObject = xmlObjects.get(i);
            if (NetworkUtil.getSchemaName(xmlObject).equals(schemaName))
            {
                //check if document element qualifies. If it doesn't recurse down each child node looking for possible element that qualifies.
                Element rootElement = xmlObject.getXmlAsDocument().getDocumentElement();
                if (NetworkUtil.doesElementMatchXpath(rootElement, xpathTokens))
                {
                    return rootElement;
                }

                Element retVal = NetworkUtil.resolveElementFromChildren(rootElement, xpathTokens);
                if (retVal != null)
                {
                    return retVal;
                }
            }
        }

        return null;
    }


    /**
     * Resolves a fact object for the passed in id.  We check the local scopes first, then the
     * WM facts for the Java Objects kind
     */
    public BvReteFact resolveFact(int kindId)
    {
        // kindId is not range checked here, so an invalid id throws
        // ArrayIndexOutOfBoundsException.
        KindedReteNode kindNode = kindNodes[kindId];
        String kindName = kindNode.getKind();

        //first, search the local scope stack.
        for (int i=scopeStack.size()-1; i>=0; i--)
        {
            IEvaluationContext.Scope scope = (IEvaluationContext.Scope)scopeStack.get(i);
            BvReteFact retVal = scope.resolveFact(kindName);
            if (retVal != null)
            {
                return retVal;
            }
        }

        //search the facts in the working memory
        if (kindNode instanceof JavaKindNode)
        {
            ReteTokenList tokenList = ((JavaKindNode)kindNode).getFactsList();
            if (tokenList.count > 0)
            {
                // With several facts of the kind, the first token's first fact is returned.
                return tokenList.tokens[0].getFact(0);
            }
        }

        return null;
    }

    
    /**
     * Resolves a fact object for the passed in kind.
     */
    public BvReteFact resolveFact(String kindName)
    {
        //first, search the local scope stack.
        for (int i=scopeStack.size()-1; i>=0; i--)
        {
            IEvaluationContext.Scope scope = (IEvaluationContext.Scope)scopeStack.get(i);
            BvReteFact retVal = scope.resolveFact(kindName);
            if (retVal != null)
            {
                return retVal;
            }
        }

        // An unknown kind name gives null instead of an exception.
        Object obj = kindIds.get(kindName);
        if (obj != null)
        {
            int kindId = ((Integer)obj).intValue();
            return resolveFact(kindId);
        }

        return null;
    }


    /**
     * Method used to remove a reteFact object from the working memory.
     */
    public void retractFact(BvReteFact reteFact) throws ReteException
    {
        root.retractToken(null, reteFact);
    }


    /**
     * Sets the Calendar instance to use with time functions; null selects a new default Calendar.
     */
    public void setCalendar(java.util.Calendar y)
    {
        if (y == null)
        {
            // A null calendar is replaced at once with a new default, so getCalendar never returns
            // null after this call.
            y = java.util.Calendar.getInstance();
        }
        calendar = y;
    }


    /**
     * Sets the profilerStartTime for the current instance.
     */
    public void setProfilerStartTime(Date startTime)
    {
        this.profilerStartTime = startTime;
    }


    /**
     * Sets the flag returned by hasPendingChanges.
     */
    public void setActivating(boolean activating)
    {
        this.persistent = activating;
    }


    /**
     * Method used to set a new variable Value 
     */
    public void setVariable(String variableName, Value value, boolean revaluate) throws ReteException
    {
        variableStore.setVariableValue(variableName, value, revaluate);
    }


    public void beginFiring()
    {
    }

    public void addFact(BvReteFact reteFact) throws ReteException
    {
        assertFact(reteFact);
    }

    public void assertXmlElement(Element element) throws ReteException
    {
        addFromXml(element);
    }

    public void ruleDeactivated(String ruleName, String deactivatingRuleName)
    {
        fireRuleExcluded(ruleName, deactivatingRuleName);
    }

    public DecisionTableEvaluator2 getNetwork(String name, String guid)
    {
        return getDecisionTableEvaluator(name, guid);
    }

    public void addReteExecutionListener(IReteExecutionListener listener)
    {
        addListener(listener);
    }


    /**
     * Events collector that forwards all events to the internal dispatchers.
     */
    public class DispatchingEventsCollector extends BvAbstractEventsCollector
    {
        public void afterFiringAction(BvActionEvent event)
        {
            actionDispatcher.afterFiringAction(event);
        }


        public void afterFiringRule(BvRuleEvent event)
        {
            ruleDispatcher.afterFiringRule(event);
        }


        public void beforeFiringAction(BvActionEvent event)
        {
            actionDispatcher.beforeFiringAction(event);
        }


        public void beforeFiringRule(BvRuleEvent event)
        {
            ruleDispatcher.beforeFiringRule(event);
        }


        public void conditionNotSatisfied(BvConditionEvent event)
        {
            conditionDispatcher.conditionNotSatisfied(event);
        }


        public void conditionSatisfied(BvConditionEvent event)
        {
            conditionDispatcher.conditionSatisfied(event);
        }


        public void decisionTableEvaluated(BvDecisionTableEvents dtEvents)
        {
            actionDispatcher.decisionTableEvaluated(dtEvents);
        }


        public void ruleSuppresedByMutex(BvMutexEvent event)
        {
            ruleDispatcher.ruleSuppresedByMutex(event);
        }

    }
}
