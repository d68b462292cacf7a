/*
 * Walks a Ruleset's model tree and gathers the distinct names that actions and variable references
 * mention. For each name it also walks that variable's own definition from the Ruleset, so names
 * reached from it are gathered too. Names are kept in first-seen order without blanks or
 * duplicates; display prints them and getVariableNameList returns the live list.
 */
package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.List;

/**
 * This class does identify variables used in a Ruleset.
 */

public class IdentifyVariablesRecursiveOperation extends AbstractRecursiveOperation {
  private Ruleset rs = null;
  private List     variableNameList = new ArrayList();

  public IdentifyVariablesRecursiveOperation(){
  }

  public IdentifyVariablesRecursiveOperation(Ruleset r){
    rs = r;
  }

  private void addToList(String name){
    if (name!=null && name.length()>0){
      if (!variableNameList.contains(name)) {
        variableNameList.add(name);
      }
    }
  }

  public void display(){
    if (variableNameList.size() > 0) {
      for (int i=0;i<variableNameList.size(); i++) {
        System.out.println((String)variableNameList.get(i));
      }
    }
    else {
      System.out.println("no variables used");
    }
  }

  public List getVariableNameList() {
    return variableNameList;
  }

  /**
   * The name is added before descending into the variable, so it comes ahead of any names found
   * inside it. Without a Ruleset, only the name is recorded.
   */
  public void operateOnAction(Action action){
    if (action!=null){
      if (action.getVarName()!=null){
        addToList(action.getVarName());
        if (rs!=null){
          Variable var = (Variable) rs.getVariable(action.getVarName());
          if (var!=null){
            var.doRecursive(this);
          }
        }
      }
    }
  }

  /**
   * Unlike operateOnAction, the variable is walked first and its name added afterwards, so names
   * it references appear before it in the list.
   */
  public void operateOnVariableReference(VariableReference varRef){
    if (varRef!=null){
      if (rs!=null){
        Variable var = (Variable) rs.getVariable(varRef.getVarName());
        if (var!=null){
          var.doRecursive(this);
        }
      }
      addToList(varRef.getVarName());
    }
  }
}
