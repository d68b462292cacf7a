package com.melsanix.qrules.network;

import com.melsanix.commons.io.IOUtils;
import com.melsanix.qrules.build.BuildInfo;
import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.debug.ReteDebugContext;
import com.melsanix.qrules.engine.EventDetails;
import com.melsanix.qrules.network.event.dispatcher.ActionEventDispatcher;
import com.melsanix.qrules.network.event.dispatcher.ConditionEventDispatcher;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.EffectiveDateAndTime;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.MutexRule;
import com.melsanix.qrules.rom.Rule;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.util.ArrUtil;
import com.melsanix.qrules.util.InfiniteTimeDuration;
import com.melsanix.qrules.util.NetworkUtil;
import com.melsanix.qrules.util.TimeDuration;
import com.melsanix.qrules.util.XMLElementFactWrapper;
import com.melsanix.qrules.xml.XMLObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Main Rete Class that represents the rete user interface and
 * the entrypoint into the rete network
 * Initialise with a ruleset and call methods to assert or retract objects
 * To run the network call method run() or runUntilHalt
 * Use reset() to clear all facts from the rete network
 */
public class Rete {

    // All classes list used for processing wildcards (*)
    private List allClassesList=new ArrayList();
    private Map elementsOfInterest=new HashMap(21);

    /* a map of asserted facts vs their tokens */
    Map factsVsTokens=new HashMap(21);
    // map of ActionRule objects vs rulename
    HashMap ruleMap;
    Map terminalNodeMap;
    private Map mutexNodeMap;
    // map of fact type vs asserted fact
    HashMap factsByClassMap;
    HashMap mutexMap;
    HashMap decisionTableMap;

    RootNode root;
    private ReteContext context;
    boolean haltFlag;
    Vector facts;
    List assertedObjects;
    Ruleset ruleset;
    private TimeDuration rulesetEffectiveDuration;
    private Agenda activationManager;
    // VariableStore contains variablename vs value pairs
    VariableStore variableStore;
    
    private ReteFact[] initialFacts;
    private EmptyKindNode emptyKindNode;

    // Map of fact type vs kind node
    private Map kindNodes=new HashMap();

    private boolean higherPriorityActivation=false;
    private boolean persistent;
    private static int defaultCapacity= 50;
    private int nextId;
    public static final boolean DEBUG = false;
    private Date profilerStartTime;
    boolean resetVariableStoreAlso=true;
     /**
     * An object representing the date and/or time
     * on which the runtime invocation of this rule is being made.
     * Used for expressing time-based conditions in the rule
     */
    private Calendar invocationDate=null;
    private boolean revaluating;
    
    
    public Rete()
    throws ReteException {
        this((Ruleset)null);
    }

    /**
     * Creates a Rete instance on the given
     * Ruleset
     *
     * @param newRuleset The ruleset object
     * @throws ReteException
     */
    public Rete(Ruleset newRuleset)
    throws ReteException {
        if(newRuleset==null) {
            throw new ReteException("Ruleset cannot be null");
        }
        try {
            // The engine works on a clone, so changes made while building the network, such as
            // resolving rule references, do not alter the caller's Ruleset.
            this.ruleset = (Ruleset)newRuleset.clone();
        } catch(CloneNotSupportedException cnse) {
            throw new ReteException(" Error in cloning ruleset",cnse);
        }
        
        this.persistent=this.ruleset.isPersistent();
        this.higherPriorityActivation=this.ruleset.canActivateHigherPriorityRule();
        
        //      LOAD RULESETS
        this.facts = new Vector();
        this.assertedObjects = new Vector();
        terminalNodeMap=new HashMap();
        mutexNodeMap=new HashMap();
        ruleMap = new HashMap(51);
        factsByClassMap = new HashMap(21);
        mutexMap = new HashMap(11);
        decisionTableMap = new HashMap(11);
        
        if (context == null) {
            context =
            new ReteContext(
            this.ruleset.getProjectName(),
            this.ruleset.getName());
        }
        
        this.root = new RootNode();
        this.activationManager = new Agenda(this);
        this.variableStore=new VariableStore();

        // CHECK License INFO
        if(!this.validateLicense(newRuleset))
            throw new ReteException("Evaluation period for Ruleset "+this.ruleset.getName()+" in project "+ this.ruleset.getProjectName()+" has expired");

        EffectiveDateAndTime eff=this.ruleset.getEffectiveDateAndTime();
        if(eff!=null){
			this.rulesetEffectiveDuration=eff.getTimeDuration();
		} else {
			this.rulesetEffectiveDuration=InfiniteTimeDuration.getInstance();
		}
        try {
            // Checked ReteExceptions pass through unchanged. Any other exception is wrapped, so
            // the constructor only ever throws ReteException.
            buildNetwork();
        } catch(ReteException re) {
            throw re;
        } catch(Exception ex) {
            throw new ReteException("Error occured while building network for ruleset "+this.ruleset.getName()+ " in project "+this.ruleset.getProjectName(),ex);
        }
        // Initial kind facts are created after the build, because the builder fills allClassesList
        // that this step reads.
        createInitialFacts();
    }

