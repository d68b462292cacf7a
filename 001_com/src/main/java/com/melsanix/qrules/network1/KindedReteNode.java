package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;

/**
 * Rete node that matches facts of a single kind.
 */
public abstract class KindedReteNode extends AbstractKindComboNode
  {
  protected String kind;

  /**
   * Creates a node with an empty kind.
   */
  public KindedReteNode()
	{
	super(new BvKindCombo());
    // Interned so isSimilarTo can compare kinds by identity.
    kind="".intern();
    this.types = new String[0];
	}

  /**
   * @param kind The name of the fact that this object represents; never null.
   */
  public KindedReteNode(String kind)
    {
    super(new BvKindCombo(kind));
    this.kind=kind.intern();
    this.types = new String[1];
    this.types[0]=kind;
    }

  protected void buildKinds()
    {
    computeKinds();
    }

  public String getKind()
    {
    return kind;
    }

  public boolean isSimilarTo(BvReteNode node)
    {
    if (node==this)
      {
      return true;
      }
    if (node instanceof KindedReteNode)
      {
      KindedReteNode otherNode=(KindedReteNode)node;
      // Nodes are similar when their interned kinds are the same string object.
      return ((this.kind==otherNode.kind));
      }
    else
      {
      return false;
      }
    }

    public abstract void reassertToken(BvReteFact fact)
         throws ReteException;
  }
