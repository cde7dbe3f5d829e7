/*
 * Kinds of call, by the network a call is carried over.
 */
package com.ixroto.kandy.calls.service;

/**
 * Kind of a call: VoIP, SIP trunk, PSTN (outgoing) or IN (incoming).
 */
public enum CallType {
    VOIP,
    SIP_TRUNK,
    PSTN,
    IN
}
