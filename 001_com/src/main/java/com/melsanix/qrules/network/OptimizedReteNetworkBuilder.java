package com.melsanix.qrules.network;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.EffectiveDateAndTime;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.IdentifyVariablesRecursiveOperation;
import com.melsanix.qrules.rom.OrFact;
import com.melsanix.qrules.rom.Precondition;
import com.melsanix.qrules.rom.RulePriority;
import com.melsanix.qrules.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the Rete network for the action rules of a ruleset, sharing the
 * kind nodes between the rules.
 */
public class OptimizedReteNetworkBuilder implements ReteComponent {

	public OptimizedReteNetworkBuilder() {
		super();
		this.ruleNodes = new HashMap(21);
		this.negatedRuleNodes = new HashMap(21);
		kindComboNodes = new HashMap(21);
	}
	
	private Map negatedRuleNodes;

    private Rete rete;

    private Map ruleNodes;

    /** a HashMap with kinds as keys and FactKindNode objects as values. */
    private Map kindNodes = new HashMap();

    /** a HashMap with KindCombo objects as keys and FactKindNode objects as values. */
    private Map kindComboNodes;

    /**
     * serial number for unnamed facts
     */
    private int factIdCounter = -1;

    private static final Logger logger = LogManager.getLogger("com.melsanix.qrules.network.OptimizedReteNetworkBuilder");

