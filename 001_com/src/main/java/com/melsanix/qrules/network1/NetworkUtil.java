/*
 * Static helpers for building and running the Rete network: identity-based list search, DOM
 * element matching against slash-separated paths, static type inference for rule expressions and
 * parse-tree nodes, splitting, flattening and inverting fact trees, reflective member lookup for
 * references, and display formatting of tokens. The path helpers build on one another.
 * doesElementMatchLocalName tests one element. doesElementMatchXpath walks upward from an element
 * checking one token per ancestor. resolveNearbyElement and resolveElementFromChildren use both to
 * find an element near a given one. The class keeps no mutable state; its only field is a logger.
 */
package com.melsanix.qrules.network1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.OrFact;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.Comparator;
import com.melsanix.qrules.util.DateUtil;
import com.melsanix.qrules.util.PrimitiveUtil;
import com.melsanix.qrules.xml.XMLObject;

import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Miscellaneous utility methods for Rete operations.
 */
public class NetworkUtil {

  /**
   * Used only by invertFact, to report a failed clone before rethrowing.
   */
  private static final Logger logger =  
    LogManager.getLogger("com.melsanix.qrules.network1.NetworkUtil");
  
  /**
   * Private so the class cannot be instantiated; every member is static.
   */
  private NetworkUtil() {
  }
  
