package com.melsanix.qrules.rete;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.engine.AbstractContext;
import com.melsanix.qrules.engine.DebugLogger;
import com.melsanix.qrules.engine.EventDetails;
import com.melsanix.qrules.engine.InvocationListener;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network1.FlowEngine;
import com.melsanix.qrules.networkcommon.DefaultProjectContext;
import com.melsanix.qrules.networkcommon.DefaultRuleStatistics;
import com.melsanix.qrules.networkcommon.DefaultRulesetContext;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.GetAllObjectsUsedInTheRuleset;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.util.RulesetKey;
import com.melsanix.qrules.util.TimeDuration;
import com.melsanix.qrules.util.Value;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs rulesets against facts through either a flow engine or a Rete network, taking instances
 * from a source and always handing them back.
 */
public class ReteRuleEngineAPIHelper{
    static Class reteEngineClass;

    /**
     * The logger is keyed on the ReteEngine class, not on this helper, so log output appears under
     * the engine's category.
     */
    private static final Logger logger =
        LogManager.getLogger((reteEngineClass !=
                              null ?
                              reteEngineClass :
                              (reteEngineClass =
                               (classForName("com.melsanix.qrules.rete.ReteEngine")
                                ))));
    private RulesetExecutorSource rulesetExecutorSource;

