package com.melsanix.qrules.network1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.engine.EventDetails;
import com.melsanix.qrules.network.ResourcePINHandler;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.EffectiveDateAndTime;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.IdentifyVariablesRecursiveOperation;
import com.melsanix.qrules.rom.MutexRule;
import com.melsanix.qrules.rom.OrFact;
import com.melsanix.qrules.rom.Precondition;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.util.InfiniteTimeDuration;
import com.melsanix.qrules.util.TimeDuration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Entry point into the new Rete network: builds a BvReteNetwork for a ruleset, and asserts facts
 * and fires rules on it. The network is built by setRuleset; a BvRete without a ruleset has no
 * network.
 */
public class BvRete
{
    /**
     * One logger shared by all instances.
     */
    private static final Logger logger = LogManager.getLogger("com.melsanix.qrules.network1");

    private Ruleset ruleset;
    private BvReteNetwork network;
    private boolean debuggable;
    /**
     * Never null once setRuleset has run.
     */
    private TimeDuration rulesetEffectiveDuration;

    // state used only while the network is built
    private Map ruleMap;            // rule name vs ActionRule
    private Map ruleNodes;          // rule name vs the node the rule's terminal node hangs off
    private Map negatedRuleNodes;   // rule name vs the node of the negated rule
    private Map terminalNodes;      // rule name vs TerminalNode
    private Map kindNodes;          // BvKindCombo of one kind vs the KindedReteNode of that kind
    private List alphaNodes;        // every alpha node kept in the network
    private List classNames;        // kinds used by the rules

    public BvRete()
    {
    }

    /**
     * Builds a network that is not debuggable.
     */
    public void setRuleset(Ruleset ruleset) throws ReteException
    {
        setRuleset(ruleset, false);
    }

    /**
     * Builds the network for the ruleset. Any failure other than a ReteException is wrapped, so
     * only ReteException leaves this method.
     */
    public void setRuleset(Ruleset ruleset, boolean debuggable) throws ReteException
    {
        if (ruleset == null)
        {
            throw new ReteException("Ruleset cannot be null");
        }

        // CHECK License INFO
        if (!validateLicense(ruleset))
        {
            // Checked before any field is set, so a rejected ruleset leaves the earlier ruleset
            // and network in place. A failure while building leaves the new ruleset set.
            throw new ReteException("Evaluation period for Ruleset " + ruleset.getName() + " in project " + ruleset.getProjectName() + " has expired");
        }

        this.ruleset = ruleset;
        this.debuggable = debuggable;

        EffectiveDateAndTime eff = ruleset.getEffectiveDateAndTime();
        if (eff != null)
        {
            rulesetEffectiveDuration = eff.getTimeDuration();
        }
        else
        {
            // A ruleset without an effective date runs at any time.
            rulesetEffectiveDuration = InfiniteTimeDuration.getInstance();
        }

        try
        {
            buildNetwork();
            // The profiler starts once the network is finished.
            network.setProfilerStartTime(new java.util.Date(System.currentTimeMillis()));
        }
        catch (ReteException re)
        {
            // Rethrown as is, so it is not wrapped a second time.
            throw re;
        }
        catch (Exception ex)
        {
            throw new ReteException("Error occured while building network for ruleset " + ruleset.getName() + " in project " + ruleset.getProjectName(), ex);
        }
        finally
        {
            // The build state is dropped on success and failure alike, so it is null outside a
            // build.
            ruleMap = null;
            ruleNodes = null;
            negatedRuleNodes = null;
            terminalNodes = null;
            kindNodes = null;
            alphaNodes = null;
            classNames = null;
        }
    }

    //=====================================================================
    // network building
    //=====================================================================

