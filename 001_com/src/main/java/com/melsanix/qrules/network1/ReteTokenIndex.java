package com.melsanix.qrules.network1;

import java.util.NoSuchElementException;

/**
 * This index maintains a set of combinations of RETE tokens. These tokens are added at different
 * levels in # of levels. This provides methods to fetch combinations of tokens at each filter
 * level.
 */
public class ReteTokenIndex implements AlphaNode.TokenMemory {
  private TokenCombinationIterator combinationIterator;

  private ReteTokenList[] levels;

  /**
   * Constructs an instance of this class with the given levels.
   *
   * @param levels is the number of network levels for which this index is used.
   */
  public ReteTokenIndex(final int levels) {
    // At least three levels are required.
    if (levels <= 2) {
      throw new IllegalArgumentException("levels has to be > 2: " + levels);
    }

    this.levels = new ReteTokenList[levels];
    for (int i = 0; i < levels; i++) {
      // Each level starts with a capacity of 20.
      this.levels[i] = new ReteTokenList(true, 20);
    }

    // There is a single shared iterator, so a new setFixedToken call resets any iteration already
    // in progress.
    this.combinationIterator = new TokenCombinationIterator();
  }

  /**
   * Gets the iterator using which all matching combinations of tokens for all levels can be
   * retrieved.
   * 
   * @param levelIndex if the level for which token iterator has to be fetched.
   * @param token the token for which the iterator has to contain a fixed token.
   * @return the iterator using which all matching combinations of tokens for all levels can be
   *                     retrieved.
   */
  public AlphaNode.TokenIterator getTokenIterator(final int levelIndex, final BvReteToken token) {
    this.combinationIterator.setFixedToken(levelIndex, token);
    return this.combinationIterator;
  }

  /**
   * Adds the token at the given level and gets the iterator using which all matching
   * combinations of tokens for all levels can be retrieved.
   * 
   * @param levelIndex is the level for which matching combinations of tokens is needed.
   * @param token the token for which the iterator has to contain a fixed token.
   * @return the iterator using which all matching combinations of tokens for all levels can be
   *                     retrieved.
   */
  public AlphaNode.TokenIterator getMatchIterator(final int levelIndex, final BvReteToken token) {
    // The token is stored before the iterator is reset, so combinations can include the token
    // itself at its own level.
    this.levels[levelIndex].addToken(token);    
    this.combinationIterator.setFixedToken(levelIndex, token);    
    return this.combinationIterator;
  }

  /**
   * Clears this memory of all tokens stored.
   */
  public void clear() {
    // Levels are cleared from the last to the first.
    for (int i = levels.length - 1; i >= 0; i--) {
      levels[i].clear();
    }
  }

  /**
   * The number of memory levels maintained by this index.
   * 
   * @return the number of memory levels maintained by this index.
   */
  public int size() {
    return levels.length;
  }

  /**
   * Removes the specified fixed token from all relevant levels - i.e., instances that contain the
   * fixed token are removed from the index.
   * 
   * @param levelIndex is the level, 0-based for which the argument token is going to be fixed.
   * @param token is the token that is going contain at position <code>levelIndex</code>.
   * @return <code>true</code> if at least one token is removed, else <code>false</code>.
   */
  public boolean removeToken(final int levelIndex, final BvReteToken token) {
    return levels[levelIndex].removeMatchingSubTokens(token);
  }

  /**
   * An api that helps cycling through all combinations of tokens stored at different levels. This
   * iterator refreshes itself upon every call to the setFixedToken() and cycles through all
   * combinations of tokens at all levels for which the given token will end up at the specified
   * level and the tokens at other levels cycle through all their elements.
   */
  private class TokenCombinationIterator implements AlphaNode.TokenIterator {
    private BvReteToken[] currentTokens;

    private boolean hasMoreCombinations;

    private int[] levelIndices;

    private int fixedLevel;

    /**
     * Constructs an instance of this class.
     */
    public TokenCombinationIterator() {
      this.currentTokens = new BvReteToken[levels.length];
      this.levelIndices = new int[levels.length];
      this.fixedLevel = -1;
    }

    /**
     * An array of tokens where each token corresponds to a different level. This array returned by
     * this method can be safely modified by the caller before subsequent calls to this method are
     * made. Otherwise, results are undefined.
     * 
     * @return an array of tokens where each token corresponds to a different level. The array
     *           index also corresponds to the level.
     */
    public BvReteToken[] getTokens() {
      if (!this.hasMoreCombinations) {
        throw new NoSuchElementException("No more combinations of tokens available");
      }
      for (int i = currentTokens.length - 1; i >= 0; i--) {
        if (i != fixedLevel) {
          // Tokens are read through each level's own index. The fixed level keeps the token set by
          // setFixedToken.
          currentTokens[i] = levels[i].tokens[levelIndices[i]];
        }
      }
      
      this.hasMoreCombinations = false;
      // With level 0 fixed, an odometer runs over levels 1 and up. It ends when they all wrap to
      // 0.
      if (this.fixedLevel == 0) {
        for (int i = currentTokens.length - 1; i >= 1; i--) {
          // The last level counts up fastest. For example, with counts 2 and 3 at levels 1 and 2,
          // the order is (0,0), (0,1), (0,2), (1,0), and so on.
          int indexAtLevel = (++levelIndices[i]);
          if (indexAtLevel < levels[i].count) {
            this.hasMoreCombinations = true;
            break;
          } else {
            levelIndices[i] = 0;
          }
        }
      } else {
        for (int i = currentTokens.length - 1; i >= 0; i--) {
          if (i == this.fixedLevel) {
            continue;
          }
          //We are lucky to note that we have a chance to break away from the loop if the current
          //index is less than the count at the given index and if the current index is not zero
          //(that is, we are here not because we exhausted all permutations for all required levels
          // but we did comb through all tokens at the current level after combing through all others
          //at levels  above).
          int indexAtLevel = (++levelIndices[i]);
          if (indexAtLevel < levels[i].count) {
            this.hasMoreCombinations = true;
            break;
          } else {
            levelIndices[i] = 0;
            // A wrap at level 0 ends the iteration. A wrap at any other level carries into the
            // next lower one.
            hasMoreCombinations = (i != 0);
          }
        }        
      }

      return currentTokens;
    }

    /**
     * @return <code>true</code> if there are more combinations of tokens for given level and fixed
     *           token, else <code>false</code>.
     */
    public boolean hasNext() {
      return this.hasMoreCombinations;
    }

    /**
     * Sets the argument token as a permenant token in this iterator at the given level index. That
     * is, the token at this level is same for subsequent combinations of tokens produced by this
     * iterator and all other tokens change. This has the effect of of reseting this iterator.
     * 
     * @param levelIndex is the 0-based level for which the argument token is fixed.
     * @param token is the token that is fixed the given level.
     */
    public void setFixedToken(final int levelIndex, final BvReteToken token) {
      // currentTokens is shared and returned to callers. The fixed slot stays set between resets.
      currentTokens[levelIndex] = token;
      this.fixedLevel = levelIndex;
      this.hasMoreCombinations = true;
      for (int i = levelIndices.length - 1; i >= 0; i--) {
        if (i == levelIndex) {
          continue;
        }
        this.levelIndices[i] = 0;
        // Any empty level other than the fixed one means no combination exists.
        if (levels[i].count == 0) {
          this.hasMoreCombinations = false;
          break;
        }
      }
      // The fixed level's index is never read by getTokens. The -1 only marks it.
      this.levelIndices[this.fixedLevel] = -1;
    }
  }

}