    /**
     * Creates an instance of a Rete object and
     * loads the ruleset from the given ruleset file.
     * @param rulesetFile Path to the ruleset file.
     * @throws ReteException
     */
    public Rete(String rulesetFile)
    throws ReteException {
        this(parseRulesetFile(rulesetFile));
    }

    private static Ruleset parseRulesetFile(String rulesetFile)
    throws ReteException {
        InputStream in = null;
        try {
            in = new FileInputStream(rulesetFile);
            return (Ruleset) NewParserMain.loadRuleset(in);
        } catch(Exception e) {
            throw new ReteException("Error loading ruleset "+rulesetFile,e);
        } finally {
            IOUtils.closeStream(in);
        }
    }

    public void addActivation(Activation activation) {
        this.activationManager.addActivation(activation);
    }

    public void addAssertedObjects(List assertedObjects) {
        this.assertedObjects.addAll(assertedObjects);
    }

    public void addEventDetails(EventDetails eventDetails) {
        // The event details must be a DefaultEventDetails, or the cast throws. Null is accepted
        // and ignored.
        DefaultEventDetails defaultEventDetails=(DefaultEventDetails)eventDetails;
        if(defaultEventDetails!=null){
            ConditionEventDispatcher ced=this.context.getConditionEventDispatcher();
            ActionEventDispatcher aed=this.context.getActionEventDispatcher();
            ced.add(defaultEventDetails);
            aed.add(defaultEventDetails);
        }
    }

    /**
     * The mutex rule must be added after the network is built, because it looks up terminal nodes
     * by rule name in terminalNodeMap.
     */
    private void addMutexRule(MutexRule rule)
    throws ReteException {
        // Add rule to mutex map
        this.mutexMap.put(rule.getName(),rule);

        TerminalNode higher =
        (TerminalNode) terminalNodeMap.get(rule.getRulehigher());
        // A mutex rule naming a higher rule with no terminal node is recorded in mutexMap but adds
        // nothing to the network.
        if (higher == null) {
            return;
        }

        MutexNode mNode;
        TerminalNode lower;
        String ruleLower = rule.getRulelower();
        // At most one MutexNode exists per higher rule. Later mutex rules for the same higher rule
        // add lower nodes to it instead of replacing it.
        mNode =(MutexNode)this.mutexNodeMap.get(rule.getRulehigher());
        // "*" means every rule of lower or equal priority, found in findLowerPriorityRules. Any
        // other value names one specific rule.
        if(ruleLower.equals("*")) {
            if(mNode==null) {
                mNode=new MutexNode(higher,findLowerPriorityRules(rule));
                mNode.setContext(this.getContext());
                this.mutexNodeMap.put(rule.getRulehigher(),mNode);
            } else {
                mNode.addLowerNodes(findLowerPriorityRules(rule));
            }
        }
        else {
            lower =
            (TerminalNode) terminalNodeMap.get(ruleLower);
            if (lower == null) {
                return;
            }
            if(mNode==null) {
                mNode=new MutexNode(higher,lower);
                mNode.setContext(this.getContext());
                this.mutexNodeMap.put(rule.getRulehigher(),mNode);
            } else {
                mNode.addLowerNode(lower);
            }
        }
    }

    public void addReteInDebugContext(ReteDebugContext debugContext) {
        debugContext.setCurrentEngine(this);
    }

    /**
     * main entry point for creating ruleset - adds rule to the existing ruleset
      * @param rule Rule
     * @throws ReteException
     */
    public synchronized void addRule(Rule rule)
    throws ReteException {
        switch(rule.getType()) {
            case Rule.ACTION_RULE:
            throw new ReteException("Cannot add rule using this method");
            case Rule.MUTEX_RULE:
            addMutexRule((MutexRule) rule);
            break;
        }
    }

    /**
     * Add className to all ClassesList
     * @param className The class naem
     */
    private void addClassName(String className) {
        if (className != null && !allClassesList.contains(className)) {
            allClassesList.add(className);
        }
    }

    /**
     * Add all elements in list to all classes list
     * @param list The list of class names
     */
    void addToAllClassesList(List list) {
        ArrUtil.addExclusive(this.allClassesList, list);
    }

