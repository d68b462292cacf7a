/*
 * Parse tree node for a reference to a class member, along with the nodes for its arguments.
 * setReference derives the shape of the call from the reference: whether it is a constructor,
 * whether it names a method, and whether it needs a receiver. It also allocates the argument
 * arrays and clears any resolved member. The index fields record where the referenced fact sits.
 * reset clears the cached result down through the argument nodes, and visitPTNode walks this node
 * first and then its arguments.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.Reference;

import java.lang.reflect.Member;
import java.util.List;

/**
 * This class subclasses PTNode, represent variables, methods, and their
 * arguments.
 */
public class ReferencePTNode extends PTNode
  {
  /**
   * Cached result of evaluation, cleared by reset. Its type id starts at -1.
   */
  public MutableValue2 value = new MutableValue2(null, -1);

  /**
   * Stays -1 until setIndexes assigns a position.
   */
  public int tokenIndex=-1;

  //for convenience, it is defaulted to -1
  public int factIndex=-1;

  public Reference reference = null;
  /**
   * Being transient, the resolved member is not serialized, so it is null in a deserialized node.
   */
  public transient Member member;
  public PTNode[] argumentNodes = null;

  /**
   * Has the same length as argumentNodes once setReference runs. toString prints the entry here
   * for any slot whose node is null.
   */
  public Object[] argumentValues;

  public boolean noMethodName;
  public int depth;

  public boolean hasReceiver;
  public boolean constructor= false;

  public ReferencePTNode()
    {
    super(1);
    }

  public PTNode[] getArgumentNodes()
    {
    return argumentNodes;
    }

  public Member getMember()
    {
    return member;
    }

  public int getFactIndex()
    {
    return factIndex;
    }

public MutableValue2 getValue()
    {
    return value;
    }

  public Reference getReference()
    {
    return reference;
    }

    public int getTokenIndex()
      {
      return tokenIndex;
      }

  public void reset()
    {
    value.setData(null);
    if (argumentNodes!=null)
      {
      // Argument nodes are reset from last to first, and null slots are skipped.
      for (int i=(argumentNodes.length-1); i>=0; i--)
        {
        if (argumentNodes[i]!=null)
          {
          argumentNodes[i].reset();
          }
        }
      }
    }

  public void setMember(Member m)
    {
    this.member=m;
    }

  public void setReference(Reference reference, List argumentPTNodes)
    {
	  this.reference=reference;
	  constructor = reference.isConstructor();
	  String methodName = reference.getMethodName();
	  noMethodName = (methodName == null) || (methodName.length() == 0);
	  // Constructors and static references have no receiver, and every other reference needs one.
	  hasReceiver = !constructor && !reference.isItStatic();
	  // With no method name, the result type is preset to 10 before any evaluation.
	  if (noMethodName) {
		value.setDataAndType(null,10);
	  }

    if (argumentPTNodes!=null)
      {
      argumentNodes = new PTNode[argumentPTNodes.size()];
      argumentValues =  new Object[argumentPTNodes.size()];
      for (int i=0; i<argumentPTNodes.size(); i++)
        {
        PTNode argPTNode=(PTNode)argumentPTNodes.get(i);
        argumentNodes[i]=argPTNode;
        }
      }
      else {
    	  // A null list gives empty arrays rather than null, so later loops over the arguments run
    	  // zero times.
    	  argumentNodes=new PTNode[0];
          argumentValues =  new Object[0];
      }
    // Any member resolved for a previous reference is dropped and has to be set again through
    // setMember.
    member = null;
    }

  public void setIndexes(int tokenIndex, int factIndex)
   {
   this.tokenIndex=tokenIndex;
   this.factIndex=factIndex;
   }

  public String toString()
    {
	if (reference!=null) {
      StringBuffer sb = new StringBuffer(100);
      sb.append(reference.getClassName());
      sb.append(".");
      sb.append(reference.getMethodName());
      sb.append("(");

      if (argumentNodes!=null)
        {
        for (int i=0; i<argumentNodes.length; i++)
          {
          if (i!=0)
            {
            sb.append(", ");
            }
          if (argumentNodes[i]!=null)
            {
            sb.append(argumentNodes[i].toString());
            }
          else
            {
            sb.append(argumentValues[i]);
            }
          }
        }

      sb.append(")");
      return sb.toString();
	}
  	else {
  		return "ReferencePTNode[null]";
	}
    }

  public void visitPTNode(ReteNodeVisitor2 visitor)
    {
    visitor.visit(this);
    // If the visitor reports the visit incomplete, the argument nodes are not visited.
    if (!visitor.isVisitComplete())
      {
      return;
      }
    if (argumentNodes!=null)
      {
      for (int i=0; i<argumentNodes.length; i++)
        {
        if (argumentNodes[i]!=null)
          {
          argumentNodes[i].visitPTNode(visitor);
          }
        }
      }
    }

  }
