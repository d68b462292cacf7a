package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.CompareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A decision table: ordered condition stubs and action stubs, each unique by id within its own
 * list, plus an optional layout.
 */
public class DecisionTable extends AbstractROMObject {

    /** 
     * List of ActionStub type objects for decision table.
     */
    private List fActionStubs;
    /**
     * fComments String containing comments for decision table. 
     */
    private String fComments;
    /** 
     * List of ConditionStub type objects for decision table.
     */
    private List fConditionStubs;
    /**
     * fGuid String containing unique id of decision table.
     */
    private String fGuid;
    /**
     * fName String containing name of decision table.
     */
    private String fName;
    /** 
     * TableLayout type fTableLayout.
     */
    private TableLayout fTableLayout;
    
    /**
     * Sole constructor.
     */
    public DecisionTable() {
        super();    
        fActionStubs = new ArrayList(2);
        fConditionStubs = new ArrayList(2);
        // Guid and comments start as empty strings, not null, while the name and layout start as
        // null.
        fGuid = "";
        fComments = "";
    }
    
    /**
    * Add an ActionStub to this DecisionTable object.
    *
    * @param  actionStub ActionStub to be added.
    */
   public void addActionStub(final ActionStub actionStub) {
       if (actionStub == null) {
            throw new IllegalArgumentException(
                    "action stub can not be null");
       }
       
       String stubId = actionStub.getId();
       
       if (stubId == null) {
           throw new IllegalArgumentException(
            "stub id can not be null");
       }
       
       // Duplicate check by id. getActionStub calls getId() on every existing stub, so the ids
       // already stored must be non-null as well.
       Object obj = getActionStub(stubId);
       
       if (obj != null) {
            throw new IllegalArgumentException(
            "Duplicate action stub id");
       }
       
       fActionStubs.add(actionStub);
   }
   
    /**
    * Add an ActionStub to this DecisionTable object.
    *
    * @param  actionStub ActionStub to be added.
    * @param  index position at which actionStub is to be added.
    *         if index 0 than add action stub at first position etc.
    *         if index equals the size of action stub than add new action stub at the end.
    */
   public void addActionStub(final ActionStub actionStub, final int index) {
       if (actionStub == null) {
            throw new IllegalArgumentException(
                    "action stub can not be null");
       }
       
       String stubId = actionStub.getId();
       
       if (stubId == null) {
           throw new IllegalArgumentException(
            "stub id can not be null");
       }
       
       Object obj = getActionStub(stubId);
       
       if (obj != null) {
            throw new IllegalArgumentException(
            "Duplicate action stub id");
       }
       
       // Index rules follow List.add: it must lie between 0 and the current size, or
       // IndexOutOfBoundsException is thrown. Validation happens first, so an invalid stub never
       // reaches the list.
       fActionStubs.add(index, actionStub);
   }

   /**
    * Add a ConditionStub to this DecisionTable object.
    *
    * @param  conditionStub ConditionStub to be added.
    */
   public void addConditionStub(final ConditionStub conditionStub) {
       if (conditionStub == null) {
            throw new IllegalArgumentException(
                    "condition stub can not be null");
       }
       
       String stubId = conditionStub.getId();
       
       if (stubId == null) {
           throw new IllegalArgumentException(
            "stub id can not be null");
       }
       
       Object obj = getConditionStub(stubId);
       
       if (obj != null) {
            throw new IllegalArgumentException(
            "Duplicate stub id");
       }

       fConditionStubs.add(conditionStub);
   }
   
   /**
    * Add a ConditionStub to this DecisionTable object.
    *
    * @param  conditionStub ConditionStub to be added.
    * @param  index position at which conditionStub is to be added.
    *         if index 0 than add condition stub at first position etc.
    *         if index equals the size of condition stub than add new condition stub at the end.
    */
   public void addConditionStub(final ConditionStub conditionStub, 
                                                            final int index) {
       if (conditionStub == null) {
            throw new IllegalArgumentException(
                    "condition stub can not be null");
       }
       
       String stubId = conditionStub.getId();
       
       if (stubId == null) {
           throw new IllegalArgumentException(
            "stub id can not be null");
       }
       
       Object obj = getConditionStub(stubId);
       
       if (obj != null) {
            throw new IllegalArgumentException(
            "Duplicate stub id");
       }

       // Same index rules as List.add; the stub is checked for null and duplicate id before
       // insertion.
       fConditionStubs.add(index, conditionStub);
   }

