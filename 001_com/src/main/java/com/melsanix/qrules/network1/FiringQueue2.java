package com.melsanix.qrules.network1;

/**
 * A priority queue of rule tokens.
 */
public interface FiringQueue2 extends PriorityQueue {

  /**
   * Adds the given token to this queue along with its priority.
   *
   * @param priority is the priority associated with the token in this queue.
   * @param token is the token.
   */
  void addToken(int priority, RuleTokenInfo token);

  /**
   * Adds the given token to this queue along with its priority and name.
   *
   * @param priority is the priority associated with the token.
   * @param token is the token.
   * @param name is the name given.
   * @return an integer result.
   */
  int addTokenWithName(int priority, RuleTokenInfo token, String name);

  /**
   * Removes a token from this queue for a given priority.
   *
   * @param priority is the priority for which the token is to be removed.
   * @param token is the token.
   */
  void removeToken(int priority, RuleTokenInfo token);

  /**
   * Removes a token with the given name from this queue for a given priority.
   *
   * @param priority is the priority associated with this token.
   * @param token is the token to be removed.
   * @param name is the name as given.
   * @return an integer result.
   */
  int removeTokenWithName(int priority, RuleTokenInfo token, String name);

}
