/*
 * Chooses whether an outgoing call starts with video, starts without it, or is audio only.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Media options of an outgoing VoIP call.
 */
public enum KandyOutgingVoipCallOptions {
    START_CALL_WITH_VIDEO,
    START_CALL_WITHOUT_VIDEO,
    AUDIO_ONLY_CALL
}
