package com.melsanix.qrules.network;

public class TokenFactory {

    /**
     * An EmptyToken is replaced by a new one for the same engine; other tokens are copied with
     * the new tag.
     */
    public static ReteToken copyWithTag(ReteToken template, int tag) {
        if (template instanceof EmptyToken) {
            return new EmptyToken(template.getEngine(), tag);
        }
        else {
            return new ReteToken(template, tag);
        }        
    }
}
