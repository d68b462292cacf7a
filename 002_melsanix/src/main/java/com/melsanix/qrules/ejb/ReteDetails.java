package com.melsanix.qrules.ejb;

import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.DebuggableActivationFactory;
import com.melsanix.qrules.network.Rete;
import com.melsanix.qrules.network1.BvRete;
import com.melsanix.qrules.network1.FlowEngine;
import com.melsanix.qrules.network1.IRuleEngineMediator;
import com.melsanix.qrules.rete.BvReteAdapter;
import com.melsanix.qrules.rete.DefaultReteDebugContext;
import com.melsanix.qrules.rete.IRete;
import com.melsanix.qrules.rete.ReteAdapter;
import com.melsanix.qrules.rom.EffectiveDateAndTime;
import com.melsanix.qrules.rom.Ruleset;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBException;

/**
 * 
 * Encapsulates the EJB remote reference for the ruleset ri , 
 * information about the last modified time of the ruleset, the cache
 * modified time etc.
 *
 */
public class ReteDetails {	
	private IRete engine;
	private FlowEngine flowEngine;
	private static boolean isNewNetworkImplementation=true;
	private RuleSetBeanBI ri;
	private RuleSetBeanBI globalri;
	private String rulesetName;
	private static int idCount=0;
	private int id; 
	private boolean usesGlobalStuff=false;
	//This could later have to be specific to each rulset
	private long lastReadTime=0;
	private static long REFRESH_TIME= 180000;
	//This is to store the EdT of a ruleset that had been freshly
	//initialized or updated
	private static Map rulesetGUIDVsEffectivePeriod=new HashMap();
	private String rulesetGUID;
	//A cached ruleset might be referred to by many threads during processing and each of them may
	//be holding on to a different version of the ruleset . So we store those
	//ReteDetail objects in a map and look them up by ruleset guid
	private static Map rulesetGUIDVsReteDetailsMap=new HashMap();
	/**
	 * The profiler results of all the previous profilers for a ruleset
	 */
	private static Map rulesetGUIDVsProfilerResult=new HashMap();
	private long cacheModifiedTime=System.currentTimeMillis(); //default for cached QR implementation
	private long globalRulesetModifiedTime;
	
	/**
	 * Constructor for ReteDetails
	 * 
	 * @param rulesetName rulesetName
	 * @param ri ri
     * @param globalri globalri
	 */
	public ReteDetails(String rulesetName,RuleSetBeanBI ri,RuleSetBeanBI globalri)throws RemoteException  {
		super();
		this.ri=ri;
        this.globalri=globalri;
		this.rulesetName=rulesetName;
		this.rulesetGUID=((AbstractRuleset)ri.getValue()).getGUID();
		// idCount is static and is not synchronized, so ids stay unique only while construction
		// happens on one thread.
		this.id=idCount++;
		updateModifiedTime(ri.getValue());
		storeReferences();
	}

	/**
	 * Creates the engine for the ruleset
	 * 
	 * @param ruleset ruleset
	 * @return the engine
     * @throws RuleException if there's a problem with a rule (null, syntax etc.)
	 */
	public IRete createIRete(Ruleset ruleset) throws RuleException {
        if(isNewNetworkImplementation){
                         BvRete rete=new BvRete();
                         rete.setRuleset((Ruleset)ruleset);
                         engine=new BvReteAdapter(rete);
        }else{
		this.engine=new ReteAdapter(new Rete(ruleset));
        }
		return engine;
	}
	
	/**
	 * Should be called before the cache is cleared. How to remove possibilities
	 * of leak? 
	 *
	 */
	public void destroy(){
		// The list exists because the constructor always registers this instance under its GUID;
		// destroy must run before rulesetGUID is cleared below.
		List rdList=(List)rulesetGUIDVsReteDetailsMap.get(getRulesetGUID());
		rdList.remove(this);	
		ProfilerResult result=getIndividualProfilerResult();
		//Do this profiler result storage always or only when
        //DebugMode=profiling
		ProfilerResult consolidatedResult=(ProfilerResult)rulesetGUIDVsProfilerResult.get(getRulesetGUID());
		if(consolidatedResult!=null){
			consolidatedResult.addAll(result);
		}else if(result!=null){
			//result!=null if dm=profile
			rulesetGUIDVsProfilerResult.put(getRulesetGUID(),result);
		}
		
		engine=null;
		ri=null;
        globalri=null;
		rulesetName=null;
		rulesetGUID=null;
	}
	
