/*
 * Declares an empty public class; it holds no state and no behaviour.
 */
package ruleutils;

public class RulesetDetails {
}