    /**
     * add map contents to elements of interest list for the given
     * propertyname
     *   @param map :: non null collection of key vs list where key
     *    indicates a property path under test(lhs) for a given schema
     *    and list contains the list of element names for which tests
     *    are specified.
     */
    void addToElementsOfInterest(Map map) {
        Iterator itr = map.entrySet().iterator();
        Map.Entry me;
        List l,l_new;
        while (itr.hasNext()) {
            me = (Map.Entry) itr.next();
            // For a property already present, new element names are merged into the existing list
            // without duplicates. For a new property, the caller's list itself is stored.
            l=(List) this.elementsOfInterest.get(me.getKey());
            if (l == null) {
                this.elementsOfInterest.put(me.getKey(), me.getValue());
            } else {
                l_new = (List) me.getValue();
              ArrUtil.addExclusive(l,l_new);
            }
        }
    }

    /**
     * Add a variable to the VariableStore
     * @param variable whose value needs to be stored
     */
    private void addVariable(Variable variable) {
        this.variableStore.addVariable(variable);
    }

    public void adjustListeners(EventDetails eventDetails) {
        DefaultEventDetails defaultEventDetails=(DefaultEventDetails)eventDetails;
        this.context.adjustListeners(defaultEventDetails);
    }
    
    /**
     * It is equivalent to asserting('anyObject': kind '<class>')
     * Asserts apt RootNode facts for each class in allClassesList
     */
     public void assertAnyObjectReteFacts() throws ReteException{
        ReteFact reteFact;
        FactKindNode kindNode;
        for (int i = 0; i < this.initialFacts.length; i++) {
            reteFact = this.initialFacts[i];
            // Only classes with a kind node in the network receive their fact. The others are
            // skipped and are not added to facts.
            kindNode=(FactKindNode)this.kindNodes.get(reteFact.getFactType());
            if(kindNode!=null){
                kindNode.assertFact(reteFact,factsVsTokens);
                this.facts.add(reteFact);
                this.factsByClassMap.put(reteFact.getFactType(),reteFact.getFact());
            }
        }
    }

     public synchronized int assertFact(ReteFact rf)
     throws ReteException {
         // token type 1 inserts the fact
         ReteToken token = new FactToken(rf, 1);
         this.facts.add(rf);
         // Only the most recent fact of each type is kept here. A second fact of the same type
         // replaces the first.
         this.factsByClassMap.put(rf.getFactType(), rf.getFact());
         this.factsVsTokens.put(rf,token);
         this.root.activate(token);
         return rf.getId();
     }


    public synchronized int assertFact(Object fact)
    throws ReteException {
        if(fact==null) {
            // A null fact is ignored and reported with id -1, which no real fact can have because
            // ids start at zero.
            return -1;
        }

        if(fact instanceof XMLObject) {
            XMLObject xmlFact = (XMLObject)fact;
            return assertXmlObject(xmlFact);
        }
        
        if(fact instanceof XMLElementFactWrapper){
            // The wrapper's matching elements are asserted here. Control then falls through, so
            // the wrapper object itself is also asserted as an ordinary fact below.
            assertXmlElementFactWrapper((XMLElementFactWrapper)fact);
        }

        int id = getNextId();
        ReteFact rf = new ReteFact(fact, id, this);
        return assertFact(rf);
    }

    private int assertXmlObject(XMLObject xmlObject)
    throws ReteException {
        String schemaName = xmlObject.getSchemaName();
        Document doc=xmlObject.getXmlAsDocument();
        if(doc==null){
            System.err.println("Rete: Cannot assert xmlObject as Document is null");
        }
        if(schemaName==null){
            // With no schema name given, it is taken as the root element's local name plus
            // "Schema". A root named "order" gives "orderSchema", which must match the keys in
            // elementsOfInterest.
            schemaName=getSchemaNameFromDocument(doc);
        }

        List elems = (List) elementsOfInterest.get(schemaName);
        Element elem=doc.getDocumentElement();
        // Either way below, the root element's fact is asserted first and takes this id.
        int rootId = nextId;
        // The root element is asserted as a whole-document fact only when it is not itself an
        // element of interest. Otherwise the recursive walk below asserts it, so it never enters
        // the network twice.
        if(elems==null || !elems.contains(XmlReferenceResolver.getLocalName(elem))){
            XmlReteFact rf = new XmlReteFact(xmlObject, elem,getNextId(), this, schemaName);
            assertFact(rf);
        }
        if(elems!=null){
            // This walks the tree from the document element, asserting every element whose local
            // name is in the list, at any depth.
            assertMatchingElements(xmlObject,schemaName,elems,doc.getDocumentElement());
        }
        return rootId;
    }