	/**
	 * equals
	 * 
	 * @param obj obj
	 * @return true if equal
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof ReteDetails)){
			return false;
		}		
		ReteDetails rd=(ReteDetails)obj;
		// Equality uses only the id from idCount, so each instance equals only itself; List.remove
		// in destroy depends on this.
		return this.id==rd.id;
	}

	/**
	 * getCacheModifiedTime
	 * 
	 * @return long
	 */
	public long getCacheModifiedTime() {
		return cacheModifiedTime;
	}
	
	/**
	 * Returns the engine corresponding the this ruleset (ri) .
	 * If the ruleset has been modified or has been created, 
	 * this method creates the corresponding IRete engine.
	 * Returns null if the ruleset is not effective on the invocation date.
	 * It also updates the caching information
	 * 
     * @param invocationDate invocationDate
	 * @return IRete
     * @throws GlobalStatusChangedException if the ruleset uses a global, but there was no global during caching.
     * @throws RuleException if there's a problem with a rule (null, syntax etc.)
	 */
	public IRete getEngine(Calendar invocationDate) throws RuleException,GlobalStatusChangedException {
		try{		
         // The engine is rebuilt when none exists yet or when isLatestVersion reports a change;
         // otherwise the cached engine is reused and only the stored effective period is checked.
         if (engine==null || !isLatestVersion()) {				
				Ruleset ruleset=(Ruleset)ri.getValue();
                // Merging happens only for a ruleset that uses globals and is not itself the
                // global ruleset; a missing globalri at that point means the cached details no
                // longer match the ruleset.
                if(ruleset.usesGlobal()&&(!ruleset.isGlobalRuleset())){
                    if(globalri==null){
                        throw new GlobalStatusChangedException(" Ruleset "+((AbstractRuleset)ruleset).getName()+" now uses Base Rules or Common Definitions");
                    }
                    ruleset.merge((Ruleset)globalri.getValue());
                }
               	// This must come after the merge, because updateModifiedTime records usesGlobal
               	// and the global modified time, which isLatestVersion compares later.
               	updateModifiedTime(ruleset);
				EffectiveDateAndTime edt=ruleset.getEffectiveDateAndTime();
                // The effective period is stored before the check so that later calls on the
                // cached engine can test the date without reading the ruleset again.
                rulesetGUIDVsEffectivePeriod.put(rulesetGUID, edt);
                edt.convertToLong();
                try{
                	// An exception from the date check is treated the same as not effective, so
                	// the caller gets null rather than an error.
                	if(!edt.isEffective(invocationDate)){
                		return null;
                	}
                }catch(Exception anye){
                	anye.printStackTrace();
                	return null;
                }
                //Else go ahead
                engine=createIRete(ruleset);				
                if(Helper.getMode()==Helper.MODE_DEVELOPMENT){
                    Properties props=new Properties();
                    props.put("DebugMode","ruleset");
                    if(!isNewNetworkImplementation){
                        DefaultReteDebugContext debugContext=new DefaultReteDebugContext(props);
                        DebuggableActivationFactory aFactory=new DebuggableActivationFactory(debugContext);
                        aFactory.isBeingDebugged(false);
                    }
                }
			}else{
				// If no period was stored for this GUID, the cached engine is never returned.
				EffectiveDateAndTime preEdt=(EffectiveDateAndTime)rulesetGUIDVsEffectivePeriod.get(rulesetGUID);
				if(preEdt==null||!preEdt.isEffective(invocationDate)){
					return null;
				}
			}
		}catch(RemoteException re){
			throw new EJBException("Exception getting ruleset value "+re.getMessage());
		}
		return engine;
	}

