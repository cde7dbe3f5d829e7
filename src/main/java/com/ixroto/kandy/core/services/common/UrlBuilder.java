/*
 * Builds a request path by appending segments in call order, with one '/' between them and none at
 * the start or end. The builder is mutable and returns itself, so each call extends the same path.
 * build reads the path without clearing it, so calling it twice gives the same text, and appending
 * after build extends the path that was already returned.
 */
package com.ixroto.kandy.core.services.common;

import com.ixroto.kandy.config.KandyBuildConfig;

/**
 * Builds the path of a Kandy REST request, relative to the host URL, from its segments in call
 * order: for example appendVersion().appendUsers().appendCalls().appendReject().build() gives
 * "v1.2/users/calls/reject".
 */
public class UrlBuilder {

    /**
     * Shared by every append on this instance; a builder reused for a second request keeps the
     * first one's segments.
     */
    private final StringBuilder path = new StringBuilder();

    /**
     * A separator goes in only when something is already present, so the first segment has no
     * leading slash.
     */
    private UrlBuilder append(String segment) {
        if (path.length() > 0) {
            path.append('/');
        }
        path.append(segment);
        return this;
    }

    /** The API version, KandyBuildConfig.version. */
    public UrlBuilder appendVersion() {
        return append(KandyBuildConfig.version);
    }

    /** Same as {@link #appendVersion()}. */
    public UrlBuilder appendBasePath() {
        return appendVersion();
    }

    public UrlBuilder appendUsers() {
        return append("users");
    }

    public UrlBuilder appendCalls() {
        return append("calls");
    }

    public UrlBuilder appendReject() {
        return append("reject");
    }

    public UrlBuilder appendDids() {
        return append("dids");
    }

    public UrlBuilder appendAssociate() {
        return append("associate");
    }

    public UrlBuilder appendDisassociate() {
        return append("disassociate");
    }

    public UrlBuilder appendAck() {
        return append("ack");
    }

    public UrlBuilder appendAddressBooks() {
        return append("addressbooks");
    }

    public UrlBuilder appendPersonal() {
        return append("personal");
    }

    public UrlBuilder appendConferences() {
        return append("conferences");
    }

    public UrlBuilder appendParticipants() {
        return append("participants");
    }

    public UrlBuilder appendRooms() {
        return append("rooms");
    }

    public UrlBuilder appendInvite() {
        return append("invite");
    }

    public UrlBuilder appendAnalyticsPath() {
        return append("analytics");
    }

    public UrlBuilder appendCallReportPath() {
        return append("callreport");
    }

    /** Ends the path; nothing follows the last segment. */
    public UrlBuilder endPath() {
        // Returns the builder unchanged; it adds no segment or slash.
        return this;
    }

    /**
     * Returns the current text without resetting it; an empty builder gives "".
     */
    public String build() {
        return path.toString();
    }
}
