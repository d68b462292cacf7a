/*
 * Describes a secured item by a display name, a dotted resource id and one of seven type strings,
 * and decides containment between items. getParent derives the enclosing item by cutting the id at
 * its last dot. isThisSubsetOf tests whether this item lies inside a given one: first by exact
 * match, then by type pairs whose ids share a dotted prefix, then by a "*" wildcard that compares
 * type ranks from getResourceNo.
 */
package com.melsanix.accesscontrol.acl;

import java.io.Serializable;

/**
 *  This represents a resource. The types are specified as strings and are the following:
 *  <OL>
 *    <LI>
 *      "Project"
 *    </LI>
 *    <LI>
 *      "Ruleset"
 *    </LI>
 *    <LI>
 *      "Rule"
 *    </LI>
 *    <LI>
 *      "Decision Table"
 *    </LI>
 *    <LI>
 *      "Flow"
 *    </LI>
 *    <LI>
 *      "Task"
 *    </LI>
 *    <LI>
 *      "Decision"
 *    </LI>
 *  </OL>
 */
public class Resource implements Serializable {

   public final static String PROJECT = "Project";
   public final static String RULESET = "Ruleset";
   public final static String RULE = "Rule";
   public final static String DECISION_TABLE = "Decision Table";
   public final static String FLOW = "Flow";
   public final static String TASK = "Task";
   public final static String DECISION = "Decision";
    
   /**
    * Ranks used only by the wildcard check in isThisSubsetOf; they follow the order of the type
    * list, with Project lowest.
    */
   private static int INT_PROJECT = 100;
   private static int INT_RULESET = 101;
   private static int INT_RULE = 102;
   private static int INT_DECISION_TABLE = 103;
   private static int INT_FLOW = 104;
   private static int INT_TASK = 105;
   private static int INT_DECISION = 106;
   
  private String name = "" ;
  private String type;
  private String resourceid;

   /**
    * Id and type must be non-null or an IllegalArgumentException is thrown; the name may be null.
    */
   public Resource(String name, String resourceid, String type) {
      this.name = name;
      this.resourceid = resourceid;
      this.type = type;
      if ( resourceid == null ) {
         throw new IllegalArgumentException ("Resource Id = " + resourceid +
           " is not a leagal value for resourceid.");
      }
      
      if ( type == null ) {
         throw new IllegalArgumentException ("Retource Type = " + resourceid +
           " is not a leagal value for resourceid.");
      } 
   }


   /**
    * True when both type and id match; the name is ignored, and a null argument gives false.
    */
   public boolean equals(Resource res2) {
      if ( res2 instanceof Resource ) {
         Resource r = res2;
         String resType = r.getType();
      
         String resId = r.getResourceid();
         boolean isIdEquals = resId.equals(resourceid);
         boolean isTypeEuals = resType.equals(type);
         return ( isTypeEuals && isIdEquals );
     } 
     return false;
   }
  /**
  returns the name of this resource
  **/
  public String getName () {
  	return name;
  }

  /**
   * A Project has no parent. A Ruleset's parent is a Project, and every other type's parent is a
   * Ruleset whose id is this id cut at its last dot: Rule "p1.rs2.r3" gives Ruleset "p1.rs2". An
   * id with no dot makes substring throw StringIndexOutOfBoundsException.
   */
  public Resource getParent () {
     if ( type.equals(PROJECT) ) {
        return null;
     }

     String pName = "Parent of " + name;
     String pType;
     if ( type.equals(RULESET) ) {
        pType = PROJECT;
     }
     else {
        pType = RULESET;
     }
       
     int i=resourceid.lastIndexOf('.');
     String pId = resourceid.substring(0, i);

     return new Resource(pName, pId, pType);
  } 

    private int getResourceNo(String rtype) {
		if (rtype.equals(PROJECT)) return INT_PROJECT;
		if (rtype.equals(RULESET)) return INT_RULESET;
		if (rtype.equals(RULE)) return INT_RULE;
		if (rtype.equals(DECISION_TABLE)) return INT_DECISION_TABLE;
		if (rtype.equals(FLOW)) return INT_FLOW;
		if (rtype.equals(TASK)) return INT_TASK;
		if (rtype.equals(DECISION)) return INT_DECISION;
		// An unknown type gets a rank above every known one.
		return 100000;
	}
	
	public String getResourceid() {
		return resourceid;
	}

	
   public String getType() {
		return type;
	}



   public boolean isThisSubsetOf (Resource resource){
		String resType = resource.getType();
		String resName = resource.getName();		
		String resid = resource.getResourceid();
		
		boolean retValue = false;
		// Branches are tried in order and the first match wins. A Project never contains a Rule or
		// a Decision Table here, even when its id is "*".
		if (resType.equals(type) && resid.equals(resourceid)) {
     		retValue = true;
         }
         else if (resType.equals(PROJECT) && type.equals(RULE) ) {
     		retValue = false;
     		return retValue;
     	}
     	else if (resType.equals(PROJECT) && type.equals(DECISION_TABLE)) {
     		retValue = false;
     		return retValue;
     	}
     	else if (resType.equals(PROJECT) && type.equals(RULESET) &&
     	  resourceid.startsWith(resid + ".")) {
     		retValue = true;
     	}
     	else if (resType.equals(RULESET) && type.equals(RULE) &&
     	   resourceid.startsWith(resid + ".")) {
     		retValue = true;
     	}
     	else if (resType.equals(RULESET) && type.equals(DECISION_TABLE) &&
     		resourceid.startsWith(resid + ".")) {
     		retValue = true;
     	}
     	else if (resType.equals(RULESET) && type.equals(FLOW) &&
     	 resourceid.startsWith(resid + ".")) {
     		retValue = true;
     	}
     	else if (resType.equals(RULESET) && type.equals(TASK) &&
     	 resourceid.startsWith(resid + ".")) {
     		retValue = true;
     	}
     	else if (resType.equals(RULESET) && type.equals(DECISION) &&
     	  resourceid.startsWith(resid + ".")) {
     		retValue = true;
     	}
     	else if (resid.equals("*")) {
     		int rType = getResourceNo(resType);
     		int ownType = getResourceNo(type);
     		// True when the given type's rank is not above this one's. Ruleset "*" (101) over a
     		// Flow (104) gives -3, so true. Rule "*" (102) over a Ruleset (101) gives 1, so false.
     		if ((rType - ownType) <= 0 ) {
     			retValue = true;
     		}
     	}
     	
     	return retValue;
	}
 
	public String toString() {
	 	return type + " : \t" + name + " :\t" + resourceid;
	}

  
}
