package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Helper that answers dependency questions over a ruleset: which rules a rule depends on through
 * preconditions, and which rules or variables may be offered as a choice without creating a cycle.
 * It keeps per-call state in fields, so one instance must not serve two calls at once.
 */
public class RulesetHelper extends AbstractRecursiveOperation {

  /**
   * Set when the item being examined reaches param directly or through a chain; reset before each
   * candidate is walked.
   */
  private boolean addParent = false;
  /**
   * Set when the most recent reference matched param; cleared again by each later reference that
   * does not match.
   */
  private boolean containsParam = false;
  private List doNotRetList;

  private String param;
  private List parents;
  private Ruleset rs;

  /**
   * Appends each element of par that temp does not already hold, keeping the first position of
   * every entry.
   */
  private void addAllToList(List temp, List par) {
    for (int i = 0; i < par.size(); i++) {
      addToList(temp, par.get(i));
    }
  }

  /**
   * Walks precondition links depth first and collects every rule reached into parents. There is no
   * visited check, so a cycle of preconditions recurses until the stack overflows; a name with no
   * rule in rs is kept but not followed.
   */
  private void addParentsForRule(String rule) {
    ActionRule actionRule = rs.getActionRule(rule);
    if (actionRule == null) {
      return;
    }
    Vector preconditions = actionRule.getPreconditions();

    for (int i = 0; i < preconditions.size(); i++) {
      Precondition precondition = (Precondition) preconditions.get(i);
      addToList(parents, precondition.getRuleName());
      addParentsForRule(precondition.getRuleName());
    }
  }

  /**
   * Adds obj only when absent, so parents and the common-rule list hold no duplicates.
   */
  private void addToList(List temp, Object obj) {
    if (!temp.contains(obj)) {
      temp.add(obj);
    }
  }

  /**
   * This method walks through the list of rulsets to check for Base Rule Preconditions, or Common
   * Defnitions that are used but not yet defined in the global rule set.
   * 
   * @param rulesetList
   * @param globalRuleset
   * @return List of RulesetErrors
   */
  public static List checkForInConsistenciesInPreconditionsAndCommonDefinitions(
      List rulesetList, Ruleset globalRuleset) {
    // Null inputs are rejected, but an empty list is reported as a single type 2 error rather than
    // an empty result.
    if (rulesetList == null) {
      throw new IllegalArgumentException("The list of rulesets cannot be null");
    }
    if (globalRuleset == null) {
      throw new IllegalArgumentException("The global ruleset cannot be null");
    }
    String exceptionMessage = null;
    List rulesetErrors = new ArrayList();

    RulesetError error;
    if (rulesetList.size() > 0) {
      Ruleset ruleset;
      String rulesetName;
      List preconditionsUsedButNotAvailable;
      List variablesUsedButNotAvailable;
      int size = rulesetList.size();

      // Every ruleset is checked even after one fails, giving at most one type 1 error per
      // ruleset.
      for (int i = 0; i < size; i++) {
        ruleset = (Ruleset) rulesetList.get(i);

        preconditionsUsedButNotAvailable = new ArrayList();
        variablesUsedButNotAvailable = new ArrayList();

        // Fresh lists are filled for each ruleset so missing names are never carried from one
        // ruleset to the next.
        checkForInConsistenciesInPreconditionsAndCommonDefinitionsInRuleset(
            ruleset, globalRuleset, preconditionsUsedButNotAvailable,
            variablesUsedButNotAvailable);
        if ((preconditionsUsedButNotAvailable.size() > 0)
            || (variablesUsedButNotAvailable.size() > 0)) {
          rulesetName = ruleset.getName();
          exceptionMessage = constructExceptionMessage(rulesetName,
              preconditionsUsedButNotAvailable, variablesUsedButNotAvailable);

          error = new RulesetError(rulesetName,
              "Base Rule Preconditions And Common Definitions",
              exceptionMessage, 1);
          rulesetErrors.add(error);
        }

      }

      return rulesetErrors;
    }
    else {
      exceptionMessage = "No ruleset to check for Inconsistencies";

      error = new RulesetError("Ruleset",
          "No Ruleset Present for Errors/Inconsistencies", exceptionMessage, 2);

      rulesetErrors.add(error);

      return rulesetErrors;
    }

  }