    public ReteRuleEngineAPIHelper(RulesetExecutorSource rulesetExecutorSource) {
        if(rulesetExecutorSource == null){
            throw new IllegalArgumentException("rulesetExecutorSource must not be null");
        }
        this.rulesetExecutorSource = rulesetExecutorSource;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    public static DefaultProjectContext createDefaultProjectContext(String projectName,
                                                                    Project projectObject,
                                                                    boolean newNetwork){
        DefaultProjectContext projectContext = new DefaultProjectContext(projectName);
        projectContext.setNewNetwork(newNetwork);
        String[] rulesetNames = projectObject.getRulesetNames();
        // For project "P" the global ruleset is named "Global_P"; only an exact match is excluded
        // from the available list.
        String globalRulesetName = new StringBuffer("Global_").append(projectName).toString();
        List rulesetNamesWithoutGlobalRuleset =
            new ArrayList(rulesetNames.length);
        for (int i = 0; i < rulesetNames.length; i++) {
            // skip Global ruleset
            if (!(globalRulesetName.equals(rulesetNames[i]))) {
                rulesetNamesWithoutGlobalRuleset.add(rulesetNames[i]);
            }
        }
        int size = rulesetNamesWithoutGlobalRuleset.size();
        String[] availableRulesetNames = (String[])
            rulesetNamesWithoutGlobalRuleset.toArray(new String[size]);
        projectContext.setAvailableRulesetsInProject(availableRulesetNames);
        return projectContext;
    }

    /**
     * Copies names, classes, schemas and rule names from the template, but not facts or definition
     * values.
     */
    public static DefaultRulesetContext createDefaultRulesetContext (DefaultRulesetContext templateContext,
                                                                    boolean newNetwork){
        DefaultRulesetContext rulesetContext =
                    new DefaultRulesetContext (templateContext.getProjectName(),
                                                templateContext.getRulesetName());
        rulesetContext.setNewNetwork                (newNetwork);
        rulesetContext.setClassesUsed               (templateContext.getClassesUsed());
        rulesetContext.setSchemasUsed               (templateContext.getSchemasUsed());
        rulesetContext.setRuleNames                 (templateContext.getRuleNames());
        return rulesetContext;
    }

    public static DefaultRulesetContext createDefaultRulesetContext (String projectName,
                                                                     String rulesetName,
                                                                     Ruleset rs,
                                                                     boolean newNetwork){
        if(projectName == null){
            throw new IllegalArgumentException("projectName must not be null");
        }
        if(rulesetName == null){
            throw new IllegalArgumentException("rulesetName must not be null");
        }
        if(rs == null){
            throw new IllegalArgumentException("rs must not be null");
        }
        DefaultRulesetContext rulesetContext = new DefaultRulesetContext (projectName, rulesetName);
        rulesetContext.setNewNetwork                (newNetwork);
        // Rule names keep the order of the ruleset's action rule list.
        List rulesList = rs.getActionRuleList();
        String[] ruleNames = new String[rulesList.size()];
        for (int i = 0; i < rulesList.size(); i++) {
            ActionRule actionRule = (ActionRule) rulesList.get(i);
            ruleNames[i] = actionRule.getName();
        }
        rulesetContext.setRuleNames(ruleNames);
        // set the names of the class used
        GetAllObjectsUsedInTheRuleset operation =
            new GetAllObjectsUsedInTheRuleset(rs);
        List classes = operation.getKindList();
        String[] classNames = (String[]) classes.toArray(new String[classes.size()]);
        rulesetContext.setClassesUsed(classNames);
        // set the names of the called schemas used
        List schemaNamesList = operation.getSchemaList();
        String[] schemaNames = (String[]) schemaNamesList.toArray(new String
                                                                  [schemaNamesList.size()]);
        rulesetContext.setSchemasUsed(schemaNames);
        return rulesetContext;
    }

    public static void evaluateFacts(FlowEngine flowEngine,
                                     DefaultRulesetContext context) throws RuleException {
        // CONTEXT_ID tags every log entry made during this evaluation; it is removed at the end,
        // but not if execute throws.
        logger.put("CONTEXT_ID",context.getId());
        List facts = context.getFacts();
        // The returned facts are the same list as the input, so asserted objects added below are
        // visible through both.
        context.setReturnedFacts(facts);
        // skip the evaluation if the ruleset is not effective now
        Calendar now = context.getInvocationDate();
        if(now == null){
            now = Calendar.getInstance();
        }

        TimeDuration timeDuration =
            flowEngine.getRulesetEffectiveDuration();
        boolean isEffective = true;
        // A ruleset with no effective duration is always effective.
        if (timeDuration != null) {
            isEffective = timeDuration.includesTimeInstant(now);
        }
        if (isEffective) {
        // Definition values are pushed in before execution and read back after it, so returned
        // values reflect what the rules assigned.
        if (context.usesDefinitionsFromContext()) {
            setRuntimeValuesOfDefinitionsToFlowEngine
                (flowEngine,context.getDefinitionValues());
            flowEngine.execute(facts);
            Map returnedVarDefs = new HashMap();
            setValuesForReturnedVariableDefinitions(
                                                          flowEngine,
                                                          context.getVariableDefinitionNames(),
                                                          returnedVarDefs);
            context.setVariableDefinitionsVsValues(returnedVarDefs);
        }else{
            flowEngine.execute(facts);
        }
        if(flowEngine.wasExecutionAborted()){
            context.setAbortMessage(flowEngine.getAbortMessage());
        }
        // Runs whether or not execution was aborted; the abort message is only recorded on the
        // context.
        facts.addAll(flowEngine.getAssertedObjectsToBeReturned());
        }
        logger.remove("CONTEXT_ID");        
    }

    /**
     * The <code>evaluateFacts(fe, facts)</code> method evaluates
     * facts using the flow engine specified, if the ruleset is
     * effective now.
     *
     * @param flowEngine flow engine representing ruleset to be invoked
     * @param facts Collection of facts to be evaluated
     * @throws RuleException
     */
    public static void evaluateFacts(FlowEngine flowEngine,
                                     Collection facts) throws RuleException {
	TimeDuration timeDuration =
	    flowEngine.getRulesetEffectiveDuration();
	// Always checks effectiveness against the current time, since a plain collection carries no
	// invocation date.
	Calendar now = Calendar.getInstance();
	boolean isEffective = true;
	if (timeDuration != null) {
	    isEffective = timeDuration.includesTimeInstant(now);
	}
	if (isEffective) {
	    flowEngine.execute(facts);
	    // The input collection must be modifiable, because returned asserted objects are appended
	    // to it.
	    facts.addAll(flowEngine.getAssertedObjectsToBeReturned());
	}
    }

    /**
         * The <code>evaluateFacts</code> method evaluates the facts of the
         * context specified, using the project name and ruleset name of the
         * context as ruleset key.
         * The method retrieves an instance of the artifact corresponding
     * to this ruleset key from the source and then delegates to the
     * <code>evaluateFacts(FlowEngine,DefaultRulesetContext)</code> or
     * <code>evaluateFacts(IRete,DefaultRulesetContext)</code> method for
     * evaluation the facts.
         * It also uses the <code>reset</code> method to add the artifact
         * instance back to the source when the invocation of the method
     * corresponding to that artifact is over.
         * @param context context for which this evaluation happens.
         * @see #evaluateFacts(IRete, DefaultRulesetContext)
         */
    public void evaluateFacts(DefaultRulesetContext context) throws
        NoSuchProjectException, NoSuchRuleException,RuleException {
        RulesetKey rulesetKey = new RulesetKey (context.getProjectName(),
                                                context.getRulesetName());

        // The same key picks the kind of executor, and the instance obtained must be returned
        // under that key.
        if (rulesetExecutorSource.isFlowRuleset(rulesetKey)) {
            FlowEngine flowEngine = rulesetExecutorSource.getFlowEngine(rulesetKey);
            try {
                evaluateFacts(flowEngine,context);
            }finally{
                // Returned in finally so the source can recycle the instance even when evaluation
                // throws.
                rulesetExecutorSource.reset(rulesetKey, flowEngine);        
            }
        }else{
            IRete rete = rulesetExecutorSource.getRete(rulesetKey);
            try {
                evaluateFacts(rete,context);
            }finally{
                rulesetExecutorSource.reset(rulesetKey, rete);        
            }
        }
    }

    /**
         * This method is responsible for the actual evaluation of facts using an
         * instance of the <code>IRete</code> interface (which is a Rete
         * network).
     * It first extracts various details from the context specified about
     * various definitions that are used/returned by the network.
         * @param rete the actual Rete network to be used for evaluating facts.
     * @param defaultRulesetContext the context in which this evaluation is
     * happening.
         * @throws RuleException if there is an exception while evaluating facts
         */
    public static void evaluateFacts(IRete rete,DefaultRulesetContext defaultRulesetContext) throws
        RuleException {
        logger.put("CONTEXT_ID",defaultRulesetContext.getId());
        List facts = defaultRulesetContext.getFacts();

        defaultRulesetContext.setReturnedFacts(facts);
        // skip the evaluation if the ruleset is not effective now
        TimeDuration timeDuration =
            rete.getRulesetEffectiveDuration();
        // The same instant is used both for the effectiveness check and as the network's
        // invocation date, so the two always agree.
        Calendar now = defaultRulesetContext.getInvocationDate();
        if(now == null){
            now = Calendar.getInstance();
        }
	// set the same invocation date that is used for checking the effective date.
	rete.setInvocationDate(now);
        boolean isEffective = true;
        if (timeDuration != null) {
            isEffective = timeDuration.includesTimeInstant(now);
        }
        if (isEffective) {
            // Event details are set only when the ruleset is effective; a non-effective ruleset
            // leaves the network untouched.
            setEventDetailsProperties(rete,defaultRulesetContext);
            if (defaultRulesetContext.usesDefinitionsFromContext()) {
                setRuntimeValuesOfDefinitionsToNetwork
                    (rete,defaultRulesetContext.getDefinitionValues());
                rete.assertFacts(facts);
                rete.assertAnyObjectReteFacts();
                rete.fireRules();
                // set values for return variabledefinitions
                Map returnedVarDefs = new HashMap();
                // Unlike the flow-engine path, the values returned are those of every variable of
                // the network's ruleset, not the context's list of names, and each is wrapped in a
                // Value.
                if(rete.getRuleset().getVariableNames().length > 0){
                    List varNames = new ArrayList();
                    String[] sVarNames = rete.getRuleset().getVariableNames();
                    for(int i=0;i< sVarNames.length;i++){
                        varNames.add(sVarNames[i]);
                    }
                setValuesForReturnedVariableDefinitions(
                                                               rete,
                                                               sVarNames,
                                                               returnedVarDefs);
                }
                // Set even when the ruleset has no variables, leaving an empty map on the context.
                defaultRulesetContext.setVariableDefinitionsVsValues(returnedVarDefs);
            }else{
                rete.assertFacts(facts);
                rete.fireRules();
            }
            facts.addAll(rete.getAssertedObjectsToBeReturned());
            // Statistics are keyed by the network's ruleset name.
            if(defaultRulesetContext.isRuleStatisticsCollectionEnabled()){
                Map firingStatistics = rete.getFiringStatistics();
                DefaultRuleStatistics statistics =
                (DefaultRuleStatistics)defaultRulesetContext.getStatistics();
                statistics.addRulesetStatistics(rete.getRuleset().getName(),
                                                firingStatistics);
            }
        }
        logger.remove("CONTEXT_ID");      
    }

    /**
         * The <code>evaluateFacts(rete, facts)</code> method evaluates
         * facts by invoking the <code>assertFacts</code> and
     * <code>fireRules</code> methods of the <code>IRete</code>
     * interface implementation that is passed in, if the ruleset is
     * effective now.
         *
         * @param rete an instance of <code>IRete</code> interface representing Rete network
     * used for this evaluation
         * @param facts Collection of facts to be evaluated
         * @throws RuleException if there is an exception in evaluating facts
     */
    public static void evaluateFacts(IRete rete, Collection facts) throws
        RuleException {

        TimeDuration timeDuration =
            rete.getRulesetEffectiveDuration();
        // Current time is both the effectiveness check and the invocation date set on the network.
        Calendar now = Calendar.getInstance();
	// set the same invocation date that is used for checking the effective date.
	rete.setInvocationDate(now);
        boolean isEffective = true;
        if (timeDuration != null) {
            isEffective = timeDuration.includesTimeInstant(now);
        }
        if (isEffective) {
            rete.assertFacts(facts);
            rete.fireRules();
            facts.addAll(rete.getAssertedObjectsToBeReturned());
        }
    }

    /**
     * The <code>evaluateFacts(reteSource, projectContext, globalRuleset)</code> method
         * evaluates facts using the supplied project context, invoking each
     * ruleset the context returns in turn.
         *
         * @param reteSource - the source of <code>Rete</code> objects from which a
     * <code>Rete</code> object is identified using ruleset key
         * @param projectContext - the context in which this evaluation is
     * happening.
     * @param globalRuleset - global ruleset for this context. Its assignable
     * variables are carried over from one ruleset to the next.
         * @throws RuleException if there is an exception during the evaluation of the facts.
         */
    public static void evaluateFacts(RulesetExecutorSource reteSource,
                                     DefaultProjectContext projectContext,
                                     Ruleset globalRuleset) throws
        NoSuchRuleException, RuleException {
        // set the context id created
        logger.put("CONTEXT_ID",projectContext.getId());
        // Invokes rulesets one by one as the context hands them out, carrying assignable global
        // variable values from each ruleset that uses globals to the next.
        String projectName = projectContext.getProjectName();

        InvocationListener invocationListener =
            projectContext.getInvocationListener();

        // All rulesets share one fact list, so objects returned by one ruleset become facts for
        // the next.
        List facts = projectContext.getFacts();
        try {
            // information about global variables (if any) is available in the global
            // ruleset. If so, extract the names of the assignable ones from the ruleset.
            List varNamesList = new ArrayList(10);
            if (globalRuleset != null) {
                Iterator it = globalRuleset.getVariables();
                while (it.hasNext()) {
                    Variable var = (Variable) it.next();
                    if (var.isAssignable()) {
                        varNamesList.add(var.getName());
                    }
                }
            }
            // varNames and varValues are parallel arrays: varValues[i] always holds the value of
            // varNames[i].
            String[] varNames = (String[])
                varNamesList.toArray(new String[varNamesList.size()]);
            // varValues will contain the global variable values returned by
            // the last invoked ruleset that uses globals. It stays null until
            // such a ruleset has actually been invoked.
            Object[] varValues = null;
            String rulesetName = null;

            // One instant is fixed for the whole project run, so every ruleset's effectiveness is
            // judged at the same time.
            Calendar now = projectContext.getInvocationDate();
            if(now == null){
                now = Calendar.getInstance();
            }

            // The loop ends when the context returns null; a listener veto skips that ruleset but
            // still triggers afterInvokingRuleset.
            while ((rulesetName = projectContext.getRulesetToInvoke()) != null) {
                boolean invoke = true;
                if (invocationListener != null) {
                    invoke =
                        invocationListener.beforeInvokingRuleset(rulesetName,
                                                                 projectContext);
                }
                if (invoke) {
                    RulesetKey rulesetKey = new RulesetKey(projectName,rulesetName);
                    if (reteSource.isFlowRuleset(rulesetKey)){
                        FlowEngine flowEngine = reteSource.getFlowEngine(rulesetKey);
                        Ruleset rs = flowEngine.getRuleset();
                        try{
                            TimeDuration timeDuration =
                                flowEngine.getRulesetEffectiveDuration();
                            boolean effective = true;
                            if (timeDuration != null) {
                                effective = timeDuration.includesTimeInstant(now);
                            }
                            if (effective) {
                                // set the values for previously returned global variables
                                
                                if(varValues != null && rs.usesGlobal()){ 
                                    for (int i = 0; i < varNames.length; i++) {
                                        flowEngine.setVariableValue(varNames[i], varValues[i]);
                                    }
                                }
                                flowEngine.execute(facts);
                                // get the values from global variables to maintain the values
                                if(rs.usesGlobal() ){ 
                                    // Allocated on first use, which is what marks globals as
                                    // available to later rulesets.
                                    if(varValues == null){
                                        varValues = new Object[varNames.length];
                                    }
                                    for (int i = 0; i < varNames.length; i++) {
                                        varValues[i] = flowEngine.getVariableValue(varNames[i]);
                                    }
                                }
                            }
                        }finally{
                            reteSource.reset(rulesetKey, flowEngine);
                        }
                    }else{
			IRete rete = reteSource.getRete(rulesetKey);
			// Variable store clearing is switched off while the instance is in use and restored in
			// finally before it goes back to the source.
			rete.resetVariableStoreAlso(false);
			// Event details and invocation date are set before the effectiveness check, so they
			// are applied even when the ruleset is skipped.
			setEventDetailsProperties(rete, projectContext);
			Ruleset rs = rete.getRuleset();
			// set the same invocation date that is used for checking the effective date.
			rete.setInvocationDate(now);
			try{
				/**
				* BEGIN: checking the effective date of the ruleset.
				*/
				TimeDuration timeDuration = rete.getRulesetEffectiveDuration();
				boolean effective = true;
				if (timeDuration != null) {
					effective = timeDuration.includesTimeInstant(now);
				}
				/**
				* END: checking the effective date of the ruleset.
				*/
				if (effective) {
					// set the values for previously returned global variables, if any.
					if (varValues != null && rs.usesGlobal()) {
						for (int i = 0; i < varNames.length; i++) {
							rete.setVariableValue(varNames[i], varValues[i]);
						}
					}
					rete.assertFacts(facts);
					rete.fireRules();
					facts.addAll(rete.getAssertedObjectsToBeReturned());
					// get the statistics if the statistics collection is needed.
					if(projectContext.isRuleStatisticsCollectionEnabled()){
						Map firingStatistics = rete.getFiringStatistics();
						DefaultRuleStatistics statistics = (DefaultRuleStatistics)
													projectContext.getStatistics();
						// Statistics are keyed by the name handed out by the context.
						statistics.addRulesetStatistics(rulesetName, firingStatistics);
					}
					// get the values from global variables to maintain the values.
					if (rs.usesGlobal()) {
						if (varValues == null) {
							varValues = new Object[varNames.length];
						}
						for (int i = 0; i < varNames.length; i++) {
							varValues[i] = rete.getVariableValue(varNames[i]);
						}
					}
				}
			}finally{
			    rete.resetVariableStoreAlso(true);
			    reteSource.reset(rulesetKey, rete);
			}
                    }
                }
                // Updated after each ruleset, including skipped ones, so a listener always sees
                // the current shared fact list.
                projectContext.setReturnedFacts(facts);
                if (invocationListener != null) {
                    invocationListener.afterInvokingRuleset(rulesetName,projectContext);
                }
            }
        }catch(NoSuchProjectException ex){
            // getRulesetToInvoke() might throw this exception
            throw new RuleException(ex.getMessage(),ex);
        }finally{
            // Removed in finally so a failed run never leaves CONTEXT_ID on later log entries.
            logger.remove("CONTEXT_ID");
        }
    }

    /**
         * This method invokes an instance of <code>FlowEngine</code> class or an
     * instance of <code>Rete</code> class to evaluate facts.
     * The flow engine/network instance to be used is identified using
         * the project name and ruleset name specified.
     * @param projectName name of the project in which the ruleset to be invoked
     * is present
         * @param rulesetName name of the ruleset to be invoked
         * @param facts Collection of facts to be evaluated
         * @throws NoSuchProjectException
         * @throws NoSuchRuleException
         * @throws RuleException
     */
    public void executeRuleset(String projectName,String rulesetName,
                               Collection facts) throws
        NoSuchProjectException, NoSuchRuleException, RuleException {
        // Same dispatch as evaluateFacts(DefaultRulesetContext), but on a bare collection
        // evaluated at the current time.
        RulesetKey rulesetKey = new RulesetKey(projectName,rulesetName);
        if(rulesetExecutorSource.isFlowRuleset(rulesetKey)){
            FlowEngine flowEngine = rulesetExecutorSource.getFlowEngine(rulesetKey);
            try{
                evaluateFacts(flowEngine,facts);
            }finally{
                rulesetExecutorSource.reset(rulesetKey, flowEngine);
            }
        }else{
            IRete rete = rulesetExecutorSource.getRete(rulesetKey);
            try{
                evaluateFacts(rete,facts);
            }finally{
                rulesetExecutorSource.reset(rulesetKey, rete);
            }
        }
    }

    /**
         * This method invokes an instance of <code>FlowEngine</code> class or an
     * instance of <code>Rete</code> class to evaluate facts.
     * The flow engine/network instance to be used is identified using
         * the project name and ruleset name specified.
     * @param projectName name of the project in which the ruleset to be invoked
     * is present
         * @param rulesetName name of the ruleset to be invoked
         * @param facts Collection of facts to be evaluated
         * @param logger debug logger; not used by this method
         * @throws NoSuchProjectException
         * @throws NoSuchRuleException
         * @throws RuleException
     */
    public void executeRuleset(String projectName,String rulesetName,
                               List facts,DebugLogger logger) throws
        NoSuchProjectException, NoSuchRuleException, RuleException {
        // Behaves exactly as the Collection variant; the debug logger is ignored.
        RulesetKey rulesetKey = new RulesetKey(projectName,rulesetName);
        if(rulesetExecutorSource.isFlowRuleset(rulesetKey)){
            FlowEngine flowEngine =
            rulesetExecutorSource.getFlowEngine(rulesetKey);
            try{
                evaluateFacts(flowEngine,facts);
            }finally{
                rulesetExecutorSource.reset(rulesetKey, flowEngine);
            }
        }else{
            IRete rete = rulesetExecutorSource.getRete(rulesetKey);
            try{
                evaluateFacts(rete,facts);
	    } finally{
                rulesetExecutorSource.reset(rulesetKey, rete);
            }
        }
    }

    private static void setEventDetailsProperties(IRete rete,AbstractContext context){
        EventDetails details = context.getEventDetails();
        rete.setEventDetails(details);
    }

    private static void setRuntimeValuesOfDefinitionsToFlowEngine(FlowEngine flowEngine,
                                                           Map definitionsVsValues) throws RuleException {
        for(Iterator it = definitionsVsValues.entrySet().iterator();
            it.hasNext();){
            Map.Entry entry = (Map.Entry)it.next();
            String variableName = (String)entry.getKey();
            Value val = (Value)entry.getValue();
            // Each context value is unwrapped with referenceValue before being set on the engine.
            flowEngine.setVariableValue(variableName,val.referenceValue());
        }
    }

    private static void setRuntimeValuesOfDefinitionsToNetwork(IRete rete,
                                                               Map definitionsVsValues) throws RuleException {
        for(Iterator it = definitionsVsValues.entrySet().iterator();it.hasNext();){
            Map.Entry entry = (Map.Entry)it.next();
            String variableName = (String)entry.getKey();
            Value val = (Value)entry.getValue();
            rete.setVariableValue(variableName,val.referenceValue());
        }
    }

    /**
     * Only the names listed by the context are read back, and raw values are stored rather than
     * Value wrappers.
     */
    private static void setValuesForReturnedVariableDefinitions
                   (FlowEngine flowEngine, List variableDefinitionNames, Map returnedVarDefs){
        for(int i =0;i<variableDefinitionNames.size();i++){
            String variableName = (String)variableDefinitionNames.get(i);
            Object varValue = flowEngine.getVariableValue(variableName);
            Value value = new Value(varValue); 
            returnedVarDefs.put(variableName, value);
        }
    }

    /**
     * Stores a Value wrapper per name, as the flow-engine variant does.
     */
    private static void setValuesForReturnedVariableDefinitions(IRete rete,
                                                                String[] variableDefinitionNames,Map returnedVarDefs){
        for(int i =0;i<variableDefinitionNames.length;i++){
            String variableName = variableDefinitionNames[i];
            Object varValue = rete.getVariableValue(variableName);
            Value value = new Value(varValue);
            returnedVarDefs.put(variableName, value);
        }
    }

    /**
         * This interface defines a method for retrieving instances of the
         * artifact necessary for invoking a ruleset during evaluation of facts.
         * Based on how a particular executor source implements these methods,
         * one can provide an instance pool backed implementation, a 'new every
         * time' implementation etc. for getting IRete or FlowEngine instances.
         */
    public interface RulesetExecutorSource {
        /**
             * returns true if the ruleset specified by the key is a flow ruleset.
         */
        public boolean isFlowRuleset(RulesetKey rulesetKey)
            throws NoSuchProjectException, NoSuchRuleException, RuleException;
        /**
         * returns the IRete for the ruleset key specified. This might throw
         * an exception if the project or ruleset is not found.
             */
        public IRete getRete(RulesetKey rulesetKey)
          throws NoSuchProjectException, NoSuchRuleException, RuleException;

        /**
             * returns the <code>FlowEngine</code> for the ruleset key specified.
         * This might throw an exception if the project or ruleset
         * is not found.
             */
        public FlowEngine getFlowEngine(RulesetKey rulesetKey)
          throws NoSuchProjectException, NoSuchRuleException, RuleException;

        /**
             * This would be called after evaluation of the facts to allow the recycling
             * of the instances.
         */
        public void reset(RulesetKey rulesetKey, IRete rete) throws RuleException ;
        /**
             * This would be called after evaluation of the facts to allow the recycling
             * of the instances.
         */
        public void reset(RulesetKey rulesetKey, FlowEngine flowEngine) throws RuleException;

    }


}
