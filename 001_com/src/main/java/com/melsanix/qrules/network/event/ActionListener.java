/*
 * Callbacks invoked around each action firing and after a decision table is evaluated.
 */
package com.melsanix.qrules.network.event;

public interface ActionListener extends EngineListener {

	public void afterFiringAction(ActionEvent event);
	public void beforeFiringAction(ActionEvent event);
	public void decisionTableEvaluated(DecisionTableEvents dtEvents);	
}