    /**
     * Builds the nodes of every active rule, then the mutex nodes, and prepares the whole network
     * from the root. Nodes can only be linked before they are prepared, so the preparing visit
     * comes last.
     */
    private void buildNetwork() throws ReteException
    {
        // creates the root node, the kind nodes, the variable store and the agenda
        network = new BvReteNetwork(ruleset);

        // Fresh maps on every build, so a second setRuleset starts from empty state.
        ruleMap = new HashMap(51);
        ruleNodes = new HashMap(21);
        negatedRuleNodes = new HashMap(21);
        terminalNodes = new HashMap(21);
        kindNodes = new HashMap(21);
        alphaNodes = new ArrayList(21);
        classNames = new ArrayList(21);

        BvRootNode root = network.getRootNode();
        List kindNames = network.getKindNames();
        for (int i = 0; i < kindNames.size(); i++)
        {
            String kind = (String)kindNames.get(i);
            KindedReteNode kindNode = root.getKindNode(kind);
            // A kind without a kind node is not registered; a rule using it fails later with
            // "could not find kindNode".
            if (kindNode != null)
            {
                network.registerKindNode(kind, kindNode);
                kindNodes.put(new BvKindCombo(kind), kindNode);
            }
        }

        // Every rule is indexed before any is built, because addRule looks up precondition rules
        // by name and they may come later in the ruleset.
        Iterator it = ruleset.getActionRules();
        while (it.hasNext())
        {
            ActionRule rule = (ActionRule)it.next();
            ruleMap.put(rule.getName(), rule);
        }

        // A rule already built as a precondition is skipped when its turn comes.
        it = ruleset.getActionRules();
        while (it.hasNext())
        {
            ActionRule rule = (ActionRule)it.next();
            addRule(rule, false, false);
        }

        // Mutex rules come last, since they need the terminal nodes that addRule makes.
        it = ruleset.getMutexRules();
        while (it.hasNext())
        {
            addMutexRule((MutexRule)it.next());
        }

        // the condition events carry the rule names, so they are made once all rules are added
        for (int i = 0; i < alphaNodes.size(); i++)
        {
            ((AlphaNode)alphaNodes.get(i)).createConditionEvents();
        }

        // Takes the kinds gathered by addRule from conditions and actions.
        network.addClassNames(classNames);
        network.buildReteFacts();

        // prepares every node, assigns the node ids and sets the fact indexes
        root.accept(new ReteNodeCounter(this));
    }

