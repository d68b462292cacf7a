/*
 * Growable array of tokens that can test whether a token, or any token containing a sub-token, is
 * present and remove it. Matching follows a mode fixed at construction: identity mode compares
 * fact references, the other mode compares type references and fact ids through hasFact. Removal
 * shifts later entries left, so the search loops run from the end and removing inside them skips
 * nothing.
 */
package com.melsanix.qrules.network1;

public class ReteTokenList {

	boolean identityMatch;//<--- WARNING do not set this value except during construction 
								// If the value is changed, the results are undefined
	BvReteToken[] tokens;
	int count;
	
	public ReteTokenList(boolean identityMatch) {
		this(identityMatch, 10);
	}
	public ReteTokenList(boolean identityMatch, int initialCapacity) {
		tokens = new BvReteToken[initialCapacity];
		this.identityMatch = identityMatch;
	}
	
	public void addToken(BvReteToken token) {
		if (count < tokens.length) {
			tokens[count++] = token;
		} else {
			// Grows to five times the current count, e.g. a full list of 10 becomes 50 slots.
			int newSize = count * 5;
			BvReteToken[] newTokens = new BvReteToken[newSize];
			System.arraycopy(tokens, 0, newTokens, 0, count);
			tokens = newTokens;
			tokens[count++] = token;
		}
	}
	
	public void clear() {
		// Nulls the used slots so cleared tokens are no longer referenced; capacity is kept.
		for (int i = 0; i<count; i++) {
			tokens[i] = null;
		}
		count = 0;
	}
	
	/**
	 * Reports whether a matching token is stored, removing the last-added match when
	 * removeMatchingToken is set.
	 */
	public boolean containsReteToken(BvReteToken token, boolean removeMatchingToken) {
		int factCount = token.getFactCount();
		// A fact-less token matches any entry, and entry 0 is the one removed.
		if (factCount == 0) {
			if (count > 0) {
				if (removeMatchingToken) {
					removeToken(0);
				}
				return true;
			} else {
				return false;
			}
		}
		if (!identityMatch) {
			// Single-fact tokens match only stored single-fact tokens with the same type reference
			// and fact id.
			if (factCount == 1) {
				
				String factType = ((BvReteToken)token).getFactTypes()[0];
				BvReteFact fact = token.getFact(0);
				for (int i=count-1; i>=0; i--) {
					BvReteToken aToken = tokens[i];
					if (aToken.getFactCount() == 1 && aToken.hasFact(factType, fact.factId)) {
						if (removeMatchingToken) {
							removeToken(i);
						}
						return true;
					}
				}
				return false;
			} else {
				// Multi-fact tokens must be FactArrayToken; a stored token matches when it has the
				// same fact count and holds every type/id pair, in any order.
				FactArrayToken currentToken = (FactArrayToken)token;
				BvReteFact[] facts = currentToken.facts;
				String[] factTypesArray = currentToken.factTypes;
				for (int i=count-1; i>=0; i--) {
					BvReteToken aToken = tokens[i];
					if (aToken.getFactCount() == factCount) {
						boolean tokensMatch = true;
						for (int j = factCount-1; j>=0; j--) {
							if (!aToken.hasFact(factTypesArray[j], facts[j].factId)) {
								tokensMatch = false;
								break;
							}
						}
						if (tokensMatch) {
							if (removeMatchingToken) {
								removeToken(i);
							}
							return true;
						}
					}
				}
				return false;
			}
		} else {
			// Compares each stored token's first fact by reference.
			if (factCount == 1) {
				BvReteFact tokenFact = token.getFact(0);
				for (int i=count-1; i>=0; i--) {
					if (tokens[i].getFact(0) == tokenFact) {
						if (removeMatchingToken) {
							removeToken(i);
						}
						return true;
					}
				}
				return false;
			} else {
				// Every stored token is cast to FactArrayToken and compared slot by slot by
				// reference, so equal facts must sit at the same positions.
				FactArrayToken currentToken = (FactArrayToken)token;
				for (int i=count-1; i>=0; i--) {
					FactArrayToken arrToken = (FactArrayToken)tokens[i];
					boolean tokensMatch = true;
					for (int j = factCount-1; j>=0; j--) {
						if (currentToken.facts[j] != arrToken.facts[j]) {
							tokensMatch = false;
							break;
						}
					}
					if (tokensMatch) {
						if (removeMatchingToken) {
							removeToken(i);
						}
						return true;
					}
				}
				return false;
			}
		}
	}
	
