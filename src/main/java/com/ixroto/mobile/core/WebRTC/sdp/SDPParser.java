package com.ixroto.mobile.core.WebRTC.sdp;

import java.util.ArrayList;
import java.util.List;

/**
 * A Utility class that contains functionalities for parsing SDP
 * 
 */
public class SDPParser {

	private static String audioSplitter = "m=audio ";
	private static String videoSplitter = "m=video ";
	private static String sessionLevelSplitter = "m=";
	private static String ip4Splitter = "IP4";

	/**
	 * Parses SDP and accesses all available SDP Levels (Audio, Video and
	 * SessionLevel)
	 * 
	 * @param SDP
	 *            String to be parsed
	 * @return List of SDPLevel objects
	 */
	public static List<SDPLevel> getAllMediaLevels(String SDP) {
		// List order is audio, video, session. The audio entry is null when the SDP has no audio
		// level.
		List<SDPLevel> allLevels = new ArrayList<SDPLevel>();
		allLevels.add(parseSDPForAudioMediaLevel(SDP));
		allLevels.add(parseSDPForVideoMediaLevel(SDP));
		allLevels.add(parseSDPForSessionLevel(SDP));
		return allLevels;
	}

	/**
	 * Returns only the audio level
	 * 
	 * @param SDP
	 *            String to be parsed
	 * @return SDPLevel object for SDP Audio part
	 */
	public static SDPLevel getAudioMediaLevel(String SDP) {
		return parseSDPForAudioMediaLevel(SDP);
	}

	/**
	 * Count number of m-Lines in SDP.
	 * 
	 * @param SDP
	 *            String to be parsed
	 * @return Number of m-Lines inside SDP String.
	 */
	public static int getNumberOfMLines(String SDP) {
		if (SDP == null) {
			return 0;
		}
		// Each "m=" removes two characters. For example, "v=0\nm=audio 9\nm=video 9" shrinks by 4,
		// giving 2. Every occurrence of "m=" counts, not only those at line starts.
		int mLineNum = (SDP.length() - SDP.replace("m=", "").length()) / 2;
		return mLineNum;
	}

	/**
	 * Returns only the session level
	 * 
	 * @param SDP
	 *            String to be parsed
	 * @return SDPLevel object for SDP session level part
	 */
	public static SDPLevel getSessionLevel(String SDP) {
		return parseSDPForSessionLevel(SDP);
	}

	/**
	 * Returns only the video level
	 * 
	 * @param SDP
	 *            String to be parsed
	 * @return SDPLevel object for SDP Video part
	 */
	public static SDPLevel getVideoMediaLevel(String SDP) {
		return parseSDPForVideoMediaLevel(SDP);
	}

