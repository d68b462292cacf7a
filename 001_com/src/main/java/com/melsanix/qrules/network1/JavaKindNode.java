package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.util.ClassMatchingUtil;

/*
 * Kind node for Java POJO facts
 */
public class JavaKindNode extends KindedReteNode {

  /**
   * Resolved lazily from the first fact's runtime class; once set it never changes, so later facts
   * are tested by instanceof against it.
   */
  private Class matchedClass;
  
  private int factCount;
  private ReteTokenList facts;
  private ReteContext reteContext;
  
  public JavaKindNode(ReteContext reteContext, String kind) {
    super(kind);
    
    if (reteContext == null) {
      throw new IllegalArgumentException("reteContext must not be null");
    }
    this.reteContext = reteContext;
    factCount = 0;
    facts = new ReteTokenList(true, 20);
  }
  
  public void accept(ReteNodeVisitor visitor) {
    visitor.visit(this);
    
    if (visitor.isLeftFirst() == true) {
      acceptOnSuccessors(visitor);
    }
  }
  
  public void assertToken(BvReteNode sender, BvReteToken token)
      throws ReteException {
      
    BvReteFact fact = (BvReteFact) token;

    if (matchesFact(fact)) { // kind matches
      factCount++;

      // While the context has pending changes the fact is counted but not kept in the facts list.
      if (!reteContext.hasPendingChanges()) {
        facts.addToken(token);
      }

      // Compare the fact type with this kind
      if (fact.factType == kind) {
        // The fact is of this kind, so we can pass the fact
        // as is.
        assertTokenToSuccessors(token);
      } else {
        // Create a new token
        BvReteToken newToken = new SingleFactReteToken(types, fact);
        // A fact whose type differs from this kind is wrapped in a token typed with this node's
        // types, so successors always see this node's kind.
        assertTokenToSuccessors(newToken);
      }
    }
  }

  /**
   * Resets the count and stored facts only; successors are not touched.
   */
  public void clearNode() {
    // Clear list of facts in this node
    factCount = 0;
    facts.clear();
  }

  /**
   * Does nothing once kindCombo is set; otherwise types holds exactly this node's kind.
   */
  protected void buildKinds() {
    // Determine kinded types
    if (kindCombo != null) {
      return;
    }
    resolveParents();
    
    types = new String[1];
    types[0] = kind;
  }
  
  /**
   * The first call that resolves a class returns true without an instanceof check; if no class
   * resolves, every fact is rejected and resolution is retried on the next fact.
   */
  private boolean matchesFact(BvReteFact fact) {
    if (matchedClass == null) {
      matchedClass = 
        ClassMatchingUtil.getMatchingClass(fact.factObject.getClass(), kind);
      if (matchedClass != null) {
        return true;
      }
    }
    
    if (matchedClass != null) {
      return matchedClass.isInstance(fact.factObject);
    }
    
    return false;
  }

  public ReteTokenList getFactsList() {
    return facts;
  }

  public void prepareNode() throws ReteException {
    super.prepareNode();
    buildKinds();
  }

  public void reassertToken(BvReteFact reteFact) throws ReteException {
    // The placeholder fact goes to successors only while no fact has passed this node since the
    // last clear, and only once; it is neither matched nor recorded in the facts list.
    if (factCount++ == 0) {
      assertTokenToSuccessors(reteFact);
    }
  }

  public void retractToken(BvReteNode sender, BvReteToken token)
      throws ReteException {
      
    BvReteFact fact = (BvReteFact) token;

    if (matchesFact(fact)) { // kind matches
      int factId = fact.factId;
      // Scans from the end and removes only the first entry with the same factId, so a duplicate
      // id needs one retract per copy.
      for (int i = facts.count - 1; i >= 0; i--) {
        BvReteFact otherFact = (BvReteFact) facts.tokens[i];
        if (otherFact.factId == factId) {
          facts.removeToken(i);
          break;
        }
      }

      // Compare the fact type with this kind
      if (fact.factType == kind) {
        // The fact is of this kind, so we can pass the fact
        // object as is.
        retractTokenFromSuccessors(token);
      } else {
        // Create a new token
        BvReteToken newToken = new SingleFactReteToken(types, fact);
        // Built the same way as in assertToken, so successors receive a token typed like the one
        // they were asserted.
        retractTokenFromSuccessors(newToken);
      }
    }
  }
  
  public String toString() {
    return new StringBuffer("JKN").append(getNodeId())
        .append(":").append(kind).toString();
  }
}
