package com.melsanix.qrules.network1;

/**
 * This class is used to fetch operations to be applied to given types.
 */
public class OperationFactory {
  /**
   * Disallow access.
   */
  private OperationFactory() {
    super();
  }

  /**
   * Gets an operator that acts on two numeric values of different types.  
   *
   * @param lhsType The type of the left hand side field.
   * @param rhsType The type of the right hand side field.
   * @return op The operator that accepts two value arguments of type rhsType & lhsType.
   */
  public static Operator divisionOperator(final int lhsType, final int rhsType) {
    // Starts as null, but every path either assigns it or throws, so a null is never returned.
    Operator retVal = null;
    // Both sides must be numeric, because getWiderType and the typed division operators are only
    // used for numeric types.
    if (! (BvValueTypes.isNumeric(lhsType) && BvValueTypes.isNumeric(rhsType))) {
      throw new IllegalArgumentException("Both lhsType and rhsType should be numeric: " + lhsType + "::" + rhsType);
    }

    if (lhsType == rhsType) {
      retVal = DivisionOperators.forType(lhsType);
    } else {
      // Mixed types are promoted to the wider of the two, and only the narrower side is cast
      // before the typed operator runs.
      final int finalType = BvValueTypes.getWiderType(lhsType, rhsType);
      // When the left side is already the wider type, only the right side needs casting, so a
      // right-hand casting wrapper is used.
      if (finalType == lhsType) {
        retVal = new RhsTypeCastingOperator(DivisionOperators.forType(finalType), finalType);
      } else {
        retVal = new LhsTypeCastingOperator(DivisionOperators.forType(finalType), finalType);
      }
    }
    return retVal;
  }

  /**
   * Gets an operator that acts on two fields/values that can be potentially of different types.  
   *
   * @param lhsType The type of the left hand side field.
   * @param rhsType The type of the right hand side field.
   * @return op The operator that accepts two value arguments of type rhsType & lhsType.
   */
  public static Operator equalityOperator(final int lhsType, final int rhsType) {
    Operator retVal = null;
    // Type 13 on either side takes priority over every other rule, including the null checks on
    // type 12.
    if ((lhsType == BvValueTypes.ANY_TYPE) || (rhsType == BvValueTypes.ANY_TYPE)) {
      retVal = EqualityOperatorFactory.forType(13);
    } else if (lhsType == BvValueTypes.NULL_TYPE) {
      // A left side of type 12 switches to a null check and the right value is not compared.
      retVal = NullCheckOperator.getInstance();
    } else if (rhsType == BvValueTypes.NULL_TYPE) {
      // NullCheckOperator2 only tests the first value, so it is handed the side that is not of
      // type 12.
      retVal = NullCheckOperator2.getInstance();
    } else {
      if (lhsType == rhsType) {
        retVal = EqualityOperatorFactory.forType(lhsType);
      } else if ((lhsType == BvValueTypes.STRING_TYPE) || (rhsType == BvValueTypes.STRING_TYPE)) {
        if (lhsType == BvValueTypes.STRING_TYPE) {
          retVal =
              new RhsTypeCastingOperator(EqualityOperatorFactory.forType(7),
                  7);
        } else {
          retVal =
              new LhsTypeCastingOperator(EqualityOperatorFactory.forType(7),
                  7);
        }
      } else {
        if (BvValueTypes.isNumeric(lhsType) && BvValueTypes.isNumeric(rhsType)) {
          final int finalType = BvValueTypes.getWiderType(lhsType, rhsType);
          if (finalType == lhsType) {
            retVal = new RhsTypeCastingOperator(EqualityOperatorFactory.forType(finalType), finalType);
          } else {
            retVal = new LhsTypeCastingOperator(EqualityOperatorFactory.forType(finalType), finalType);
          }
        } else {
          // Mixed types that are not both numeric fall back to the type 10 operator instead of
          // throwing.
          retVal = EqualityOperatorFactory.forType(10);
        }
      }
    }
    return retVal;
  }