    public FlowEngine getFlowEngine(Calendar invocationDate,IRuleEngineMediator mediator) throws RuleException,GlobalStatusChangedException {

        try{
			
     if (flowEngine==null || !isLatestVersion()) {				

				Ruleset flowRuleset=(Ruleset)ri.getValue();
                if(flowRuleset.usesGlobal()&&(!flowRuleset.isGlobalRuleset())){
                    if(globalri==null){
                        throw new GlobalStatusChangedException(" Ruleset "+((AbstractRuleset)flowRuleset).getName()+" now uses Base Rules or Common Definitions");
                    }
                    flowRuleset.merge((Ruleset)globalri.getValue());
                }
               	updateModifiedTime(flowRuleset);
                EffectiveDateAndTime edt=flowRuleset.getEffectiveDateAndTime();
                 rulesetGUIDVsEffectivePeriod.put(rulesetGUID, edt);
                 edt.convertToLong();
                try{
                	if(!edt.isEffective(invocationDate)){
                		return null;
                	}
                }catch(Exception anye){
                	anye.printStackTrace();
                	return null;
                }
            // The global ruleset is passed only when a globalri is available; otherwise null is given.
            flowEngine=new FlowEngine(flowRuleset,mediator,globalri==null?null:(Ruleset)globalri.getValue());
            if(Helper.getMode()==Helper.MODE_DEVELOPMENT){
                Properties props=new Properties();
                props.put("DebugMode","ruleset");
            }
			}else{
				EffectiveDateAndTime preEdt=(EffectiveDateAndTime)rulesetGUIDVsEffectivePeriod.get(rulesetGUID);
				if(preEdt==null||!preEdt.isEffective(invocationDate)){
					return null;
				}
			}
		}catch(RemoteException re){
			throw new EJBException("Exception getting ruleset value "+re.getMessage());
		}
		return flowEngine;
	}
    

     
    
	/**
	 * getGlobalRulesetModifiedTime
	 * 
	 * @return long
	 */
	public long getGlobalRulesetModifiedTime() {
		return globalRulesetModifiedTime;
	}

	/**
	 * getId
	 * 
	 * @return int
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * A method to return the profiling result associated with this engine
	 * 
     * @return ProfilerResult
	 */
	private ProfilerResult getIndividualProfilerResult(){
		if(engine==null){
			return null;
		}
		return engine.getProfilerResult();
	}

	/**
	 * The method to return profiler result of a ruleset ri. 
	 * Process is to take profiler result of all existing engines of a ruleset
	 * and add the same to the consolidated profiler result combined from all
	 * previous engines. 
	 * 
	 * @param rulesetGUID rulesetGUID
	 * @return ProfilerResult
	 */
	public static ProfilerResult getProfilerResult(String rulesetGUID){
		ProfilerResult finalResult=new ProfilerResult();
		List currentList=(List)rulesetGUIDVsReteDetailsMap.get(rulesetGUID);
		if(currentList!=null){
		for(int i=0;i<currentList.size();i++){
			ReteDetails rd=(ReteDetails)currentList.get(i);
				finalResult.addAll(rd.getIndividualProfilerResult());
			}
		}
		ProfilerResult consolidatedResult=(ProfilerResult)rulesetGUIDVsProfilerResult.get(rulesetGUID);
		// The total is null when no engine has been destroyed since the last reset; addAll is
		// given that null as it is.
		finalResult.addAll(consolidatedResult);
		
		return finalResult;

	}
	
	/**
	 * getRulesetGUID
	 * 
	 * @return String
	 */
	public String getRulesetGUID() {
		return rulesetGUID;
	}
	
	/**
	 * getRulesetName
	 * 
	 * @return String
	 */
	public String getRulesetName() {
		return rulesetName;
	}
	