	/**
	 * Parses the SDP string for audio level line
	 * 
	 * @param SDP
	 * @return a SDPLevel object for audio level
	 */
	private static SDPLevel parseSDPForAudioMediaLevel(String SDP) {
		SDPLevel soundLevels = new SDPLevel();
		soundLevels.levelType = SDPLevel.SDPLevels.AUDIO;
		// Returns null when there is no audio level. The video parser instead returns an empty
		// level.
		String[] audioBlock = parseSDPStr(SDP, SDPLevel.SDPLevels.AUDIO);
		if (audioBlock == null || audioBlock.length == 0)
			return null;
		for (String s : audioBlock) {
			// Blocks are split on "\n" only, so "\r" is stripped before the prefix and suffix
			// checks.
			s = s.trim().replace("\r", "").replace("\n", "");

			if (s.startsWith(audioSplitter)) {
				String[] iSections = s.split(" ");
				if (iSections.length > 1) {
					soundLevels.port = iSections[1];
				}
			}

			else if (s.startsWith("c=")) {
				// Takes the text after the last "IP4" on the connection line.
				String[] ipSections = s.split(ip4Splitter);
				if (ipSections.length > 0) {
					String ip = ipSections[ipSections.length - 1].trim();
					soundLevels.ip = ip;
				}
			} else if (s.endsWith("sendonly") || s.endsWith("recvonly")
					|| s.endsWith("sendrecv") || s.endsWith("inactive")) {
				// Any line ending in a direction word sets direction to the text after its last
				// "=", so "a=sendrecv" gives "sendrecv".
				String[] iSections = s.split("=");
				if (iSections.length > 0) {
					String direction = iSections[iSections.length - 1].trim();
					soundLevels.direction = direction;
				}
			} else if (s.startsWith("a=rtpmap:")) {
				if (soundLevels.supportedCodecs == null) {
					soundLevels.supportedCodecs = new ArrayList<String>();
				}
				String[] iSections = s.split("=");
				if (iSections.length > 0) {
					// Stores everything after the last "=", such as "rtpmap:111 opus/48000/2".
					String codec = iSections[iSections.length - 1];
					soundLevels.supportedCodecs.add(codec);
				}
			} else if (s.startsWith("a=ssrc:") && soundLevels.ssrc.equals("")) {
				String[] iSections = s.split(" ");
				String[] iiSections = iSections[0].split(":");
				String ssrc = iiSections[1];
				soundLevels.ssrc = ssrc;
			} else if (s.startsWith("a=crypto:1 ")) {
				// Only crypto tag 1 is read. The key is the text after "inline:".
				String[] iSections = s.split("inline:");
				String cryptoKey = iSections[1].replaceAll("\r", "");
				soundLevels.cryptoKey = cryptoKey;
			}
		}

		soundLevels.sdp = "";
		// change the new line character(\n) with escaped character
		for (String s : audioBlock) {
			// Lines are joined with the two characters backslash and n, not a newline, so sdp
			// holds a single line of text.
			soundLevels.sdp += s + "\\n";
		}
		return soundLevels;
	}

	/**
	 * Parses the SDP string for session level line
	 * 
	 * @param SDP
	 * @return a SDPLevel object for session level
	 */
	private static SDPLevel parseSDPForSessionLevel(String SDP) {
		SDPLevel sessionLevels = new SDPLevel();
		sessionLevels.levelType = SDPLevel.SDPLevels.SESSION;
		String[] sessionBlock = parseSDPStr(SDP, SDPLevel.SDPLevels.SESSION);
		if (sessionBlock == null)
			return sessionLevels;
		for (String s : sessionBlock) {
			// As in the media levels, "\r" is stripped before the prefix and suffix checks.
			s = s.trim().replace("\r", "").replace("\n", "");
			if (s.startsWith("o=")) {
				String[] ipSections = s.split(ip4Splitter);
				if (ipSections.length > 0) {
					String ip = ipSections[ipSections.length - 1].trim();
					sessionLevels.ip = ip;
				}
			} else if (s.endsWith("sendonly") || s.endsWith("recvonly")
					|| s.endsWith("sendrecv") || s.endsWith("inactive")) {
				String[] iSections = s.split("=");
				if (iSections.length > 0) {
					String direction = iSections[iSections.length - 1];
					sessionLevels.direction = direction;
				}
			} else if (s.startsWith("a=rtpmap:")) {
				if (sessionLevels.supportedCodecs == null) {
					sessionLevels.supportedCodecs = new ArrayList<String>();
				}
				String[] iSections = s.split("=");
				if (iSections.length > 0) {
					String codec = iSections[iSections.length - 1];
					sessionLevels.supportedCodecs.add(codec);
				}

			}
		}

		sessionLevels.sdp = "";
		// change the new line character(\n) with escaped character
		for (String s : sessionBlock) {
			sessionLevels.sdp += s + "\\n";
		}
		return sessionLevels;
	}

