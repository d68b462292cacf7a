/*
 * Evaluates the parse-tree nodes of rule conditions to Values by dispatching on node type to
 * literal values, method or field references on facts, XML element references, variable references
 * and operators. A reference finds its receiver through the current scope's tokens, then the
 * context's fact lookup, then a fresh instance of the class. It looks up the reflective member
 * once, caches it on the node, and also caches no-argument results on the fact. Each node owns a
 * reusable result holder that is overwritten on every evaluation, so a returned Value stays
 * current only until that node is evaluated again. A member access on a placeholder fact throws a
 * shared marker exception, which comparison operators turn into false.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network.ReteSupport;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.ClassMatchingUtil;
import com.melsanix.qrules.util.PrimitiveUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExpressionEvaluator implements NodeEvaluator {
  private static final BvReteToken[] EMPTY_TOKENS = new BvReteToken[0];
  /** Thrown for a member of a placeholder fact: the comparison it is in is not met. */
  private static final InsufficientDataForEvaluationException NO_MEMBERS =
      new InsufficientDataForEvaluationException("A placeholder fact has no members");
  /**
   * Supplies scopes, facts, classes, elements and variable values; it must be non-null for
   * receivers, non-pure XML references and variables, because those paths call it directly, while
   * the no-argument constructor leaves it null.
   */
  private IEvaluationContext context;

  public ExpressionEvaluator() {
    this(null);
  }

  public ExpressionEvaluator(final IEvaluationContext context) {
    this.context = context;
  }

  /**
   * Fills the node's own values array in place, last child first, and returns that same array, so
   * callers get no copy; when allValues is set the array already holds every value and is returned
   * untouched.
   */
  public Value[] evaluateChildren(final MultiValuePTNode node)  throws EvaluationException,
      InsufficientDataForEvaluationException {
    if(node.allValues) return node.values;

    final Value[] retVal = node.values;
    final PTNode[] valuePTNodes = node.valueNodes;

    int i = valuePTNodes.length - 1;
    for(; i >= 0; --i) {
      retVal[i] = evaluate(valuePTNodes[i]);
    }
    return retVal;
  }

  /**
   * Non-logical operators evaluate both sides and write into the node's value holder. The Operator
   * is built lazily from the operator code and the operand types of the first evaluation and
   * reused after that, so later evaluations keep the types seen first. Logical operators
   * short-circuit and return the shared TRUE/FALSE constants, treating any data other than
   * Boolean.TRUE as false.
   */
  public Value evaluateOperator(final OperatorPTNode node)  throws EvaluationException,
      InsufficientDataForEvaluationException {
    final MutableValue2 retVal = node.valueHolder;
    if(! node.logical) {
      Operator op = node.operatorSpec;

      final Value v1 = evaluate(node.leftChild);
      final PTNode rightChild = node.rightChild;

      // node type 5: multi-child node
      if(rightChild.getNodeType() == PTNode.NODE_MULTIVALUE) {
        final Value[] multiV2 = evaluateChildren((MultiValuePTNode)rightChild);
        if(op == null) {
          // Both type arguments come from the left operand; the types of the right-hand array's
          // elements are not consulted.
          op = OperationFactory.createOperator(node.operator, v1.fType, v1.fType);
          node.operatorSpec = op;
        }
        op.operateOnArray(v1, multiV2, retVal);
      } else {
        final Value v2 = evaluate(rightChild);
        if(op == null) {
          op = OperationFactory.createOperator(node.operator, v1.fType, v2.fType);
          node.operatorSpec = op;
          if(op == null) {
            System.err.println("GOT NULL OPERATOR FOR : " + node.operator);
          }
        }
        op.operateOn(v1, v2, retVal);
      }
      return retVal;
    } else {
      // 21: logical and, 20: logical or
      if(node.operator == 21) {
        final Value v1 = evaluate(node.leftChild);
        if(Boolean.TRUE.equals(v1.fData)) {
          final Value v2 = evaluate(node.rightChild);
          if(Boolean.TRUE.equals(v2.fData)) {
            return Value.TRUE_VALUE;
          } else {
            return Value.FALSE_VALUE;
          }
        } else {
          return Value.FALSE_VALUE;
        }
      } else if(node.operator == 20) {
        final Value v1 = evaluate(node.leftChild);
        if(Boolean.TRUE.equals(v1.fData)) {
          return Value.TRUE_VALUE;
        } else {
          final Value v2 = evaluate(node.rightChild);
          if(Boolean.TRUE.equals(v2.fData)) {
            return Value.TRUE_VALUE;
          } else {
            return Value.FALSE_VALUE;
          }
        }
      } else {
        throw new UnsupportedOperationException("operator not yet supported: " + node.operator);
      }
    }
  }

  /**
   * Multi-value nodes (type 5) cannot be evaluated alone; an operator evaluates them through
   * evaluateChildren as its right side.
   */
  public Value evaluate(final PTNode node)  throws EvaluationException,
      InsufficientDataForEvaluationException {
    Value retVal = null;
    switch(node.getNodeType()) {
    case 0:
      retVal = evaluateValue((ValuePTNode)node);
      break;
    case 1:
      retVal = evaluateMethodReference((ReferencePTNode)node);
      break;
    case 2:
      retVal = evaluateXmlReference((XmlReferencePTNode)node);
      break;
    case 3:
      retVal = evaluateVariableReference((VariablePTNode)node);
      break;
    case 4:
      try {
        retVal = evaluateOperator((OperatorPTNode)node);
      } catch(InsufficientDataForEvaluationException ex) {
        // operators 0 to 13 are the comparisons
        if(ex != NO_MEMBERS || ((OperatorPTNode)node).operator > 13) throw ex;
        retVal = Value.FALSE_VALUE;
      }
      break;
    case 5:
      throw new EvaluationException("Cannot evaluate multichild node!");
    default:
      throw new EvaluationException("Unsupported parse tree node type: " +
          node.getNodeType() + ":" + node);
    }
    return retVal;
  }

  /**
   * Resolves the receiver, evaluates arguments into the node's reused array, resolves and caches
   * the reflective member on first use, then invokes it. When the node has no receiver, factObject
   * stays null, which static methods and constructors accept.
   */
  public Value evaluateMethodReference(final ReferencePTNode node)
      throws EvaluationException, InsufficientDataForEvaluationException {
    Value retVal = null;
    final MutableValue2 mutableValue = node.value;
    final Reference ref = node.reference;
    final String className = ref.getClassName();
    final String methodName = ref.getMethodName();

    BvReteFact rf = null;
    Object factObject = null;

    if(node.hasReceiver) {
      int tokenIndex = node.tokenIndex;
      int factIndex = node.factIndex;
      // Token lookups apply only when the top scope is an XmlEvaluationContext; any other scope
      // goes straight to the context fallbacks below.
      final IEvaluationContext.Scope scope = context.peekScope();

      if(scope instanceof XmlEvaluationContext) {
        final BvReteToken[] tokens = ((XmlEvaluationContext)scope).tokens;
        // A tokenIndex of -1 means the fact's position is unknown, so tokens are scanned in order
        // and the first one holding a fact of className wins.
        if(tokenIndex == -1) {
          /*
           * Unresolved fact case
           */
          for(int i = 0; i < tokens.length; i++) {
            rf = tokens[i].getFact(className);
            if(rf != null) break;
          }
        } else {
          BvReteToken token = tokens[tokenIndex];
          // With a known token but a factIndex of -1, the fact is looked up in that token by class
          // name.
          if(factIndex != -1) {
            rf = token.getFact(factIndex);
          } else {
            rf = token.getFact(className);
          }
        }
      }

      if(rf != null) {
        factObject = rf.factObject;
      } else {
        // Falls back to the context's fact, then to a new instance from the class's no-argument
        // constructor; instantiation failures are swallowed and end up as the missing-object
        // exception below.
        final BvReteFact tempReteFact = context.resolveFact(className);
        if(tempReteFact != null) {
          factObject = tempReteFact.factObject;
        } else {
          /*
           * Try getting the class and instantiating it
           */
          Class clazz = context.getClass(className);
          if(clazz != null) {
            try {
              factObject = clazz.newInstance();
            } catch(Exception ex) {
              // do nothing
            }
          }
        }
      }

      // Checked before the null test so that a ReteSupport receiver throws the NO_MEMBERS marker,
      // which evaluate turns into false for comparisons.
      if(factObject instanceof ReteSupport) throw NO_MEMBERS;
      if(factObject == null) {
        throw new InsufficientDataForEvaluationException("Could not find Object for class: " + className);
      }

      // A reference with no method name evaluates to the receiver object itself.
      if(node.noMethodName) {
        mutableValue.setData(factObject);
        return mutableValue;
      }
    }

    Object[] argsValues = null;
    Class[] argsClasses = null;
    // Arguments are written into the node's own argumentValues array; a slot whose argument node
    // is null is not overwritten and keeps its earlier content.
    if(node.argumentNodes.length > 0) {
      final PTNode[] argsNodes = node.argumentNodes;
      argsValues = node.argumentValues;
      for(int i = 0;  i < argsValues.length; i++) {
        if(argsNodes[i] != null) {
          Value argValue = evaluate(argsNodes[i]);
          if(argValue.fData == null) argValue.adjustObject();
          argsValues[i] = argValue.fData;
        }
      }
    }

    Member member = node.member;
    // Member lookup runs only while node.member is unset; after setMember, later evaluations reuse
    // the same member whatever the runtime classes of the new arguments.
    if(member == null) {
      if(argsValues != null) {
        String[] argsTypes = ref.getArgumentTypes();
        argsClasses = new Class[argsValues.length];;
        for(int i = 0;  i < argsValues.length; i++) {
          // Each parameter class comes from the declared type string: first as a primitive type
          // name, then by matching the non-null argument object against it, then through the
          // context's class lookup; if all fail, evaluation stops with an exception.
          argsClasses[i] = PrimitiveUtil.getPrimitiveClassGivenTypeString(argsTypes[i]);
          if(argsClasses[i] == null) {
            if (argsValues[i] != null) {
              argsClasses[i] = ClassMatchingUtil.getClassGivenObject(argsValues[i], argsTypes[i]);
              if(argsClasses[i] == null) {
                argsClasses[i] = context.getClass(argsTypes[i]);
              }
            } else {
              argsClasses[i] = context.getClass(argsTypes[i]);
            }

            if(argsClasses[i] == null) {
              throw new EvaluationException("Could not find class: " +  argsTypes[i]);
            }
          }
        }
      }

      Class clazz = null;
      // Static and constructor references load the class by name; instance references derive it
      // from the receiver object together with className.
      if(ref.isItStatic() || node.constructor) {
        clazz = context.getClass(className);
      } else {
        clazz = ClassMatchingUtil.getClassGivenObject(factObject, className);
      }

      if(clazz == null) {
        throw new EvaluationException("Unable to find class: " + className +
            " in reference " + ref);
      }

      int returnType = 10;

      try {
        if(node.constructor) {
          member = clazz.getConstructor(argsClasses);
          returnType = BvValueTypes.getTypeId(className);
        } else {
          member = clazz.getMethod(methodName, argsClasses);
          returnType = BvValueTypes.getTypeId(((Method)member).getReturnType().getName());
        }
      } catch(NoSuchMethodException ex) {
        // No method matched, so a field named methodName is tried; Class.getField finds only
        // public fields, including inherited ones.
        try {
          member = clazz.getField(methodName);
          returnType = BvValueTypes.getTypeId(((Field)member).getType().getName());
        } catch (NoSuchFieldException ex1) {
          throw new EvaluationException("No method or field named " + methodName +
              " found in class " + clazz.getName(), ex1);
        }
      }
      node.setMember(member);
      // The holder's type is set only when it is still unknown, from the member's declared return
      // or field type, or from className for a constructor.
      if(node.value.fType == BvValueTypes.UNKNOWN_TYPE) {
        node.value.setDataAndType(null, returnType);
      }
    }

    // cache key for methods with no arguments
    // i.e. if argsValues is null
    if((rf != null) && (argsValues == null)) {
      // Results are cached per fact under the method name, only for no-argument calls on a fact
      // taken from the tokens; a null result is never served from the cache, so a method returning
      // null is invoked again each time.
      final Object cachedValue = rf.getCachedValue(methodName);
      if(cachedValue != null) {
        mutableValue.setData(cachedValue);
        retVal = mutableValue;
      }
    }

    if(retVal == null) {
      try {
        Object returnedValue = null;
        if(member instanceof Method) {
          Method method = (Method)member;
          returnedValue = method.invoke(factObject, argsValues);
         } else if(member instanceof Field) {
          Field field = (Field)member;
          returnedValue = field.get(factObject);
        } else {
          // Any member that is neither a Method nor a Field is a Constructor, and its newInstance
          // takes no receiver.
          Constructor constructor = (Constructor)member;
          returnedValue = constructor.newInstance(argsValues);
        }

        // cache the result on the fact
        if ((rf != null) && (argsValues == null)) {
          rf.setCachedValue(methodName, returnedValue);
        }

        mutableValue.setData(returnedValue);
        retVal = mutableValue;
      } catch (IllegalArgumentException ex) {
        // Argument mismatches print the node and each argument with its class to standard output
        // before being wrapped.
        System.out.println("node: " + node);
        if(argsValues != null) {
          for(int i = 0; i < argsValues.length; i++) {
            System.out.println("argsValues[" + i + "]:" + argsValues[i]);
            System.out.println("argsValues[" + i + "]:" + 
                (argsValues[i] != null ? argsValues[i].getClass().getName() : ""));
          }
        }
        throw new EvaluationException(ex.getMessage(), ex);
      } catch (InstantiationException ex) {
        throw new EvaluationException(ex.getMessage(), ex);
      } catch (IllegalAccessException ex) {
        throw new EvaluationException(ex.getMessage(), ex);
      } catch (InvocationTargetException ex) {
        System.out.println("Exception while evaluating node: " + node);
        if(argsValues != null) {
          for(int i = 0; i < argsValues.length; i++) {
            Object argVal = argsValues[i];
            String argType = "";
            if(argVal != null) {
              argType = argVal.getClass().getName();
            }
            System.out.println("argsValues[" + i + "]:" + argVal + ", " + argType);
          }
        }
        // The target exception becomes the cause when it is an Exception; an Error target keeps
        // the InvocationTargetException as the cause instead.
        if (ex.getTargetException() instanceof Exception) {
          throw new EvaluationException(ex.getMessage(),
              (Exception)ex.getTargetException());
        } else {
          throw new EvaluationException(ex.getMessage(), ex);
        }
      }
    }
    return retVal;
  }

  public Value evaluateValue(final ValuePTNode node) {
    return node.getValue();
  }

  /**
   * Uses the variable's current value, or evaluates its initial expression when no value is set.
   * With no method name the value itself is returned; otherwise a method or field of the value is
   * resolved and invoked as for method references, but with no fact caching and no constructors.
   */
  public Value evaluateVariableReference(final VariablePTNode node)
      throws EvaluationException, InsufficientDataForEvaluationException {
    final MutableValue2 retVal = node.value;

    Object data = null;

    Value varValue = context.getVariableValue(node.variableName);
    // A variable with neither a value nor an initial expression leaves data null, which is then
    // handled below.
    if(varValue == null) {
      final PTNode initialExpression =
        context.getVariableInitialExpression(node.variableName);
      if(initialExpression != null) {
        varValue = evaluate(initialExpression);
        data = varValue.fData;
      }
    } else {
      data = varValue.fData;
    }

    String methodName = node.variableReference.getMethodName();
    if((methodName == null) || (methodName.length() == 0)) {
      // The declared variable type is applied only while the holder's type is still unknown; later
      // calls just replace the data.
      if(retVal.fType == BvValueTypes.UNKNOWN_TYPE) {
        retVal.setDataAndType(data, node.type);
      } else {
        retVal.setData(data);
      }

      retVal.adjustObject();
      return retVal;
    }

    String className = node.variable.getType();

    Object[] argsValues = null;
    Class[] argsClasses = null;
    if(node.variableReference.hasArguments()) {
      final PTNode[] argsNodes = node.argumentPTNodes;
      argsValues = node.argumentValues;
      for(int i = 0; i < argsValues.length; i++) {
        if(argsNodes[i] != null) {
          Value argValue = evaluate(argsNodes[i]);
          argsValues[i] = argValue.fData;
        }
      }
    }

    Member member = node.member;
    if(member == null) {
      if(argsValues != null) {
        String[] argsTypes = node.variableReference.getArgumentTypes();
        argsClasses = new Class[argsValues.length];;
        for(int i = 0;  i < argsValues.length; i++) {
          argsClasses[i] = PrimitiveUtil.getPrimitiveClassGivenTypeString(argsTypes[i]);
          if(argsClasses[i] == null) {
            if(argsValues[i] != null) {
              argsClasses[i] =
                ClassMatchingUtil.getClassGivenObject(argsValues[i], argsTypes[i]);
            } else {
              argsClasses[i] = context.getClass(argsTypes[i]);
              if(argsClasses[i] == null) {
                throw new EvaluationException("Could not load class: " + argsTypes[i]);
              }
            }
          }
        }
      }

      Class clazz = null;
      // A present value supplies the class through the value object; a null value falls back to
      // loading the declared type by name, so the member can still be resolved and cached.
      if(data != null) {
        clazz = ClassMatchingUtil.getClassGivenObject(data, className);
      } else {
        clazz = context.getClass(className);
      }

      if(clazz == null) {
        throw new EvaluationException("Cannot find class: " + className);
      }

      int returnType = 10;
      try {
        member = clazz.getMethod(methodName, argsClasses);
        returnType = BvValueTypes.getTypeId(((Method)member).getReturnType().getName());
      } catch (NoSuchMethodException ex) {
        try {
          member = clazz.getField(methodName);
          returnType = BvValueTypes.getTypeId(((Field)member).getType().getName());
        } catch (NoSuchFieldException ex1) {
          throw new EvaluationException("No method or field named " + methodName +
              " found in class " + clazz.getName(), ex1);
        }
      }

      if(node.value.fType == BvValueTypes.UNKNOWN_TYPE) {
        node.value.setDataAndType(null, returnType);
      }
      node.setMember(member);
    }

    // A null value stops evaluation unless the reference is assignable, in which case a null
    // result is returned; the member resolved above stays cached on the node either way.
    if(data == null) {
      if(! node.assignable) {
        String message = node.variableReference.getVarName() + "." +
            methodName + " cannot be evaluated as " + node.variableReference.getVarName() +
            " is null";
         throw
             new InsufficientDataForEvaluationException(message);
      } else {
       retVal.setData(null);
       retVal.adjustObject();
       return retVal;
      }
    }

    try {
      Object returnedValue = null;
      if(member instanceof Method) {
        Method method = (Method)member;
        returnedValue = method.invoke(data, argsValues);
       } else {
        Field field = (Field)member;
        returnedValue = field.get(data);
      }
      retVal.setData(returnedValue);
      return retVal;
    } catch (IllegalAccessException ex) {
      throw new EvaluationException(ex.getMessage(), ex);
    } catch (InvocationTargetException ex) {
      if(ex.getTargetException() instanceof Exception) {
        throw new EvaluationException(ex.getMessage(),
            (Exception)ex.getTargetException());
      } else {
        throw new EvaluationException(ex.getMessage(), ex);
      }
    }
  }

  /**
   * A pure XML function is invoked with a null element. Any other function needs an element, tried
   * in this order while it is still null: the scope's element for the kind, the fact at the node's
   * token and fact indexes, the context's fact for the kind, then a lookup by schema name and path
   * tokens.
   */
  public Value evaluateXmlReference(final XmlReferencePTNode node)
      throws EvaluationException, InsufficientDataForEvaluationException {
    final MutableValue2 mutableValue = node.resultValue;
    final XmlReference ref = node.xmlReference;
    final XmlFunction2 xmlMethod = node.xmlFunction;

    final String xmlKind = ref.getKind();

    BvXMLReteFact rf = null;
    Element element = null;
    if(! xmlMethod.isPure()) {
      IEvaluationContext.Scope scope = context.peekScope();

      XmlEvaluationContext tScope = null;
      if(scope instanceof XmlEvaluationContext) {
        tScope = (XmlEvaluationContext)scope;
        element = tScope.getElement(xmlKind);
      }

      if(element == null) {
        if(tScope != null) {
          final BvReteToken[] tokens = tScope.tokens;
          final int tokenIndex = node.tokenIndex;
          final int factIndex = node.factIndex;
          // Both indexes must be known; unlike method references there is no scan of the tokens by
          // kind.
          if((tokenIndex != -1) && (factIndex != -1)) {
            final BvReteToken token = tokens[tokenIndex];
            rf = (BvXMLReteFact)token.getFact(factIndex);
          }
        }

        if(rf == null) {
          rf = (BvXMLReteFact)context.resolveFact(xmlKind);
        }

        if(rf != null) {
          element = rf.element;
        } else {
          element = context.resolveElement(node.schemaName, node.xpathTokens);
        }
      }

      if(element == null) {
        throw new InsufficientDataForEvaluationException("Could not resolve element " +
            xmlKind);
      }
    }
    Object[] argsValues = null;
    Class[] argsClasses = null;
    if(ref.hasArguments()) {
      final PTNode[] argsNodes = node.argumentNodes;
      argsValues = node.argumentValues;
      for(int i = 0;  i < argsValues.length; i++) {
        if(argsNodes[i] != null) {
          Value argValue = evaluate(argsNodes[i]);
          argsValues[i] = argValue.fData;
        }
      }
    }

    try {
      Object retObject = xmlMethod.invoke(element, argsValues);
      mutableValue.setData(retObject);
      return mutableValue;
    } catch(XMLException ex) {
      throw new EvaluationException(ex.getMessage(), ex);
    }
  }

  IEvaluationContext getContext() {
    return context;
  }

  /**
   * Depth-first, pre-order search: the path is first matched starting at the element itself, then
   * in each child element's subtree in document order, and the first match wins.
   */
  private Element searchDescendants(final Element referenceElement, final String[] xpathTokens) {
    Element retVal = matchElementPath(referenceElement, xpathTokens, 0);
    if(retVal != null) return retVal;

    final NodeList nl = referenceElement.getChildNodes();
    final int count = nl.getLength();
    for(int i = 0; i < count; i++) {
      final Node childNode = nl.item(i);
      if(childNode.getNodeType() == Node.ELEMENT_NODE) {
        retVal = searchDescendants((Element)childNode, xpathTokens);
        if(retVal != null) {
          return retVal;
        }
      }
    }
    return retVal;
  }

  /**
   * Searches outward from the reference element: its own subtree, then each ancestor with the
   * subtrees of that ancestor's other children, then the subtrees of its own siblings. The first
   * non-null result is returned.
   */
  private Element findElement(final Element referenceElement, final String[] xpathTokens) {
    Element retVal = searchDescendants(referenceElement, xpathTokens);
    if(retVal != null) return retVal;

    retVal = searchAncestors(referenceElement, xpathTokens);
    if(retVal != null) return retVal;

    retVal = searchSiblings(referenceElement, xpathTokens);
    return retVal;
  }

  /**
   * Climbs through element parents. At each level the path is matched starting at the parent, then
   * in the parent's siblings' subtrees, and the climb ends at a non-element parent such as the
   * document node.
   */
  private Element searchAncestors(final Element referenceElement, final String[] xpathTokens) {
    final Node parentNode = referenceElement.getParentNode();
    if(parentNode == null) return null;

    if(parentNode.getNodeType() == Node.ELEMENT_NODE) {
      final Element parentElement = (Element)parentNode;
      Element retVal = matchElementPath(parentElement, xpathTokens, 0);
      if(retVal != null) return retVal;
      retVal = searchSiblings(parentElement, xpathTokens);
      if(retVal != null) return retVal;
      return searchAncestors(parentElement, xpathTokens);
    }
    return null;
  }

  /**
   * Searches the subtrees of every element child of the parent except the reference element
   * itself. It returns null when the parent is missing or is not an element, so no siblings are
   * searched for a root element.
   */
  private Element searchSiblings(final Element referenceElement, final String[] xpathTokens) {
    final Node parentNode = referenceElement.getParentNode();
    if(parentNode == null) return null;

    if(parentNode.getNodeType() == Node.ELEMENT_NODE) {
      final NodeList nl = parentNode.getChildNodes();
      final int count = nl.getLength();
      for(int i = 0; i < count; i++) {
        final Node childNode = nl.item(i);
        if(childNode.getNodeType() == Node.ELEMENT_NODE) {
          final Element childElement = (Element)childNode;
          if(childElement != referenceElement) {
            final Element retVal = searchDescendants(childElement, xpathTokens);
            if(retVal != null) {
              return retVal;
            }
          }
        }
      }
      return null;
    }
    return null;
  }

  /**
   * The current tag must equal xpathTokens[index]; for a token that is not the last, each
   * descendant named by the next token is tried, since Element.getElementsByTagName is not limited
   * to direct children. E.g. with tokens {a, b}, an a containing x which contains b matches that
   * nested b.
   */
  private Element matchElementPath(final Element currentElement,
      final String[] xpathTokens, int index) {
    Element retVal = null;
    if(currentElement.getTagName().equals(xpathTokens[index])) {
      if(index != (xpathTokens.length - 1)) {
        NodeList nl = currentElement.getElementsByTagName(xpathTokens[++index]);
        int count = nl.getLength();
        for(int i = 0; i < count; i++) {
          Element childElement = (Element)nl.item(i);
          retVal = matchElementPath(childElement, xpathTokens, index);
          if(retVal != null) {
            return retVal;
          }
        }
      } else {
        retVal = currentElement;
      }
    }
    return retVal;
  }
}