	public BvReteToken getToken(int index) {
		if (index < 0) {
			throw new IllegalArgumentException("index must be > 0: "+index);
		}
		if (index >= count) {
			throw new IllegalArgumentException("Index out of range: "+index+" must be < "+count);
		}
		return tokens[index];
	}
	
	/**
	 * Removes every stored token containing the sub-token and reports whether any went; an empty
	 * sub-token clears the whole list.
	 */
	public boolean removeMatchingSubTokens(BvReteToken subToken) {
		boolean retVal = false;
		if (count == 0) {
			return false;
		}
		int subTokenFactCount = subToken.getFactCount();
		if (subTokenFactCount == 0) {
			clear();
			return true;
		}
		
		if (identityMatch) {
			// Finds the sub-token's type position in the first stored token and assumes every
			// stored token shares that layout; an absent type removes nothing.
			if (subTokenFactCount == 1) {
				// find fact type index
				int typeIndex = -1;
				String myType = (String)((BvReteToken)subToken).getFactTypes()[0];
				
				String[] factTypes = (String[])((BvReteToken)tokens[0]).getFactTypes();
				
				for (int i=0; i<factTypes.length; i++) {
					if (factTypes[i] == myType) {
						typeIndex = i;
						break;
					}
				}
				if (typeIndex == -1) {
					return false;
				}
				
				BvReteFact tokenFact = subToken.getFact(0);
				for (int i=count-1; i>=0; i--) {
					if (tokens[i].getFact(typeIndex) == tokenFact) {
						removeToken(i);
						retVal = true;
					}
				}
			} else {
				// Multi-fact sub-tokens are matched by type and id through hasFact even in
				// identity mode.
				FactArrayToken mrt = (FactArrayToken)subToken;
				for (int i=count-1; i>=0; i--) {
					boolean isSubToken = true;
					BvReteToken aToken = tokens[i];
					for (int j = mrt.facts.length-1; j>=0; j--) {
						if (!aToken.hasFact(mrt.factTypes[j], mrt.facts[j].factId)) {
							isSubToken = false;
							break;
						}
					}
					if (isSubToken) {
						removeToken(i);
						retVal = true;
					}
				}
			}
		} else {
			if (subTokenFactCount == 1) {
				String myType = (String)((BvReteToken)subToken).getFactTypes()[0];
				BvReteFact tokenFact = subToken.getFact(0);
				for (int i=count-1; i>=0; i--) {
					if (tokens[i].hasFact(myType, tokenFact.factId)) {
						removeToken(i);
						retVal = true;
					}
				}
			} else {
				FactArrayToken mrt = (FactArrayToken)subToken;
				for (int i=count-1; i>=0; i--) {
					boolean isSubToken = true;
					BvReteToken aToken = tokens[i];
					for (int j = mrt.facts.length-1; j>=0; j--) {
						if (!aToken.hasFact(mrt.factTypes[j], mrt.facts[j].factId)) {
							isSubToken = false;
							break;
						}
					}
					if (isSubToken) {
						removeToken(i);
						retVal = true;
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Example: count 4, index 1 copies entries 2..3 down to 1..2 and count becomes 3.
	 */
	public void removeToken(int index) {
		if (index == count - 1) {
			tokens[index] = null;
			--count;
		} else {
			System.arraycopy(tokens, index+1, tokens, index, count-index-1);
			--count;
		}
	}
	
	public int tokenCount() {
		return count;
	}
}
