package com.melsanix.qrules.debug;

import com.melsanix.qrules.util.Counter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ProfilerResult implements Serializable
{
    
	private Map satisfiedRulesMap;
	private Map firedRulesMap;
	private Map attemptedConditionsMap;
	private Map satisfiedConditionsMap;
	private Map higherVsLowerMutexMap;
	private Date profilerStartTime;
	private Date profilerEndTime;
	
	private String rulesetName;
	
	public ProfilerResult()
	{
		satisfiedRulesMap=new HashMap();
		firedRulesMap=new HashMap();
		attemptedConditionsMap=new HashMap();
		satisfiedConditionsMap=new HashMap();
		higherVsLowerMutexMap=new HashMap();
		// Start and end both begin at creation time. addAll only widens this range.
		profilerEndTime=new Date(System.currentTimeMillis());
		profilerStartTime=new Date(System.currentTimeMillis());	
	}
	
	public ProfilerResult(String rulesetName){
		this();
		this.rulesetName=rulesetName;
	}
	
	/**
	 * Adds all the attributes of the profiler result pr2 to this object,
	 * merging the maps and widening the profiling time range.
	 */	
	public void addAll(ProfilerResult pr2){
		// Merging null does nothing.
		if(pr2==null) return;
		// This object's maps are changed in place. When a key exists only in pr2, the same value
		// object from pr2, including nested maps, is put into this object's map.
		setFiredRulesMap(mergeMap(this.getFiredRulesMap(), pr2.getFiredRulesMap()));
		setSatisfiedRulesMap(mergeMap(this.getSatisfiedRulesMap(), pr2.getSatisfiedRulesMap()));
		setSatisfiedConditionsMap(mergeMap(this.getSatisfiedConditionsMap(), pr2.getSatisfiedConditionsMap()));
		setAttemptedConditionsMap(mergeMap(this.getAttemptedConditionsMap(), pr2.getAttemptedConditionsMap()));
		setHigherVsLowerMutexMap(mergeMap(this.getHigherVsLowerMutexMap(), pr2.getHigherVsLowerMutexMap()));
		//set startTime to the earlier time and endTime to the later of the two profiler objects
		if(getProfilerStartTime().after(pr2.getProfilerStartTime()))	setProfilerStartTime(pr2.getProfilerStartTime());
		if(this.getProfilerEndTime().before(pr2.getProfilerEndTime()))	setProfilerEndTime(pr2.getProfilerEndTime());
	}
	
	public Map getAttemptedConditionsMap(){
		return attemptedConditionsMap;
	}
	
	public Map getFiredRulesMap(){
		return firedRulesMap;
	}

	public Map getHigherVsLowerMutexMap(){
		return higherVsLowerMutexMap;
	}
	
	public Date getProfilerEndTime(){
		return profilerEndTime;
	}
	
	public Date getProfilerStartTime(){
		return profilerStartTime;
	}
	
	public String getRulesetName(){
		return rulesetName;
	}
	
	public Map getSatisfiedConditionsMap(){
		return satisfiedConditionsMap;
	}
	
	public Map getSatisfiedRulesMap(){
		return satisfiedRulesMap;
	}

	//this method merges values which are either Map objects 
	//or Integer objects, both keyed by a String key, into m1.
	//Nested maps are merged recursively and Integer counts are added.
	public Map mergeMap(Map m1, Map m2){
		Iterator mapIter = m2.entrySet().iterator();
		String key = "";
		while(mapIter.hasNext()) {
			Map.Entry entry = (Map.Entry) mapIter.next();
			key = (String) entry.getKey();
			Object val = entry.getValue();
			Object oldval = m1.get(key);
			// For a key present on both sides, nested maps are merged recursively and Integers are
			// summed, e.g. 3 + 4 gives 7. Values of any other type keep m1's entry. Mismatched
			// types throw ClassCastException.
			if(m1.get(key) != null) {
				if(val instanceof Map) {
					m1.put(key, mergeMap((Map) oldval,(Map) val));
				} else if(val instanceof Integer) {
					Integer count = new Integer(((Integer)oldval).intValue() + ((Integer)val).intValue());
					m1.put(key, count);
				}
			} else {
			    m1.put(key, val);
			}
		}
		return m1;
	}
	
	/*
	 * The rulesetVsProfilerResultString parsing recursively parses the profiler result string in the 
	 * following manner:
	 * 
	 * getting the individual ruleset profiler result by splitting on % sign --- level 1 (outermost)
	 * for each ruleset, profiler results are split on ^ sign --- level 2 
	 * for each rule, counters are split on : sign --- level 3
	 * for each rule, counts and rule names are got here
	 * 
	 */	
    public static Map parseRulesetVsProfilerResultString(String rsVsProf){
		// Drops one leading colon, as carried by the colon-delimited prefixes.
		if(rsVsProf.startsWith(":")) rsVsProf=rsVsProf.substring(1, rsVsProf.length());
		StringTokenizer tok1=new StringTokenizer(rsVsProf, "%", false);
		
		Map ret=new HashMap(5);
		
		try{
			ProfilerResult pr=null;
			while(tok1.hasMoreTokens()){
					String rname=tok1.nextToken();
					// Tokens alternate between ruleset name and result. An odd token count throws
					// inside the try, and any failure makes the whole call return null.
					String presult=tok1.nextToken();
					pr=ProfilerResult.parseSatisfiedAndFiredRulesString(presult);
					ret.put(rname, pr);
			}
		}catch(Exception e){
			return null;
		}
		
		return ret;
	}
	
	/*
	 * The..String parsing recursively parses the profiler result string in the 
	 * following manner:
	 * 
	 * getting the individual rule info by splitting on ^ sign --- level 1 (outermost)
	 * for each rule, profiler results are split on : sign --- level 2 
	 * for each rule, counters are obtained here --- level 3
	 */    
    public static ProfilerResult parseSatisfiedAndFiredRulesString(String pr){
		StringTokenizer tok1=new StringTokenizer(pr, "^", false);
		Map satisfiedRules=new HashMap(20);
		Map firedRules=new HashMap(20);
		try{
				while(tok1.hasMoreTokens()){
					List l=new ArrayList();
					String s1=tok1.nextToken();		//get a particular rule
					StringTokenizer tok2=new StringTokenizer(s1, ":", false);
					while(tok2.hasMoreTokens()){
						String s2=tok2.nextToken();	//get a particular counter
						l.add(s2);
					}
					// Each rule is written as "name:satisfied:fired". For example, "R1:3:2^R2:5:0"
					// gives satisfied R1=3, R2=5 and fired R1=2, R2=0. Fewer than three fields or
					// a non-numeric count returns null.
					satisfiedRules.put(l.get(0), new Integer((String)l.get(1)));
					firedRules.put(l.get(0), new Integer((String)l.get(2)));
				}
		}catch(Exception e){
			return null;
		}
		
		// Only the satisfied and fired maps are filled in; the times are the parse time.
		ProfilerResult constructedPr=new ProfilerResult();
		constructedPr.setSatisfiedRulesMap(satisfiedRules);
		constructedPr.setFiredRulesMap(firedRules);
		return constructedPr;
	}
	
	
	
	public void setAttemptedConditionsMap(Map acMap){
		this.attemptedConditionsMap=acMap;
	}
	
	public void setFiredRulesMap(Map frMap){
		this.firedRulesMap=frMap;
	}

	public void setHigherVsLowerMutexMap(Map hlMap){
		this.higherVsLowerMutexMap=hlMap;
	}

	public void setProfilerEndTime(Date endTime){
		this.profilerEndTime=endTime;
	}

	public void setProfilerStartTime(Date psTime){
		this.profilerStartTime=psTime;
	}


	public void setRulesetName(String ruleset){
		this.rulesetName=ruleset;
	}
		
	public void setSatisfiedConditionsMap(Map scMap){
		this.satisfiedConditionsMap=scMap;
	}		
	
	public void setSatisfiedRulesMap(Map srMap){
		this.satisfiedRulesMap=srMap;
	}		
	
	
	/*
	 * Gets the satisfied and fired rule counts of this profiler result object and returns
	 * them as a string. This string can be splintered by ":" and "^".
	 */
	public String toStringSatisfiedAndFiredRules(){
		StringBuffer buff=new StringBuffer("");
		char colon=':', comma='^';
		Iterator firingQueueIter=satisfiedRulesMap.entrySet().iterator();
			Object firingQueueKey, firingQueueValue;
			while(firingQueueIter.hasNext()){ 
				//---------------------------------------------
//get keys from the satisfied rules map and the fired count corresponding to them
				Map.Entry firingQueueEntry=(Map.Entry)firingQueueIter.next();
				firingQueueKey=firingQueueEntry.getKey();
				firingQueueValue=firedRulesMap.get(firingQueueKey);
//write the count of the rule instances
				buff.append(firingQueueKey);
				buff.append(colon);
				// Values in satisfiedRulesMap must be Counter objects here; Integer values would
				// throw ClassCastException.
				Counter counter=(Counter)firingQueueEntry.getValue();
				buff.append(counter.getCount());
				buff.append(colon);
				// A rule that is satisfied but has no fired entry is written with a count of 0.
				buff.append((firingQueueValue==null)?new Integer(0):firingQueueValue);
				// Every rule ends with "^", including the last one. StringTokenizer skips the
				// empty trailing token when parsing.
				buff.append(comma);
			}
		// An empty satisfied map gives an empty string.
		return buff.toString();
	}	

}
