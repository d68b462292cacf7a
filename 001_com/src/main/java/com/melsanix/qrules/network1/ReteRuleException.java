/*
 * A RuleException subtype whose four constructors pass nothing, a cause, a message, or a message
 * and cause to the superclass.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;

public class ReteRuleException extends RuleException {

    public ReteRuleException() {
    }
    public ReteRuleException(Exception cause) {
        super(cause);
    }

    public ReteRuleException(String message) {
        super(message);
    }

    public ReteRuleException(String message, Exception cause) {
        super(message, cause);
    }

}