    /**
     * Adds the nodes for one rule; it is first called with the rule itself and then recursively
     * for each precondition rule, with the negation flag flipped when the rule is negated. A rule
     * is built at most once per polarity.
     */
    private void addRule(ActionRule rule, boolean negateRule, boolean isPrecondition) throws ReteException
    {
        // An invalid rule is only logged; it is still built.
        if (rule.isInvalid())
        {
            logger.debug("Rule " + rule.getName() + " is invalid.");
        }

        // A deactivated rule is still built when it is needed as a precondition; it just gets no
        // terminal node.
        if (!rule.isActive() && !isPrecondition)
        {
            logger.debug("ignoring deactivated rule: " + rule.getName());
            return;
        }
        // Positive and negated builds are kept in separate maps, so the same rule can be built
        // once for each.
        if (negateRule)
        {
            if (negatedRuleNodes.get(rule.getName()) != null)
            {
                return;
            }
        }
        else if (ruleNodes.get(rule.getName()) != null)
        {
            return;
        }

        // the nodes which lead to the precondition rules
        List preConditionPreTerminalNodes = new ArrayList(10);
        for (Iterator it = rule.getPreconditions().iterator(); it.hasNext();)
        {
            Precondition pc = (Precondition)it.next();
            // A missing precondition rule is skipped with a warning, and the rule is built without
            // it.
            ActionRule pcRule = (ActionRule)ruleMap.get(pc.getRuleName());
            if (pcRule == null)
            {
                logger.warn("precondition rule (" + pc.getRuleName() + ") not found for rule: " + rule.getName());
                continue;
            }

            // under a negated rule a negated precondition becomes positive and the reverse
            boolean negatePrecondition = pc.isNegated();
            if (negateRule)
            {
                // Example: under a negated rule, the precondition "not R" needs R positive.
                negatePrecondition = !negatePrecondition;
            }
            Map nodeMap = negatePrecondition ? negatedRuleNodes : ruleNodes;
            // Preconditions must not loop back to the rule, since a rule is registered only after
            // its preconditions are built.
            if (nodeMap.get(pc.getRuleName()) == null)
            {
                // precondition rule was not added to the network yet
                addRule(pcRule, negatePrecondition, true);
            }
            BvReteNode preTerminalNode = (BvReteNode)nodeMap.get(pc.getRuleName());
            if (preTerminalNode == null)
            {
                throw new ReteException("unable to add precondition rule (" + pc.getRuleName() + ") of " + rule.getName() + " to the network");
            }
            preConditionPreTerminalNodes.add(preTerminalNode);
        }

        // A negated rule is built from an inverted copy of its LHS; the rule's own facts stay as
        // they are.
        Fact fact = getMainFactOfRule(rule, negateRule, negateRule);
        if (fact == null)
        {
            // a rule without a main fact is built from an empty AndFact
            fact = new AndFact();
        }

        // all the kinds used by the fact
        BvGetKindRecursiveOperation kindOperation = new BvGetKindRecursiveOperation(ruleset);
        fact.doRecursive(kindOperation);
        // The condition's kinds are recorded for every rule, active or not.
        addClassNames(kindOperation.getKindList());

        BvReteNode preTerminalNode = null;
        if (negateRule)
        {
            // a negated rule is built from an empty input list, and buildFactNode must use up
            // every node it adds
            List emptyPreTerminalList = new ArrayList(5);
            // A negated rule is "not (LHS and P1 and P2)", that is "not LHS or not P1 or not P2".
            // So the precondition nodes, already built with flipped polarity, are kept out of the
            // fact and ORed in below.
            preTerminalNode = buildFactNode(fact, emptyPreTerminalList, rule.getName(), negateRule);
            if (emptyPreTerminalList.size() > 0)
            {
                logger.error("Error while adding negated rule to network: " + rule.getName());
                throw new ReteException("emptyPreTerminalList is not empty: " + emptyPreTerminalList);
            }
        }
        else
        {
            preTerminalNode = buildFactNode(fact, preConditionPreTerminalNodes, rule.getName(), negateRule);
        }

        // at this point preConditionPreTerminalNodes holds the nodes of the precondition rules
        // that buildFactNode did not use; they are joined with the node of the fact
        if (preConditionPreTerminalNodes.size() > 0)
        {
            preConditionPreTerminalNodes.add(preTerminalNode);
            // Joined left to right: [P1, P2, F] becomes [J(P1,P2), F], then J(J(P1,P2), F).
            while (preConditionPreTerminalNodes.size() > 1)
            {
                BvReteNode node1 = (BvReteNode)preConditionPreTerminalNodes.remove(0);
                BvReteNode node2 = (BvReteNode)preConditionPreTerminalNodes.remove(0);
                BvReteNode joinNode = null;
                if (negateRule)
                {
                    // The OR side of the negation above.
                    joinNode = new OrJoinNode();
                }
                else
                {
                    joinNode = createAndJoinNode(node1, node2);
                }
                joinNodes(node1, node2, joinNode);
                preConditionPreTerminalNodes.add(0, joinNode);
            }
            preTerminalNode = (BvReteNode)preConditionPreTerminalNodes.remove(0);
        }

        if (negateRule)
        {
            // Registered before the terminal node is added, so rules that use this one as a
            // precondition hang off the same node.
            negatedRuleNodes.put(rule.getName(), preTerminalNode);
        }
        else
        {
            ruleNodes.put(rule.getName(), preTerminalNode);
        }

        // Only active, non-negated rules get a terminal node and action executors.
        if (!negateRule && rule.isActive())
        {
            // A rule without an effective date fires at any time.
            TimeDuration ruleEffectiveDuration = InfiniteTimeDuration.getInstance();
            if (rule.getEffectiveDateAndTime() != null)
            {
                ruleEffectiveDuration = rule.getEffectiveDateAndTime().getTimeDuration();
            }
            TerminalNode t = new TerminalNode(rule.getName(), network.getAgenda(), ruleEffectiveDuration, network);
            preTerminalNode.addSuccessor(t);
            terminalNodes.put(rule.getName(), t);

            // Executors are kept per rule name, so rule names are unique keys in the agenda.
            network.getAgenda().setRuleActionExecutors(rule.getName(), RuleEvaluationContext2.createActionExecutors(rule, network));

            // Kinds named only in actions are recorded as well.
            List rhs = rule.getRHS();
            for (Iterator it = rhs.iterator(); it.hasNext();)
            {
                Object ob = it.next();
                if (ob instanceof Action)
                {
                    BvGetKindRecursiveOperation oper = new BvGetKindRecursiveOperation(ruleset);
                    ((Action)ob).doRecursive(oper);
                    addClassNames(oper.getKindList());
                }
            }
        }
    }

