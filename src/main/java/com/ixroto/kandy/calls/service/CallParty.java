package com.ixroto.kandy.calls.service;

/**
 * One party of a call.
 */
public interface CallParty {
}