   /**
    * clones this object.
    * @return clones this object.
    */
   public Object clone() throws CloneNotSupportedException {
       // The stub lists are replaced with copies from CloneUtil, so the clone does not share the
       // list objects with the original. Guid, name and comments are strings and stay shared.
       DecisionTable dTable = (DecisionTable)super.clone();
       if (fTableLayout != null) {
           dTable.fTableLayout = (TableLayout)(fTableLayout.clone());
       }
       dTable.fConditionStubs = CloneUtil.cloneConditionStubsList(
                                               fConditionStubs);
       dTable.fActionStubs = CloneUtil.cloneActionStubsList(
                                               fActionStubs);
       return dTable;
   }
   
    /**
    * Perform a recursive operation on this object and all dependent sub-objects.
    * 
    * @param recursiveOperation recursive type of operation.
    */
   public void doRecursive(final RecursiveOperation recursiveOperation) {
       // Visit order: the table, then the condition stubs in list order, then the action stubs,
       // then the layout if one is set.
       recursiveOperation.operateOnDecisionTable(this);
       
       for (int i = 0; i < fConditionStubs.size(); i++)  {
               ConditionStub cStub = (ConditionStub)
                                            (fConditionStubs.get(i));
               cStub.doRecursive(recursiveOperation);
       }
       
       for (int i = 0; i < fActionStubs.size(); i++)  {
            ActionStub aStub = (ActionStub)(fActionStubs.get(i));
            aStub.doRecursive(recursiveOperation);
       }
       
       if (fTableLayout != null) {
           fTableLayout.doRecursive(recursiveOperation);
       }
   }

   /**
   * Compares this object to another <code>Object</code>.
   *
   * @param  decisionTable another <code>Object</code>.
   * @return <code>true</code> if decisionTable is an <code>DecisionTable</code>
   *         object that matches this; <code>false</code> otherwise.
   */
   public boolean equals(final Object decisionTable) {
       // Guid is not part of the comparison, so two tables that differ only by guid are equal.
       if (decisionTable instanceof DecisionTable) {            
          if (this == decisionTable) {
                return true;
          }
          
          DecisionTable dTable = (DecisionTable)(decisionTable);
          
          int csCount = getConditionStubCount();
          int asCount = getActionStubCount();
          
          boolean isEqual = CompareUtil.compareObjects(fName, dTable.fName) &&
                            (csCount == dTable.getConditionStubCount()) &&
                            (asCount == dTable.getActionStubCount()) && 
                            CompareUtil.compareObjects(fComments, 
                            dTable.fComments) && 
                            CompareUtil.compareObjects(fTableLayout, 
                            dTable.fTableLayout);
          
          // Condition stubs must match position by position.
          for (int i = 0; isEqual && i < csCount; i++) {
             ConditionStub cs = getConditionStubAt(i);
             isEqual = isEqual && cs.equals(dTable.getConditionStubAt(i));
          }
          
          // Action stubs only need to be present somewhere in the other table, so their order does
          // not affect equality. Together with equal counts this treats the lists almost as sets,
          // although duplicates are not counted.
          for (int i = 0; isEqual && i < asCount; i++) {
             ActionStub as = getActionStubAt(i);
             isEqual = isEqual && dTable.fActionStubs.contains(as);
          }
          
          return isEqual; 
       }
       
       return false;
   }   
   
   /**
    * Get ActionStub with specific action stub id.
    *
    * @param  actionStubId of the desired ActionStub.
    * @return the ActionStub.
    */
   public ActionStub getActionStub(final String actionStubId) {
       for (int i = 0; i < fActionStubs.size(); i++)  {
           ActionStub stub = (ActionStub)(fActionStubs.get(i));
           
           // Match by id. A null actionStubId returns null, and a stub with a null id throws
           // NullPointerException.
           if (stub.getId().equals(actionStubId)) {
               return stub;
           }
       }
       return null;
   }

   /**
    * Get ActionStub with specific action stub index.
    *
    * @param  index of the desired ActionStub.
    * @return the ActionStub.
    */
   public ActionStub getActionStubAt(final int index) {
       return (ActionStub)(fActionStubs.get(index));
   }

