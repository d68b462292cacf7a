/*
 * Compares two flows held at positions 0 and 1. Added and deleted steps are found by list
 * membership, through the steps' equals, regardless of order. isModified and isStepModified
 * instead compare name, comments and steps position by position through toString, so reordered
 * steps count as a modification. valueOfProperty supplies the text that isModified(String)
 * compares.
 */
package com.melsanix.qrules.diff;

import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.Step;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlowDiff
{
  /**
   * Every position argument in this class selects one of these two slots.
   */
  private Flow[] flows = new Flow[2];
   
  public FlowDiff(Flow flow1, Flow flow2)
  {
    flows[0] = flow1;
    flows[1] = flow2;
  }

  /**
   * Returns the steps of the flow at flowPosition that the other flow's step list does not
   * contain, in that flow's order; any position other than 0 or 1 gives null. With steps [A, B, C]
   * at 0 and [B, C, D] at 1, position 0 yields [A] and position 1 yields [D].
   */
  public List getAddedSteps(int flowPosition) 
  {
    List addedSteps = new ArrayList();
    Flow toCompare = null;
    Flow compareAgainst = null;

    if (flowPosition == 0) 
    {
      toCompare = flows[0];
      compareAgainst = flows[1];
    } 
    else if (flowPosition == 1) 
    {
      toCompare = flows[1];
      compareAgainst = flows[0];
    } 
    else 
    {
      return null;
    }

    List toCompareList = toCompare.getSteps();
    List compareAgainstList = compareAgainst.getSteps();

    Iterator it1 = toCompareList.iterator();

    while (it1.hasNext()) 
    {
      Step stepToCompare = (Step) it1.next();

      if (!compareAgainstList.contains(stepToCompare)) 
      {
        addedSteps.add(stepToCompare);
      }
    }

    return addedSteps;
  }

  /**
   * Mirror of getAddedSteps: walks the other flow and keeps the steps missing from the flow at
   * flowPosition, so with the same example position 0 yields [D].
   */
  public List getDeletedSteps(int flowPosition) 
  {
    List deletedSteps = new ArrayList();
    Flow toCompare = null;
    Flow compareAgainst = null;

    if (flowPosition == 0) 
    {
      toCompare = flows[0];
      compareAgainst = flows[1];
    } 
    else if (flowPosition == 1) 
    {
      toCompare = flows[1];
      compareAgainst = flows[0];
    } 
    else 
    {
      return null;
    }

    List toCompareList = toCompare.getSteps();
    List compareAgainstList = compareAgainst.getSteps();

    Iterator it1 = compareAgainstList.iterator();

    while (it1.hasNext()) 
    {
      Step stepToCompare = (Step) it1.next();

      if (!toCompareList.contains(stepToCompare)) 
      {
        deletedSteps.add(stepToCompare);
      }
    }

    return deletedSteps;
  }

  public Flow getFlow(int flowPosition)
  {
  	return flows[flowPosition];
  }
  
  /**
   * Both flows must be non-null, since their names are read directly; checks stop at the first
   * difference found.
   */
  public boolean isModified()
  {
    Flow flow1 = flows[0];
    Flow flow2 = flows[1];
    
    if(!flow1.getName().getValue().equals(flow2.getName().getValue())) 
    {
      return true;
    }

    if(isModified("Comments")) 
    {
      return true;
    }
  	
  	List stepList1 = flow1.getSteps();
  	List stepList2 = flow2.getSteps();
  	
  	if(stepList1.size() != stepList2.size()) 
  	{
      return true;
    }
    for(int i=0; i<stepList1.size(); i++) 
    {
      if(isStepModified(i)) 
      {
        return true;
      }
    }
    
    return false;
  }
  
  public boolean isModified(String property) 
  {
    String prop1 = valueOfProperty(property, 0);
    String prop2 = valueOfProperty(property, 1);
    // Returns false when both values are the same object, including both null or the shared "Not
    // Specified" literal given for any property other than Comments, before equals could be called
    // on null.
    if(prop1 == prop2) 
    {
      return false;
    }
    if(prop1 == null || prop2 == null) 
    {
      return true;
    }
    if(!prop1.equals(prop2)) 
    {
      return true;
    } 
    else 
    {
      return false;
    }
  }
  
  public boolean isStepModified(int stepPosition)
  {
    if(flows[1] == null || flows[0] == null) 
    {
      return false;
    }
  	List step0 = flows[0].getSteps();
  	List step1 = flows[1].getSteps();
  	
  	// An index present in only one flow counts as modified; with 3 and 2 steps, position 2 returns
  	// true.
  	if(stepPosition < step0.size() && stepPosition < step1.size())
    {
      return !(step0.get(stepPosition).toString().equals(step1.get(stepPosition).toString()));      
    } 
    else 
    {
      return true;
    }
  }
  
  public String valueOfProperty(String property, int flowPos)
  {
    Flow flow = flows[flowPos];
    
    if(flow != null) 
    {
      // Only Comments is handled; a missing comment reads as an empty string, so two missing
      // comments compare equal.
      if (property.equals("Comments"))
      {
        if(flow.getComment() == null)
        {
          return "";
        } 
        else 
        {
      	  return flow.getComment().getValue();
        }   
      }
    }	
    
    return "Not Specified";
  }
}