    /**
     * Adds the network for one rule; it is first called with the rule itself and then recursively
     * for each precondition rule, with the negation flag flipped when the rule is negated. A rule
     * is built at most once per polarity, because the ruleNodes and negatedRuleNodes maps are
     * keyed by rule name.
     */
    private void addRule(ActionRule rule, boolean negateRule,
            boolean isPrecondition) throws ReteException {

        if (rule.isInvalid())
            logger.debug(new StringBuffer("Rule ").append(rule.getName())
                    .append(" is invalid.").toString());

        // A deactivated rule is still built when it is needed as a precondition, so that rules
        // depending on it can be joined to its node; it just gets no terminal node.
        if (!rule.isActive() && !isPrecondition) {
            logger.debug(new StringBuffer("ignoring deactivated rule: ")
                        .append(rule.getName()).toString());
            return;
        }
        if (negateRule) {
            if (negatedRuleNodes.get(rule.getName()) != null) {
                return;
            }
        } else if (ruleNodes.get(rule.getName()) != null) {
			return;
		}

		List preConditionPreTerminalNodes = new ArrayList(10); // the nodes
		// which lead to the precondition rules
		for (Iterator it = rule.getPreconditions().iterator(); it.hasNext();) {
			Precondition pc = (Precondition) it.next();
			ActionRule pcRule = (ActionRule) rete.ruleMap.get(pc.getRuleName());
			if (pcRule == null) {
				logger.warn(new StringBuffer("precondition rule (").append(
						pc.getRuleName()).append(") not found for rule: ")
						.append(rule.getName()).toString());
				continue;
			}

			ReteNode preTerminalNode = null;

			// negate pc.isNegated when the rule itself is negated
			boolean negatePrecondition = pc.isNegated();
			// Under a negated rule, a negated precondition becomes positive and a positive one
			// becomes negated, so the lookup below uses the opposite map.
			if (negateRule) {
				negatePrecondition = !negatePrecondition;
			}
			if (negatePrecondition) {
				// get node for rule name
				preTerminalNode = (ReteNode) negatedRuleNodes.get(pc
						.getRuleName());
				if (preTerminalNode == null) {
					// Precondition rule was not added to network, yet
					addRule(pcRule, true, true);
				}
				// The map is read again after the recursive addRule, because that call stores the
				// node. If the precondition rule was skipped (for example, it is inactive), the
				// node is still null and the exception below is thrown.
				preTerminalNode = (ReteNode) negatedRuleNodes.get(pc
						.getRuleName());
			} else {
				// get node for rule name
				preTerminalNode = (ReteNode) ruleNodes.get(pc.getRuleName());
				if (preTerminalNode == null) {
					// Precondition rule was not added to network, yet
					addRule(pcRule, false, true);
				}
				preTerminalNode = (ReteNode) ruleNodes.get(pc.getRuleName());
			}
			if (preTerminalNode == null) {
				throw new ReteException(new StringBuffer(
						"unable to add precondition rule (").append(
						pc.getRuleName()).append(") of ").append(
						rule.getName()).append(" to the network").toString());
			}
			preConditionPreTerminalNodes.add(preTerminalNode);
		}

		// A negated rule asks for its main fact with both flags set; a normal rule asks with both
		// cleared.
		Fact fact = null;
		if (negateRule) {
			fact = rete.getMainFactOfRule(rule, true, true);
		} else {
			fact = rete.getMainFactOfRule(rule, false, false);
		}
		if (fact == null) {
			// a rule without a main fact is built from an empty AndFact
			fact = new AndFact();
		}

		// getting all the types of classes used by the fact
		GetKindRecursiveOperation kindOperation = new GetKindRecursiveOperation(
				rete);
		fact.doRecursive(kindOperation);
		List kindList = kindOperation.getKindList();
		rete.addToAllClassesList(kindList);
		rete.addToElementsOfInterest(kindOperation.getElementsReferenced());

		// Only the first rule to use a kind creates its kind node. The root's findOrAddChild
		// returns an existing equal child, so every rule shares one FactKindNode per kind.
		for (int i = 0; i < kindList.size(); i++) {
			String kind = (String) kindList.get(i);
			KindCombo kc = new KindCombo(kind);
			if (!kindComboNodes.containsKey(kc)) {
				FactKindNode kindNode = new FactKindNode(kind);
				kindNode = (FactKindNode) rete.getRoot()
						.findOrAddChild(kindNode);
				kindComboNodes.put(kc, kindNode);
				kindNodes.put(kind, kindNode);
			}
		}

		ReteNode preTerminalNode = null;
		// A negated rule is built from an empty input list, and buildFactNode must consume every
		// node it adds. Leftover nodes mean part of the fact network was never joined to the
		// result.
		if (negateRule) {
			List emptyPreTerminalList = new ArrayList(5);
			preTerminalNode = buildFactNode(fact, emptyPreTerminalList,
					kindComboNodes, rule.getName(), negateRule);
			if (emptyPreTerminalList.size() > 0) {
				logger
						.error(new StringBuffer(
								"Error while adding negated rule to network: ")
								.append(rule.getName()).toString());
				logger.error("emptyPreTerminalList is not empty!!!");
				logger.error("Please contact support@vendor.example");
				throw new ReteException(new StringBuffer(
						"emptyPreTerminalList is not empty: ").append(
						emptyPreTerminalList).toString());
			}

		} else {
			preTerminalNode = buildFactNode(fact,
					preConditionPreTerminalNodes, kindComboNodes,
					rule.getName(), negateRule);
		}

		// at this point "preConditionPreTerminalNodes" should contain all
		// pre-terminal nodes
		// from the precondition rules. This is of course only true
		// if buildFactNode has removed the nodes it has used and
		// has only returned to us the node attached to "fact"
		if (preConditionPreTerminalNodes.size() > 0) {
			preConditionPreTerminalNodes.add(preTerminalNode);
			while (preConditionPreTerminalNodes.size() > 1) {
				ReteNode node1 = (ReteNode) preConditionPreTerminalNodes
						.remove(0);
				ReteNode node2 = (ReteNode) preConditionPreTerminalNodes
						.remove(0);
				JoinNode joinNode = null;
				if (negateRule) {
					joinNode = new PairJoinNode(null);
				} else if (node1 instanceof KindProvider
						&& node2 instanceof KindProvider) {
					joinNode = new PredictableTwoAndJoinNode();
				} else {
					joinNode = new BetaNode(null);
				}

				node1.attachChild(joinNode);
				node2.attachChild(joinNode);
				// clearState runs after both parents are attached, because
				// PredictableTwoAndJoinNode computes its kind combo from its parents in
				// clearState.
				joinNode.clearState();
				preConditionPreTerminalNodes.add(0, joinNode);
			}
			preTerminalNode = (ReteNode) preConditionPreTerminalNodes.remove(0);
		}

		if (negateRule) {
			negatedRuleNodes.put(rule.getName(), preTerminalNode);
		} else {
			ruleNodes.put(rule.getName(), preTerminalNode);
		}

		// Only active, non-negated rules get a terminal node. Precondition-only and negated builds
		// stop at the pre-terminal node, which other rules join to.
		if (!negateRule && rule.isActive()) {
			RulePriority rp = new RulePriority(rule.getPriority(), rule
					.getSubPriority());
			EffectiveDateAndTime edt = rule.getEffectiveDateAndTime();
			// The effective date is converted before it is handed to the TerminalNode.
			edt.convertToLong();
			TerminalNode t = new TerminalNode(rule.getName(), rp, edt);
            t.setContext(rete.getContext());
			preTerminalNode.addSuccessor(t);
			rete.terminalNodeMap.put(rule.getName(), t);
			List rhs = rule.getRHS();
			for (Iterator it = rhs.iterator(); it.hasNext();) {
				Object ob = it.next();
				if (ob instanceof Action) {
					Action eff = (Action) ob;
					GetKindRecursiveOperation oper = new GetKindRecursiveOperation(
							rete);
					eff.doRecursive(oper);
					List effkind = oper.getKindList();
					rete.addToAllClassesList(effkind);
				}
			} // for
		} // if
	} // addRule