	/**
	 * To check if the ruleset is of latest version.
     * The ruleset ri in this class is 
	 * queried to see if the ruleset has been updated and the cache
	 * modified time is old, then the method returns false.
	 * In quick rules hosted mode this is done at most every 3 minutes
	 * to prevent traffic to database
     * 
	 * @return true if it is
     * @throws RemoteException if there's a problem with ejb invocations
	 */
	public boolean isLatestVersion() throws RemoteException {
		// In mode 2 the stored modified times are compared at most once every REFRESH_TIME
		// milliseconds; for example, a read at t=0 skips checks until t=180000. In other modes
		// every call checks.
		long lastTime=lastReadTime;
		if(Helper.getMode()==Helper.MODE_PRODUCTION){
			lastTime+=REFRESH_TIME;
		}		
		if(System.currentTimeMillis()>lastTime){
			// The read time is moved forward before comparing, so a stale result is reported once
			// and then the throttle starts over.
			lastReadTime=System.currentTimeMillis();
			if(ri.getModifiedTime()!=cacheModifiedTime){
				return false;
			}else{
                if(usesGlobalStuff){
                    // A ruleset that uses globals counts as stale when globalri has gone or the
                    // global ruleset's modified time has changed.
                    return globalri==null?false:(globalri.getModifiedTime()==globalRulesetModifiedTime);
                }
            }
		}
		
		return true;
	}
	
	public static boolean isNewNetworkImplementationInUse(){
		isNewNetworkImplementation=Helper.isNewNetworkImplementationInUse();
		return isNewNetworkImplementation;
	}

	/**
	 * A method to reset the profiler associated with this engine
	 * 
	 */
	private void resetIndividualProfiler(){
		if(engine!=null){
				engine.resetProfiler();
		}
	}
	
	/**
	 * The method to reset the profiler.This finds all existing 
	 * engines associated with this ruleset and resets their profiler.
	 * And then resets the consolidated profiler result also
	 * 
	 * @param rulesetGUID rulesetGUID
	 */
	public static void resetProfiler(String rulesetGUID){
		List currentList=(List)rulesetGUIDVsReteDetailsMap.get(rulesetGUID);
		if(currentList!=null){
			for(int i=0;i<currentList.size();i++){
				ReteDetails rd=(ReteDetails)currentList.get(i);			
				rd.resetIndividualProfiler();
			}
		}
		// Dropping the total after resetting the live engines means earlier destroyed engines no
		// longer show up in results.
		rulesetGUIDVsProfilerResult.remove(rulesetGUID);

	}

	/**
	 * Stores the reference of this reteDetails obj for the ruleset.
	 * The same ri may be referred to by more than one request and so there
	 * may be more than one rete details corresponding to one ri.
	 * For profiler reasons, we maintain reference of all of them .
	 * This function is called after object construction and a reference
	 * is put into the rulesetGUIDVsReteDetailsMap list. This is done
	 * to remove reference when cache is cleared
	 * 
	 */
	private void storeReferences(){
		// One list per GUID holds every live ReteDetails for that ruleset, since several requests
		// can keep different versions.
		List rdList=(List)rulesetGUIDVsReteDetailsMap.get(rulesetGUID);
		if(rdList==null){
			rdList=new ArrayList();
		}
		rdList.add(this);
		// Putting the list back is only needed the first time, when the list was just created.
		rulesetGUIDVsReteDetailsMap.put(rulesetGUID,rdList);
	}


	/**
	 * Used for updation of Modified Time as and when it is required. 
	 * MUST be called ONLY AFTER merging base rules, as this relies on global ruleset usage
     * @throws RemoteException EJB invocation problem
	 */
	void updateModifiedTime()throws RemoteException {
		this.cacheModifiedTime=ri.getModifiedTime();
        if(globalri!=null){
            this.globalRulesetModifiedTime=globalri.getModifiedTime();
        }
		this.lastReadTime=System.currentTimeMillis();
	}

    /**
     *  This is called by engine creation code
     * @param rs ruleset to be tested for global usage
     * @throws RemoteException EJB invocation problem
     */
    void updateModifiedTime(Ruleset rs)throws RemoteException {
        this.usesGlobalStuff=rs.usesGlobal();
        updateModifiedTime();
        
    }

}
