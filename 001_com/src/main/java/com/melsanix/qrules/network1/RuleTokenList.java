package com.melsanix.qrules.network1;

/**
 * Represents a linked list of RuleTokenInfo objects that can be add()-ed
 * and taken out again from either end.
 */
public class RuleTokenList {
  public RuleTokenInfo head;
  public RuleTokenInfo tail;
  public int size;

  /**
   * Inserts the RuleTokenInfo object into this list
   * @param ruleTokenInfo the object to insert
   */
  public void add(RuleTokenInfo ruleTokenInfo) {
    if (head == null) {
      head = ruleTokenInfo;
      head.prev = null;
      head.next = null;
      tail = head;
    } else {
      // The new item points back to the old tail through next, and the old tail points forward to
      // it through prev.
      ruleTokenInfo.next = tail;
      ruleTokenInfo.prev = null;
      tail.prev = ruleTokenInfo;
      tail = ruleTokenInfo;
    }
    size++;
  }

  /**
   * Removes all elements from the list
   */
  public void clear() {
    // Unlinks every node so nodes held elsewhere keep no stale links.
    RuleTokenInfo ruleTokenInfo = null;
    while (head != null) {
      // remove a RuleTokenInfo object from the list
      head.next = null;
      ruleTokenInfo = head;
      head = head.prev;
      ruleTokenInfo.prev = null;
    }
    tail = null;
    size = 0;
  }
  
  /**
   * Returns the first element from the head of this list that is active
   * @returns a RuleTokenInfo object, or null
   */
  public RuleTokenInfo takeFirstActive() {
    // Walks from head toward tail, skipping inactive items without removing them, so inactive
    // items stay in the list.
    if (head == null) {
      return null;
    }
    RuleTokenInfo retVal = head;
    while (retVal != null && !retVal.isActive()) {
      retVal = retVal.prev;
    }
    if (retVal != null ) {
      if (retVal == head) {
        if (head == tail) {
          tail = null;
          head = null;
        } else {
          // remove RuleTokenInfo object from chain
          head = retVal.prev;
          head.next = null;
        }
      } else if (retVal == tail) {
        // remove RuleTokenInfo object from chain
        tail = retVal.next;
        tail.prev = null;
      } else {
        // remove RuleTokenInfo object from middle of chain
        retVal.next.prev = retVal.prev;
        retVal.prev.next = retVal.next;
      }
      // Links of the removed item are cleared so reinserting it cannot corrupt the chain.
      size--;
      retVal.prev = null;
      retVal.next = null;
    }
    return retVal;
  }
  
  /**
   * Returns the first element from the tail of this list that is active
   * @returns a RuleTokenInfo object, or null
   */
  public RuleTokenInfo takeLastActive() {
    // Same as takeFirstActive but walks from the newest item back toward the head.
    if (head == null) {
      return null;
    }
    RuleTokenInfo retVal = tail;
    while (retVal != null && !retVal.isActive()) {
      retVal = retVal.next;
    }
    if (retVal != null ) {
      if (retVal == tail) {
        if (head == tail) {
          tail = null;
          head = null;
        } else {
          // remove RuleTokenInfo object from chain
          tail = tail.next;
          tail.prev = null;
        }
      } else if (retVal == head) {
        // remove RuleTokenInfo object from chain
        head = head.prev;
        head.next = null;
      } else {
        // remove RuleTokenInfo object from middle of chain
        retVal.next.prev = retVal.prev;
        retVal.prev.next = retVal.next;
      }
      size--;
      retVal.prev = null;
      retVal.next = null;
    }
    return retVal;
  }
  
  /**
   * Removes the given RuleTokenInfo object from this list
   */  
  public void remove(RuleTokenInfo tokenInfo) {
    if (head == tokenInfo) {
      if (head == tail) {
        tail = null;
        head = null;
      } else {
        // remove RuleTokenInfo object from chain
        head = tokenInfo.prev;
        head.next = null;
      }
    } else if (tail == tokenInfo) {
      // remove RuleTokenInfo object from chain
      tail = tail.next;
      tail.prev = null;
    } else {
      // remove RuleTokenInfo object from middle of chain
      tokenInfo.next.prev = tokenInfo.prev;
      tokenInfo.prev.next = tokenInfo.next;
    }
    tokenInfo.next = null;
    tokenInfo.prev = null;
    size--;
  }
}