    /**
     * Builds the whole network from the ruleset's action rules, then gives the kind nodes their
     * placeholder facts. reset then drops the Rete reference, the combo map, ruleNodes and
     * negatedRuleNodes, but kindNodes is kept.
     */
    public void initialize(Rete reteObject) throws ReteException {
        if (reteObject == null) {
            throw new IllegalArgumentException("rete cannot be null");
        }
        this.rete = reteObject;
        if (rete.ruleset == null) {
            logger.warn("trying to add rule to network for a Rete without ruleset object!");
            return;
        }
        for (Iterator it = rete.ruleset.getActionRules(); it.hasNext();) {
            ActionRule rule = (ActionRule) it.next();
            this.addRule(rule, false, false);
        }
        // This must run after all rules are added, so that every kind node created along the way
        // receives a placeholder fact.
        attachKindFacts();
        reset();
    }

    /**
     * creates a placeholder fact for a kind node<br>
     * @param kind the class name of the fact
     */
    private ReteFact createKindFact(String kind) {
        ReteSupport anyObject;
        anyObject = new ReteSupport();
        ReteFact reteFact;
        // Placeholder facts get negative ids counting down from -1 (-1, -2, ...), so they stay
        // apart from the ids of ordinary facts.
        int id = nextFactId();
        reteFact = new ReteFact(anyObject, id, rete);
        reteFact.setFactType(kind);
        return reteFact;
    }