    private int assertXmlElementFactWrapper(XMLElementFactWrapper wrapperObj)
    throws ReteException {
        if(wrapperObj==null){
            System.err.println("Rete: Cannot assert xmlObject as XmlElementFactWrapper is null");
        }
        String schemaName = wrapperObj.schemaName;
        XMLObject xmlObject=wrapperObj.xmlObject;
        Element elem=wrapperObj.element;
        List elems = (List) elementsOfInterest.get(schemaName);
        if(elems==null || !elems.contains(XmlReferenceResolver.getLocalName(elem))){
            XmlReteFact rf = new XmlReteFact(xmlObject, elem,getNextId(), this, schemaName);
            assertFact(rf);
        }
        if(elems!=null){
            assertMatchingElements(xmlObject,schemaName,elems,elem);
        }
        return nextId;
    }
    /**
     * Builds the Rete network for the ruleset
     */
    private
    void buildNetwork()
    throws ReteException{
        if(this.ruleset==null) return;
        long startTime = System.currentTimeMillis();
        this.revaluating=false;

        // preprocess rule references
        // A task to preprocess ruleset and replace rule references
        // with rule references with actual rule definitions
        RuleReferenceResolver preprocessOperation=
        new RuleReferenceResolver();
        // Rule references are replaced by the rule definitions first, so the variables, rules and
        // network built below see complete rules.
        this.ruleset.doRecursive(preprocessOperation);

        // Get all variables defined in ruleset and add to local variable store
        Iterator itr=this.ruleset.getVariables();
        Variable variable;
        while(itr.hasNext()){
            variable = (Variable)itr.next();
            this.addVariable(variable);
        }

        // Add rules to ruleMap
        itr = this.ruleset.getActionRules();
        ActionRule rule;
        while(itr.hasNext()){
            rule = (ActionRule)itr.next();
            ruleMap.put(rule.getName(),rule);
        }

        ReteComponent networkBuilder= null;
        String useOldNetwork=this.ruleset.getProperty("UseOldNetwork");
        if(useOldNetwork==null) {
                useOldNetwork="false";
        }
        // The optimized builder is always used. The UseOldNetwork property is read but has no
        // effect on which builder runs.
        networkBuilder = new OptimizedReteNetworkBuilder();
        networkBuilder.initialize(this);
        // The builder's result is kept as the map of fact type to kind node.
        this.kindNodes=networkBuilder.getStatistics();

        // Add mutex rules
        itr = this.ruleset.getMutexRules();
        while(itr.hasNext()) {
            MutexRule mutex=(MutexRule)itr.next();
            this.addMutexRule((MutexRule)mutex);
        }

        // Add decision tables to table map
        List tableList;
        tableList=this.ruleset.getDecisionTableList();
        DecisionTable table;
        for(int i=0;i<tableList.size();i++){
            table=(DecisionTable)tableList.get(i);
            decisionTableMap.put(table.getGuid(),table);
        }

        // Node ids are assigned after every node, mutex nodes included, has been added.
        NodeIdAssigner nodeIDVisitor= new NodeIdAssigner();
        this.root.accept(nodeIDVisitor);

        long endTime = System.currentTimeMillis();
        String printStatistics = this.ruleset.getProperty("PrintReteNetworkStatistics");
        // Network statistics are printed unless PrintReteNetworkStatistics is set to something
        // other than "yes". Creation time is printed only when PrintReteNetworkCreationTime is
        // "yes".
        if(printStatistics==null){
            printStatistics="yes";
        }
        String buildNo = BuildInfo.getBuildProperty("Build Number") ;
        String versionNo = BuildInfo.getBuildProperty("Major Version") +"."+BuildInfo.getBuildProperty("Minor Version");
        String servicePack = BuildInfo.getBuildProperty("Service Pack");
        if(servicePack!=null){
        	versionNo=versionNo+servicePack;
        }
        ResetVisitor2 conditionEventsCreator = new ResetVisitor2();
        root.accept(conditionEventsCreator);
        
        if(printStatistics.equalsIgnoreCase("yes")){
            NodeStatistics visitor= new NodeStatistics(false);
            root.accept(visitor);
            System.out.println("QuickRules ("+versionNo+", BuildNo:"+buildNo+"):"+"DEBUG: Rete Network "+ "created for ruleset " +
                    this.ruleset.getName()+" with "+visitor.describe());
            visitor.reset();
        }
        long statisticsEndTime = System.currentTimeMillis();
        String printStatisticsTime = this.ruleset.getProperty
        ("PrintReteNetworkCreationTime");
        if(printStatisticsTime==null){
            printStatisticsTime="no";
        }
        if(printStatisticsTime.equalsIgnoreCase
        ("yes")){
            System.out.println("QuickRules DEBUG:"+" NetworkCreationTime: "+(endTime-startTime) +" milli seconds");
            System.out.println("QuickRules DEBUG:"+" Statistics collection time: "+(statisticsEndTime-endTime)+" milli seconds");
        }
        // Profiling is measured from the end of the network build, and resetProfiler moves this
        // start time forward.
        profilerStartTime=this.currentTime();
    }

