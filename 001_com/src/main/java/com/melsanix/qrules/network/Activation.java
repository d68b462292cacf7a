/*
 * Ties one matched token to one rule, by name and priority, and runs that rule's right-hand side
 * when fire() is called. Each right-hand element is dispatched by kind. An Action can retract,
 * revaluate, assign, evaluate or assert. An XmlAction is run only for type 1, and a RefAction only
 * evaluates a decision table, which gets this activation back to fire its actions. Objects made by
 * constructor actions or by addChildElement are kept in createdChildElements so later actions of
 * the same activation can find them by kind. On a persistent engine, the facts that evaluate-type
 * actions may have changed are then cleared and reasserted under the engine's revaluating flag.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.network.event.MutexEvent;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.ActionStub;
import com.melsanix.qrules.rom.ActionStubLayout;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.RulePriority;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.TableLayout;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.util.ClassMatchingUtil;
import com.melsanix.qrules.util.Value;
import com.melsanix.qrules.xml.XMLObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Activation
{

    /**
     * actionNumber starts at -1 because fire() increments it before handling each element, so the
     * first right-hand element gets index 0.
     */
    public Activation(ReteToken newToken, String newRule, RulePriority priority, ReteExpressionEvaluator evaluator)
    {
        actionNumber = -1;
        inactivators = new ArrayList();
        token = newToken;
        rule = newRule;
        this.priority = priority;
        expressionEvaluator = evaluator;
    }

    /**
     * Hands the already asserted objects to the engine's own list; performAssertAction calls this
     * only after assertReturnedObjects and only when the action requests it.
     */
    protected void addAssertedObjectsToList(List returnedObjects)
        throws ReteException
    {
        token.getEngine().addAssertedObjects(returnedObjects);
    }

    /**
     * Asserts each object through the token's engine in list order; an empty list asserts nothing.
     */
    protected void assertReturnedObjects(List returnedObjects)
        throws ReteException
    {
        for(int i = 0; i < returnedObjects.size(); i++)
            token.getEngine().assertFact(returnedObjects.get(i));

    }

    /**
     * Finds the action's variable by name in the engine's variable store, evaluates the assignment
     * expression against the token with all facts checked, and stores the result as the variable's
     * actual value. Returns null without evaluating when no variable has that name, and
     * performAssignAction then skips revaluation.
     */
    protected Variable changeVariable(Action action, ReteToken token)
        throws Exception
    {
        Variable var = (Variable)token.getEngine().variableStore.variableMap.get(action.getVarName());
        if(var == null)
            return null;
        var.setActualValue(evaluateExpression(action.getAssignmentValue().getValue(), token, true));
        return var;
    }

    /**
     * Drops the token; every method that reaches the engine through token needs it, so call this
     * only once the activation is finished.
     */
    protected void clear()
    {
        token = null;
    }

    protected Object createNewInstanceOfVariable(String className, ReteToken token, String routineName)
        throws ReteException
    {
        return expressionEvaluator.instantiateClass(className, token, routineName);
    }

    /**
     * RETRACT and REVALUATE use only the class name, as a fact kind; the other types take the
     * whole action with this activation's token. A type matching none of the five is passed over
     * without error.
     */
    protected void decideCourseOfAction(Action action)
        throws Exception
    {
        String className = action.getClassName();
        if(action.getType() == Action.RETRACT)
        {
            performRetractAction(className);
        } else
        if(action.getType() == Action.REVALUATE)
            performRevaluateAction(className);
        else
        if(action.getType() == Action.ASSIGN)
            performAssignAction(action, token);
        else
        if(action.getType() == Action.EVALUATE)
            performEvaluateAction(action, token);
        else
        if(action.getType() == Action.ASSERT)
            performAssertAction(action, token);
    }

    /**
     * For a decision-table reference, the table's conditions are evaluated against this token
     * under this rule first, and its actions are fired afterwards. A token without an engine or an
     * unknown table id throws RuntimeException, and any other reference type throws
     * UnsupportedOperationException.
     */
    protected void decideCourseOfAction(RefAction refAction)
        throws Exception
    {
        if(refAction.getType() == RefAction.RA_EVALUATE_DECISION_TABLE)
        {
            Rete rete = token.getEngine();
            if(rete != null)
            {
                DecisionTable table = rete.getDecisionTableByGuid(refAction.getRefId());
                if(table != null)
                {
                    ReteContext rContext = token.getEngine().getContext();
                    DecisionTableEngine tableEngine = rContext.getDecisionTableEngine();
                    evaluateConditionsOfDecisionTable(tableEngine, table, token, rule);
                    fireTheActionsOfDecisionTable(tableEngine, table, token);
                } else
                {
                    throw new RuntimeException((new StringBuffer("No decision table with ID ")).append(refAction.getRefId()).append(" found").toString());
                }
            } else
            {
                throw new RuntimeException("RETE not found in token");
            }
        } else
        {
            String exceptionMessage = "Only RA_EVALUATE_DECISION_TABLE type  RefActions are supported";
            throw new UnsupportedOperationException(exceptionMessage);
        }
    }

    /**
     * Only type 1 is run; every other type throws, and getChangedFacts likewise looks only at type
     * 1 XmlActions.
     */
    protected void decideCourseOfAction(XmlAction xmlAction)
        throws Exception
    {
        if(xmlAction.getType() == 1)
        {
            performEvaluateXmlAction(xmlAction, token);
        } else
        {
            throw new UnsupportedOperationException("Only EVALUATE type XmlActions are supported");
        }
    }

    protected void displayStatistics()
    {
    }

    /**
     * Two activations are equal when they have the same rule name and equal tokens; priority,
     * sequence and inactivators are not compared.
     */
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof Activation))
        {
            return false;
        } else
        {
            Activation other = (Activation)o;
            return rule.equals(other.rule) && token.equals(other.token);
        }
    }

    /**
     * Evaluates each argument in enumeration order into an array sized by getNumberOfArguments.
     * Returns null, not an empty array, when there are no arguments; Method.invoke and
     * Constructor.newInstance accept null as an empty argument list.
     */
    protected Object[] evaluateArgumentsOfAction(Action action, ReteToken t)
        throws Exception
    {
        if(!action.hasArguments())
        {
            return null;
        } else
        {
            Object retarr[] = new Object[action.getNumberOfArguments()];
            int i = 0;
            for(Enumeration it = action.getArguments(); it.hasMoreElements();)
            {
                retarr[i] = expressionEvaluator.evaluateArgument((Argument)it.nextElement(), t, true);
                i++;
            }

            return retarr;
        }
    }

    /**
     * Same as evaluateArgumentsOfAction but walks the argument list by index, so argument i fills
     * slot i.
     */
    protected Object[] evaluateArgumentsOfXmlAction(XmlAction xmlAction, ReteToken t)
        throws Exception
    {
        if(!xmlAction.hasArguments())
        {
            return null;
        } else
        {
            Object retarr[] = new Object[xmlAction.getNumberOfArguments()];
            List argsList = xmlAction.getArgumentsList();
            for(int i = 0; i < argsList.size(); i++)
                retarr[i] = expressionEvaluator.evaluateArgument((Argument)argsList.get(i), t, true);

            return retarr;
        }
    }

    protected void evaluateConditionsOfDecisionTable(DecisionTableEngine tableEngine, DecisionTable table, ReteToken token, String rule)
    {
        tableEngine.evaluateDecisionTable(table, token, rule);
    }

    /**
     * Loads the class, evaluates the arguments, and asks the evaluator for parameter classes
     * matching the declared types and values. getConstructor then needs a public constructor with
     * exactly those parameter types, otherwise NoSuchMethodException propagates.
     */
    protected Object evaluateConstructorAction(Action action, ReteToken token)
        throws Exception
    {
        String className = action.getClassName();
        Class classObject = expressionEvaluator.loadClass(className, token, "Activation.fire()");
        Object arguments[] = evaluateArgumentsOfAction(action, token);
        Class argumentClasses[] = expressionEvaluator.getMatchingClasses(action.getArgumentTypes(), arguments, token);
        Constructor con = classObject.getConstructor(argumentClasses);
        Object ret = con.newInstance(arguments);
        return ret;
    }

    protected Value evaluateExpression(Expression exp, ReteToken t, boolean checkAllFacts)
        throws Exception, InsufficientDataForEvaluationException
    {
        return expressionEvaluator.evaluateSimpleOrList(exp, t, checkAllFacts);
    }

    /**
     * Looks the rule up by name and handles its right-hand elements in list order; an element of
     * any other kind is skipped but still counted in actionNumber. The first exception stops the
     * remaining elements. Returns true whenever it completes.
     */
    protected boolean fire(Rete engine)
        throws Exception
    {
        ActionRule theRule = engine.getActionRule(rule);
        List rhs = theRule.getRHS();
        for(Iterator it = rhs.iterator(); it.hasNext();)
        {
            actionNumber++;
            Object ob = it.next();
            if(ob instanceof Action)
                decideCourseOfAction((Action)ob);
            else
            if(ob instanceof XmlAction)
                decideCourseOfAction((XmlAction)ob);
            else
            if(ob instanceof RefAction)
            {
                RefAction refAction = (RefAction)ob;
                decideCourseOfAction(refAction);
            }
        }

        // Revaluation runs once, after every element has been handled, so facts changed by several
        // actions are reasserted together.
        if(engine.isPersistent())
            revaluateChangedFacts(engine);
        return true;
    }

    /**
     * Any exception from the table engine is wrapped in a ReteException naming the table, with the
     * original as cause.
     */
    protected void fireTheActionsOfDecisionTable(DecisionTableEngine tableEngine, DecisionTable table, ReteToken token)
        throws ReteException
    {
        try
        {
            tableEngine.fireActions(table, this);
        }
        catch(Exception e)
        {
            throw new ReteException((new StringBuffer("Exception occured while firing action of decision table ")).append(table.getName()).toString(), e);
        }
    }

    /**
     * Gathers, without running anything, the facts the rule's evaluate-type actions may have
     * changed. A non-static Action with no variable adds the token's facts of its class kind; with
     * a variable, the facts its expression refers to; every evaluate Action also adds what
     * FactCollector gathers for the action itself. Type 1 XmlActions add facts of the kind
     * "schemaName:xpath". RefActions add the results for every action stub of the referenced
     * table; a missing table adds nothing.
     */
    List getChangedFacts(Rete engine)
    {
        List changedFacts = new ArrayList();
        ActionRule theRule = engine.getActionRule(rule);
        List rhs = theRule.getRHS();
        for(Iterator it = rhs.iterator(); it.hasNext();)
        {
            Object ob = it.next();
            if(ob instanceof Action)
            {
                Action action = (Action)ob;
                if(action.getType() == Action.EVALUATE)
                {
                    String className = action.getClassName();
                    String methodName = action.getMethodName();
                    Class classObject = null;
                    if(!action.isItStatic())
                    {
                        if(action.getVarName() == null)
                        {
                            FactCollector.collectClassFacts(className, token, true, changedFacts);
                        } else
                        {
                            Variable actionVar = engine.getVariable(action.getVarName());
                            if(actionVar != null)
                                FactCollector.collectExpressionFacts(actionVar.getValue(), token, true, changedFacts);
                        }
                    }
                    FactCollector.collectActionFacts(action, token, changedFacts);
                }
                continue;
            }
            if(ob instanceof XmlAction)
            {
                XmlAction xmlAction = (XmlAction)ob;
                if(xmlAction.getType() == 1)
                {
                    // For schema "po" and xpath "order/item" the kind is "po:order/item";
                    // String.valueOf turns a null schema name into "null".
                    String xmlKind = (new StringBuffer(String.valueOf(xmlAction.getSchemaName()))).append(":").append(xmlAction.getXpath()).toString();
                    FactCollector.collectClassFacts(xmlKind, token, true, changedFacts);
                    FactCollector.collectXmlActionFacts(xmlAction, token, changedFacts);
                }
                continue;
            }
            if(ob instanceof RefAction)
            {
                RefAction refAction = (RefAction)ob;
                DecisionTable dt = engine.getDecisionTableByGuid(refAction.getRefId());
                if(dt != null)
                {
                    int asCount = dt.getActionStubCount();
                    TableLayout tl = dt.getTableLayout();
                    // Stubs are taken in table layout order: each layout position gives a stub id,
                    // which is resolved to the stub whose action goes through the single-element
                    // overload.
                    for(int i = 0; i < asCount; i++)
                    {
                        ActionStubLayout asl = tl.getActionStubLayoutAt(i);
                        String stubId = asl.getActionStubId();
                        ActionStub as = dt.getActionStub(stubId);
                        Object act = as.getAction();
                        changedFacts.addAll(getChangedFacts(engine, act));
                    }

                }
            }
        }

        return changedFacts;
    }

    /**
     * Applies the Action and XmlAction rules of getChangedFacts to one element; any other object,
     * a RefAction included, yields an empty list, so tables are not expanded recursively.
     */
    List getChangedFacts(Rete engine, Object ob)
    {
        List changedFacts = new ArrayList();
        if(ob instanceof Action)
        {
            Action action = (Action)ob;
            if(action.getType() == Action.EVALUATE)
            {
                String className = action.getClassName();
                String methodName = action.getMethodName();
                Class classObject = null;
                if(!action.isItStatic())
                    if(action.getVarName() == null)
                    {
                        FactCollector.collectClassFacts(className, token, true, changedFacts);
                    } else
                    {
                        Variable actionVar = engine.getVariable(action.getVarName());
                        if(actionVar != null)
                            FactCollector.collectExpressionFacts(actionVar.getValue(), token, true, changedFacts);
                    }
                FactCollector.collectActionFacts(action, token, changedFacts);
            }
        } else
        if(ob instanceof XmlAction)
        {
            XmlAction xmlAction = (XmlAction)ob;
            if(xmlAction.getType() == 1)
            {
                String xmlKind = (new StringBuffer(String.valueOf(xmlAction.getSchemaName()))).append(":").append(xmlAction.getXpath()).toString();
                FactCollector.collectClassFacts(xmlKind, token, true, changedFacts);
                FactCollector.collectXmlActionFacts(xmlAction, token, changedFacts);
            }
        }
        return changedFacts;
    }

    public final String getRule()
    {
        return rule;
    }

    public RulePriority getRulePriority()
    {
        return priority;
    }

    public final ReteToken getToken()
    {
        return token;
    }

    /**
     * Whether another token may toggle this activation's state is decided entirely by
     * token.canMerge.
     */
    boolean hasPermissionToToggleState(ReteToken requestingToken)
    {
        return token.canMerge(requestingToken);
    }

    /**
     * Flattens a method result into returnedObjects: null adds nothing; a Collection, Iterator or
     * Enumeration is drained in its own order; an Object[] adds each element; anything else, a
     * primitive array included, is added as one object. A list of two facts adds two entries. An
     * Iterator passed in is consumed.
     */
    protected void identifyReturnedObjects(Object obj, List returnedObjects)
    {
        if(obj == null)
            return;
        java.util.Iterator it = null;
        if(obj instanceof Collection)
            it = ((Collection)obj).iterator();
        else
        if(obj instanceof Iterator)
            it = (Iterator)obj;
        if(it != null)
        {
            for(; it.hasNext(); returnedObjects.add(it.next()));
        } else
        if(obj instanceof Enumeration)
        {
            for(Enumeration e = (Enumeration)obj; e.hasMoreElements(); returnedObjects.add(e.nextElement()));
        } else
        if(obj instanceof Object[])
        {
            Object r[] = (Object[])obj;
            for(int i = 0; i < r.length; i++)
                returnedObjects.add(r[i]);

        } else
        {
            returnedObjects.add(obj);
        }
    }

    protected void ignore()
    {
    }

    /**
     * Inactive while at least one invoking rule is recorded; reActivate must remove every one
     * before this returns false.
     */
    public boolean isInactive()
    {
        return inactivators.size() > 0;
    }

    /**
     * Runs the action as an evaluate, flattens its result, asserts every object, and only then
     * adds them to the engine's list if the action asks for it.
     */
    protected void performAssertAction(Action action, ReteToken token)
        throws Exception
    {
        List returnedObjects = new ArrayList();
        Object obj = performEvaluateAction(action, token);
        identifyReturnedObjects(obj, returnedObjects);
        assertReturnedObjects(returnedObjects);
        if(action.shouldAssertedObjectBeAddedToList())
            addAssertedObjectsToList(returnedObjects);
    }

    protected void performAssignAction(Action action, ReteToken token)
        throws Exception
    {
        // A variable that is not found gives null here, so no rules are revaluated.
        Variable dummy = changeVariable(action, token);
        if(dummy != null)
            revaluateForDynamicVariable(dummy);
    }

    /**
     * Invokes the action's method reflectively and returns its result. The receiver is null for
     * static actions, otherwise it is resolved from the action's variable or from its class name.
     * Constructor actions instead return the newly created object.
     */
    protected Object performEvaluateAction(Action action, ReteToken token)
        throws Exception
    {
        Rete engine = token.getEngine();
        String className = action.getClassName();
        String methodName = action.getMethodName();
        Class classObject = null;
        Object currObject = null;
        Variable actionVar = engine.getVariable(action.getVarName());
        // A variable typed "void" holds a SimpleExp reference whose class, method and arguments
        // replace the action entirely. The replacement Action is built on each call, so the Method
        // cached below on it does not persist for this path.
        if(actionVar != null && "void".equals(actionVar.getType()))
        {
            SimpleExp expression = (SimpleExp)actionVar.getValue();
            Reference ref = expression.getReferenceValue();
            className = ref.getClassName();
            methodName = ref.getMethodName();
            action = new Action(className, methodName);
            List argsList = ref.getArgumentsList();
            for(int i = 0; i < argsList.size(); i++)
                action.addArgument((Argument)argsList.get(i));

        }
        // A static call keeps currObject null, and Method.invoke ignores the receiver for static
        // methods.
        if(action.isItStatic())
        {
            classObject = expressionEvaluator.loadClass(className, token, "Activation.fire()");
        } else
        {
            if(action.getVarName() == null)
            {
                // The created object is stored under its class name, with the map created on first
                // use, and returned without calling any method; later actions of this activation
                // on the same class reuse it.
                if(action.isConstructor())
                {
                    Object createdObj = evaluateConstructorAction(action, token);
                    if(createdChildElements == null)
                        createdChildElements = new HashMap(3);
                    createdChildElements.put(className, createdObj);
                    return createdObj;
                }
                // Resolution order without a variable: an object created earlier in this
                // activation, then one resolved from the token, then a new instance; if all three
                // give null a ReteException is thrown.
                if(createdChildElements != null)
                    currObject = createdChildElements.get(className);
                if(currObject == null)
                    currObject = expressionEvaluator.resolveObject(className, token, true);
                if(currObject == null)
                    currObject = expressionEvaluator.instantiateClass(className, token, "Activation.fire()");
                if(currObject == null)
                    throw new ReteException((new StringBuffer("Activation.fire(): Could not resolve variable: ")).append(className).toString());
            } else
            {
                if(actionVar != null)
                {
                    // An assignable variable with an actual value set uses that value; otherwise
                    // its expression is evaluated now. A Value of type NULL leaves currObject
                    // null.
                    Value refval = null;
                    if(actionVar.isAssignable() && actionVar.getActualValue() != null)
                        refval = actionVar.getActualValue();
                    else
                        refval = evaluateExpression(actionVar.getValue(), token, true);
                    if(refval != null && refval.getType() != Value.NULL)
                        currObject = refval.referenceValue();
                    // With a variable but no method name, the resolved object itself is the
                    // result, returned before the null check below.
                    if(methodName == null)
                        return currObject;
                }
                // This also throws when the named variable does not exist, since currObject is
                // then never set.
                if(currObject == null)
                    throw new ReteException((new StringBuffer("Activation.fire(): Could not resolve variable: ")).append(action.getVarName()).toString());
            }
            // The class used for the method lookup is chosen by ClassMatchingUtil from the
            // resolved object and the declared class name.
            classObject = ClassMatchingUtil.getClassGivenObject(currObject, className);
        }
        Object arguments[] = evaluateArgumentsOfAction(action, token);
        java.lang.reflect.Method methodObject = null;
        // The Method is looked up once per Action, as a public method with exactly the matched
        // parameter classes, and cached with setMethod. Later calls reuse it without matching the
        // argument classes again.
        methodObject = action.getMethod();
        if(methodObject == null)
        {
            Class argumentClasses[] = expressionEvaluator.getMatchingClasses(action.getArgumentTypes(), arguments, token);
            methodObject = classObject.getMethod(methodName, argumentClasses);
            action.setMethod(methodObject);
        }
        Object ret = methodObject.invoke(currObject, arguments);
        return ret;
    }

    /**
     * Dispatches on the XmlAction's method name. retractElement and revaluateElement work on facts
     * of the kind and return that fact; retractAll returns null; assertElement returns the element
     * created earlier under this kind. Any other name is invoked on the resolved element and
     * returns null.
     */
    protected Object performEvaluateXmlAction(XmlAction xmlAction, ReteToken token)
        throws Exception
    {
        Rete engine = token.getEngine();
        Object currObject = null;
        String xmlKind = xmlAction.getXmlKind();
        String methodName = xmlAction.getMethodName();
        if("retractElement".equals(methodName))
            return performRetractAction(xmlKind);
        if("revaluateElement".equals(methodName))
            return performRevaluateAction(xmlKind);
        // Finds one fact of the kind, on the token first and otherwise the first in the engine's
        // fact list. Every XmlReteFact in the engine sharing that fact's XMLObject, compared by
        // identity, is then retracted; no match retracts nothing.
        if("retractAll".equals(methodName))
        {
            ReteFact rf = token.getFact(xmlKind);
            if(rf == null)
            {
                for(int i = 0; i < engine.facts.size(); i++)
                {
                    ReteFact curr = (ReteFact)engine.facts.get(i);
                    if(!curr.doesFactMatchKind(xmlKind))
                        continue;
                    rf = curr;
                    break;
                }

            }
            if(rf == null)
                return null;
            XMLObject xmlObj = ((XmlReteFact)rf).getXMLObject();
            // Matches are collected first so the walk over engine.facts ends before any fact is
            // retracted.
            List factsToRetract = new ArrayList(10);
            for(int i = 0; i < engine.facts.size(); i++)
            {
                ReteFact curr = (ReteFact)engine.facts.get(i);
                if(!(curr instanceof XmlReteFact) || ((XmlReteFact)curr).getXMLObject() != xmlObj)
                    continue;
                factsToRetract.add(curr);
            }

            for(int i = 0; i < factsToRetract.size(); i++)
            {
                rf = (ReteFact)factsToRetract.get(i);
                engine.retractFact(rf);
            }

            return null;
        }
        if(createdChildElements != null)
            currObject = createdChildElements.get(xmlKind);
        // Acts only if an element was created earlier in this activation under this kind. The
        // XMLObject is the one whose element has the same owner document, searched first among the
        // token's facts in order, then among the engine's facts from last to first. The new
        // element is asserted as a fresh XmlReteFact with the engine's next id.
        if("assertElement".equals(methodName))
        {
            if(currObject != null)
            {
                Element createdElement = (Element)currObject;
                XMLObject xmlObject = null;
                Document ownerDoc = createdElement.getOwnerDocument();
                int factCount = token.getNumberOfFacts();
                XmlReteFact xrf = null;
                ReteFact rf = null;
                for(int i = 0; i < factCount; i++)
                {
                    rf = token.getFact(i);
                    if(!(rf instanceof XmlReteFact))
                        continue;
                    xrf = (XmlReteFact)rf;
                    Element factElement = xrf.getElement();
                    if(factElement.getOwnerDocument() == ownerDoc)
                    {
                        xmlObject = xrf.getXMLObject();
                        break;
                    }
                }

                if(xmlObject == null)
                    for(int i = engine.facts.size() - 1; i >= 0; i--)
                    {
                        rf = (ReteFact)engine.facts.get(i);
                        if(!(rf instanceof XmlReteFact))
                            continue;
                        xrf = (XmlReteFact)rf;
                        Element factElement = xrf.getElement();
                        if(factElement.getOwnerDocument() == ownerDoc)
                        {
                            xmlObject = xrf.getXMLObject();
                            break;
                        }
                    }

                // With no fact from the same document the element cannot be asserted, and a
                // NullPointerException naming the kind is thrown.
                if(xmlObject == null)
                    throw new NullPointerException((new StringBuffer("Cannot find XMLObject for asserting element:")).append(xmlKind).toString());
                xrf = new XmlReteFact(xmlObject, createdElement, engine.getNextId(), engine, xmlObject.getSchemaName());
                engine.assertFact(xrf);
            }
            return currObject;
        } else
        {
            // Any other method name needs an element: one created earlier in this activation, then
            // one resolved by the evaluator, then one found by XmlReferenceResolver. If none is
            // found, a message goes to standard error and null is returned instead of throwing.
            if(currObject == null)
                currObject = expressionEvaluator.resolveObject(xmlKind, token, true);
            if(currObject == null)
                currObject = XmlReferenceResolver.findXmlValue(xmlKind, token);
            if(currObject == null)
            {
                System.err.println((new StringBuffer("Unable to fire XmlAction: could not resolve variable: ")).append(xmlKind).toString());
                return null;
            }
            Object retVal = null;
            if(xmlAction.hasArguments())
            {
                Object arguments[] = evaluateArgumentsOfXmlAction(xmlAction, token);
                retVal = XmlReferenceResolver.invokeActionWithArgs(token, (Element)currObject, xmlAction, arguments);
            } else
            {
                retVal = XmlReferenceResolver.invokeAction(token, (Element)currObject, xmlAction);
            }
            // A new child element is stored under two kinds so later actions can name it either
            // way. For schema "po", xmlKind "po:order" and child "item", the keys are "po:item"
            // and "po:order/item".
            if(xmlAction.getMethodName().equals("addChildElement"))
            {
                if(createdChildElements == null)
                    createdChildElements = new HashMap(3);
                String nodeName = ((Element)retVal).getNodeName();
                String retKind = (new StringBuffer(String.valueOf(xmlAction.getSchemaName()))).append(":").append(nodeName).toString();
                createdChildElements.put(retKind, retVal);
                retKind = (new StringBuffer(String.valueOf(xmlKind))).append("/").append(nodeName).toString();
                createdChildElements.put(retKind, retVal);
            }
            return null;
        }
    }

    /**
     * Takes the token's fact of the kind first, otherwise the first matching fact in the engine's
     * list order, and retracts it. Returns the retracted fact, or null if none matched.
     */
    protected ReteFact performRetractAction(String className)
        throws ReteException
    {
        Rete engine = token.getEngine();
        ReteFact ff = token.getFact(className);
        if(ff == null)
        {
            for(int i = 0; i < engine.facts.size(); i++)
            {
                ReteFact curr = (ReteFact)engine.facts.get(i);
                if(!curr.doesFactMatchKind(className))
                    continue;
                ff = curr;
                break;
            }

        }
        if(ff != null)
            engine.retractFact(ff);
        return ff;
    }

    /**
     * Retracts the fact, clears its values and reasserts the same fact object so the network
     * matches it afresh; returns null when nothing matched.
     */
    protected ReteFact performRevaluateAction(String className)
        throws ReteException
    {
        ReteFact ff = performRetractAction(className);
        if(ff != null)
        {
            ff.clearValues();
            token.getEngine().assertFact(ff);
        }
        return ff;
    }

    /**
     * Removes the invoking rule and returns true only if it was recorded; a null rule always gives
     * false. Other inactivators may remain, so true does not mean the activation is active again.
     */
    protected boolean reActivate(String invokingRule, MutexEvent event)
    {
        if(invokingRule != null && inactivators.contains(invokingRule))
        {
            inactivators.remove(invokingRule);
            return true;
        }
        return false;
    }

    /**
     * Values are cleared before reassertion so the fact is matched from fresh values, as in
     * performRevaluateAction.
     */
    protected void revaluateChangedFact(Rete engine, ReteFact rf)
        throws ReteException
    {
        rf.clearValues();
        engine.assertFact(rf);
    }

    /**
     * The full list is collected before any fact is reasserted, and the engine's revaluating flag
     * is set for the whole loop.
     */
    protected void revaluateChangedFacts(Rete engine)
        throws ReteException
    {
        engine.setRevaluating(true);
        List changedFacts = getChangedFacts(engine);
        for(int i = 0; i < changedFacts.size(); i++)
        {
            ReteFact fact = (ReteFact)changedFacts.get(i);
            revaluateChangedFact(engine, (ReteFact)changedFacts.get(i));
        }

        engine.setRevaluating(false);
    }

    /**
     * Leaves to the engine's variable store the revaluation of rules that use the changed
     * variable.
     */
    protected void revaluateForDynamicVariable(Variable var)
        throws Exception
    {
        token.getEngine().variableStore.revaluateRulesInvolvingVariable(var);
    }

    /**
     * Records each invoking rule once and returns false for one already recorded, so one
     * reActivate call per rule is enough to undo it.
     */
    protected boolean setInactive(String invokingRule, MutexEvent event)
    {
        if(inactivators.contains(invokingRule))
        {
            return false;
        } else
        {
            inactivators.add(invokingRule);
            return true;
        }
    }

    void setSequenceNumber(int i)
    {
        seq = i;
    }

    /**
     * Any exception raised while building the text, for example from the token's toString, is
     * returned as the string instead.
     */
    public String toString()
    {
        try
        {
            StringBuffer sb = new StringBuffer(100);
            sb.append("[Activation: ");
            sb.append(rule);
            sb.append(" ");
            sb.append(token);
            sb.append("]");
            return sb.toString();
        }
        catch(Exception re)
        {
            return re.toString();
        }
    }

    /**
     * The matched token; set by the constructor and nulled by clear().
     */
    protected ReteToken token;
    protected ReteExpressionEvaluator expressionEvaluator;
    /**
     * Maps a kind, a class name or an XML kind, to an object created while firing; created on
     * first use and kept for the activation's lifetime.
     */
    protected HashMap createdChildElements;
    /**
     * Names of the rules that made this activation inactive; setInactive keeps each name unique.
     */
    protected List inactivators;
    protected String rule;
    protected RulePriority priority;
    /**
     * Index of the right-hand element being handled, -1 before the first.
     */
    protected int actionNumber;
    protected int seq;
}
