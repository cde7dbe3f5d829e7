/*
 * Parsed view of one SDP section, tagged by levelType. Its fields are public so that the parser
 * writes them directly.
 */
package com.ixroto.mobile.core.WebRTC.sdp;

import java.util.List;

/**
 * The values SDPParser reads from one level (audio, video or session) of an SDP. String fields
 * that the SDP does not set stay "".
 */
public class SDPLevel {

	public enum SDPLevels {
		AUDIO,
		VIDEO,
		SESSION
	}

	public SDPLevels levelType;
	/**
	 * Strings start empty so readers can compare or join them without null checks.
	 */
	public String port = "";
	public String ip = "";
	public String direction = "";
	public String ssrc = "";
	public String cryptoKey = "";
	/**
	 * The level's lines joined with the two characters backslash and n.
	 */
	public String sdp = "";
	/**
	 * The rtpmap values in SDP order; null when the level has none.
	 */
	public List<String> supportedCodecs;
}
