package com.melsanix.qrules.network1;

/**
 * A {@link MutableValue2} whose setters are final.
 *
 **/
public class MutableValue extends MutableValue2 {

    public MutableValue(Object data, int type) {
        super(data, type);
    }

    /**
     * Each change is followed by adjustObject so the data matches the current type.
     */
    public final void setData(Object o) {
        fData = o;
        adjustObject();
    }

    public final void setDataAndType(Object o, int t) {
        fData = o;
        // the type is only taken when it is still undefined
        if (fType == BvValueTypes.UNKNOWN_TYPE) {
            fType = t;
        }
        adjustObject();
    }

}