  /**
   * Returns true if the specified list contains the specified value.
   * For equality, references are compared instead of performing a call
   * to equals.
   * 
   * @param list the List object
   * @param value the value to be searched in the List 
   * using reference equality
   * @return true if the List contains the value
   */ 
  public static boolean containsObject(List list, Object value) {
    int size = list.size();
    for (int i = 0; i < size; i++) {
      if (list.get(i) == value) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * An element matches either by its own local name or, failing that, by the local part of its
   * xsi:type attribute, so <item xsi:type="ns:Order"> matches both "item" and "Order".
   */
  public static boolean doesElementMatchLocalName(Element element, String localName) {
    String elementLocalName = getLocalName(element);
    boolean matches = elementLocalName.equals(localName);
    if (!matches) {
      if (element.hasAttribute("xsi:type")) {
        String typeName = element.getAttribute("xsi:type");
        // Only the text after the last colon is compared; a value with no colon is compared whole.
        int index = typeName.lastIndexOf(':');
        if (index >= 0) {
          typeName = typeName.substring(index + 1);
        }
        return typeName.equals(localName);
      }
      return false;
    }
    return matches;
  }
  
  /**
   * StringTokenizer drops empty segments, so a leading slash or a doubled slash has no effect:
   * "/a//b" yields the tokens a and b.
   */
  public static boolean doesElementMatchXpath(Element element, String xpath) {
    StringTokenizer tokenizer = new StringTokenizer(xpath, "/");
    int count = tokenizer.countTokens();
    String[] xpathTokens = new String[count];
    for (int i = 0; i < count; i++) {
      xpathTokens[i] = tokenizer.nextToken();
    }
    return doesElementMatchXpath(element, xpathTokens);
  }
  
  /**
   * Checks the path from its last token backwards: the element must match the last token, its
   * parent the one before, and so on. Ancestors above the first token are not examined, so "b/c"
   * matches any c whose parent is b at any depth. An empty token array always matches.
   */
  public static boolean doesElementMatchXpath(Element element, String[] xpathTokens) {
    Element currentElement = element;
    boolean match = true;
    for (int i = xpathTokens.length - 1; i >= 0; i--) {
      // Running out of element ancestors before the tokens are used up fails the match. For
      // example, "root/a/b" fails against a b whose parent a is the document element, because a's
      // parent is the Document node, not an Element.
      if (currentElement == null) {
        match = false;
        break;
      }
      if (doesElementMatchLocalName(currentElement, xpathTokens[i])) {
        Node parentNode = currentElement.getParentNode();
        if (parentNode instanceof Element) {
          currentElement = (Element) parentNode;
        } else {
          currentElement = null;
        }
      } else {
        match = false;
        break;
      }
    }
    return match;
  }

  /**
   * For a list, the first expression's type is the starting value and each later known type is
   * folded in with BvValueTypes.combineTypes. If the first type is UNKNOWN_TYPE, that value is
   * returned without looking at the rest, and an empty list gives -1.
   */
  public static int getExpressionType(IEvaluationContext evaluationContext, Expression exp) {
    int retVal = -1;
    if (exp instanceof SimpleExp) {
      retVal = getExpressionType(evaluationContext, (SimpleExp) exp);
    } else if (exp instanceof SimpleExpList) {
      SimpleExpList sExpList = (SimpleExpList) exp;
      List list = sExpList.getList();
      if (list.size() > 0) {
        retVal = getExpressionType(evaluationContext, (Expression) list.get(0));
        if (retVal != BvValueTypes.UNKNOWN_TYPE) {
          for (int i = 1; i < list.size(); i++) {
            Expression tempExp = (Expression) list.get(i);
            int type = getExpressionType(evaluationContext, tempExp);
            // Short and byte operands are replaced by code 2 before combining.
            if ((type == BvValueTypes.SHORT_TYPE) || (type == BvValueTypes.BYTE_TYPE)) {
              type = 2;
            }
            if (tempExp instanceof SimpleExp) {
              String operator = ((SimpleExp) tempExp).getOperator();
              // An operand whose operator is "/" or ")/(" is forced to code 6 whatever its own
              // type, so a division changes the combined result.
              if ("/".equals(operator) || ")/(".equals(operator)) {
                type = 6;
              }
            }
            // Unknown operand types are skipped rather than folded into the result.
            if (type != BvValueTypes.UNKNOWN_TYPE) {
              retVal = BvValueTypes.combineTypes(retVal, type);
            }
          }
        }
      }
    } else {
      throw new IllegalArgumentException("not a known expression type: " + exp);
    }
    return retVal;
  }

  /**
   * Infers a type code without evaluating anything. A literal is parsed through
   * getPrimitiveAsValue, and a reference is resolved by reflection with the default loader. A
   * variable uses the type declared in the evaluation context, and an XML reference uses its
   * declared return type. Any missing piece (null value, unresolved member, unknown variable, null
   * context) leaves -1.
   */
  public static int getExpressionType(IEvaluationContext evaluationContext, SimpleExp sExp) {
    int retVal = -1;
    switch (sExp.getType()) {
      case SimpleExp.PRIMITIVE:
        {
          Primitive primitive = sExp.getPrimitiveValue();
          if (primitive != null) {
            Value tempValue = getPrimitiveAsValue(primitive);
            retVal = tempValue.getType();
          }
          break;
        }
      case SimpleExp.REFERENCE:
        {
          Reference ref = sExp.getReferenceValue();
          if (ref != null) {
            Member tempMember = getReferenceMember(ref.getClassName(), ref.getMethodName(),
                ref.isConstructor(), ref.getArgumentsList(), null);
            if (tempMember != null) {
              retVal = BvValueTypes.memberTypeCode(tempMember);
            }
          }
          break;
        }
      case SimpleExp.VARIABLE_REFERENCE:
        {
          VariableReference varRef = sExp.getVariableReferenceValue();
          Variable variable = null;
          if (varRef != null) {
            String varName = varRef.getVarName();
            if (evaluationContext != null) {
              variable = evaluationContext.getVariable(varName);
            }
            String methodName = varRef.getMethodName();
            // With a method name, the variable's declared type is used as a class name to find the
            // member. Without one, the type name itself is mapped to a code.
            if (methodName != null && methodName.length() > 0) {
              if (variable != null) {
                Member tempMember = getReferenceMember(
                    variable.getType(), methodName, false,
                    varRef.getArgumentsList(), null);
                if (tempMember != null) {
                  retVal = BvValueTypes.memberTypeCode(tempMember);
                }
              }
            } else {
              if (variable != null) {
                retVal = BvValueTypes.typeCodeForName(variable.getType());
              }
            }
          }
          break;
        }
      case SimpleExp.XML_REFERENCE:
        {
          XmlReference xmlRef = sExp.getXmlReferenceValue();
          if (xmlRef != null) {
            retVal = BvValueTypes.typeCodeForName(xmlRef.getReturnType());
          }
          break;
        }
      default:
        throw new IllegalArgumentException("Unsupported SimpleExp type: " + sExp);
    }
    return retVal;
  }

  /**
   * Elements created without namespace awareness return null from getLocalName, so the prefix is
   * stripped from the tag name instead, turning "ns:Order" into "Order".
   */
  public static String getLocalName(Element element) {
    String localName = element.getLocalName(); // This will work in DOM level 2 
    if (localName == null) {
      String tagName = element.getTagName();  // This will work in DOM level 1
      int index = tagName.indexOf(':');
      if (index != -1) {
        localName = tagName.substring(index + 1);
      } else {
        localName = tagName;
      }
    }
    return localName;
  }

  /**
   * Reads the type from the value each node kind currently holds, so the result reflects the
   * node's last evaluation. A multivalue node takes the type of its first child, recursively.
   * Null, an empty multivalue node or any unlisted node kind gives -1.
   */
  public static int getNodeType(PTNode ptNode) {
    int retVal = -1;
    if (ptNode == null) {
      return retVal;
    }

    switch (ptNode.getNodeType()) {
      case PTNode.NODE_VALUE:
        {
          retVal = ((ValuePTNode) ptNode).getValue().getType();
          break;
        }
      case PTNode.NODE_REFERENCE:
        {
          retVal = ((ReferencePTNode) ptNode).value.getType();
          break;
        }
      case PTNode.NODE_XMLREFERENCE:
        {
          retVal = ((XmlReferencePTNode) ptNode).resultValue
              .getType();
          break;
        }
      case PTNode.NODE_VARIABLE:
        {
          retVal = ((VariablePTNode) ptNode).value.getType();
          break;
        }
      case PTNode.NODE_OPERATOR:
        {
          retVal = ((OperatorPTNode) ptNode).valueHolder.getType();
          break;
        }
      case PTNode.NODE_MULTIVALUE:
        {
          MultiValuePTNode mptNode = (MultiValuePTNode) ptNode;
          if (mptNode.valueNodes.length > 0) {
            retVal = getNodeType(mptNode.valueNodes[0]);
          }
          break;
        }
    }
    
    return retVal;
  }

  /**
   * Returns a new AND or OR fact of the input's kind holding only its direct children that are not
   * simple facts; those children are added whole, with their own simple facts. A simple fact, or a
   * compound fact with no compound children, gives null.
   */
  public static final Fact getNonSimpleFacts(Fact fact) {
    if (fact == null) {
      throw new IllegalArgumentException("fact cannot be null");
    }
    Fact retVal = null;
    if (fact.getType() == Fact.SIMPLE_FACT) {
      return null;
    }

    if (fact.getType() == Fact.AND_FACT) {
      retVal = new AndFact();
    } else if (fact.getType() == Fact.OR_FACT) {
      retVal = new OrFact();
    }

    Iterator it = fact.getFactVector().iterator();
    while (it.hasNext()) {
      Fact subFact = (Fact) it.next();
            
      if (subFact.getType() != Fact.SIMPLE_FACT) {
        retVal.addFact(subFact);
      }
    }
    if (retVal.getFactVector().size() == 0) {
      retVal = null;
    }
    return retVal;
  }
  
  /**
   * Flattens nesting of the same operator. For an OR fact, nested OR children are expanded
   * recursively while simple and AND children are kept whole; an AND fact is handled the same way
   * with the roles swapped. For example, OR(a, OR(b, AND(c, d))) becomes [a, b, AND(c, d)]. The
   * list does not record which operator joined its entries.
   */
  public static List getNormalizedFacts(Fact fact) {
    List retVal = new ArrayList();
    if (fact instanceof SimpleFact) {
      retVal.add(fact);
    } else if (fact instanceof OrFact) {
      List subFacts = fact.getFactVector();
      Iterator itr = subFacts.iterator();
      while (itr.hasNext()) {
        Fact subFact = (Fact) itr.next();
        if ((subFact instanceof SimpleFact) || subFact instanceof AndFact) {
          retVal.add(subFact);
        } else
          retVal.addAll(getNormalizedFacts((OrFact) subFact));
      }
    } else if (fact instanceof AndFact) {
    	List subFacts = fact.getFactVector();
    	Iterator itr = subFacts.iterator();
    	while (itr.hasNext()) {
    		Fact subFact = (Fact) itr.next();
    		if ((subFact instanceof SimpleFact) || subFact instanceof OrFact) {
    			retVal.add(subFact);
    		} else
    			retVal.addAll(getNormalizedFacts((AndFact) subFact));
    	}
    }
    
    return retVal;
  }
  /**
   * Classifies literal text in a fixed order. Numbers come first, with the code chosen by the
   * boxed class parseNumber returns (any class other than Integer, Long and Float shares one
   * code). Then dates via DateUtil, then the exact lowercase words true and false, "*", the word
   * null, and finally plain text. The word null yields a null value carrying the same code as
   * plain text.
   */
  public static Value getPrimitiveAsValue(Primitive primitive) {
    if (primitive == null) {
      throw new IllegalArgumentException("primitive cannot by null");
    }
    Value value = null;
    String text = primitive.getValue();
    Number number = BvValueTypes.parseNumber(text);
    if (number != null) {
      if (number instanceof Integer) {
        value = new Value(number, 2);
      } else if (number instanceof Long) {
        value = new Value(number, 4);
      } else if (number instanceof Float) {
        value = new Value(number, 5);
      } else {
        value = new Value(number, 6);
      }
    } else { // Could be a date, a boolean or a string
      Date date = null;
      // Conversion failures are swallowed so that non-date text falls through to the remaining
      // checks.
      try {
        date = DateUtil.convertToDate(text);
      } catch (Exception e) {
      }
      if (date != null) {
        value = new Value(date, 9);
      } else if ("true".equals(text) || "false".equals(text)) {
        value = new Value("true".equals(text) ? Boolean.TRUE
            : Boolean.FALSE, 3);
      } else if ("*".equals(text)) {
        value = new Value("*", 13);
      } else if ("null".equals(text)) {
        value = new Value(null, 7);
      } else {
        value = new Value(text, 7);
      }
    }
    return value;
  }

  /**
   * A null reference yields null rather than an exception.
   */
  public static Member getReferenceMember(Reference ref, ClassLoader loader) {
    if (ref != null) {
      return getReferenceMember(ref.getClassName(), ref.getMethodName(),
          ref.isConstructor(), ref.getArgumentsList(), loader);
    } else {
      return null;
    }
  }

  /**
   * Loads the class with the given loader, or with BvRete's loader when none is given. Each
   * argument type string is mapped to a primitive class, or else loaded by name. Constructors are
   * found with getConstructor. Otherwise a public method with those parameter types is tried first
   * and a public field of the same name second, so a field is returned only when no matching
   * method exists. Any missing class, method or field yields null instead of an exception.
   */
  public static Member getReferenceMember(String className,
      String methodName, boolean isConstructor, List argumentsList,
      ClassLoader loader) {
    // An empty method name means there is no member, and this check runs before the constructor
    // case.
    if (methodName == null || methodName.length() == 0) {
      // Not a method
      return null;
    }
    if (loader == null) {
      loader = BvRete.class.getClassLoader();
      if (loader == null) {
        return null;
      }
    }
    Class clazz = null;
    try { 
      clazz = loader.loadClass(className);
      if (clazz == null) {
        return null;
      }

      // Stays null when there are no arguments, which getConstructor and getMethod treat as an
      // empty parameter list.
      Class[] argClasses = null;
      if (argumentsList != null && argumentsList.size() > 0) {
        argClasses = new Class[argumentsList.size()];
        int argIndex = 0;
        Iterator iterator = argumentsList.iterator();
        while (iterator.hasNext()) {
          Argument arg = (Argument) iterator.next();
          String argType = arg.getType();
          argClasses[argIndex] = PrimitiveUtil
              .getPrimitiveClassGivenTypeString(argType);
          if (argClasses[argIndex] == null) {
            argClasses[argIndex] = loader.loadClass(argType);
            if (argClasses[argIndex] == null) {
              return null;
            }
          }
          argIndex++;
        }
      }

      if (isConstructor) {
        try {
          return clazz.getConstructor(argClasses);
        } catch (NoSuchMethodException nsme) {
          return null;
        }
      } else {
        try {
          return clazz.getMethod(methodName, argClasses);
        } catch (NoSuchMethodException nsme) {
          try {
            return clazz.getField(methodName);
          } catch (NoSuchFieldException nsfe) {
            return null;
          }
        }
      }
    } catch (ClassNotFoundException cnfe) {
      return null;
    }
  }

  /**
   * Falls back to the root element's local name plus "Schema", so root <Order> gives
   * "OrderSchema". Interning makes equal schema names the same String instance.
   */
  public static String getSchemaName(XMLObject xmlObject) {
    String schemaName = xmlObject.getSchemaName();
    if (schemaName == null) {
      Document document = xmlObject.getXmlAsDocument();
      Element rootElement = document.getDocumentElement();
      schemaName = new StringBuffer(String.valueOf(getLocalName(rootElement))).append("Schema")
          .toString();
      schemaName = schemaName.intern();
    }
    return schemaName;
  }

  /**
   * Counterpart of getNonSimpleFacts. A lone simple fact is wrapped in a new AND fact. A compound
   * fact yields a new AND or OR of the same kind holding only its direct simple children, or null
   * if it has none.
   */
  public static Fact getSimpleFacts(Fact fact) {
    if (fact == null) {
      throw new IllegalArgumentException("fact cannot be null");
    }
    Fact retVal = null;
    if (fact.getType() == Fact.SIMPLE_FACT) {
      retVal = new AndFact();
      retVal.addFact(fact);
      return retVal;
    }

    if (fact.getType() == Fact.AND_FACT) {
      retVal = new AndFact();
    } else if (fact.getType() == Fact.OR_FACT) {
      retVal = new OrFact();
    }

    Iterator it = fact.getFactVector().iterator();
    while (it.hasNext()) {
      Fact subFact = (Fact) it.next();
      
      if (subFact.getType() == Fact.SIMPLE_FACT) {
        retVal.addFact(subFact);
      }
    }
    if (retVal.getFactVector().size() == 0) {
      retVal = null;
    }
    return retVal;
  }

  /**
   * Returns the index of the specified object in the specified 
   * list. References are compared for equality instead of using
   * the equals method.
   * 
   * @param list the List object
   * @param value the value to be searched in the List 
   * using identity comparison
   * @return index of the value in the list, or -1 if the list 
   * does not contain the value.
   */ 
  public static int indexOfObject(List list, Object value) {
    int size = list.size();
    for (int i = 0; i < size; i++) {
      if (list.get(i) == value) {
        return i;
      }
    }    
    return -1;
  }
  
  /**
   * Builds the negation by De Morgan's laws: AND becomes OR and OR becomes AND, each child is
   * inverted recursively, and a simple fact is cloned with its comparator replaced by the opposite
   * one. The input tree is not modified, so AND(p, q) yields a new OR(not-p, not-q) built from
   * copies.
   */
  public static Fact invertFact(Fact fact) {
    Fact retVal = null;

    if (fact.getType() == Fact.AND_FACT) {
      retVal = new OrFact();
    } else if (fact.getType() == Fact.OR_FACT) {
      retVal = new AndFact();
    } else if (fact.getType() == Fact.SIMPLE_FACT) {
      SimpleFact sFact = (SimpleFact) fact;
      try {
        sFact = (SimpleFact) (sFact.clone());
      } catch (CloneNotSupportedException ex) {
        // The clone failure is logged as fatal and rethrown unchecked, since this method declares
        // no checked exceptions.
        logger.fatal("Unable to clone SimpleFact: " + ex.getMessage(), ex);
        throw new RuntimeException("Unable to clone SimpleFact: " + ex.getMessage());
      }
      sFact.setComparator(Comparator.getOppositeComparator(sFact.getComparator()));
      retVal = sFact;
    }
    if (fact.getType() != Fact.SIMPLE_FACT) {
      Vector childFacts = fact.getFactVector();
      for (int i = 0; i < childFacts.size(); i++) {
        Fact childFact = (Fact) childFacts.get(i);
        retVal.addFact(invertFact(childFact));
      }
    }
    return retVal;
  }
  
  /**
   * Locates the matching element by searching the children of the 
   * specified reference element instance. 
   * 
   * @param referenceElement the reference element whose children are searched
   * @param xpathTokens the xpath to match
   * @return the matching element or <code>null</code>
   */
  public static final Element resolveElementFromChildren(Element referenceElement, 
      String[] xpathTokens) {
    // Don't know what the current node is so test with all child nodes
    // See if any of the child or descendants nodes matches the elements
    // in the key path.
    NodeList nl = referenceElement.getChildNodes();
    // All direct element children are tested first. Only then is each child searched recursively
    // in document order, so a deep match under an earlier child wins over a shallower one under a
    // later child. Each candidate must also have ancestors matching the earlier tokens, because
    // matching uses doesElementMatchXpath. Text and comment nodes are skipped.
    int count = nl.getLength();
    for (int i = 0; i < count; i++) {
      Node aChildNode = nl.item(i);
      if (aChildNode.getNodeType() == Node.ELEMENT_NODE) {
        Element childElement = (Element) aChildNode;
        if (doesElementMatchXpath(childElement, xpathTokens)) {
          return childElement;
        }
      }
    }
    for (int i = 0; i < count; i++) {
      Node aChildNode = nl.item(i);
      if (aChildNode.getNodeType() == Node.ELEMENT_NODE) {
        Element childElement = (Element) aChildNode;
        Element retVal = resolveElementFromChildren(childElement, xpathTokens);
        if (retVal != null) {
          return retVal;
        }
      }
    }
    return null;
  }
  
 /**
  * Locates the matching element by ascending the parent hierarchy of the
  * specified element until an element matches one of the tokens in the
  * specified xpath. Then the remaining elements in the xpath are searched
  * in the children. If no such parent element is found, the children of
  * the specified element are searched.
  * 
  * @param otherElement another element that is used as a reference
  * @param xpathTokens the xpath to match
  * @return the matching element or <code>null</code> 
  */
  public static Element resolveNearbyElement(Element otherElement, String[] xpathTokens) {
    // Keep ascending the parent hierarchy until a token is matched with the xpath
    // tokens
    Element currentElement = otherElement;
    // Climbs from otherElement. At each level the tokens are tried from the last backwards, so the
    // deepest matching token wins. With tokens [order, line, qty] and a start element <line>
    // inside <order>, index 1 is found at the start element itself.
    int matchingIndex = -1;
    while (currentElement != null) {
      for (int i = xpathTokens.length - 1; i >= 0; i--) {
        if (doesElementMatchLocalName(currentElement, xpathTokens[i])) {
          matchingIndex = i;
          break;
        }
      }
      if (matchingIndex != -1) {
       break;
      }
      Node parentNode = currentElement.getParentNode();
      if (parentNode instanceof Element) {
        currentElement = (Element) parentNode;
      } else {
        currentElement = null;
      }
    }
    // Each remaining token descends into the first child with that local name, with no
    // backtracking to siblings. In the example, the search goes from <line> to its first <qty>
    // child.
    if (matchingIndex != -1) {
      // Matching element found, traverse until end of path.
      for (int i = matchingIndex + 1; i < xpathTokens.length; i++) {
        Element childElement = null;
        Element aChildElement = null;
        NodeList nl = currentElement.getChildNodes();
        for (int j = 0; j < nl.getLength(); j++) {
          Node aNode = nl.item(j);
          if (aNode instanceof Element) {
            aChildElement = (Element) aNode;
            if (doesElementMatchLocalName(aChildElement, xpathTokens[i])) {
              childElement = aChildElement;
              break;
            }
          }
        }
        if (childElement != null) {
          currentElement = childElement;
        } else {
          // Matching element not found
          return null;
        }
      }
      // See if current element chain is valid
      if (currentElement != null) {
        // The final element must still satisfy the whole path upward, which checks the tokens
        // before the matched index against its ancestors, as in qty, line, order in the example.
        if (doesElementMatchXpath(currentElement, xpathTokens)) {
          return currentElement;
        }
      }
    } else {
      // When no ancestor matches any token, the descendants of otherElement are searched instead.
      Element retVal = resolveElementFromChildren(otherElement, 
          xpathTokens);
      return retVal;
    }
    // Not found
    return null;
  }
    
  /**
   * Return a string representation of the specified token that is
   * meant to be displayed to the end user.
   * 
   * @param token the <code>BvReteToken</code> object
   * @return a String representing the token
   */
  public static String toDisplayString(BvReteToken token) {
    // Formats the facts as a bracketed, comma-separated list of type names with fact ids in
    // parentheses. A type containing ':' is shown whole; otherwise the package prefix up to the
    // last dot is cut. For example, types "com.x.Order" and "ns:Item" with ids 3 and 7 give
    // "[Order(3), ns:Item(7)]".
    if (token == null) {
      throw new IllegalArgumentException("token must not be null");
    }
    
    StringBuffer buffer = new StringBuffer(100);
    int count = token.getFactCount();
    buffer.append("[");
    for (int i = 0; i < count; i++) {
      if (i != 0) {
        buffer.append(", ");
      }
      BvReteFact fact = token.getFact(i);
      String factType = fact.getFactType();
      if (factType.indexOf(":") == -1) {
        int index = factType.lastIndexOf(".");
        if (index != -1) {
          buffer.append(factType.substring(index + 1));
        } else {
          buffer.append(factType);
        }
        buffer.append("(");
        buffer.append(fact.factId);
        buffer.append(")");
      } else {
        buffer.append(factType);
        buffer.append("(");
        buffer.append(fact.factId);
        buffer.append(")");
      }
    }
    buffer.append("]");
    return buffer.toString();
  }
  
  /**
   * Splits a string into tokens as delimited by the specified
   * delimiter.
   * 
   * @param str the string to break
   * @param delim the delimiter
   * @return an array of String tokens, if any
   */
  public static String[] tokenize(String str, String delim) {
    // Each character of delim is a separate delimiter and no empty tokens are produced, so
    // tokenize("a,,b;c", ",;") gives [a, b, c], and an empty string gives an empty array.
    StringTokenizer tokenizer = new StringTokenizer(str, delim);
    int count = tokenizer.countTokens();
    String[] tokens = new String[count];
    for (int i = 0; i < count; i++) {
      tokens[i] = tokenizer.nextToken();
    }
    return tokens;
  }  
}