    public boolean canActivateHigherPriorityRule() {
        return higherPriorityActivation;
    }
    
    public synchronized void clear(){
       this.root = new RootNode();
       this.activationManager.reset();
       // The variable store keeps its values across a clear or reset when resetVariableStoreAlso
       // has been set to false.
       if(resetVariableStoreAlso) {
           this.variableStore.reset();
       }
       this.facts = new Vector();
       this.assertedObjects = new Vector();
       this.context.reset();
       this.factsVsTokens=new HashMap(20);
       this.factsByClassMap.clear();
       // After a clear the engine has no ruleset and a new empty root, so a ruleset must be loaded
       // before it is used again.
       this.ruleset = null;
       this.haltFlag = false;
        System.gc();
   }

    public void clearDispatcher(){
      context.clearDispatcher();
    }


    /**
     * Creates a single kindfact object for each class in allClassesList
     */
    private void createInitialFacts() {
        // One kind fact is created for each class name. Each one takes an id from getNextId, so
        // user facts start after these ids.
        this.initialFacts = new ReteFact[allClassesList.size()];
        for (int i = 0; i < allClassesList.size(); i++) {
            initialFacts[i]=createKindFact((String) allClassesList.get(i));
        }
    }

    public ActionRule getActionRule(String name) {
        return (ActionRule) ruleMap.get(name);
    }

     public Enumeration getActivations() {
        return((Vector) activationManager.getActivations()).elements();
    }

    /**
     * @see Agenda
     */
    public List getActivations(String ruleName,ReteToken token){
        return this.activationManager.getActivationsFor(ruleName,token);
    }

    /**
     * Returns the map of intended firings vs count
     * @return Map of keys as rulenames(String) and values as count(Integer)
     * @see Agenda#getIntFiringCounts()
     */
    private Map getFiredRulesMap() {
        return this.activationManager.getIntFiringCounts();
    }

    public List getAllClassesList(){
        return allClassesList;
    }

    /**
     * Return a Fact object that matches any object of type kindOfClass
     */
    private ReteFact createKindFact(String kind) {
        ReteSupport obj = new ReteSupport();
        int id = getNextId();
        ReteFact rf = new ReteFact(obj, id, this);
        rf.setFactType(kind);
        return rf;
    }

    /**
     * Returns the assignable variables among the variables
     * with the given names
     */
     List getAssignableVariable(List variableNames){
        List varList = new ArrayList();
        for (int i = 0; i < variableNames.size(); i++) {
            // Every name must refer to an existing variable, or the isAssignable call fails.
            Variable var = getVariable((String) variableNames.get(i));
            if (var.isAssignable()) {
                varList.add(var);
            }
        }
        return varList;
    }

    public ReteContext getContext() {
        return this.context;
    }

    public DecisionTable getDecisionTableByGuid(String guid){
        return(DecisionTable)decisionTableMap.get(guid);
    }

    EmptyKindNode getEmptyKindNode() throws ReteException{
        // The empty kind node is created lazily, once, and attached to the root the first time it
        // is asked for.
        if(emptyKindNode==null) {
            emptyKindNode = new EmptyKindNode(this);
            this.root.findOrAddChild(emptyKindNode);
        }
        return emptyKindNode;
    }

    public List getFacts() {
        return this.facts;
    }

    public int getFactsCount() {
        return this.facts.size();
    }

    public boolean getHaltFlag() {
        return haltFlag;
    }

    public Calendar getInvocationDate(){
    	return this.invocationDate;
    }

    public Map getLatestActivationsFired() {
        return activationManager.getFiringCounters();
    }

