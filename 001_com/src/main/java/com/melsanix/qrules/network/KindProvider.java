package com.melsanix.qrules.network;

/** 
 * interface for wrapper-classes, which can provide a hint on their contents (KindCombo object).
 * AlphaNode requires its parent nodes to implement it.
 * @see KindCombo
 */
public interface KindProvider {
    /**
     * Called while building an AlphaNode, so the combo must already be available when the parent
     * is passed in.
     */
    public KindCombo getKindCombo();
}