    /**
     * builds a net of fact nodes<br>
     * receives a list of input nodes and a map of kind nodes. The list of
     * input nodes may be modified by this method.<br>
     * Returns the node the rest of the network has to be attached to.
     * 
     * @param fact
     * @param inputNodes
     *            if inputNodes is not empty, one attempts to construct the
     *            specified nodes with these input nodes. The used input nodes are removed
     *            from this list.
     * @param kindNodeMap
     * @param ruleName
     * @param negateRule
     * @return the node for "fact"
     */
    private ReteNode buildFactNode(Fact fact, List inputNodes, Map kindNodeMap,
            String ruleName, boolean negateRule) throws ReteException {

        // The simple subfacts are grouped by their kind combo. Groups are then built in order of
        // rising rank, so a combo with higher rank can reuse, as parents, the nodes already made
        // for lower ranks.
        Fact fact1 = NetworkUtil.getSimpleFacts(fact);
        List kindComboList = new ArrayList(10);
        Map factsByKindCombo = new HashMap(21); // with key=kindCombo

        if (fact1 != null) {
            groupFactsByKindCombo(fact1, factsByKindCombo, kindComboList);
        }

        int currentRank = 0;
        List createdNodesForOrFact = new ArrayList(5);
        // Each pass handles only the entries whose rank equals currentRank and removes them
        // through the iterator. The loop ends once every group has been consumed, one rank per
        // pass.
        while (factsByKindCombo.size() != 0) {
            for (Iterator it = factsByKindCombo.entrySet().iterator(); it
                    .hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                KindCombo kc = (KindCombo) entry.getKey();
                if (kc.getRank() != currentRank) {
                    continue;
                }
                List parentNodes = new ArrayList(2);
                List tempKindList = new ArrayList(5);
                kc.fillKinds(tempKindList); // fill with the kinds of the combo
                ReteNode parentNode = null;
                if (kc.getRank() != 0) {
                    // The kinds are covered greedily by the input nodes with the largest overlap;
                    // each chosen node's kinds are removed from the remaining list. Whatever kinds
                    // are still uncovered are then taken straight from the kind nodes. Under an
                    // OrFact the chosen inputs are not removed, because each branch needs them.
                    do {
                        // type 2 is an OrFact
                        boolean removeParentNode = (fact.getType() != Fact.OR_FACT);
                        parentNode = findParentNode(inputNodes, kc,
                                removeParentNode);
                        if (parentNode != null) {
                            parentNodes.add(parentNode);
                            List tempKindList1 = new ArrayList(5);
                            KindCombo kc1 = ((KindProvider) parentNode)
                                    .getKindCombo();
                            kc1.fillKinds(tempKindList1);
                            tempKindList.removeAll(tempKindList1);
                        }
                        kc = new KindCombo(tempKindList);
                    } while (parentNode != null && tempKindList.size() > 0);
                } else {
                    // Rank 0 means the fact refers to no kind, so it hangs off the shared empty
                    // kind node.
                    parentNodes.add(rete.getEmptyKindNode());
                }
                for (int i = 0; i < tempKindList.size(); i++) {
                    KindCombo singleKC = new KindCombo((String) tempKindList
                            .get(i));
                    ReteNode kindNode = (ReteNode) kindNodeMap.get(singleKC);
                    if (kindNode == null) {
                        throw new ReteException(new StringBuffer(
                                "ERROR: could not find kindNode for : ")
                                .append(singleKC).toString());
                    }
                    parentNodes.add(kindNode);
                }
                Fact patternFact = (Fact) entry.getValue();

                // fact types 0, 1 and 2 map to pattern types 1, 2 and 4
                int patternType = -1;
                if (patternFact.getType() == Fact.SIMPLE_FACT) {
                    patternType = 1;
                } else if (patternFact.getType() == Fact.AND_FACT) {
                    patternType = 2;
                } else {
                    patternType = 4;
                }
                RetePattern retePattern = new RetePattern(patternFact
                        , patternType, this.rete);
                AlphaNode newAlphaNode = null;
                
                IdentifyVariablesRecursiveOperation varOperation = new IdentifyVariablesRecursiveOperation();
                patternFact.doRecursive(varOperation);
                List varList = rete.getAssignableVariable(varOperation.getVariableNameList());
                boolean hasAssignableVariables = varList.size()>0;
                
                if (parentNodes.size() == 0) {
                    throw new RuntimeException(new StringBuffer("Got 0 parentNodes for ")
                            .append(fact).toString());
                }

                if(rete.isPersistent()){
                    newAlphaNode = new PersistentAlphaNode(parentNodes, retePattern);
                } else {
                    newAlphaNode = new AlphaNode(parentNodes, retePattern);
                }
                
                if(hasAssignableVariables){
                    newAlphaNode.setStoreTokens(true);
                    rete.variableStore.addAlphaNodesForAssignableVariable(varList, newAlphaNode);
                }
                
                for (int i = 0; i < parentNodes.size(); i++) {
                    ReteNode aParentNode = (ReteNode) parentNodes.get(i);
                    // An alpha node with a single kind-node parent is shared via findOrAddChild.
                    // In that case newAlphaNode may become an existing node, and the variable
                    // registration done above stays with the discarded instance.
                    if (parentNodes.size() == 1
                            && aParentNode instanceof KindNode) {
                        newAlphaNode = (AlphaNode) aParentNode
                                .findOrAddChild(newAlphaNode);
                    } else
                        aParentNode.attachChild(newAlphaNode);
                }

                newAlphaNode.setContext(rete.getContext());
                newAlphaNode.addRuleName(ruleName);
                newAlphaNode.setNegated(negateRule);
                it.remove();
                // Nodes under an OrFact are collected separately and joined with PairJoinNode.
                // Nodes under other facts go back into inputNodes, where later ranks can use them
                // as parents and where they are finally AND-joined.
                if (fact.getType() == Fact.OR_FACT) {
                    createdNodesForOrFact.add(newAlphaNode);
                } else {
                    inputNodes.add(newAlphaNode);
                }
            }
            currentRank++;
        }

        Fact nonSimpleFact = NetworkUtil.getNonSimpleFacts(fact);

        List subFactNodes = new ArrayList(5);

        if (nonSimpleFact != null) {
            for (Iterator it = nonSimpleFact.getFactVector().iterator(); it
                    .hasNext();) {
                Fact nonSimpleSubFact = (Fact) it.next();
                ReteNode subFactNode = null;
                if (fact.getType() == Fact.OR_FACT) {
                    // Each OR branch is built from a fresh input list, so that one branch never
                    // consumes nodes belonging to another.
                    List dummyInputNodes = new ArrayList(10);
                    subFactNode = buildFactNode(nonSimpleSubFact,
                            dummyInputNodes, kindNodeMap, ruleName, negateRule);
                    if (dummyInputNodes.size() != 0) {
                        throw new ReteException(
                                "something went wrong while creating subfact network: dummyInputNodes.size()>0");
                    }
                    createdNodesForOrFact.add(subFactNode);
                } else {
                    subFactNode = buildFactNode(nonSimpleSubFact, inputNodes,
                            kindNodeMap, ruleName, negateRule);
                    inputNodes.add(subFactNode);
                }
            }
        }
        ReteNode retVal = null;
        if (fact.getType() == Fact.OR_FACT) {
            while (createdNodesForOrFact.size() > 1) {
                ReteNode node1 = (ReteNode) createdNodesForOrFact.remove(0);
                ReteNode node2 = (ReteNode) createdNodesForOrFact.remove(0);
                JoinNode joinNode = new PairJoinNode(null);
                node1.attachChild(joinNode);
                node2.attachChild(joinNode);
                joinNode.clearState();
                createdNodesForOrFact.add(0, joinNode);
            }
            if (createdNodesForOrFact.size() > 0) {
                retVal = (ReteNode) createdNodesForOrFact.remove(0);
            } else {
                // When nothing was built, a NoParentNode is returned, so callers always get a node
                // back.
                retVal = new NoParentNode();
            }

        } else {
            while (inputNodes.size() > 1) {
                ReteNode node1 = (ReteNode) inputNodes.remove(0);
                ReteNode node2 = (ReteNode) inputNodes.remove(0);
                JoinNode joinNode = null;
                boolean isJoinPredictable = node1 instanceof KindProvider
                        && node2 instanceof KindProvider;
                if (isJoinPredictable) {
                    joinNode = new PredictableTwoAndJoinNode();
                } else {
                    joinNode = new BetaNode(null);
                }
                node1.attachChild(joinNode);
                node2.attachChild(joinNode);
                joinNode.clearState();
                inputNodes.add(0, joinNode);
            }
            if (inputNodes.size() > 0) {
                retVal = (ReteNode) inputNodes.remove(0);
            } else {
                retVal = new NoParentNode();
            }
        }

        return retVal;
    }

