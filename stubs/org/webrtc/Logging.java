// Stand-in for the WebRTC engine's Logging: pure Java, no media; the stand-in has no native trace output,
// so enabling tracing changes nothing.
package org.webrtc;

import java.util.EnumSet;

public class Logging {

    public enum TraceLevel {
        TRACE_NONE, TRACE_DEFAULT
    }

    public enum Severity {
        LS_INFO, LS_ERROR
    }

    public static void enableTracing(String path, EnumSet<TraceLevel> levels, Severity severity) {
    }
}
