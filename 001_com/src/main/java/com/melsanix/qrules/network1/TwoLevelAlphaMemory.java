/*
 * Stores tokens for a two-input alpha node, one list per input level, and hands out one shared
 * iterator that pairs an incoming token with the stored tokens of the other level. Both tokens go
 * into a two-slot buffer indexed by level, so slot 0 holds the level-0 token and slot 1 the
 * level-1 token. The iterator and buffer are reused on every call, so only one iteration can be in
 * progress at a time.
 */
package com.melsanix.qrules.network1;

public class TwoLevelAlphaMemory implements AlphaNode.TokenMemory {
  private BvReteToken[] tokenBuffer = new BvReteToken[2];
  private ReteTokenList level0Tokens = new ReteTokenList(true, 20);
  private ReteTokenList level1Tokens = new ReteTokenList(true, 20);
  private boolean changed;
  private TokenIterator iterator = new TokenIterator();

  public AlphaNode.TokenIterator getTokenIterator(int levelIndex, BvReteToken token) {
    changed = true;
    iterator.reset(levelIndex, token);
    return iterator;
  }

  /**
   * Stores the token in its own level's list before iterating the other level, so tokens arriving
   * later on the other side will find it.
   */
  public AlphaNode.TokenIterator getMatchIterator(int levelIndex, BvReteToken token) {
    changed = true;
    if(levelIndex == 0) {
      level0Tokens.addToken(token);
    } else {
      level1Tokens.addToken(token);
    }
    iterator.reset(levelIndex, token);
    return iterator;
  }

  public void clear() {
    level0Tokens.clear();
    level1Tokens.clear();
  }

  /**
   * Reports the number of levels, not the number of stored tokens.
   */
  public int size() {
    return 2;
  }

  public boolean removeToken(int levelIndex, BvReteToken token) {
    ReteTokenList tokenList = null;
    if(levelIndex == 0) {
      tokenList = level0Tokens;
    } else {
      tokenList = level1Tokens;
    }
    return tokenList.removeMatchingSubTokens(token);
  }

  public String toString() {
    return "BvTwoLevelAlphaMemory:" + level0Tokens.count + ":" +
        level1Tokens.count;
  }

  private class TokenIterator implements AlphaNode.TokenIterator {
    private int levelIndex;
    private ReteTokenList currentList;
    private int position;

    TokenIterator() {}

    public BvReteToken[] getTokens() {
      // Overwrites only the other level's slot; the slot filled by reset keeps the incoming token.
      tokenBuffer[levelIndex] = currentList.tokens[position++];
      return tokenBuffer;
    }

    public boolean hasNext() {
      return position < currentList.count;
    }

    /**
     * E.g. a level-0 token is placed in slot 0, and iteration then runs over the level-1 list,
     * filling slot 1.
     */
    public void reset(int levelIndex, BvReteToken token) {
      tokenBuffer[levelIndex] = token;
      if(levelIndex == 0) {
        currentList = level1Tokens;
        this.levelIndex = 1;
      } else {
        currentList = level0Tokens;
        this.levelIndex = 0;
      }
      position = 0;
    }
  }
}
