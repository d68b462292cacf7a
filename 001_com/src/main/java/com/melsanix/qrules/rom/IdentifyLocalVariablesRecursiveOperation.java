/*
 * Keeps an ordered list of distinct variable names for a recursive operation over a Decision.
 * addToList filters out blanks and repeats, display prints the list, and getVariableNameList
 * returns the live list.
 */
package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.List;

/**
 * This class does identify local variables used in a Decision.
 */

public class IdentifyLocalVariablesRecursiveOperation extends AbstractRecursiveOperation {
  private Decision dec = null;
  private List     variableNameList = new ArrayList();

  public IdentifyLocalVariablesRecursiveOperation(){
  }

  public IdentifyLocalVariablesRecursiveOperation(Decision d){
    dec = d;
  }

  /**
   * Skips null names, empty names and names already present, so the list keeps first-seen order
   * with no duplicates. The contains check is a linear scan.
   */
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

  /**
   * Returns the internal list itself, not a copy, so changes a caller makes show up here.
   */
  public List getVariableNameList() {
    return variableNameList;
  }
}
