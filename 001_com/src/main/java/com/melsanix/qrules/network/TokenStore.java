/*
 * Holds the two input levels of a join as two token lists. assertIterator stores the new token on
 * its level, while retractIterator stores nothing. Both reset one shared iterator over the other
 * level's tokens and put the new token in its own slot of a shared two-slot array, so each
 * getTokens call gives a pair to test. Since the iterator and array are reused, any new assert or
 * retract call restarts an iteration still in progress.
 */
package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Token memory holding the tokens of two levels.
 */

public class TokenStore implements TokenMemory {
  
  /**
   * Slot i holds the level-i token of the current pair. getTokens returns this same array each
   * time, so a caller keeping a pair must copy it.
   */
  private ReteToken[] levelTokens = new ReteToken[2];
  private List level0Tokens   = new ArrayList(20);
  private List level1Tokens   = new ArrayList(20);
  private boolean      modified;
  private TokenStoreIterator iterator;
  
  public TokenStore() {
    iterator = new TokenStoreIterator();
  }

  public MatchIterator retractIterator(int levelIndex, ReteToken tok) {
    modified = true;
    iterator.reset(levelIndex, tok);    
    return iterator;
  }

  public MatchIterator assertIterator(int levelIndex, ReteToken tok) {
    modified = true;
    if (levelIndex == 0) {
      level0Tokens.add(tok);
    }
    else {
      level1Tokens.add(tok);
    }
    iterator.reset(levelIndex, tok);
    return iterator;
  }
  
  public void clear() {
    level0Tokens.clear();
    level1Tokens.clear();
  }
  
  public int getLevelCount(){
    return 2;
  }
  
  /**
   * Removes every stored token on the level that contains the given token, scanning backwards so
   * each removal leaves the indices still to visit unchanged. Returns true if at least one was
   * removed.
   */
  public boolean removeToken(int levelIndex, ReteToken token){
    List tokenList = null;
    if (levelIndex == 0) {
      tokenList = level0Tokens;
    }
    else {
      tokenList = level1Tokens;
    }
    boolean retVal = false;
    for (int i = tokenList.size()-1; i >=0; i--) {
      ReteToken oldToken = (ReteToken)tokenList.get(i);
        if (oldToken.contains(token)) {
	retVal = true;
	tokenList.remove(i);
      }
    }
    return retVal;
  }

  private class TokenStoreIterator implements TokenMemory.MatchIterator
  {
    private int targetLevel;
    private List tokenList;
    private int position;

    TokenStoreIterator()
    {
    }

    public ReteToken[] getTokens()
    {
      // Fills the opposite level's slot with the next stored token and advances.
      levelTokens[targetLevel] = (ReteToken) tokenList.get(position++);
      return levelTokens;
    }

    public boolean hasNext()
    {
      return position < tokenList.size();
    }


    public void reset(int levelIndex, ReteToken token)
    {
      levelTokens[levelIndex] = token;
      // A level-0 token is matched against level-1 tokens, and any other level index against
      // level-0 tokens.
      if (levelIndex == 0)
        {
          tokenList = level1Tokens;
	targetLevel = 1;
        }
      else
        {
          tokenList = level0Tokens;
          targetLevel = 0;
        }
      position = 0;
    }
  }
}