  /**
   * Gets an operator that acts on two fields/values that can be potentially of different types.
   *
   * @param lhsType The type of the left hand side field.
   * @param rhsType The type of the right hand side field.
   * @return op The operator that accepts two value arguments of type rhsType & lhsType.
   */
  public static Operator greaterEqualOperator(final int lhsType, final int rhsType) {
    Operator retVal = null;
    if (lhsType == rhsType) {
      // With equal types, no cast is needed and the typed operator is used directly.
      retVal = TypeOperators.getOperatorForType(lhsType);
    } else {
      // A mismatch with type 7 on one side casts the other side to type 7. This is checked before
      // the numeric widening.
      if ((lhsType == BvValueTypes.STRING_TYPE) || (rhsType == BvValueTypes.STRING_TYPE)) {
        if (lhsType == BvValueTypes.STRING_TYPE) {
          retVal =
              new RhsTypeCastingOperator(TypeOperators.getOperatorForType(7),
                  7);
        } else {
          retVal =
              new LhsTypeCastingOperator(TypeOperators.getOperatorForType(7),
                  7);
        }
      } else {
        if (BvValueTypes.isNumeric(lhsType) && BvValueTypes.isNumeric(rhsType)) {
          final int finalType = BvValueTypes.getWiderType(lhsType, rhsType);
          if (finalType == lhsType) {
            retVal = new RhsTypeCastingOperator(TypeOperators.getOperatorForType(finalType), finalType);
          } else {
            retVal = new LhsTypeCastingOperator(TypeOperators.getOperatorForType(finalType), finalType);
          }
        } else {
          // Non-numeric mixed types fall back to type 10, which TypeOperators maps to a comparison
          // that yields false instead of throwing.
          retVal = TypeOperators.getOperatorForType(10);
        }
      }
    }
    return retVal;
  }

  /**
   * Gets an operator that acts on two fields/values that can be potentially of different types.  
   *
   * @param lhsType The type of the left hand side field.
   * @param rhsType The type of the right hand side field.
   * @return op The operator that accepts two value arguments of type rhsType & lhsType.
   */
  public static Operator comparatorOperator(final int lhsType, final int rhsType) {
    Operator retVal = null;
    // This follows the same dispatch as greaterEqualOperator: equal types, then type 7, then
    // numeric widening, then type 10.
    if (lhsType == rhsType) {
      retVal = ComparatorFactory.forType(lhsType);
    } else {
      if ((lhsType == BvValueTypes.STRING_TYPE) || (rhsType == BvValueTypes.STRING_TYPE)) {
        if (lhsType == BvValueTypes.STRING_TYPE) {
          retVal =
              new RhsTypeCastingOperator(ComparatorFactory.forType(7),
                  7);
        } else {
          retVal =
              new LhsTypeCastingOperator(ComparatorFactory.forType(7),
                  7);
        }
      } else {
        if (BvValueTypes.isNumeric(lhsType) && BvValueTypes.isNumeric(rhsType)) {
          final int finalType = BvValueTypes.getWiderType(lhsType, rhsType);
          if (finalType == lhsType) {
            retVal = new RhsTypeCastingOperator(ComparatorFactory.forType(finalType), finalType);
          } else {
            retVal = new LhsTypeCastingOperator(ComparatorFactory.forType(finalType), finalType);
          }
        } else {
          retVal = ComparatorFactory.forType(10);
        }
      }
    }
    return retVal;
  }

  /**
   * Gets an operator that acts on two fields/values that can be potentially of different types.
   *
   * @param lhsType The type of the left hand side field.
   * @param rhsType The type of the right hand side field.
   * @return op The operator that accepts two value arguments of type rhsType & lhsType.
   */
  public static Operator lessOrEqualOperator(final int lhsType, final int rhsType) {
    Operator retVal = null;
    // This follows the same dispatch as greaterEqualOperator, but uses OperatorFactory2.
    if (lhsType == rhsType) {
      retVal = OperatorFactory2.forType(lhsType);
    } else {
      if ((lhsType == BvValueTypes.STRING_TYPE) || (rhsType == BvValueTypes.STRING_TYPE)) {
        if (lhsType == BvValueTypes.STRING_TYPE) {
          retVal =
              new RhsTypeCastingOperator(OperatorFactory2.forType(7),
                  7);
        } else {
          retVal =
              new LhsTypeCastingOperator(OperatorFactory2.forType(7),
                  7);
        }
      } else {
        if (BvValueTypes.isNumeric(lhsType) && BvValueTypes.isNumeric(rhsType)) {
          final int finalType = BvValueTypes.getWiderType(lhsType, rhsType);
          if (finalType == lhsType) {
            retVal = new RhsTypeCastingOperator(OperatorFactory2.forType(finalType), finalType);
          } else {
            retVal = new LhsTypeCastingOperator(OperatorFactory2.forType(finalType), finalType);
          }
        } else {
          retVal = OperatorFactory2.forType(10);
        }
      }
    }
    return retVal;
  }