   /**
    * Get no. of Action Stubs 
    *
    * @return no. of Action Stubs.
    */
   public int getActionStubCount() {
       return fActionStubs.size();
   }
      
   /**
    * Get comments for this decision table.
    *
    * @return comments for this decision table.
    */
   public String getComments() {
       return fComments;
   }

  /**
   * Get ConditionStub with specific condition stub id.
   *
   * @param  conditionStubId of the desired ConditionStub.
   * @return the ConditionStub.
   */
   public ConditionStub getConditionStub(final String conditionStubId) {
       for (int i = 0; i < fConditionStubs.size(); i++)  {
           ConditionStub stub = (ConditionStub)(fConditionStubs.get(i));
           
           if (stub.getId().equals(conditionStubId)) {
               return stub;
           }
       }
       return null;
   }
   
  /**
   * Get ConditionStub with specific condition stub index.
   *
   * @param  index of the desired ConditionStub.
   * @return the ConditionStub.
   */
   public ConditionStub getConditionStubAt(final int index) {
       return (ConditionStub)(fConditionStubs.get(index));
   }

  /**
   * Get the no. of ConditionStubs. 
   *
   * @return no. of Condition Stubs.
   */
   public int getConditionStubCount() {
       return fConditionStubs.size();
   }

   /**
   * Get the position of the ConditionStub in the ConditionStubList.
   *
   * @return position of the ConditionStub in the ConditionStubList.
   */
   public int getConditionStubIndex(final String conditionStubId) {
       for (int i = 0; i < fConditionStubs.size(); i++)  {
           ConditionStub stub = (ConditionStub)(fConditionStubs.get(i));
           
           if (stub.getId().equals(conditionStubId)) {
               return i;
           }
       }
       // -1 means no condition stub has that id.
       return -1;
   }      
   
   /**
    * Get guid for this decision table.
    *
    * @return guid for this decision table.
    */
   public String getGuid() {
       return fGuid;
   }
   
   /**
    * Get name of this decision table.
    *
    * @return name of this decision table.
    */
   public String getName() {
       return fName;
   }

   /**
    * Get tableLayout object of this decision table.
    *
    * @return tableLayout object of this decision table.
    */
   public com.melsanix.qrules.rom.TableLayout getTableLayout() {
       return fTableLayout;
   }

    /**
    * Remove an ActionStub from this DecisionTable object.
    *
    * @param  actionStubId remove an ActionStub for the given actionstub id.
    */
   public void removeActionStub(final String actionStubId) {
       // If no stub has that id, getActionStub returns null and remove(null) leaves the list
       // unchanged.
       fActionStubs.remove(getActionStub(actionStubId));
   }

    /**
    * Remove an ActionStub from this DecisionTable object.
    *
    * @param  index remove an ActionStub for the given index.
    */
   public void removeActionStubAt(final int index) {
       // Removes by position; an index outside 0 to size-1 throws IndexOutOfBoundsException.
       fActionStubs.remove(index);
   }
   
   /**
    * Remove a ConditionStub from this DecisionTable object.
    *
    * @param  conditionStubId to be removed.
    */
   public void removeConditionStub(final String conditionStubId) {
       // An unknown id removes nothing.
       fConditionStubs.remove(getConditionStub(conditionStubId));
   }
   
   /**
    * Remove a ConditionStub from this DecisionTable object.
    *
    * @param  index of ConditionStub to be removed.
    */
   public void removeConditionStubAt(final int index) {
       fConditionStubs.remove(index);
   }   
   
   /**
    * Set comments for this decision table.
    *
    * @param comments for this decision table.
    */
   public void setComments(final String comments) {
       fComments = comments;
   }
   
   /**
    * Set guid for this decision table.
    *
    * @param guid for this decision table.
    */
   public void setGuid(final String guid) {
       fGuid = guid;
   }
 
   /**
    * Set name of this decision table.
    *
    * @param nameOfDecisionTable name of this decision table.
    */
   public void setName(final String nameOfDecisionTable) {
       this.fName = nameOfDecisionTable;
   }
   
   /**
    * Set tableLayout object of this decision table.
    *
    * @param tableLayout object of this decision table.
    */
   public void setTableLayout(
           final com.melsanix.qrules.rom.TableLayout tableLayout) {
       fTableLayout = tableLayout;
   }   
}