  /**
   * This method checks for Base Rule Preconditions and Common Definitions used by the given ruleset
   * that don't exist in either the ruleset itself they aren't defined in the global ruleset
   * 
   * @param ruleset
   * @param globalRuleset
   * @param preconditionsUsedButNotAvailable
   * @param variablesUsedButNotAvailable
   */
  private static void checkForInConsistenciesInPreconditionsAndCommonDefinitionsInRuleset(
      Ruleset ruleset, Ruleset globalRuleset,
      List preconditionsUsedButNotAvailable, List variablesUsedButNotAvailable) {
    // iterate through the action rules for preconditions in the given ruleset
    Iterator ita = ruleset.getActionRules();
    ActionRule rule;

    // Only rulesets that use the global ruleset are checked; for others both lists stay empty. A
    // name is added once for each use, so duplicates can appear in the message.
    while (ita.hasNext()) {
      rule = (ActionRule) ita.next();
      Vector preconditions = rule.getPreconditions();
      int size = preconditions.size();

      if (ruleset.usesGlobal()) {
        for (int i = 0; i < size; i++) {
          Precondition precondition = (Precondition) preconditions.get(i);
          String preconditionRuleName = precondition.getRuleName();

          // if neither the current ruleset nor the global ruleset contains the
          // precondition rule, add the precondition rule to the preconditions
          // used, but not available
          if ((ruleset.containsActionRule(preconditionRuleName) == false)
              && (globalRuleset.containsActionRule(preconditionRuleName) == false)) {
            preconditionsUsedButNotAvailable.add(preconditionRuleName);
          }
        }
      }
    }

    // check for common definitions
    if (ruleset.usesGlobal()) {
      // The variable walk covers the whole ruleset, including variables reached only from nested
      // expressions.
      IdentifyVariablesRecursiveOperation identifyVariables = new IdentifyVariablesRecursiveOperation(
          ruleset);
      ruleset.doRecursive(identifyVariables);
      String variableName;
      List variableNames = identifyVariables.getVariableNameList();

      for (int i = 0; i < variableNames.size(); i++) {
        variableName = (String) variableNames.get(i);
        if ((ruleset.containsVariable(variableName) == false)
            && (globalRuleset.containsVariable(variableName) == false)) {
          variablesUsedButNotAvailable.add(variableName);
        }
      }
    }
  }

  /**
   * This method is used to create part of an exception error message
   * 
   * @param errorList
   * @return String
   */
  private static String constructExceptionClause(List errorList) {
    // Joins names with commas and no spaces, so a list holding a and b gives "a,b"; an empty list
    // gives "".
    StringBuffer clause = new StringBuffer(128);
    int size = errorList.size();

    for (int i = 0; i < size; i++) {
      if (i > 0) {
        clause.append(",");
      }
      clause.append((String) errorList.get(i));
    }

    return clause.toString();
  }

  /**
   * This method helps create a string for the error message for
   * checkForInConsistenciesInPreconditionsAndCommonDefinitions
   * 
   * @param rulesetName
   * @param preconditionsUsedButNotAvailable
   * @param variablesUsedButNotAvailable
   * @return String
   */
  private static String constructExceptionMessage(String rulesetName,
      List preconditionsUsedButNotAvailable, List variablesUsedButNotAvailable) {
    StringBuffer exceptionMessage = new StringBuffer(128);
    int precondtionSize = preconditionsUsedButNotAvailable.size();
    int variablesSize = variablesUsedButNotAvailable.size();

    // The message starts with a newline. With missing rule r1 and variable v1 the text is "\nIt
    // uses the Base Rules...r1...&\nCommon Definitions...v1\n".
    exceptionMessage.append("\n");
    
    if (precondtionSize > 0) {
      exceptionMessage.append("It uses the Base Rules...");
      exceptionMessage
          .append(constructExceptionClause(preconditionsUsedButNotAvailable));
      exceptionMessage.append("...");
    }

    if (variablesSize > 0) {
      if (precondtionSize > 0) {
        exceptionMessage.append("&\n");
        exceptionMessage.append("Common Definitions...");
      }
      else {
        exceptionMessage.append("It uses the Common Definitions...");
      }
      exceptionMessage
          .append(constructExceptionClause(variablesUsedButNotAvailable));
      exceptionMessage.append("\n");
    }

    return exceptionMessage.toString();
  }

  /**
   * Replaces rs and parents on every call, so a list returned earlier stays valid but is no longer
   * updated.
   */
  public List getAllParentsForRule(Ruleset ruleset, String rule) {
    rs = ruleset;
    parents = new ArrayList();
    addParentsForRule(rule);
    return parents;
  }

  /**
   * 
   * @param rs1
   * @param rs2
   * @return List of strings
   */
  public List getCommonRules(Ruleset rs1, Ruleset rs2) {
    // Each global rule used by rs1 is added together with every rule it depends on in rs2. The
    // contains check skips a rule already pulled in as another rule's parent.
    List ret = new ArrayList();

    UsesGlobalRecursiveOperation ugr = new UsesGlobalRecursiveOperation(rs1,
        rs2);

    List temp = ugr.getUsedGlobalRules();

    for (int i = 0; i < temp.size(); i++) {
      String rule = (String) temp.get(i);
      if (!ret.contains(rule)) {
        addToList(ret, rule);
        addAllToList(ret, getAllParentsForRule(rs2, rule));
      }
    }
    return ret;
  }