    /**
     * attachKindFacts attaches Facts to facts kind nodes should only be called
     * after AndFacts have been added to the tree
     * 
     */
    private void attachKindFacts() {
        for (Iterator it = kindNodes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            FactKindNode node = (FactKindNode) entry.getValue();
            String kind = (String) entry.getKey();
            node.setFact(createKindFact(kind));
        }
    }

    /**
     * returns the input node whose kind combo has the highest intersection
     * rank with kc; returning null indicates that no valid parent node could
     * be found<br>
     * The selected node is removed from inputNodes if removeInputNode is set.
     * 
     * @param inputNodes
     * @param kc
     * @param removeInputNode
     */
    private ReteNode findParentNode(List inputNodes, KindCombo kc,
            boolean removeInputNode) throws ReteException {

        int bestRank = 0;
        KindCombo kc1 = null;
        int indexOfSelectedNode = -1;
        ReteNode selectedNode = null;
        for (int i = 0; i < inputNodes.size(); i++) {
            ReteNode aNode = (ReteNode) inputNodes.get(i);
            if (aNode instanceof KindProvider) {
                KindProvider aInputNode = (KindProvider) aNode;
                kc1 = aInputNode.getKindCombo();
                if (kc1 == null) {
                    System.out.println(new StringBuffer("KC1 NULL FOR NODE: ")
                            .append(aInputNode).toString());
                }
                int tempRank = kc1.getIntersectionRank(kc);
                if (tempRank > bestRank) {
                    bestRank = tempRank;
                    indexOfSelectedNode = i;
                    selectedNode = aNode;
                }
            }
        }
        if (selectedNode != null && removeInputNode == true) {
            inputNodes.remove(indexOfSelectedNode);
        }
        return selectedNode;
    }

