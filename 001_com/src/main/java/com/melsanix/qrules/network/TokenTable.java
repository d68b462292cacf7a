package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Token table that stores tokens by level and iterates over their
 * combinations with a cursor
 * 
 */
public class TokenTable implements TokenMemory {
	private List[] tokenLevels;
	private TokenCursor cursor;

	/**
	 * Construct with the number of levels in token to be stored.
	 */
	public TokenTable(int levels) {
		// Each level needs its own list. Two levels or fewer are refused here.
		if (levels <= 2) {
			throw new IllegalArgumentException("levels has to be > 2: " + levels);
		}
		tokenLevels = new List[levels];
		for (int i = 0; i < levels; i++) {
			tokenLevels[i] = new ArrayList(20);
		}
		cursor = new TokenCursor();
	}

	/**
	 * Nothing is stored; the given token is joined with the tokens already on the other levels.
	 */
	public MatchIterator retractIterator(int levelIndex, ReteToken token) {
		cursor.setToken(levelIndex, token);
		return cursor;
	}

	/**
	 * The token is stored before iterating, so it also counts toward the empty check in setToken.
	 */
	public MatchIterator assertIterator(int levelIndex, ReteToken token) {
		tokenLevels[levelIndex].add(token);
		cursor.setToken(levelIndex, token);
		return cursor;
	}

	public void clear() {
		for (int i = tokenLevels.length - 1; i >= 0; i--) {
			tokenLevels[i].clear();
		}
	}

	public int getLevelCount() {
		return tokenLevels.length;
	}

	/**
	 * Removes every stored token that contains the given one, scanning backward so removal does
	 * not shift the indices still to visit.
	 */
	public boolean removeToken(int levelIndex, ReteToken token) {
		boolean retVal = false;
		List tokenList = tokenLevels[levelIndex];

		for (int i = tokenList.size() - 1; i >= 0; i--) {
			ReteToken oldToken = (ReteToken)tokenList.get(i);
			if (oldToken.contains(token)) {
				retVal = true;

				tokenList.remove(i);
			}
		}
		return retVal;
	}

	/**
	 * iterator used for drilling down the various levels of token table
	 */
	private class TokenCursor implements MatchIterator {

		/** token array */
		private ReteToken[] tokens;

		/** current search index */
		private int[] indices;

		/** flag indicating whether this cursor has more values to return */
		private boolean hasMore;

		/** level at which a token has changed */
		private int changedLevel;

		public TokenCursor() {
			this.tokens = new ReteToken[tokenLevels.length];
			this.indices = new int[tokenLevels.length];
			this.changedLevel = -1;
		}

		/**
		 * Works like an odometer: the last level turns fastest, and the changed level stays fixed
		 * at its set token.
		 */
		public ReteToken[] getTokens() {
			if (!hasMore) {
				throw new NoSuchElementException("No more combinations of tokens available");
			}

			// Fills every level except the changed one from the current indices.
			for (int i = tokens.length - 1; i >= 0; i--) {
				if (i != changedLevel)
					tokens[i] = (ReteToken)tokenLevels[i].get(indices[i]);
			}
			hasMore = false;

			// handle special case
			if (changedLevel == 0) {
				for (int i = tokens.length - 1; i >= 1; i--) {
					int indexAtLevel = ++indices[i];

					if (indexAtLevel < tokenLevels[i].size()) {
						hasMore = true;
						break;
					} else {
						indices[i] = 0;
					}
				}
				// end of special case
			} else {
				for (int i = tokens.length - 1; i >= 0; i--) {
					if (i != changedLevel) {
						int indexAtLevel = ++indices[i];

						if (indexAtLevel < tokenLevels[i].size()) {
							hasMore = true;
							break;
						} else {
							indices[i] = 0;
							// If level 0 wraps, the walk is done. Wrapping at any other level
							// carries over to the level above.
							hasMore = i != 0;
						}
					}
				}
			}
			return tokens;
		}

		public boolean hasNext() {
			return hasMore;
		}

		/**
		 * sets the value of the token at specified level
		 */
		public void setToken(int levelIndex, ReteToken token) {
			tokens[levelIndex] = token;
			changedLevel = levelIndex;
			hasMore = true;
			for (int i = indices.length - 1; i >= 0; i--) {
				indices[i] = 0;
				if (tokenLevels[i].size() == 0) {
					hasMore = false;
					break;
				}
			}
			// marker for uninitialized index
			indices[changedLevel] = -1;
		}
	}
}