    /**
     * Finds all rules with priority less than the given mutex rule
     * @param  mrule Mutex Rule
     * @return Map of rulename(String) vs TerminalNode for all rules having a lower priority than the specified MutexRule
     */
     private Map findLowerPriorityRules(MutexRule mrule) {
        // Both the higher rule and every rule in terminalNodeMap must have an ActionRule in
        // ruleMap. Otherwise getActionRule returns null and this throws.
        int highp = getActionRule(mrule.getRulehigher()).getPriority();
        int highSubP = getActionRule(mrule.getRulehigher()).getSubPriority();
        Map lower = new HashMap();
        Iterator it = terminalNodeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            int currp = getActionRule(key).getPriority();
            int currSubp = getActionRule(key).getSubPriority();
            boolean isLowerPriority;
            // A rule counts as lower when its priority is smaller, or when the priority is equal
            // and its sub-priority is smaller or equal. For example, against a higher rule with
            // priority 5 and sub-priority 2, a rule with (5,2) or (3,9) is lower and (5,3) is not.
            // The higher rule itself is always left out.
            if(currp < highp){
                isLowerPriority=true;
            } else if(currp==highp){
                isLowerPriority=(currSubp <= highSubP);
            } else {
                isLowerPriority=false;
            }
            if (isLowerPriority && !mrule.getRulehigher().equals(key)) {
                lower.put(key, entry.getValue());
            }
        }
        return lower;
    }

    /**
     * Returns the LHS of the rule as a single fact
     * @param rule
     * @return Fact object
     */
    Fact getMainFactOfRule(ActionRule rule) {
        return getMainFactOfRule(rule,false,false);
    }

    /**
     * Returns the LHS of the rule as a single fact, combining
     * several LHS facts into an AndFact
     * @param rule Rule
     * @param invert - flag - indicates if negation operator should be applied to the fact
     * @param clone - flag - indicates if a clone of the fact should be returned
     * @return Fact object
     */
    Fact getMainFactOfRule(ActionRule rule,boolean invert,boolean clone) {

        Vector vector = rule.getLHS();
        // A rule with no LHS facts gives null. A single fact is returned as it is, and several
        // facts are joined in an AndFact.
        if (vector.size()==0) {
            return null;
        }

        Fact fact = (Fact) vector.get(0);
        if (vector.size() > 1) {
            fact = new AndFact();
            Enumeration e = vector.elements();
            while (e.hasMoreElements()) {
                fact.addFact((Fact) e.nextElement());
            }
        }

        try {
            if (invert) {
                // Inversion works on a clone, so the rule's own LHS is never negated in place. On
                // failure the uncloned fact is returned.
                fact = NetworkUtil.invertFact((Fact)fact.clone());
            }
            else if (clone) {
                fact=(Fact)fact.clone();
            }
        }
        catch(Exception anye) {
            anye.printStackTrace();
        }

        return (fact);

    }

    MutexRule getMutexRule(String name) {
        return (MutexRule) mutexMap.get(name);
    }

    public List getNewlyAssertedObjects() {
        return assertedObjects;
    }

    public int getNextId() {
        return (nextId++);
    }

    /**
     * Returns the runtime statistics for the propagation of rules in network
     */
    public ProfilerResult getProfilerResult(){
    ProfilerResult result= new ProfilerResult();
    StatisticsVisitor visitor= new StatisticsVisitor(false);
    root.accept(visitor);
    result.setSatisfiedRulesMap(visitor.getSatisfiedRulesMap());
    result.setFiredRulesMap(this.getFiredRulesMap());
    result.setSatisfiedConditionsMap(visitor.getMatchCounts());
    result.setAttemptedConditionsMap(visitor.getAttemptedConditionsMap());
    result.setHigherVsLowerMutexMap(visitor.getHigherVsLowerMutexMap());
    result.setProfilerStartTime(this.profilerStartTime);
    result.setProfilerEndTime(currentTime());
    return result;
    }
    
    

    private Date currentTime(){
        return new Date(System.currentTimeMillis());
    }

    /**
     * This is a linear search over all facts, and it returns null when no fact has the id.
     */
    public ReteFact getReteFactById(int id) {
        ReteFact rf = null;
        for (Iterator iterator = facts.iterator(); iterator.hasNext(); ) {
            rf = (ReteFact) iterator.next();
            if (rf.getId() == id)
                return rf;
        }
        return null;
    }

    public ReteFact getReteFactByIndex(int index){
      return (ReteFact)facts.get(index);
    }

    ReteNode getRoot() {
        return root;
    }

    public RootNode getRootNode() {
        return this.root;
    }

    public Ruleset getRuleset() {
        return ruleset;
    }

    public TimeDuration getRulesetEffectiveDuration() {
        return rulesetEffectiveDuration;
    }

    private String getSchemaNameFromDocument(Document doc){
        String rootElem=XmlReferenceResolver.getLocalName(doc.getDocumentElement());
        return rootElem+"Schema";
    }

    public Variable getVariable(String name) {
        return variableStore.getVariable(name);
    }

    public String[] getVariableNames() {
        return variableStore.getVariableNames();
    }

    public VariableStore getVariableStore() {
        return variableStore;
    }

    private boolean validateLicense(Ruleset ruleset)
    throws ReteException
    {
        String resourcePIN=ruleset.getResourcePIN();
        // A ruleset with no PIN, null or empty, is accepted without any check.
        if(resourcePIN==null || resourcePIN.length()==0) return true;
        String[] strArr=null;
        try{
            strArr=ResourcePINHandler.decodeResourcePIN(resourcePIN);
        }catch(Exception e1){
            printInvalidLicenseMessage(ruleset.getName(),ruleset.getProjectName());
            throw new ReteException("Ruleset "+ruleset.getName()+" in project "+ruleset.getProjectName()+" does not contain a valid license");
        }
        // The decoded PIN must have exactly four parts: project name, license type, expiry and one
        // more. Any other shape is treated as an invalid license.
        if(strArr == null || strArr.length!=4){
            printInvalidLicenseMessage(ruleset.getName(),ruleset.getProjectName());
            throw new ReteException("Ruleset "+ruleset.getName()+" in project "+ruleset.getProjectName()+" does not contain a valid license. Unexpected return parameters while validating license.");
        }
        String projectName=strArr[0];
        if(!projectName.equals(ruleset.getProjectName())){
            printInvalidLicenseMessage(ruleset.getName(),ruleset.getProjectName());
            throw new ReteException("Ruleset "+ruleset.getName()+" in project "+ruleset.getProjectName()+" does not contain a valid license");
        }
        String licenseType=strArr[1];
        // Only the "Evaluation" license type has an expiry. Every other type is valid once the
        // project name matches.
        if(!licenseType.equals("Evaluation")){
            return true;
        }
        // For evaluation licenses, check the expiration date
        String expDate=strArr[2];
        // The expiry is a time in epoch milliseconds. A license is expired only when the current
        // time is strictly later.
        long l=Long.parseLong(expDate);
        if(System.currentTimeMillis()>l){
            printExpiredMessage(ruleset.getName(),ruleset.getProjectName());
            return false;
        }
        return true;
    }

    /**
     * Returns whether the ruleset is persistent
     */
    public boolean isPersistent() {
        return this.persistent;
    }

    public boolean isRevaluating() {
        return this.revaluating;
    }

    public void loadRuleset(Ruleset newRuleset)
    throws ReteException {
        this.ruleset = newRuleset;
        // A fresh root is created so that the new network does not keep nodes from the previous
        // ruleset.
        this.root = new RootNode();
        this.ruleMap.clear();
        this.terminalNodeMap.clear();
        this.mutexNodeMap.clear();
        this.mutexMap.clear();
        this.decisionTableMap.clear();
        this.emptyKindNode = null;
        this.buildNetwork();
    }

    public void loadRulesetFile(String filename)
    throws ReteException {
        try {
            Ruleset ruleset = parseRulesetFile(filename);
            loadRuleset((Ruleset)ruleset.clone());
        } catch(CloneNotSupportedException e) {
            throw new ReteException("Error loading ruleset "+filename, e);
        }
    }

    public void prettyPrintNetwork() {
        /** pretty print the network using enumerator */
        Enumeration e = new NodeEnumeration(root);
        while (e.hasMoreElements()) {
              System.out.println(e.nextElement().toString());

        }
    }

    private void printExpiredMessage(String rulesetName,String projectName){
        System.out.println();
        System.out.println(" ###############################################");
        System.out.println(" Evaluation expired for Ruleset '"+rulesetName+"' in Project '"+projectName+"'"+ "- contact sales@vendor.example");
        System.out.println(" ###############################################");
        System.out.println();
        System.err.println();
        System.err.println(" ###############################################");
        System.err.println(" Evaluation expired for Ruleset '"+rulesetName+"' in Project '"+projectName+"'"+ "- contact sales@vendor.example");
        System.err.println(" ###############################################");
        System.err.println();
    }

    private void printInvalidLicenseMessage(String rulesetName,String projectName){
        System.out.println();
        System.out.println(" ###############################################");
        System.out.println(" IInvalid license for Ruleset '"+rulesetName+"' in Project '"+projectName+"'"+ "- contact sales@vendor.example");
        System.out.println(" ###############################################");
        System.out.println();
        System.err.println();
        System.err.println(" ###############################################");
        System.err.println(" Invalid license for Ruleset '"+rulesetName+"' in Project '"+projectName+"'"+ "- contact sales@vendor.example");
        System.err.println(" ###############################################");
        System.err.println();
    }

    private void assertMatchingElements(XMLObject xmlObject,
                                        String schemaName,List elemsOfInterest,
                                        Element elem)
    throws ReteException{
        if(elemsOfInterest.contains(XmlReferenceResolver.getLocalName(elem))){
            XmlReteFact rf = new XmlReteFact(xmlObject, elem,getNextId(), this, schemaName);
            assertFact(rf);
        }

        if(!elem.hasChildNodes()) return;
        NodeList nl= elem.getChildNodes();
        Node child;
        for(int i=0;i<nl.getLength();i++){
            child=nl.item(i);
            if(child.getNodeType()==Node.ELEMENT_NODE){
                assertMatchingElements(xmlObject,schemaName,elemsOfInterest,(Element)child);
            }
        }
    }

     /**
     * removeActivations
     * @param rule Remove activations whose therule is the same as <code>rule</code>
     * @param token ReteToken object whose token is a subset of token in activation
     * @see Agenda
     * */
    public void removeActivations(String rule,ReteToken token){
       this.activationManager.removeActivations(rule,token);
    }

    public synchronized void reset()
    throws ReteException {
        this.facts.clear();
        this.assertedObjects.clear();
        this.activationManager.reset();
        if(resetVariableStoreAlso){
            this.variableStore.reset();
        }
        // A new map is created instead of clearing the old one, so any caller still holding the
        // previous facts-versus-tokens map keeps its contents.
        this.factsVsTokens=new HashMap(20);
        this.factsByClassMap.clear();
        context.reset();
        // propagate a reset token (type 4) through the network
        ReteToken token = new ReteToken(4);
        // The reset token is sent only after the local collections are cleared, so nodes below the
        // root see an empty engine while they clear their own memories.
        this.root.activate(token);
        this.context.getActivationFactory().clearActivations(this.ruleset.getName());
        this.nextId=0;
        for (int i = 0; i < this.initialFacts.length; i++) {
            if (this.initialFacts[i].getId() >= this.nextId) {
                this.nextId = this.initialFacts[i].getId() + 1;
            }
        }
    }

    /**
     * Clears the counters for firings as in LatestActivationsFired and
     * Rule Statistics, MutexRuleStatistics and also the runtime profiling
     * counters. The Map of facts vs tokens are retained.
     */
     public void resetProfiler() {
        // Reset outputcounts for nodes
        ResetVisitor clearVisitor= new ResetVisitor(false);
        this.root.accept(clearVisitor);
        // clear LatestActivationsFired
        this.activationManager.clearIntFiringCounts();
        this.profilerStartTime=this.currentTime();
    }

    public void resetVariableStoreAlso(boolean bool) {
        this.resetVariableStoreAlso=bool;
    }

    public synchronized void retractFact(int id)
    throws ReteException{
        ReteFact rf=getReteFactById(id);
        if(rf!=null){
            retractFact(rf);
        }
    }

    public synchronized void retractFact(ReteFact rf)
    throws ReteException {
        if(rf!=null){
           // token type 2 deletes the fact
           ReteToken token= new FactToken(rf,2);
           this.factsVsTokens.remove(rf);
           this.facts.remove(rf);
           // This removes the type entry even when another fact of the same type is still
           // asserted.
           this.factsByClassMap.remove(rf.getFactType());
           this.root.activate(token);
        }
    }

    public synchronized void run()
    throws ReteException {
        activationManager.fireAll();
    }

    public synchronized void runUntilHalt()
    throws ReteException {
        int count = 0;
        // The loop runs on a separate thread, so this method returns at once. The thread keeps
        // calling run until haltFlag becomes true.
        Thread th = new Thread() {
            public void run() {
                while(!haltFlag) {
                   Thread.yield();
                   try{
                     Rete.this.run();
                   } catch(ReteException re){
                     System.out.println("Exception in run");
                     re.printStackTrace();
                   }
                }
            }
        };
        th.start();
    }

    public void setActivationFactory(ActivationFactory actFactory) {
        this.getContext().setInitialActivationFactory(actFactory);
    }

    public void setContext(ReteContext newContext) {
        // With no context given, a new one is built from the current ruleset, which must not be
        // null.
        if (newContext == null) {
            context =
            new ReteContext(
            this.ruleset.getProjectName(),
            this.ruleset.getName());
        } else {
            context = newContext;
        }
    }

    /**
     * An object representing the date and/or time
     * on which the runtime invocation of this rule is being made.
     * Used for expressing time-based conditions in the rule
     */
    public void setInvocationDate(Calendar invocationDate){
    	this.invocationDate=invocationDate;
    }

    public void setPersistent(boolean flag) {
        // the flag is ignored
    }

    /**
     * Sets the revaluating flag
     * @param revaluating if true indicates that the propagation
     * is being done to check for new activations as a result of modifying
     * one or more facts in MODIFY
     **/
    public void setRevaluating(boolean revaluating) {
        this.revaluating=revaluating;
    }

}
