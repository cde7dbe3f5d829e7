/*
 * A message created by the IM service: send starts delivery and getId returns its identifier.
 */
package com.ixroto.mobile.api.services.im;

/**
 * An instant message created by ImServiceInterface.createOutGoingIM. The result of send() arrives
 * through ImApplicationListener.sendSucceeded or sendFailure.
 */
public interface OutgoingImInterface {

	void send();

	String getId();
}
