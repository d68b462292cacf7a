/*
 * Lets only facts of one kind continue down the network. For assert and retract tokens, a
 * qualified kind name (one containing ":") is checked against the fact each time. An unqualified
 * name caches each fact type's result, so doesFactMatchKind runs once per type. A matching fact
 * goes on in a new token carrying the kind name, while a clear token is passed on unchanged. The
 * passed flag is set when a fact goes through and reset by a clear, and assertFact(ReteFact, Map)
 * only pushes a fact while that flag is false.
 */
package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filters a fact for a certain fact type or interface.
 */
public class FactKindNode extends KindNode implements KindProvider
{
  private String  kindName;
  private KindCombo    kindCombo;
  private boolean   qualified = false;
  private boolean passed = false;
  private FactToken factToken;
  /**
   * Fact types already found to match, or not to match, in activate. Nothing in this class empties
   * either cache.
   */
  private List matchedFactTypes = new ArrayList(5);
  private Map rejectedFactTypes = new HashMap(21);
  private Class nodeClass;

  public FactKindNode(String kindName)
  {
    this.kindName = kindName.intern();
    this.kindCombo = new KindCombo(kindName);
    depth = ReteNode.KIND_TYPE;
    // A name containing ":" is qualified and skips the per-type caches; setQualified can change
    // this later.
    qualified = kindName.indexOf(":") != -1;
  }

  public void setFact(ReteFact reteFact)
  {
    factToken = new FactToken(reteFact, 1);
  }

  public boolean activate(ReteToken token) throws ReteException
  {
    if (token.getTag() == ReteToken.ASSERT || token.getTag() == ReteToken.RETRACT)
      {
        FactToken tok =  (FactToken) token;

        if (kindName == null)
          {
            assertFact(tok);
            return true;
          }

        boolean result=false;
        tok.getFact();

        if (qualified) {
	  result = tok.getFact().doesFactMatchKind(kindName);
	}
	else {
	  String tokFactType = tok.getFactType();
	  // For example, the first "Order" fact runs doesFactMatchKind and stores "Order" in one
	  // cache; later "Order" facts are answered from that cache.
	  if (matchedFactTypes.contains(tokFactType)) {
	    result = true;
	  }
          else if (rejectedFactTypes.get(tokFactType) != null) {
	    result = false;
	  }
	  else {
	    result = tok.getFact().doesFactMatchKind(kindName);
	    if (result) {
	      matchedFactTypes.add(tokFactType);
	    }
	    else {
	      rejectedFactTypes.put(tokFactType, tokFactType);
	    }
	  }
	}

        if (result)
          {
            // The new token keeps the incoming tag, so a retract stays a retract.
            ReteToken rt = new ReteToken(tok.getFact(), kindName, token.getTag());
            assertFact(rt);
            passed = true;
          }
        return result;
      }
    else if (token.getTag() == ReteToken.CLEAR)
      {
        // Tags other than assert, retract and clear fall through and return true without
        // propagating anything.
        assertFact(token);
        passed = false;
      }

    return true;
  }
  

  private void assertFact(ReteToken token) throws ReteException
  {
    propagate(token);
  }

  public boolean assertFact(ReteFact reteFact, Map factsVsTokens) throws ReteException
  {
    // Pushes the fact only if nothing has passed since creation or the last clear. The token is
    // recorded in factsVsTokens against its fact.
    if (!passed)
      {
        FactToken token = new FactToken(reteFact, 1);
        assertFact(token);
        factsVsTokens.put(reteFact, token);
        passed = true;
        return true;
      }
    return false;
  }

  /**
   * Two nodes are equal when their kind names are equal, whatever their other state.
   */
  public boolean equals(Object node)
  {
    if (node == this)
      return true;

    if (!(node instanceof FactKindNode))
      return false;

    FactKindNode otherNode = (FactKindNode) node;

    if (this.kindName == null)
      return (otherNode.kindName == null);
    else if (otherNode.kindName == null)
      return false;

    return otherNode.kindName.equals(kindName);
  }

  public KindCombo getKindCombo()
  {
    return kindCombo;
  }

  public void setQualified(boolean boo) {
    qualified = boo;
  }

  public String toString() {
    return (new StringBuffer().append("SKN").append(this.getIndex()).append("[").append(kindName).append("]").toString());
  }

}
