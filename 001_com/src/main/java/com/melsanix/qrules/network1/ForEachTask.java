/*
 * Runs a list of nested task actions once per element of a source, stopping early on a loop-break
 * exception and moving to the next element on a loop-continue one. The constructor classifies the
 * loop's left side as a class, variable or XML reference, builds a parse tree for a non-XML right
 * side, and creates the nested executors while the optional local scope is on the context's stack.
 * At run time doExecute first collects the source values, then either assigns each one to the
 * named variable or wraps it as a fact in factScope; XML sources instead become XML facts drawn
 * from the registered documents of a schema.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.ForEachTaskAction;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.xml.XMLObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ForEachTask extends AbstractTask 
{
	/**
	 * Parse tree of the right side; it stays null when there is no right side or the source is
	 * XML, and a null tree makes doExecute loop over the context's facts of className instead.
	 */
	private PTNode rvalueNode;
	/**
	 * Executors built once in the constructor and run in list order on every pass by
	 * executeNested.
	 */
	private List nestedExecutors;
	/**
	 * Holds only the current pass's fact, because it is cleared before each fact is added.
	 */
	private IEvaluationContext.Scope factScope;
	/**
	 * Created only when the action names an implicit variable type; it declares the loop variable
	 * and is pushed both while the nested executors are built and during the variable loop.
	 */
	private LocalVariableContext localScope;
	private boolean isXmlSource;
	private String varName;
	/**
	 * Class whose instances the loop visits; an implicit variable type overrides the class read
	 * from the left side.
	 */
	private String className;
	private SimpleFact fact;
	
	
	public ForEachTask(IFlowEvaluationContext context, ForEachTaskAction action)
	{
		super(context, action);

		fact = action.getFact();		

		factScope = context.createMemoryScope();

		isXmlSource = false;
		
		// Only a SimpleExp left side is accepted; anything else ends in the
		// IllegalArgumentException of the outer else branch.
		Expression lValue = fact.getLValue();
		if (lValue instanceof SimpleExp) 
		{
			SimpleExp sExp = (SimpleExp)lValue;
			switch (sExp.getType()) 
			{
				case 1:
				{
					// class reference
					Reference ref = sExp.getReferenceValue();
					className = ref.getClassName().intern();
					break;
				}
				case 2:
				{
					// variable reference
					VariableReference varRef = sExp.getVariableReferenceValue();
					varName = varRef.getVarName();
					ClassAndMemberPair cmp = varRef.getPair();					
					className = cmp.getClassName();					
					break;
				}
				case 3:
					// xml reference
					isXmlSource = true;
					break;
				default:					
					throw new IllegalArgumentException("Not a valid lvalue: " + lValue);
			}
			
			Expression rValue = fact.getRValue();
			// XML sources get no tree because doExecute reads the right side's XML reference
			// directly.
			if (rValue != null && !isXmlSource) 
				rvalueNode = ParseTreeBuilder.buildExpression(context, null, rValue);


			nestedExecutors = new ArrayList();
			List nestedTaskActions = action.getTaskActions();
			String implicitVariableTypeName = action.getImplicitVariableTypeName();
			if(implicitVariableTypeName != null)
			{
				localScope = new LocalVariableContext();
				LocalVariable lVar = new LocalVariable();
				lVar.setName(new I18NString(varName, null));
				lVar.setType(implicitVariableTypeName);
				// The declared type replaces the left side's class, so the instance filter in
				// doExecute uses it.
				className = implicitVariableTypeName;
				localScope.declareLocal(lVar);
			}
			try
			{
				// The local scope is pushed while the nested executors are created so they can
				// resolve the loop variable, and the finally block pops it even if a factory call
				// throws, keeping the scope stack balanced.
				if(localScope != null)
					context.pushScope(localScope);
				
				for(int i = 0; i < nestedTaskActions.size(); i++)
				{
					TaskAction nestedTA = (TaskAction)nestedTaskActions.get(i);
					TaskActionExecutor nestedExecutor = TaskActionExecutorFactory.create(context, nestedTA);			
					nestedExecutors.add(nestedExecutor);
				}
			}
			finally
			{
				if(localScope != null)
					context.popScope();					
			}
		}
		else
			throw new IllegalArgumentException("lValue of foreach fact must be a simpleexp");
	}
	
	protected void doExecute() throws TaskException
	{
		NodeEvaluator ptEvaluator = context.getWorkingMemory();

		try
		{
			// Non-XML sources are gathered completely into rhsValues before any nested action
			// runs, so the loop iterates a fixed list.
			if(!isXmlSource)
			{
				//resolve the rightside
				List rhsValues = new ArrayList();
				
				Value value = null;
				if(rvalueNode == null)
				{
					// Without a right side, every fact of className held by the context is taken,
					// unwrapped to its factObject.
					List list = context.getFacts(className);
					for (int i = 0; i < list.size(); i++) 
					{
						BvReteFact rf = (BvReteFact)list.get(i);
						rhsValues.add(rf.factObject);
					}
				}
				else
				{				
					value = ptEvaluator.evaluate(rvalueNode);
				
					// A null value or null data leaves rhsValues empty, so the nested actions
					// never run.
					if (value != null && value.fData != null)
					{
						Iterator it = null;				
						//does rightside have an iterator?
						if(value.fData instanceof Iterator)
						{
							it = (Iterator)value.fData;				
						}
						else if (value.fData instanceof Collection)
						{
							it = ((Collection)value.fData).iterator();
						}
						else if (value.fData instanceof Object[])
						{
							// Array elements skip only nulls and are not checked against
							// className, unlike iterator and collection elements.
							Object[] objArr = (Object[])value.fData;
						
							for (int i = 0; i < objArr.length; i++)
							{
								if(objArr[i] != null)
									rhsValues.add(objArr[i]);
							}
						}
						else
						{
							// Any other single value becomes a one-element source.
							rhsValues.add(value.fData);
						}
					
						if(it != null)
						{
							Object ob1 = null;
							while(it.hasNext())
							{						
								ob1 = it.next();
								//only keep objects of the loop's class
								if(className != null)
								{
									// The class is looked up for every element; if it cannot be
									// found, or className is null, the element is dropped, so a
									// three-element collection can yield an empty source.
									Class clazz = context.getClass(className);
									if(clazz != null && clazz.isInstance(ob1))
									{
										rhsValues.add(ob1);
									}
								}
							}
						}
					}
				}

				// Without an implicit variable type there is no localScope, and the loop sets the
				// variable of an outer scope or of the ruleset.
				if(varName != null)
				{					
					// rhsValues is already complete here, so nested actions that change the
					// original source do not alter this loop.
					Iterator it = rhsValues.iterator();
					
					// initializeAll runs once per execution, before the scope is pushed, not once
					// per element.
					if(localScope != null)
					{
						//prep all local variables to be set
						localScope.initializeAll(ptEvaluator);
						//prep for executing some code
						context.pushScope(localScope);
					}
						
					try
					{
						Variable variable = context.getVariable(varName);
						// One MutableValue2, typed from the variable's declared type, is reused
						// for all elements; only its data changes between passes.
						MutableValue2 varValue = new MutableValue2(null, BvValueTypes.toValueType(variable.getType()));
						while (it.hasNext())
						{
							//set each matching value on the stack
							Object nextObject = it.next();						
							varValue.setData(nextObject);
							context.setVariable(varName, varValue, false);
										
							//and try executing the nested statements								
							try
							{							
								executeNested();
							}
							catch (LoopBreakException bex)
							{
								// Leaving on a loop break still runs the finally block, which pops
								// the local scope if one was pushed.
								break;
							}
							catch (LoopContinueException cex)
							{
								//do nothing - i.e. just continue
							}
						}
					}
					finally
					{
						// remove the local variable scope from eval context
						if(localScope != null)
							context.popScope();					
					}
				}
				else
				{
					Iterator it = rhsValues.iterator();
					
					//prep for executing some code
					context.pushScope(factScope);
					
					try
					{
						while (it.hasNext())
						{
							//set each matching value on the stack
							Object nextObject = it.next();
							
							// Each object gets a fresh fact id on every pass, so the same object
							// visited by two executions gets two ids.
							BvReteFact reteFact = new BvReteFact(nextObject, className, context.getNextFactId());
							

							factScope.clear();
							factScope.addFact(reteFact);
						
							//and try executing the nested statements								
							try
							{							
								executeNested();
							}
							catch (LoopBreakException bex)
							{
								break;
							}
							catch (LoopContinueException cex)
							{
								//do nothing - i.e. just continue
							}
						}
					}
					finally
					{
						// remove the fact scope from eval context and empty it
						context.popScope();
						// Emptying after the pop leaves no fact from the last pass in factScope
						// for the next execution.
						factScope.clear();
					}
				}
			}
			else
			{
				// XML path: the left side's XML reference names the elements to visit; the right
				// side, if it is also an XML reference, names the parent element whose children
				// are searched.
				SimpleExp lValue = (SimpleExp)fact.getLValue();
				
				XmlReference lhsXmlRef = lValue.getXmlReferenceValue();
				
				SimpleExp rValue = null;
				// A right side that is not a SimpleExp of the XML reference type is ignored, which
				// sends control to the findXmlFacts branch.
				if(fact.getRValue() instanceof SimpleExp)
				{
					rValue = (SimpleExp)fact.getRValue();
				
					if(rValue.getType() != SimpleExp.XML_REFERENCE)
					{//the right is not an xml reference
						rValue = null;
					}
				}
				
				//if rightside is also an xml reference
				if(rValue != null)
				{
					XmlReference rhsXmlRef = rValue.getXmlReferenceValue();

					Element elem = context.resolveElement(rhsXmlRef.getSchemaName(), rhsXmlRef.getXpath());

					// An unresolved parent element ends the task without running anything.
					if(elem == null) return;

					XMLObject xmlObject = null;
					
					List objects = context.getXMLObjects(rhsXmlRef.getSchemaName());
					
					// The else branch resets xmlObject, so it is non-null after the loop only when
					// some registered object's document owns elem.
					for (int objectIndex = 0; objectIndex < objects.size(); objectIndex++) {
						xmlObject = (XMLObject)objects.get(objectIndex);
						Document doc = xmlObject.getXmlAsDocument();
						
						//look for the xml object that owns the resolved element
						if(doc == elem.getOwnerDocument()) 
						{
							break;
						}
						else
							xmlObject = null;
					}
					
					if(xmlObject == null) return;

					try {				
						// Only direct child elements of elem are tested against the left side's
						// xpath tokens; deeper descendants are not visited.
						String[] xpathTokens = NetworkUtil.tokenize(lhsXmlRef.getXpath(), "/");
						
						context.pushScope(factScope);

						Node aNode;
						BvXMLReteFact reteFact;
				
						NodeList nodeList = elem.getChildNodes();
						for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) 
						{
							aNode = nodeList.item(nodeIndex);
							if(aNode.getNodeType() == Node.ELEMENT_NODE)
							{
								Element childElement = (Element)aNode;
								if(NetworkUtil.doesElementMatchXpath(childElement, xpathTokens))
								{
									// The fact's kind comes from the left reference and its schema
									// from the right one.
									reteFact = new BvXMLReteFact(xmlObject, childElement, lhsXmlRef.getKind(), rhsXmlRef.getSchemaName(), context.getNextFactId());
									
									factScope.clear();
									factScope.addFact(reteFact);
									
									//and try executing the nested statements								
									try
									{							
										executeNested();
									}
									catch (LoopBreakException bex)
									{
										// Returning here still runs the finally block that pops
										// factScope; nothing follows the loop, so this acts like a
										// break.
										return;
									}
									catch (LoopContinueException cex)
									{
										//do nothing - i.e. just continue
									}
								}
							}
						}					
					}
					finally {
						context.popScope();					
					}
				}
				else
				{
					// Without an XML right side, every element matching the left xpath in every
					// registered document of the schema becomes a fact.
					List xmlFacts = findXmlFacts(lhsXmlRef.getSchemaName(), lhsXmlRef.getXpath());

					try	{									
						BvXMLReteFact reteFact;
						context.pushScope(factScope);
						for (int factIndex = 0; factIndex < xmlFacts.size(); factIndex++) 
						{
							reteFact = (BvXMLReteFact)xmlFacts.get(factIndex);
							
							factScope.clear();
							factScope.addFact(reteFact);
							
							//and try executing the nested statements								
							try
							{							
								executeNested();
							}
							catch (LoopBreakException bex)
							{
								break;
							}
							catch (LoopContinueException cex)
							{
								//do nothing - i.e. just continue
							}
						}
					}
					finally {
						// remove the fact scope from eval context
						context.popScope();					
					}
				}
			}
		}
		catch (EvaluationException eEx)
		{
			// Evaluation failures are rethrown as TaskException with the same message and cause; a
			// TaskException from a nested executor passes through unwrapped.
			throw new TaskException(eEx.getMessage(), eEx);
		}
		catch (InsufficientDataForEvaluationException insuffEx)
		{
			throw new TaskException(insuffEx.getMessage(), insuffEx);
		}
		catch(RuleException ruleEx)
		{
			throw new TaskException(ruleEx.getMessage(), ruleEx);
		}
	}
	
	/**
	 * Runs the executors in list order; an exception from one, including a loop break or continue,
	 * skips the executors after it for that pass.
	 */
	protected void executeNested() throws TaskException
	{
		for(int i = 0; i < nestedExecutors.size(); i++)
		{
			TaskActionExecutor executor = (TaskActionExecutor)nestedExecutors.get(i);
			executor.execute();
		}
	}	
	
	private List findXmlFacts(String schemaName, String xpath)
	{
	    if(schemaName == null)
	      throw new IllegalArgumentException("schemaName must not be null");
	    if(xpath == null)
	      throw new IllegalArgumentException("xpath must not be null");

	    // The kind joins schema and xpath with a colon, for example schema order and xpath
	    // /order/item give order:/order/item.
	    String xmlKind = schemaName + ":" + xpath;
	    
	    List factsList = new ArrayList();
	    List elementsList = new ArrayList();
	      
	      //track the xml tree of each registered xml object - every element matching the xpath becomes a fact
	      String[] xpathTokens = NetworkUtil.tokenize(xpath, "/");
	      
	      XMLObject xmlObject = null;
	      List objects = context.getXMLObjects(schemaName);
	      for (int i = 0; i < objects.size(); i++) 
	      {
		xmlObject = (XMLObject)objects.get(i);
		Document doc = xmlObject.getXmlAsDocument();
		// Registered objects whose document is null are skipped.
		if (doc != null) {
		  					
		  // The list is reused for each object, so clearing it keeps facts from being created
		  // twice for earlier documents.
		  elementsList.clear();
		  Element rootElement = doc.getDocumentElement();
	      
		  collectMatchingElements(xpathTokens, rootElement, elementsList);
	      
		  Element matchedElement;
		  for(Iterator it = elementsList.iterator(); it.hasNext();)
		  {
		    matchedElement = (Element)it.next();
		    BvXMLReteFact reteFact = new BvXMLReteFact(xmlObject, matchedElement, xmlKind, schemaName, context.getNextFactId());
		    factsList.add(reteFact);
		  }
		}
	      }
		
	    return factsList;
	  
	}

	/**
	 * Depth-first preorder walk: an element is added before its descendants, and a matching
	 * element's subtree is still searched, so results come out in document order.
	 */
	private void collectMatchingElements(String[] xpathTokens, Element element, List elementsList)
	{
	  if(NetworkUtil.doesElementMatchXpath(element, xpathTokens))
	  {
	    elementsList.add(element);
	  }
	  
	  NodeList nodeList = element.getChildNodes();
	  for (int i = 0; i < nodeList.getLength(); i++)
	  {
	    Node aNode = nodeList.item(i);
	    if(aNode.getNodeType() !=  Node.ELEMENT_NODE) continue;
	    
	    collectMatchingElements(xpathTokens, (Element)aNode, elementsList);
	  }
	}
}