    /**
     * Builds the nodes for a fact. The simple subfacts are grouped by their kind combo, and the
     * groups are built in order of rising rank, so a group of higher rank can use the nodes built
     * for lower ranks as parents. The input nodes that are used are removed from inputNodes.
     * Returns the node the rest of the network has to be attached to.
     */
    private BvReteNode buildFactNode(Fact fact, List inputNodes, String ruleName, boolean negateRule) throws ReteException
    {
        // Simple subfacts are built first, grouped by kind combo; nested And and Or facts are
        // built after them, recursively.
        Fact fact1 = NetworkUtil.getSimpleFacts(fact);
        Map factsByKindCombo = new HashMap(21);

        if (fact1 != null)
        {
            groupFactsByKindCombo(fact1, factsByKindCombo);
        }

        int currentRank = 0;
        List createdNodesForOrFact = new ArrayList(5);
        // each pass handles the groups of one rank and removes them
        while (factsByKindCombo.size() != 0)
        {
            // Groups are removed through the iterator, which is the only safe way to remove while
            // iterating the map.
            for (Iterator it = factsByKindCombo.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry)it.next();
                BvKindCombo kc = (BvKindCombo)entry.getKey();
                // Groups of other ranks wait for their pass.
                if (kc.getRank() != currentRank)
                {
                    continue;
                }
                List parentNodes = new ArrayList(2);
                List tempKindList = new ArrayList(5);
                kc.fillKinds(tempKindList);
                BvReteNode parentNode = null;
                if (kc.getRank() != 0)
                {
                    // The kinds are covered first by the input nodes with the largest overlap;
                    // the kinds still uncovered are taken from the kind nodes. Under an OrFact the
                    // chosen inputs are not removed, because each branch needs them.
                    do
                    {
                        boolean removeParentNode = (fact.getType() != Fact.OR_FACT);
                        parentNode = findParentNode(inputNodes, kc, removeParentNode);
                        if (parentNode != null)
                        {
                            parentNodes.add(parentNode);
                            List tempKindList1 = new ArrayList(5);
                            ((KindProvider)parentNode).getKindCombo().fillKinds(tempKindList1);
                            // Example: for kinds {A,B,C} and an input node covering {A,B}, only
                            // {C} is left, and it is taken from the kind node of C.
                            tempKindList.removeAll(tempKindList1);
                        }
                        kc = new BvKindCombo(tempKindList);
                    }
                    while (parentNode != null && tempKindList.size() > 0);
                }
                else
                {
                    // a fact that refers to no kind hangs off the ELSE node
                    parentNodes.add(network.getElseNode());
                }
                for (int i = 0; i < tempKindList.size(); i++)
                {
                    BvKindCombo singleKC = new BvKindCombo((String)tempKindList.get(i));
                    BvReteNode kindNode = (BvReteNode)kindNodes.get(singleKC);
                    if (kindNode == null)
                    {
                        throw new ReteException("ERROR: could not find kindNode for : " + singleKC);
                    }
                    parentNodes.add(kindNode);
                }
                Fact patternFact = (Fact)entry.getValue();

                if (parentNodes.size() == 0)
                {
                    throw new RuntimeException("Got 0 parentNodes for " + fact);
                }

                IdentifyVariablesRecursiveOperation varOperation = new IdentifyVariablesRecursiveOperation();
                patternFact.doRecursive(varOperation);
                // Only assignable variables matter; the alpha node is reevaluated when one of them
                // changes.
                List varList = network.getAssignableVariables(varOperation.getVariableNameList());
                boolean hasAssignableVariables = varList.size() > 0;

                AlphaNode newAlphaNode = null;
                // A persistent ruleset gets persistent alpha nodes.
                if (ruleset.isPersistent())
                {
                    newAlphaNode = new BvPersistentAlphaNode(network, patternFact, hasAssignableVariables);
                }
                else
                {
                    newAlphaNode = new AlphaNode(network, patternFact, hasAssignableVariables);
                }

                // An alpha node with a single kind node as parent is shared with the rules that
                // test the same fact.
                if (parentNodes.size() == 1 && parentNodes.get(0) instanceof KindedReteNode)
                {
                    // mergeSuccessor may hand back an equal node already present, which is then
                    // used in place of the new one.
                    newAlphaNode = (AlphaNode)((BvReteNode)parentNodes.get(0)).mergeSuccessor(newAlphaNode);
                }
                else
                {
                    for (int i = 0; i < parentNodes.size(); i++)
                    {
                        ((BvReteNode)parentNodes.get(i)).addSuccessor(newAlphaNode);
                    }
                }
                // A shared node is listed once, so createConditionEvents runs once for it.
                if (!alphaNodes.contains(newAlphaNode))
                {
                    alphaNodes.add(newAlphaNode);
                }
                // the kinds of the node are needed at once by findParentNode
                newAlphaNode.buildKinds();

                if (hasAssignableVariables)
                {
                    network.getVariableStore().addAlphaNodesForAssignableVariable(varList, newAlphaNode);
                }

                // A shared node collects the name of every rule that uses it.
                newAlphaNode.addRuleName(ruleName);
                newAlphaNode.setConditionFlag(negateRule);
                it.remove();
                // Nodes under an OrFact are collected apart and joined with OrJoinNodes; the
                // others go back into inputNodes, where later ranks can use them as parents.
                if (fact.getType() == Fact.OR_FACT)
                {
                    createdNodesForOrFact.add(newAlphaNode);
                }
                else
                {
                    // Added at the end, so later ranks can choose it in findParentNode.
                    inputNodes.add(newAlphaNode);
                }
            }
            currentRank++;
        }