  /**
   * 
   * @param ruleset
   * @param actionrule
   * @return
   */
  public List getValidPreconditions(Ruleset ruleset, ActionRule actionrule) {
    // Returns the names of rules that could become preconditions of actionrule without forming a
    // cycle: every other rule, minus any rule whose precondition chain already reaches actionrule.
    rs = ruleset;
    List retList = new Vector();
    Iterator it = ruleset.getActionRules();
    doNotRetList = new Vector();

    param = actionrule.getName();

    while (it.hasNext()) {
      ActionRule ac = (ActionRule) it.next();

      // Checks to make sure that we are not checking self
      if (!actionrule.getName().equals(ac.getName())) {

        // Adds all Action Rules from ruleset in a temporary list
        retList.add(ac.getName());

        // Set the variables back to their defaults
        containsParam = false;
        addParent = false;

        // Walks the candidate with this helper, so operateOnPrecondition sets addParent when the
        // chain reaches param.
        ac.doRecursive(this);

        if (addParent) {
          doNotRetList.add(ac.getName());
        } // endif
      } // endif
    } // endwhile

    // Removes all objects that should not go into the list
    doNotRetList.remove(param);
    for (int i = 0; i < doNotRetList.size(); i++) {
      retList.remove(doNotRetList.get(i));
    }

    return retList;
  }

  /**
   * 
   * @param ruleset
   * @param variable
   * @return
   */
  public List getValidVariableList(Ruleset ruleset, Variable variable) {
    // Same filtering as getValidPreconditions, applied to variables through variable references,
    // so a variable that already depends on the given one is not offered.
    rs = ruleset;

    // iterator lists all the variables in the particular ruleset
    Iterator it = ruleset.getVariables();

    // retList is the list that will be returned
    List retList = new Vector();
    doNotRetList = new Vector();

    param = variable.getName();

    while (it.hasNext()) {
      // gets the variable and checks to make sure that it is not the same
      // as the current variable we are comparing
      Variable varTemp = (Variable) it.next();

      if (!varTemp.getName().equals(variable.getName())) {
        retList.add(varTemp.getName());
        addParent = false;
        containsParam = false;

        varTemp.doRecursive(this);
        if (addParent) {
          doNotRetList.add(varTemp.getName());
        }
      }

    }

    doNotRetList.remove(param);
    for (int i = 0; i < doNotRetList.size(); i++) {
      retList.remove(doNotRetList.get(i));
    }

    // The result is copied into a new Vector; casting each element to String fails early if a name
    // is not a String.
    List varList = new Vector();
    for (int i = 0; i < retList.size(); i++) {
      varList.add((String) retList.get(i));
    }
    // return the list of valid variables to be used
    return varList;
  }

  public void operateOnPrecondition(Precondition precondition) {

    // If precondition is null then it returns nothing
    if (precondition == null) {
      return;
    }

    // Gets specific details of the precondition
    String ruleName = precondition.getRuleName();
    // A reference to a rule that rs does not hold ends the walk at that point instead of failing.
    ActionRule ac = rs.getActionRule(precondition.getRuleName());

    // If action rule coming in is null, then returns nothing
    if (ac == null) {
      return;
    }

    // If the rule name is the same as the param, then returns containing
    // Param, the it adds current parent ruleset as not valid
    if (ruleName.equals(param)) {
      containsParam = true;
      addParent = true;
      return;
    }
    else {
      containsParam = false;
    }

    // Recursing first means containsParam afterwards tells whether this rule's subtree reached
    // param, and that rule is then excluded too. Cycles that do not pass through param are not
    // guarded against.
    ac.doRecursive(this);

    if (containsParam) {
      // If containsParam and current list of parents doesnt contain current
      // precondition rule, then it adds it
      if (!doNotRetList.contains(ac.getName())) {
        doNotRetList.add(ac.getName());
      }
    }

  }

  public void operateOnVariableReference(VariableReference varReference) {

    Variable doRecVar;

    if (varReference == null) {
      return;
    }

    // gets the specific information about the variable
    String varName = varReference.getVarName();
    // Only variables defined in rs are followed; names that cannot be resolved are skipped.
    doRecVar = (Variable) rs.getVariable(varName);

    // If the variable being looked at is null, return
    if (doRecVar == null) {
      return;
    }

    // If the variable has the same name as the param, the current parent
    // ruleset is not valid
    if (varName.equals(param)) {
      containsParam = true;
      addParent = true;
      return;
    }
    else {
      containsParam = false;
    }

    // Mirrors operateOnPrecondition: any variable whose subtree reaches param is excluded along
    // with the candidate.
    doRecVar.doRecursive(this);

    // If containsParam and current list of parents doesnt have this particular
    // variable then it adds it
    if (containsParam) {
      if (!doNotRetList.contains(doRecVar.getName())) {
        doNotRetList.add(doRecVar.getName());
      }
    }
  }

}
