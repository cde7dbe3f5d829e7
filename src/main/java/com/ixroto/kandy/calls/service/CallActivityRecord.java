package com.ixroto.kandy.calls.service;

/**
 * The record of a finished call, as kept in the call history.
 */
public interface CallActivityRecord {
}
