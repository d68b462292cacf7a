/*
 * Converts values between the util Value type and this package's Value. fromUtilValue maps each
 * util type to a fixed type code, asking BvValueTypes for the code when a number, or any unlisted
 * type, carries a reference object. toUtilValue wraps only the data.
 */
package com.melsanix.qrules.network1;

public class ValueConverter {

    public static Value fromUtilValue(com.melsanix.qrules.util.Value utilValue) {
        // Null input is rejected up front with an IllegalArgumentException.
        if (utilValue == null) throw new IllegalArgumentException("netValue cannot be null.");
        int  type = -1;
        switch (utilValue.getType()) {
            case com.melsanix.qrules.util.Value.BOOLEAN:
                type = 3;
                break;
            case com.melsanix.qrules.util.Value.NUMBER:
                // A number's code comes from the class of its reference object; the fixed code is
                // used only when that object is null.
                if (utilValue.referenceValue() != null) {
                    type = BvValueTypes.typeCodeOf(utilValue.referenceValue());
                } else {
                    type = 6;
                }
                break;
            case com.melsanix.qrules.util.Value.REFERENCE:
                type = 10;
                break;
            case com.melsanix.qrules.util.Value.DATE:
                type = 9;
                break;
            case com.melsanix.qrules.util.Value.WILDCARD:
                type = 13;
                break;
            case com.melsanix.qrules.util.Value.NULL:
                type = 12;
                break;
            // Unlisted util types follow the same rule, with a different fixed code when there is
            // no reference object.
            default:
                if (utilValue.referenceValue() != null) {
                    type = BvValueTypes.typeCodeOf(utilValue.referenceValue());
                } else {
                    type = 7;
                }
        }
        // The data carried over is the util value's reference object in every case, null included.
        Value netVal = new Value(utilValue.referenceValue(), type);
        return netVal;
    }

    public static com.melsanix.qrules.util.Value toUtilValue(Value netValue) {
        if (netValue == null) throw new IllegalArgumentException("netValue cannot be null.");
        // Only the data is passed on; the type code held by netValue is not carried into the util
        // value.
        com.melsanix.qrules.util.Value utilVal = new com.melsanix.qrules.util.Value(netValue.getData());
        return utilVal;
    }

    public static void main(String[] args) {
        //no op
    }

}
