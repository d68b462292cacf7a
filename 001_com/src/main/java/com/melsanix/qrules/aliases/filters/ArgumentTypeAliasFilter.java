package com.melsanix.qrules.aliases.filters;

import com.melsanix.qrules.aliases.AbstractAliasFilter;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.util.CompareUtil;
import com.melsanix.qrules.util.PrimitiveUtil;

/**
 * The ArgumentTypeAliasFilter filter is a filter that only allows aliases
 * that are for methods that take a particular type as an argument. Argument types
 * such as String, Integer etc are recognized. However user defined classes or
 * imported classes can also be specified as
 * the argument type. <br>
 * The ArgumentTypeAliasFilter has a property called {@link #strictTypeChecking strict type checking}.
 * <p>
 * If the {@link #strictTypeChecking strict type checking} flag is set to true
 * then only those argument types that are exactly the same as the specified
 * argument type are accepted.
 * </p><p>
 * If the {@link #strictTypeChecking strict type checking} flag is set to false
 * and an alias set is given, then argument types that are compatible numeric
 * primitives or that can be assigned to the specified argument type are also accepted.
 * </p>
 */

public class ArgumentTypeAliasFilter extends AbstractAliasFilter {

  private String argType;
  private int fArgumentIndex;
    /**
     * Defaults to true; only the four-argument constructor can turn it off.
     */
    private boolean strictTypeChecking = true;
    /**
     * Stays null with the two-argument constructor, which turns the loose check off even when
     * strict checking is false.
     */
    private AliasSet aSet;

  /**
   * Constructor specifying the argument index and argument type to be checked to allow an alias.
   * The argument index is the position of the argument. The default value for
   * strict type check is true.
   * @param argumentType String the argument type to be looked for in a given argument index.
   * @param argumentIndex int the index of the argument being filtered.
   */
    public ArgumentTypeAliasFilter(String argumentType, int argumentIndex) {
    argType = argumentType;
    fArgumentIndex = argumentIndex;
  }

  /**
   * Constructor specifying the argument index and argument type to be checked to allow an alias.
   * The argument index is the position of the argument.
   * @param type String the argument type to be looked for in a given argument index.
   * @param argumentIndex int the index of the argument being filtered.
   * @param strictTypeChecking boolean - if set to true then only the argument types exactly matching the argument
   * type specified will be accepted.
   * If set to false then argument types that are compatible with the
   * specified argument type will be accepted as well.
   * @param aliasSet AliasSet - the AliasSet of aliases the alias being considered belongs to.
   */
    public ArgumentTypeAliasFilter(String type, int argumentIndex, boolean strictTypeChecking, AliasSet aliasSet) {
        this.argType = type;
        this.fArgumentIndex = argumentIndex;
        this.strictTypeChecking = strictTypeChecking;
        this.aSet = aliasSet;
    }

  /**
   * Checks to see if an alias has the argument type as specified in the filter for the specified argument index.
   * If it does the alias is accepted.
   *
   *
   * @param localeCode  String - the locale of the alias names assumed by this filter
   * @param alias      Alias - the alias which will be checked
   * @return boolean - true if the alias has a matching argument type at the argument index in the filter.
   */
    @Override
  public boolean accept(String localeCode, Alias alias) {
    if (alias == null) throw new IllegalArgumentException("Alias can not be null");

        boolean retVal = false;

    // get the class and member pair for the given alias.
    ClassAndMemberPair cmPair = alias.getPair();

      /* Check if the method's argument at the specified argument index
      * is the same as the specified argument.
      */
        String argumentType = (this.fArgumentIndex >= 0 && this.fArgumentIndex < cmPair.getParams().size()) ? cmPair.getParamType(this.fArgumentIndex) : null;
        // An index out of range leaves retVal false instead of comparing.
        if ((this.fArgumentIndex >= 0) && (this.fArgumentIndex < cmPair.getParams().size()))
            retVal = CompareUtil.compareObjects(argumentType, argType);


    // if not strict type checking and the argument types can be assigned to each other.
       if( !strictTypeChecking && aSet != null) {
           // if both can be treated as numbers
          // and not equal to double or float
          // then soft comparison is true

            if (PrimitiveUtil.canBeTreatedAsNumeric(this.argType) && PrimitiveUtil.canBeTreatedAsPrimitive(this.argType)) {
                // For an integral target only integral arguments match: int accepts long but not
                // double. For float or double targets any numeric argument matches.
                if (!(this.argType.equals("float") || (this.argType.equals("double")))) {
                    if ((PrimitiveUtil.canBeTreatedAsPrimitive(argumentType) && (PrimitiveUtil.canBeTreatedAsNumeric(argumentType))) && (!(argumentType.equals("float")) && !(argumentType.equals("double")))) {
                        retVal = true;
                    }

                } else {
                // could be float or double
                    if (PrimitiveUtil.canBeTreatedAsPrimitive(argumentType) && PrimitiveUtil.canBeTreatedAsNumeric(argumentType)) {
                        retVal = true;
                    }
                }

            }

            // Assignability is checked as well, so a subtype argument also matches in loose mode.
            boolean returnValue = aSet.canBeAssigned(argumentType, this.argType);
            return retVal || returnValue;
        }

    return  retVal;
  }

}