        Fact nonSimpleFact = NetworkUtil.getNonSimpleFacts(fact);
        if (nonSimpleFact != null)
        {
            for (Iterator it = nonSimpleFact.getFactVector().iterator(); it.hasNext();)
            {
                Fact nonSimpleSubFact = (Fact)it.next();
                BvReteNode subFactNode = null;
                if (fact.getType() == Fact.OR_FACT)
                {
                    // each OR branch is built from its own input list
                    List dummyInputNodes = new ArrayList(10);
                    // Each OR branch must use up every node it adds to its own list.
                    subFactNode = buildFactNode(nonSimpleSubFact, dummyInputNodes, ruleName, negateRule);
                    if (dummyInputNodes.size() != 0)
                    {
                        throw new ReteException("something went wrong while creating subfact network: dummyInputNodes.size()>0");
                    }
                    createdNodesForOrFact.add(subFactNode);
                }
                else
                {
                    // AND subfacts share inputNodes, so a subfact can build on nodes made for
                    // earlier ones, and its result joins the list.
                    subFactNode = buildFactNode(nonSimpleSubFact, inputNodes, ruleName, negateRule);
                    inputNodes.add(subFactNode);
                }
            }
        }

        BvReteNode retVal = null;
        List nodes = (fact.getType() == Fact.OR_FACT) ? createdNodesForOrFact : inputNodes;
        // Joined left to right: [a, b, c] becomes [J(a,b), c], then J(J(a,b), c).
        while (nodes.size() > 1)
        {
            BvReteNode node1 = (BvReteNode)nodes.remove(0);
            BvReteNode node2 = (BvReteNode)nodes.remove(0);
            BvReteNode joinNode = null;
            if (fact.getType() == Fact.OR_FACT)
            {
                joinNode = new OrJoinNode();
            }
            else
            {
                joinNode = createAndJoinNode(node1, node2);
            }
            joinNodes(node1, node2, joinNode);
            nodes.add(0, joinNode);
        }
        if (nodes.size() > 0)
        {
            retVal = (BvReteNode)nodes.remove(0);
        }
        else
        {
            // when nothing was built, a node that never passes a token is returned
            retVal = new NullReteNode();
        }