  /**
   * Gets an operator that acts on two fields/values that can be potentially of different types.
   *
   * @param lhsType The type of the left hand side field.
   * @param rhsType The type of the right hand side field.
   * @return op The operator that accepts two value arguments of type rhsType & lhsType.
   */
  public static Operator lessThanOperator(final int lhsType, final int rhsType) {
    Operator retVal = null;
    // This follows the same dispatch as greaterEqualOperator, but uses LessThanOperatorFactory.
    if (lhsType == rhsType) {
      retVal = LessThanOperatorFactory.forType(lhsType);
    } else {
      if ((lhsType == BvValueTypes.STRING_TYPE) || (rhsType == BvValueTypes.STRING_TYPE)) {
        if (lhsType == BvValueTypes.STRING_TYPE) {
          retVal =
              new RhsTypeCastingOperator(LessThanOperatorFactory.forType(7),
                  7);
        } else {
          retVal =
              new LhsTypeCastingOperator(LessThanOperatorFactory.forType(7),
                  7);
        }
      } else {
        if (BvValueTypes.isNumeric(lhsType) && BvValueTypes.isNumeric(rhsType)) {
          final int finalType = BvValueTypes.getWiderType(lhsType, rhsType);
          if (finalType == lhsType) {
            retVal = new RhsTypeCastingOperator(LessThanOperatorFactory.forType(finalType), finalType);
          } else {
            retVal = new LhsTypeCastingOperator(LessThanOperatorFactory.forType(finalType), finalType);
          }
        } else {
          retVal = LessThanOperatorFactory.forType(10);
        }
      }
    }
    return retVal;
  }

  /**
   * Obtains an Operator that can be applied to given left and the right hand sides.
   *
   * @param lhsType the type of the left hand side argument.
   * @param rhsType the type of the right hand side argument.
   *
   * @return the operator specific to the types of the operants.
   */
  public static Operator numericOperator(final int lhsType, final int rhsType) {
    Operator retVal = null;
    // Type 9 on either side is checked before the numeric check, so a non-numeric partner with
    // type 9 does not throw.
    if ((lhsType == BvValueTypes.DATE_TYPE) || (rhsType == BvValueTypes.DATE_TYPE)) {
      retVal = OperatorFactory.getOperator(9);
    } else if (!(BvValueTypes.isNumeric(lhsType) && BvValueTypes.isNumeric(rhsType))) {
      throw new IllegalArgumentException("Both lhsType and rhsType should be numeric: " + lhsType + "::" + rhsType);
    } else {
      if (lhsType == rhsType) {
        retVal = OperatorFactory.getOperator(lhsType);
      } else {
        final int finalType = BvValueTypes.getWiderType(lhsType, rhsType);
        if (finalType == lhsType) {
          retVal = new RhsTypeCastingOperator(OperatorFactory.getOperator(finalType), finalType);
        } else {
          retVal = new LhsTypeCastingOperator(OperatorFactory.getOperator(finalType), finalType);
        }
      }
    }
    return retVal;
  }

  /**
   * Gets an operator that acts on two numeric values of different types.  
   *
   * @param lhsType The type of the left hand side field.
   * @param rhsType The type of the right hand side field.
   * @return op The operator that accepts two value arguments of type rhsType & lhsType.
   */
  public static Operator multiplyOperator(final int lhsType, final int rhsType) {
    Operator retVal = null;
    // Non-numeric operands are rejected, unlike add and subtract, which accept type 9.
    if (! (BvValueTypes.isNumeric(lhsType) && BvValueTypes.isNumeric(rhsType))) {
      throw new IllegalArgumentException("Both lhsType and rhsType should be numeric: " + lhsType + "::" + rhsType);
    }

    if (lhsType == rhsType) {
      retVal = MultiplyOperators.getOperator(lhsType);
    } else {
      final int finalType = BvValueTypes.getWiderType(lhsType, rhsType);
      if (finalType == lhsType) {
        retVal = new RhsTypeCastingOperator(MultiplyOperators.getOperator(finalType), finalType);
      } else {
        retVal = new LhsTypeCastingOperator(MultiplyOperators.getOperator(finalType), finalType);
      }
    }
    return retVal;
  }

  /**
   * Gets an operator that acts on two fields/values that can be potentially of different types.
   *
   * @param lhsType The type of the left hand side field.
   * @param rhsType The type of the right hand side field.
   * @return op The operator that accepts two value arguments of type rhsType & lhsType.
   */
  public static Operator notEqualsOperator(final int lhsType, final int rhsType) {
    Operator retVal = null;
    // This mirrors equalityOperator, but with the null-check operators for type 12 swapped.
    if ((lhsType == BvValueTypes.ANY_TYPE) || (rhsType == BvValueTypes.ANY_TYPE)) {
      retVal = NotEqualsOperatorFactory.forType(13);
    } else if (lhsType == BvValueTypes.NULL_TYPE) {
      retVal = NotNullOperator2.getInstance();
    } else if (rhsType == BvValueTypes.NULL_TYPE) {
      retVal = NotNullOperator.getInstance();
    } else {
      if (lhsType == rhsType) {
        retVal = NotEqualsOperatorFactory.forType(lhsType);
      } else {
        if ((lhsType == BvValueTypes.STRING_TYPE) || (rhsType == BvValueTypes.STRING_TYPE)) {
          if (lhsType == BvValueTypes.STRING_TYPE) {
            retVal =
                new RhsTypeCastingOperator(NotEqualsOperatorFactory.forType(7),
                    7);
          } else {
            retVal =
                new LhsTypeCastingOperator(NotEqualsOperatorFactory.forType(7),
                    7);
          }
        } else {
          if (BvValueTypes.isNumeric(lhsType) && BvValueTypes.isNumeric(rhsType)) {
            final int finalType = BvValueTypes.getWiderType(lhsType, rhsType);
            if (finalType == lhsType) {
              retVal = new RhsTypeCastingOperator(NotEqualsOperatorFactory.forType(finalType), finalType);
            } else {
              retVal = new LhsTypeCastingOperator(NotEqualsOperatorFactory.forType(finalType), finalType);
            }
          } else {
            retVal = NotEqualsOperatorFactory.forType(10);
          }
        }
      }
    }
    return retVal;
  }