    public Map getStatistics() {
        return kindNodes;
    }

    private int nextFactId() {
        return factIdCounter--;
    }

    /**
     * puts the subfacts of fact in retVal using the kindcombo of these
     * subfacts. kind combos are added to kindComboList. If a subfact has the
     * same kind combo as a simple fact already stored, both are combined in a
     * new AndFact (fact is an AndFact) or OrFact (fact is an OrFact);
     * otherwise the subfact is added to the stored fact.<br>
     * this method doesn't care about the fact to be simple or not
     * 
     * @param fact -
     *            a simple fact, an AndFact or an OrFact
     * @param retVal
     * @param kindComboList
     */
    private void groupFactsByKindCombo(Fact fact, Map retVal, List kindComboList) {
        Iterator factsIterator = null;
        if (fact.getType() == Fact.SIMPLE_FACT) {
            // a single simple fact
            List factsList = new ArrayList(1);
            factsList.add(fact);
            factsIterator = factsList.iterator();
        } else if (fact.getType() == Fact.AND_FACT) {
            factsIterator = ((AndFact) fact).getFactVector().iterator();
        } else if (fact.getType() == Fact.OR_FACT) {
            factsIterator = ((OrFact) fact).getFactVector().iterator();
        }
        while (factsIterator.hasNext()) {
            Fact subFact = (Fact) factsIterator.next();

            GetKindRecursiveOperation kindOperation = new GetKindRecursiveOperation(
                    rete);
            subFact.doRecursive(kindOperation);
            List kindList = kindOperation.getKindList();
            KindCombo kc = new KindCombo(kindList);
            Fact sameKindFact = (Fact) retVal.get(kc);

            if (sameKindFact == null) {
                retVal.put(kc, subFact);
                kindComboList.add(kc);
            } else if (sameKindFact.getType() == Fact.SIMPLE_FACT) {
                // two facts of the same kind: combine them
                Fact combinedFact = null;
                if (fact.getType() == Fact.AND_FACT) {
                    combinedFact = new AndFact();
                } else if (fact.getType() == Fact.OR_FACT) {
                    combinedFact = new OrFact();
                } else {
                    throw new RuntimeException("Impossible situation");
                }
                combinedFact.addFact(sameKindFact);
                combinedFact.addFact(subFact);
                retVal.put(kc, combinedFact);
            } else {
                sameKindFact.addFact(subFact);
            }
        }
    }

    /**
     * Returns the builder to a state where initialize can run again on another Rete.
     */
    private void reset() {
        rete = null;
        kindComboNodes.clear();
        ruleNodes.clear();
        negatedRuleNodes.clear();
        factIdCounter = -1;
    }
}