	/**
	 * Parses the SDP string for video level line
	 * 
	 * @param SDP
	 * @return a SDPLevel object for video level
	 */
	private static SDPLevel parseSDPForVideoMediaLevel(String SDP) {
		SDPLevel videoLevels = new SDPLevel();
		videoLevels.levelType = SDPLevel.SDPLevels.VIDEO;
		String[] videoBlock = parseSDPStr(SDP, SDPLevel.SDPLevels.VIDEO);
		if (videoBlock == null || videoBlock.length == 0)
			return videoLevels;
		for (String s : videoBlock) {
			s = s.trim().replace("\r", "").replace("\n", "");
			if (s.startsWith(videoSplitter)) {
				String[] iSections = s.split(" ");
				if (iSections.length > 1) {
					videoLevels.port = iSections[1];
				}
			}

			else if (s.startsWith("c=")) {
				String[] ipSections = s.split(ip4Splitter);
				if (ipSections.length > 0) {
					String ip = ipSections[ipSections.length - 1].trim();
					videoLevels.ip = ip;
				}
			}

			else if (s.endsWith("sendonly") || s.endsWith("recvonly")
					|| s.endsWith("sendrecv") || s.endsWith("inactive")) {

				String[] iSections = s.split("=");
				if (iSections.length > 0) {
					String direction = iSections[iSections.length - 1].trim();
					videoLevels.direction = direction;
				}
			}

			else if (s.startsWith("a=rtpmap:")) {
				if (videoLevels.supportedCodecs == null) {
					videoLevels.supportedCodecs = new ArrayList<String>();
				}
				String[] iSections = s.split("=");
				if (iSections.length > 0) {
					String codec = iSections[iSections.length - 1];
					videoLevels.supportedCodecs.add(codec);
				}

			}

			else if (s.startsWith("a=ssrc:") && videoLevels.ssrc.equals("")) {
				String[] iSections = s.split(" ");
				String[] iiSections = iSections[0].split(":");
				String ssrc = iiSections[1];

				videoLevels.ssrc = ssrc;
			}

			else if (s.startsWith("a=crypto:1 ")) {
				String[] iSections = s.split("inline:");

				String cryptoKey = iSections[1].replaceAll("\r", "");
				videoLevels.cryptoKey = cryptoKey;
			}

		}

		videoLevels.sdp = "";
		// change the new line character(\n) with escaped character
		for (String s : videoBlock) {
			videoLevels.sdp += s + "\\n";
		}
		return videoLevels;
	}

	// ==================================================================================================
	// == Helpers
	// ==================================================================================================

	/**
	 * Parse a SDP string, and extract section of different types. I.e audio,
	 * video or session level.
	 * 
	 * @param SDP
	 *            string
	 * @param blockType
	 *            Audio, Video or Session
	 * @return the extracted section as an array of strings. Returns null if
	 *         nothing is found.
	 */
	protected static String[] parseSDPStr(String SDP, SDPLevel.SDPLevels blockType) {

		String[] block = null;
		if (SDP == null || SDP.isEmpty()) {
			return block;
		}

		// The session block is everything before the first "m=", or the whole SDP if there is
		// none.
		if (blockType == SDPLevel.SDPLevels.SESSION) {
			if (SDP.indexOf(sessionLevelSplitter) >= 0) {
				SDP = SDP.substring(0, SDP.indexOf(sessionLevelSplitter));
				// split drops trailing empty strings, so a final newline adds no empty line.
				block = SDP.split("\\n");
			} else
				block = SDP.split("\\n");

		} else if (blockType == SDPLevel.SDPLevels.AUDIO) {
			if (SDP.indexOf(audioSplitter) >= 0) {
				// The audio block runs from "m=audio " up to the "m=video " that follows it. If
				// video is absent or comes first, it runs to the end of the SDP. Any other
				// m-section inside that range stays in the block.
				if (SDP.indexOf(videoSplitter) > SDP.indexOf(audioSplitter)) {
					SDP = SDP.substring(SDP.indexOf(audioSplitter));
					SDP = SDP.substring(0, SDP.indexOf(videoSplitter));
					block = SDP.split("\\n");
				} else {
					SDP = SDP.substring(SDP.indexOf(audioSplitter));
					block = SDP.split("\\n");
				}
			}
		}

		else if (blockType == SDPLevel.SDPLevels.VIDEO) {
			if (SDP.indexOf(videoSplitter) >= 0) {
				if (SDP.indexOf(audioSplitter) > SDP.indexOf(videoSplitter)) {
					SDP = SDP.substring(SDP.indexOf(videoSplitter));
					SDP = SDP.substring(0, SDP.indexOf(audioSplitter));
					block = SDP.split("\\n");
				} else {
					SDP = SDP.substring(SDP.indexOf(videoSplitter));
					block = SDP.split("\\n");
				}
			}
		}
		return block;
	}

}