        return retVal;
    }

    private BvReteNode createAndJoinNode(BvReteNode node1, BvReteNode node2)
    {
        // When both sides know their kinds, the join can compute its own; otherwise a
        // TwoAndJoinNode is used.
        if (node1 instanceof KindProvider && node2 instanceof KindProvider)
        {
            return new PredictableAndJoinNode();
        }
        return new TwoAndJoinNode();
    }

    private void joinNodes(BvReteNode node1, BvReteNode node2, BvReteNode joinNode)
    {
        node1.addSuccessor(joinNode);
        node2.addSuccessor(joinNode);
        // the kinds of the join are needed at once by findParentNode
        if (joinNode instanceof PredictableAndJoinNode)
        {
            ((PredictableAndJoinNode)joinNode).buildKinds();
        }
    }

    /**
     * Returns the input node whose kind combo has the largest intersection with kc, or null if
     * none has any. The selected node is removed from inputNodes if removeInputNode is set.
     */
    private BvReteNode findParentNode(List inputNodes, BvKindCombo kc, boolean removeInputNode)
    {
        int bestRank = 0;
        int indexOfSelectedNode = -1;
        BvReteNode selectedNode = null;
        for (int i = 0; i < inputNodes.size(); i++)
        {
            BvReteNode aNode = (BvReteNode)inputNodes.get(i);
            if (aNode instanceof KindProvider)
            {
                BvKindCombo kc1 = ((KindProvider)aNode).getKindCombo();
                int tempRank = kc1.getIntersectionRank(kc);
                // Strictly greater, so on a tie the earliest node wins and a node with no overlap
                // is never chosen.
                if (tempRank > bestRank)
                {
                    bestRank = tempRank;
                    indexOfSelectedNode = i;
                    selectedNode = aNode;
                }
            }
        }
        if (selectedNode != null && removeInputNode)
        {
            inputNodes.remove(indexOfSelectedNode);
        }
        return selectedNode;
    }

    /**
     * Puts the subfacts of fact into retVal by their kind combo. Subfacts of the same kind combo
     * are combined in a new AndFact (fact is an AndFact) or OrFact (fact is an OrFact).
     */
    private void groupFactsByKindCombo(Fact fact, Map retVal)
    {
        Iterator factsIterator = null;
        if (fact.getType() == Fact.SIMPLE_FACT)
        {
            List factsList = new ArrayList(1);
            factsList.add(fact);
            factsIterator = factsList.iterator();
        }
        else
        {
            factsIterator = fact.getFactVector().iterator();
        }
        while (factsIterator.hasNext())
        {
            Fact subFact = (Fact)factsIterator.next();

            BvGetKindRecursiveOperation kindOperation = new BvGetKindRecursiveOperation(ruleset);
            subFact.doRecursive(kindOperation);
            // Equal kind combos share one map key. Example: "x > 1" and "y < 2" on kind A end up
            // in one AndFact.
            BvKindCombo kc = new BvKindCombo(kindOperation.getKindList());
            Fact sameKindFact = (Fact)retVal.get(kc);

            if (sameKindFact == null)
            {
                retVal.put(kc, subFact);
            }
            else if (sameKindFact.getType() == Fact.SIMPLE_FACT)
            {
                // two facts of the same kind: combine them
                Fact combinedFact = null;
                if (fact.getType() == Fact.AND_FACT)
                {
                    combinedFact = new AndFact();
                }
                else if (fact.getType() == Fact.OR_FACT)
                {
                    combinedFact = new OrFact();
                }
                else
                {
                    // A simple fact gives a single subfact, so combining happens only under an
                    // AndFact or OrFact.
                    throw new RuntimeException("Impossible situation");
                }
                combinedFact.addFact(sameKindFact);
                combinedFact.addFact(subFact);
                retVal.put(kc, combinedFact);
            }
            else
            {
                sameKindFact.addFact(subFact);
            }
        }
    }

    /**
     * Returns the LHS of the rule as a single fact, several LHS facts joined in an AndFact, or
     * null for a rule without LHS facts.
     * @param invert whether the negation of the fact is returned
     * @param clone whether a clone of the fact is returned
     */
    private Fact getMainFactOfRule(ActionRule rule, boolean invert, boolean clone)
    {
        Vector vector = rule.getLHS();
        // A rule without LHS facts gives null.
        if (vector.size() == 0)
        {
            return null;
        }

        Fact fact = (Fact)vector.get(0);
        if (vector.size() > 1)
        {
            // The rule's LHS vector is not changed; only a new AndFact holds its facts.
            fact = new AndFact();
            Enumeration e = vector.elements();
            while (e.hasMoreElements())
            {
                fact.addFact((Fact)e.nextElement());
            }
        }

        try
        {
            if (invert)
            {
                // the rule's own LHS is never negated in place
                fact = NetworkUtil.invertFact((Fact)fact.clone());
            }
            else if (clone)
            {
                fact = (Fact)fact.clone();
            }
        }
        catch (Exception anye)
        {
            // On failure the stack trace is printed and the fact is returned neither inverted nor
            // cloned.
            anye.printStackTrace();
        }

        return fact;
    }

    private void addClassNames(List kinds)
    {
        for (int i = 0; i < kinds.size(); i++)
        {
            Object kind = kinds.get(i);
            // Keeps the first-seen order, with no duplicates.
            if (!classNames.contains(kind))
            {
                classNames.add(kind);
            }
        }
    }

    /**
     * Adds a MutexNode under the terminal node of the higher rule and under the terminal nodes of
     * the lower rules ("*" means every other rule of lower or equal priority). A mutex rule
     * naming a rule without a terminal node adds nothing.
     */
    private void addMutexRule(MutexRule mutexRule) throws ReteException
    {
        // A higher rule that is unknown or has no terminal node adds nothing.
        TerminalNode higher = (TerminalNode)terminalNodes.get(mutexRule.getRulehigher());
        if (higher == null)
        {
            return;
        }

        BvAgenda agenda = network.getAgenda();
        List lowerNodes = new ArrayList(10);
        String ruleLower = mutexRule.getRulelower();
        if ("*".equals(ruleLower))
        {
            // Example: with the higher rule at normalized priority 5, rules at 5 and 3 are
            // included and a rule at 7 is not.
            int higherPriority = agenda.getNormalizedPriorityOfRule(mutexRule.getRulehigher());
            for (Iterator it = terminalNodes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry)it.next();
                String ruleName = (String)entry.getKey();
                if (!ruleName.equals(mutexRule.getRulehigher()) && agenda.getNormalizedPriorityOfRule(ruleName) <= higherPriority)
                {
                    lowerNodes.add(entry.getValue());
                }
            }
        }
        else
        {
            TerminalNode lower = (TerminalNode)terminalNodes.get(ruleLower);
            // A mutex between a rule and itself adds nothing.
            if (lower == null || lower == higher)
            {
                return;
            }
            lowerNodes.add(lower);
        }

        // One MutexNode serves all the lower rules of this mutex rule.
        MutexNode mNode = new MutexNode(agenda, mutexRule, network);
        higher.addSuccessor(mNode);
        for (int i = 0; i < lowerNodes.size(); i++)
        {
            TerminalNode lower = (TerminalNode)lowerNodes.get(i);
            lower.addSuccessor(mNode);
            mNode.addTerminalNode(lower);
        }
    }

    /**
     * Returns false only for an expired evaluation license; any other license fault throws. A null
     * or empty resource PIN passes with no check.
     */
    private boolean validateLicense(Ruleset ruleset) throws ReteException
    {
        String resourcePIN = ruleset.getResourcePIN();
        if (resourcePIN == null || resourcePIN.length() == 0)
        {
            return true;
        }
        String[] strArr = null;
        try
        {
            // Any decoding failure counts as an invalid license.
            strArr = ResourcePINHandler.decodeResourcePIN(resourcePIN);
        }
        catch (Exception e1)
        {
            printLicenseMessage("Invalid license", ruleset.getName(), ruleset.getProjectName());
            throw new ReteException("Ruleset " + ruleset.getName() + " in project " + ruleset.getProjectName() + " does not contain a valid license");
        }
        // Index 0 is the project name, 1 the license type and 2 the evaluation expiry; index 3 is
        // not read here.
        if (strArr == null || strArr.length != 4)
        {
            printLicenseMessage("Invalid license", ruleset.getName(), ruleset.getProjectName());
            throw new ReteException("Ruleset " + ruleset.getName() + " in project " + ruleset.getProjectName() + " does not contain a valid license. Unexpected return parameters while validating license.");
        }
        String projectName = strArr[0];
        // The license holds only for the project it names.
        if (!projectName.equals(ruleset.getProjectName()))
        {
            printLicenseMessage("Invalid license", ruleset.getName(), ruleset.getProjectName());
            throw new ReteException("Ruleset " + ruleset.getName() + " in project " + ruleset.getProjectName() + " does not contain a valid license");
        }
        String licenseType = strArr[1];
        // only evaluation licenses carry an expiry time, in epoch milliseconds
        if (!licenseType.equals("Evaluation"))
        {
            return true;
        }
        long l = Long.parseLong(strArr[2]);
        // Checked when the network is built, not when rules fire.
        if (System.currentTimeMillis() > l)
        {
            printLicenseMessage("Evaluation expired", ruleset.getName(), ruleset.getProjectName());
            return false;
        }
        return true;
    }

    // prints to both stdout and stderr
    private void printLicenseMessage(String message, String rulesetName, String projectName)
    {
        String line = " " + message + " for Ruleset '" + rulesetName + "' in Project '" + projectName + "'- contact sales@vendor.example";
        System.out.println();
        System.out.println(" ###############################################");
        System.out.println(line);
        System.out.println(" ###############################################");
        System.out.println();
        System.err.println();
        System.err.println(" ###############################################");
        System.err.println(line);
        System.err.println(" ###############################################");
        System.err.println();
    }

    //=====================================================================
    // running
    //=====================================================================

    public ReteContext getReteContext()
    {
        // Null before setRuleset, because the network is the context.
        return network;
    }

    public Ruleset getRuleset()
    {
        return ruleset;
    }

    public BvAgenda getAgenda()
    {
        // Before setRuleset there is no network, so this and the calls below throw
        // NullPointerException.
        return network.getAgenda();
    }

    public BvRootNode getRootNode()
    {
        return network.getRootNode();
    }

    /**
     * Asserts one placeholder fact for each kind used by the rules.
     */
    public void assertAnyObjectReteFacts() throws ReteException
    {
        network.reassertFacts();
    }

    /**
     * Returns the fact id, or -1 for null or an XMLObject.
     */
    public int assertFact(Object fact) throws ReteException
    {
        return network.assertObject(fact);
    }

    /**
     * Fires the activations on the agenda, telling the listeners when the run starts and when it
     * ends. Returns the number of rules fired.
     */
    public int fireRules() throws ReteException
    {
        // A copy, so listeners may be added or removed during the callbacks, and the listeners
        // that got onRunStarted are the ones that get onRunFinished.
        List listeners = new ArrayList(network.getListeners());
        for (int i = 0; i < listeners.size(); i++)
        {
            ((ReteEventListener)listeners.get(i)).onRunStarted(this);
        }
        try
        {
            // onRunFinished is sent even when firing throws.
            return getAgenda().runActivations();
        }
        finally
        {
            for (int i = 0; i < listeners.size(); i++)
            {
                ((ReteEventListener)listeners.get(i)).onRunFinished(this);
            }
        }
    }

    /**
     * Returns the objects the rules asserted to be returned; the placeholder facts of
     * assertAnyObjectReteFacts are left out.
     */
    public List getAssertedObjectsToBeReturned()
    {
        List addedObjects = network.getAddedObjects();
        List retVal = new ArrayList(addedObjects.size());
        for (int i = 0; i < addedObjects.size(); i++)
        {
            Object obj = addedObjects.get(i);
            // The placeholder facts are the BvReteFact objects.
            if (!(obj instanceof BvReteFact))
            {
                retVal.add(obj);
            }
        }
        return retVal;
    }

    /**
     * Returns a Map of rule name vs Counter with the firings of each rule.
     */
    public Map getFiringStatistics()
    {
        return getAgenda().getFiringStatistics();
    }

    public Calendar getInvocationDate()
    {
        return network.getCalendar();
    }

    public void setInvocationDate(Calendar date)
    {
        network.setCalendar(date);
    }

    public ProfilerResult getProfilerResult()
    {
        return network.getProfilerResult();
    }

    public void resetProfiler()
    {
        network.clearProfiler();
    }

    public TimeDuration getRulesetEffectiveDuration()
    {
        return rulesetEffectiveDuration;
    }

    public Object getVariableValue(String variableName)
    {
        Value value = network.getVariableValue(variableName);
        // Null both for an unknown variable and for a null value.
        return (value == null ? null : value.getData());
    }

    /**
     * Sets the value of the variable and reevaluates the alpha nodes that use it.
     */
    public void setVariableValue(String variableName, Object newValue) throws ReteException
    {
        Variable variable = network.getVariable(variableName);
        if (variable == null)
        {
            // Unlike getVariableValue, an unknown name throws here.
            throw new IllegalArgumentException("No variable found with name: " + variableName);
        }
        // Typed by the variable's declared type, not by the class of the new value.
        Value value = new Value(newValue, BvValueTypes.toValueType(variable.getType()));
        network.setVariable(variableName, value, true);
    }

    /**
     * Removes all facts from working memory; the network itself is kept.
     */
    public void reset() throws ReteException
    {
        network.flush();
    }

    public void clearDispatcher()
    {
        network.clearDispatchers();
    }

    public void adjustListeners(EventDetails eventDetails)
    {
        // Null is passed on; any EventDetails other than BvDefaultEventDetails throws
        // ClassCastException.
        network.setEventDetails((BvDefaultEventDetails)eventDetails);
    }

    public void addEventDetails(EventDetails eventDetails)
    {
        BvDefaultEventDetails details = (BvDefaultEventDetails)eventDetails;
        // Null is ignored.
        if (details != null)
        {
            // Bound to this network before both dispatchers get it.
            details.setReteContext(network);
            network.getConditionDispatcher().add(details);
            network.getActionDispatcher().add(details);
        }
    }
}