  /**
   * Obtains an Operator that can be applied to given left and the right hand sides.
   *
   * @param operator is the operator to be used.
   * @param lhsType the type of the left hand side argument.
   * @param rhsType the type of the right hand side argument.
   *
   * @return the operator specific to the types of the operants, or <code>null</code> for an unhandled operator.
   */
  public static Operator createOperator(final int operator, final int lhsType, final int rhsType) {
    Operator retVal = null;
    // These codes match Operator's name table: 0 is "<", 4 is "=", 6 is "in", and so on. Codes 12,
    // 13 and 18 to 22 have no case here and give null.
    switch (operator) {
      case Operators.LESS_THAN:
        retVal = lessThanOperator(lhsType, rhsType);
        break;
      case Operators.LESS_THAN_EQUALS:
        retVal = lessOrEqualOperator(lhsType, rhsType);
        break;
      case Operators.GREATER_THAN:
        retVal = comparatorOperator(lhsType, rhsType);
        break;
      case Operators.GREATER_THAN_EQUALS:
        retVal = greaterEqualOperator(lhsType, rhsType);
        break;
      case Operators.EQUALS:
        retVal = equalityOperator(lhsType, rhsType);
        break;
      case Operators.NOT_EQUALS:
        retVal = notEqualsOperator(lhsType, rhsType);
        break;
      case Operators.IN:
        // IN reuses the equality operator for the same types, because InOperator compares element
        // by element.
        retVal = new InOperator(equalityOperator(lhsType, rhsType));
        break;
      case Operators.NOT_IN:
        retVal = new NegatedOperator(new InOperator(equalityOperator(lhsType, rhsType)));
        break;
      case Operators.LIKE:
        // LIKE ignores both types.
        retVal = new WildcardMatchOperator();
        break;
      case Operators.NOT_LIKE:
        retVal = new NegatedOperator(new WildcardMatchOperator());
        break;
      case Operators.BETWEEN:
        retVal = BetweenOperator.getInstance();
        break;
      case Operators.NOT_BETWEEN:
        retVal = NotBetweenOperator.getInstance();
        break;
      case Operators.PLUS:
        retVal = addOperator(lhsType, rhsType);
        break;
      case Operators.MINUS:
        retVal = numericOperator(lhsType, rhsType);
        break;
      case Operators.MULTIPLY:
        retVal = multiplyOperator(lhsType, rhsType);
        break;
      case Operators.DIVIDE:
        retVal = divisionOperator(lhsType, rhsType);
        break;
      default:
        break;
    }
    return retVal;
  }

  /**
   * Obtains an Operator that can be applied to given left and the right hand sides.
   *
   * @param lhsType The type of the left hand side argument.
   * @param rhsType The type of the right hand side argument.
   * @return The operator specific to the types of the operants.
   */
  public static Operator addOperator(final int lhsType, final int rhsType) {
    Operator retVal = null;
    // Type 9 on either side is handled before the numeric check, as in numericOperator.
    if ((lhsType == BvValueTypes.DATE_TYPE) || (rhsType == BvValueTypes.DATE_TYPE)) {
      retVal = ArithmeticAddOperators.getOperator(9);
    } else if (!(BvValueTypes.isNumeric(lhsType) && BvValueTypes.isNumeric(rhsType))) {
      throw new IllegalArgumentException("Both lhsType and rhsType should be numeric: " + lhsType + "::" + rhsType);
    } else {
      if (lhsType == rhsType) {
        retVal = ArithmeticAddOperators.getOperator(lhsType);
      } else {
        final int finalType = BvValueTypes.getWiderType(lhsType, rhsType);
        if (finalType == lhsType) {
          retVal = new RhsTypeCastingOperator(ArithmeticAddOperators.getOperator(finalType), finalType);
        } else {
          retVal = new LhsTypeCastingOperator(ArithmeticAddOperators.getOperator(finalType), finalType);
        }
      }
    }
    return retVal;
  }

}
