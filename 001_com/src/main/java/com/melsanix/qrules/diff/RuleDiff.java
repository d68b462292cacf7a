/*
 * Compares two action rules held at positions 0 and 1 across three parts: left-hand-side facts,
 * right-hand-side actions and preconditions. The getAdded and getDeleted methods find items one
 * rule has that the other lacks, by List.contains and so by each item's equals, regardless of
 * position. The positional checks instead compare items at the same index, mostly through
 * toString. isModified combines them with property checks built on valueOfProperty and stops at
 * the first difference. An invalid position gives null from the list methods and an
 * ArrayIndexOutOfBoundsException from getRule and valueOfProperty.
 */
package com.melsanix.qrules.diff;

import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.NestedFactUtility;
import com.melsanix.qrules.rom.Precondition;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.XmlAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuleDiff {

  private ActionRule[] rules = new ActionRule[2];

  public RuleDiff(ActionRule rule1, ActionRule rule2) {
    rules[0] = rule1;
    rules[1] = rule2;
  }

  /**
   * Returns right-hand-side items of the rule at rulePosition that the other rule's list does not
   * contain. Only Action, XmlAction or RefAction instances are considered; anything else in the
   * list is skipped.
   */
  public List getAddedActions(int rulePosition) {
    List addedActions = new ArrayList();

    ActionRule toCompare = null;
    ActionRule compareAgainst = null;

    if (rulePosition == 0) {
      toCompare = rules[0];
      compareAgainst = rules[1];
    } else if (rulePosition == 1) {
      toCompare = rules[1];
      compareAgainst = rules[0];
    } else {
      return null;
    }

    List toCompareVector = toCompare.getRHS();
    List compareAgainstVector = compareAgainst.getRHS();

    Iterator it1 = toCompareVector.iterator();

    while (it1.hasNext()) {
      Object obj = it1.next();
      Action actionToCompare = null;
      XmlAction xmlActionToCompare = null;
      RefAction refActionToCompare = null;

      // The three type tests are independent, so an item matching more than one type is checked,
      // and can be added, once per matching type.
      if (obj instanceof Action)
        actionToCompare = (Action) obj;
      if (obj instanceof XmlAction)
        xmlActionToCompare = (XmlAction) obj;
      if (obj instanceof RefAction)
        refActionToCompare = (RefAction) obj;

      if (actionToCompare != null)
        if (!compareAgainstVector.contains(actionToCompare)) {
          addedActions.add(actionToCompare);
        }

      if (xmlActionToCompare != null)
        if (!compareAgainstVector.contains(xmlActionToCompare)) {
          addedActions.add(xmlActionToCompare);
        }

      if (refActionToCompare != null)
        if (!compareAgainstVector.contains(refActionToCompare)) {
          addedActions.add(refActionToCompare);
        }
    }

    return addedActions;
  }

  /**
   * Returns facts on the left-hand side of the rule at rulePosition that the other rule's
   * left-hand side lacks. With facts [F1, F2] at 0 and [F2, F3] at 1, position 0 gives [F1] and
   * position 1 gives [F3].
   */
  public List getAddedConditions(int rulePosition) {
    List addedFacts = new ArrayList();
    ActionRule toCompare = null;
    ActionRule compareAgainst = null;

    if (rulePosition == 0) {
      toCompare = rules[0];
      compareAgainst = rules[1];
    } else if (rulePosition == 1) {
      toCompare = rules[1];
      compareAgainst = rules[0];
    } else {
      return null;
    }

    List toCompareVector = toCompare.getLHS();
    List compareAgainstVector = compareAgainst.getLHS();

    Iterator it1 = toCompareVector.iterator();

    while (it1.hasNext()) {
      Fact factToCompare = (Fact) it1.next();

      if (!compareAgainstVector.contains(factToCompare)) {
        addedFacts.add(factToCompare);
      }
    }

    return addedFacts;
  }

  /**
   * Same membership test applied to preconditions; every element is cast to Precondition, so any
   * other element type throws ClassCastException.
   */
  public List getAddedPreConditions(int rulePosition) {
    List addedPreConditions = new ArrayList();
    ActionRule toCompare = null;
    ActionRule compareAgainst = null;

    if (rulePosition == 0) {
      toCompare = rules[0];
      compareAgainst = rules[1];
    } else if (rulePosition == 1) {
      toCompare = rules[1];
      compareAgainst = rules[0];
    } else {
      return null;
    }

    List toCompareVector = toCompare.getPreconditions();
    List compareAgainstVector = compareAgainst.getPreconditions();

    Iterator it1 = toCompareVector.iterator();

    while (it1.hasNext()) {
      Precondition preconToCompare = (Precondition) it1.next();

      if (!compareAgainstVector.contains(preconToCompare)) {
        addedPreConditions.add(preconToCompare);
      }
    }

    return addedPreConditions;
  }

  /**
   * Walks the other rule's right-hand side and keeps the items the rule at rulePosition lacks,
   * with the same three-type filter as getAddedActions.
   */
  public List getDeletedActions(int rulePosition) {
    List deletedActions = new ArrayList();
    ActionRule toCompare = null;
    ActionRule compareAgainst = null;
    Action actionToCompare = null;

    XmlAction xmlActionToCompare = null;

    RefAction refActionToCompare = null;

    if (rulePosition == 0) {
      toCompare = rules[0];
      compareAgainst = rules[1];
    } else if (rulePosition == 1) {
      toCompare = rules[1];
      compareAgainst = rules[0];
    } else {
      return null;
    }

    List toCompareVector = toCompare.getRHS();
    List compareAgainstVector = compareAgainst.getRHS();
    Iterator it1 = compareAgainstVector.iterator();

    while (it1.hasNext()) {
      // The holders live outside the loop, so they are reset on each pass to keep a previous
      // item's type from carrying over to the next.
      actionToCompare = null;
      xmlActionToCompare = null;
      refActionToCompare = null;

      Object obj = it1.next();

      if (obj instanceof Action)
        actionToCompare = (Action) obj;
      if (obj instanceof XmlAction)
        xmlActionToCompare = (XmlAction) obj;
      if (obj instanceof RefAction)
        refActionToCompare = (RefAction) obj;

      if (actionToCompare != null)
        if (!toCompareVector.contains(actionToCompare)) {
          deletedActions.add(actionToCompare);
        }
      if (xmlActionToCompare != null)
        if (!toCompareVector.contains(xmlActionToCompare)) {
          deletedActions.add(xmlActionToCompare);
        }
      if (refActionToCompare != null)
        if (!toCompareVector.contains(refActionToCompare)) {
          deletedActions.add(refActionToCompare);
        }
    }

    return deletedActions;
  }

  /**
   * Inverse of getAddedConditions: with the example there, position 0 gives [F3].
   */
  public List getDeletedConditions(int rulePosition) {
    List deletedFacts = new ArrayList();
    ActionRule toCompare = null;
    ActionRule compareAgainst = null;

    if (rulePosition == 0) {
      toCompare = rules[0];
      compareAgainst = rules[1];
    } else if (rulePosition == 1) {
      toCompare = rules[1];
      compareAgainst = rules[0];
    } else {
      return null;
    }

    List toCompareVector = toCompare.getLHS();
    List compareAgainstVector = compareAgainst.getLHS();
    Iterator it1 = compareAgainstVector.iterator();

    while (it1.hasNext()) {
      Fact factToCompare = (Fact) it1.next();

      if (!toCompareVector.contains(factToCompare)) {
        deletedFacts.add(factToCompare);
      }
    }

    return deletedFacts;
  }

  /**
   * Collects preconditions of the other rule that the rule at rulePosition lacks.
   */
  public List getDeletedPreConditions(int rulePosition) {
    List deletedPreConditions = new ArrayList();
    ActionRule toCompare = null;
    ActionRule compareAgainst = null;

    if (rulePosition == 0) {
      toCompare = rules[0];
      compareAgainst = rules[1];
    } else if (rulePosition == 1) {
      toCompare = rules[1];
      compareAgainst = rules[0];
    } else {
      return null;
    }

    List toCompareVector = toCompare.getPreconditions();
    List compareAgainstVector = compareAgainst.getPreconditions();
    Iterator it1 = compareAgainstVector.iterator();

    while (it1.hasNext()) {
      Precondition preconToCompare = (Precondition) it1.next();

      if (!toCompareVector.contains(preconToCompare)) {
        deletedPreConditions.add(preconToCompare);
      }
    }
    return deletedPreConditions;
  }

  public ActionRule getRule(int rulePosition) {
    return rules[rulePosition];
  }

  /**
   * Returns false when either rule is missing. Otherwise the actions at actionPosition are
   * compared by their toString text, and an index beyond either list counts as modified; with 3
   * and 2 actions, position 2 returns true.
   */
  public boolean isActionModified(int actionPosition) {
    if (rules[1] == null || rules[0] == null) {
      return false;
    }

    List rhs1 = rules[0].getRHS();
    List rhs2 = rules[1].getRHS();

    if (actionPosition < rhs1.size() && actionPosition < rhs2.size()) {
      return !(rhs1.get(actionPosition).toString().equals(
          rhs2.get(actionPosition).toString()));
    } else {
      return true;
    }
  }

  /**
   * Same positional rule as isActionModified, applied to left-hand-side facts.
   */
  public boolean isConditionModified(int conditionPosition) {
    if (rules[1] == null || rules[0] == null) {
      return false;
    }

    List lhs1 = rules[0].getLHS();
    List lhs2 = rules[1].getLHS();

    if (conditionPosition < lhs1.size() && conditionPosition < lhs2.size()) {
      return !(lhs1.get(conditionPosition).toString()
          .equals(lhs2.get(conditionPosition).toString()));
    } else {
      return true;
    }
  }

  /**
   * Compares, at one index, the lists NestedFactUtility.unwindFacts returns for each rule, using
   * equals rather than toString. Both lists are rebuilt on every call, and an index past the end
   * of either counts as modified.
   */
  public boolean isFactModified(int unwoundIndex) {
    if (rules[1] == null || rules[0] == null) {
      return false;
    }
    List unwoundFacts1 = NestedFactUtility.unwindFacts(rules[0]);
    List unwoundFacts2 = NestedFactUtility.unwindFacts(rules[1]);
    if (unwoundIndex < unwoundFacts1.size()
        && unwoundIndex < unwoundFacts2.size()) {
      if (!unwoundFacts1.get(unwoundIndex).equals(
          unwoundFacts2.get(unwoundIndex))) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   * Requires both rules to be non-null, since their names are read directly. Checks run in a fixed
   * order: name, priority, mutex rule, comments, sub-priority, then facts, actions and
   * preconditions. The first difference returns true.
   */
  public boolean isModified() {
    ActionRule ar1 = rules[0];
    ActionRule ar2 = rules[1];

    if (!ar1.getName().equals(ar2.getName())) {
      return true;
    }

    if (isModified("Priority")) {
      return true;
    }

    // check if Mutex Rule was modified
    if (isModified("Mutex Rule")) {
      return true;
    }

    if (isModified("Comments")) {
      return true;
    }

    if (ar1.getSubPriority() != ar2.getSubPriority()) {
      return true;
    }

    List factsVector1 = ar1.getLHS();
    List factsVector2 = ar2.getLHS();

    // A size difference already means modified; past this check the loop only visits indexes
    // present in both lists.
    if (factsVector1.size() != factsVector2.size()) {
      return true;
    }

    for (int i = 0; i < factsVector1.size(); i++) {
      if (isConditionModified(i)) {
        return true;
      }
    }

    List actionsVector1 = ar1.getRHS();
    List actionsVector2 = ar2.getRHS();

    if (actionsVector1.size() != actionsVector2.size()) 
    {
      return true;
    }

    for (int i = 0; i < actionsVector1.size(); i++) 
    {
      if (isActionModified(i)) 
      {
        return true;
      }
    }

    List preconsVector1 = ar1.getPreconditions();
    List preconsVector2 = ar2.getPreconditions();

    if (preconsVector1.size() != preconsVector2.size()) 
    {
      return true;
    }

    for (int i = 0; i < preconsVector1.size(); i++) 
    {
      if (isPreConditionModified(i)) 
      {
        return true;
      }
    }

    return false;
  }

  /**
   * The reference check returns false when both values are null or the same object, such as the
   * "Not Specified" literal returned for a property valueOfProperty does not handle. After it,
   * exactly one null counts as modified, and otherwise String.equals decides.
   */
  public boolean isModified(String property) {
    String prop1 = valueOfProperty(property, 0);
    String prop2 = valueOfProperty(property, 1);

    if (prop1 == prop2) {
      return false;
    }

    if (prop1 == null || prop2 == null) {
      return true;
    }

    if (!prop1.equals(prop2)) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isPreConditionModified(int preconditionPosition) {
    if (rules[1] == null || rules[0] == null) {
      return false;
    }
    List precon1 = rules[0].getPreconditions();
    List precon2 = rules[1].getPreconditions();
    if (preconditionPosition < precon1.size()
        && preconditionPosition < precon2.size()) {
      return !(precon1.get(preconditionPosition).toString().equals(precon2.get(
          preconditionPosition).toString()));
    } else {
      return true;
    }
  }

  /**
   * Maps a fixed set of property names to the rule's value as text; "Comments" reads the rule's
   * history. An unknown name or a null rule yields "Not Specified", and rulePos must be 0 or 1 to
   * index the array.
   */
  public String valueOfProperty(String property, int rulePos) {
    ActionRule ar = rules[rulePos];

    if (ar != null) {
      if (property.equals("Comments"))
        return (ar.getHistory());
      if (property.equals("Effective"))
        return (ar.getEffectiveDateAndTime().toString());
      if (property.equals("Priority"))
        return (ar.getPriorityString().toString());
      if (property.equals("Status"))
        return (ar.getStatus().toString());
      if (property.equals("Sub-Priority"))
        return (ar.getSubPriorityString().toString());
    }
    return "Not Specified";
  }

}
