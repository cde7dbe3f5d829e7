package com.ixroto.mobile.core.WebRTC.sdp;

import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General purpose SDP adaptor
 * 
 */
public class SDPAdaptor {

	private String TAG = "WebRTC.SDPAdaptor";
	private String cryptoLineDefinition = "a=crypto";

	/**
	 * Prefix match only. Returns true as soon as any line of the level starts with lineDef.
	 */
	private boolean checkLevelIncludesLine(ArrayList<String> levelLines, String lineDef) {
		for (String line : levelLines) {
			if (line.startsWith(lineDef))
				return true;
		}
		return false;
	}

	/**
	 * Converts lines of an array list to one string
	 * 
	 * @param sdpLines
	 * @return
	 */
	private String convertArrayListToString(ArrayList<String> sdpLines) {
		// Joins with "\n" only. Lines split on "\n" keep any "\r", so the result matches the
		// original text of a block.
		StringBuilder levelString = new StringBuilder();
		for (String line : sdpLines) {
			levelString.append(line);
			levelString.append("\n");
		}
		return levelString.toString();
	}

	/**
	 * Prepares a list of preferred audio codec numbers to be set for a=mline
	 * 
	 * @param audioMPart a part of SDP containing audio mline.
	 * @return returns a list of preferred audio codec number
	 */
	private String createPreferredAudioCodecList(String audioMPart, String originSDP) {
		HashMap<CodecSet.AudioCodecType, ArrayList<RtpMap>> availableCodecsMap = new HashMap<CodecSet.AudioCodecType, ArrayList<RtpMap>>();
		ArrayList<RtpMap> remainingCodecsMap = new ArrayList<SDPAdaptor.RtpMap>();
		// Each match is one rtpmap line without its terminator. For example, "a=rtpmap:111
		// opus/48000/2" gives name "opus", clock rate 48000 and payload type 111.
		Pattern findRtpMapPattern = Pattern.compile("a=rtpmap:.*");
		Matcher matcher = findRtpMapPattern.matcher(audioMPart);
		while (matcher.find()) {
			String findRtpMap = matcher.group();
			String actualPart = findRtpMap.split(":")[1];
			String codecName = actualPart.split(" ")[1].split("/")[0];
			Integer clockRate = Integer.parseInt(actualPart.split(" ")[1].split("/")[1]);
			Integer payloadType = Integer.parseInt(actualPart.split(" ")[0]);
			RtpMap rtpMap = new RtpMap(codecName, payloadType, clockRate);
			CodecSet.AudioCodecType type = getAudioTypeByName(rtpMap.name);

			// Codecs outside the audio enum are kept only when originSDP is null or contains their
			// encoding text, such as "telephone-event/8000".
			if (type == null) {
				// This means that this is supplementary codec to be always
				// included
				if (originSDP != null && !originSDP.contains(findRtpMap.split(":")[1].split(" ")[1]))
				{
				    continue;
				}
				
				remainingCodecsMap.add(rtpMap);
				continue;
			}
			if (!availableCodecsMap.containsKey(type)) {
				availableCodecsMap.put(type, new ArrayList<SDPAdaptor.RtpMap>());
			}
			availableCodecsMap.get(type).add(rtpMap);
		}

		return listAudioCodecNumbers(availableCodecsMap, remainingCodecsMap);
	}

	/**
	 * Prepares a list of preferred video codec numbers to be set for a=mline
	 * 
	 * @param videoMPart
	 *            a part of SDP containing video mline.
	 * @return returns a list of preferred video codec number
	 */
	private String createPreferredVideoCodecList(String videoMPart, String originSDP) {
		HashMap<CodecSet.VideoCodecType, ArrayList<RtpMap>> availableCodecsMap = new HashMap<CodecSet.VideoCodecType, ArrayList<RtpMap>>();
		ArrayList<RtpMap> remainingCodecsMap = new ArrayList<SDPAdaptor.RtpMap>();

		// Parsed the same way as audio. For example, "a=rtpmap:100 VP8/90000" gives name "VP8",
		// clock rate 90000 and payload type 100.
		Pattern findRtpMapPattern = Pattern.compile("a=rtpmap:.*");
		Matcher matcher = findRtpMapPattern.matcher(videoMPart);
		while (matcher.find()) {
			String findRtpMap = matcher.group();
			String actualPart = findRtpMap.split(":")[1];
			String codecName = actualPart.split(" ")[1].split("/")[0];
			Integer clockRate = Integer.parseInt(actualPart.split(" ")[1].split("/")[1]);
			Integer payloadType = Integer.parseInt(actualPart.split(" ")[0]);

			RtpMap rtpMap = new RtpMap(codecName, payloadType, clockRate);
			CodecSet.VideoCodecType type = getVideoTypeByName(rtpMap.name);

			if (type == null) {
				// This means that this is supplementary codec to be always
				// included
				// if it is in the list of available codecs
				if (originSDP != null && !originSDP.contains(findRtpMap.split(":")[1].split(" ")[1]))
    			{
                    continue;
    			}
				remainingCodecsMap.add(rtpMap);
				continue;
			}
			if (!availableCodecsMap.containsKey(type)) {
				availableCodecsMap.put(type, new ArrayList<RtpMap>());
			}
			availableCodecsMap.get(type).add(rtpMap);
		}

		return listVideoCodecNumbers(availableCodecsMap, remainingCodecsMap);

	}

	/**
	 * Returns the audio codec type by its name
	 * 
	 * @param codecName
	 * @return
	 */
	private CodecSet.AudioCodecType getAudioTypeByName(String codecName) {
		for (CodecSet.AudioCodecType type : CodecSet.AudioCodecType.values()) {
			// Compares the token after the first underscore of the constant name, ignoring case.
			// Every constant name must contain an underscore, or this throws.
			if (type.name().split("_")[1].equalsIgnoreCase(codecName))
				return type;
		}
		return null;
	}

	/**
	 * Searches for a line starting with specified string and returns that line
	 * 
	 * @param levelLines
	 * @param lineDef
	 * @return
	 */
	private String getLineFromLevel(ArrayList<String> levelLines, String lineDef) {
		for (String line : levelLines) {
			if (line.startsWith(lineDef))
				return line;
		}
		return null;
	}

	/**
	 * Returns video codec type by its name
	 * 
	 * @param codecName
	 * @return
	 */
	private CodecSet.VideoCodecType getVideoTypeByName(String codecName) {
		for (CodecSet.VideoCodecType type : CodecSet.VideoCodecType.values()) {
			if (type.name().split("_")[1].equalsIgnoreCase(codecName))
				return type;
		}
		return null;
	}

	/**
	 * Builds the audio codec number list in preferred order, followed by the
	 * supplementary codecs that share a clock rate with a preferred one
	 * 
	 * @param availableCodecsMap
	 * @param ommittedCodecsList
	 * @return
	 */
	private String listAudioCodecNumbers(HashMap<CodecSet.AudioCodecType, ArrayList<RtpMap>> availableCodecsMap,
			ArrayList<RtpMap> ommittedCodecsList) {
		String preferredCodecsList = "";
		ArrayList<Integer>earlyCodecsList=new ArrayList<Integer>();
		// Order follows the configured preference, then the order of rtpmap lines within one type.
		// Each entry ends with a space, which the containment check in replaceCodecList relies on.
		for (CodecSet.AudioCodecType type : Configuration.getInstance().getPreferredCodecSet().audioCodecs) {
			if (availableCodecsMap.containsKey(type)) {
				for (RtpMap map : availableCodecsMap.get(type)) {
					preferredCodecsList += map.payloadType + " ";
					earlyCodecsList.add(map.clockRate);
				}
			}
		}
		for(RtpMap map:ommittedCodecsList)
		{
		    // Supplementary codecs survive only if they share a clock rate with a preferred one.
		    // With opus at 48000 preferred, telephone-event/48000 is kept and telephone-event/8000
		    // is dropped. If no preferred codec is present, the result is empty.
		    if(earlyCodecsList.contains(map.clockRate))
		    {
		        preferredCodecsList+=map.payloadType+" ";
		    }
		}
		return preferredCodecsList;
	}

	/**
	 * Builds the video codec number list in preferred order, followed by the
	 * supplementary codecs that share a clock rate with a preferred one
	 * 
	 * @param availableCodecsMap
	 * @param ommittedCodecsList
	 * @return
	 */
	private String listVideoCodecNumbers(HashMap<CodecSet.VideoCodecType, ArrayList<RtpMap>> availableCodecsMap,
			ArrayList<RtpMap> ommittedCodecsList) {
		String preferredCodecsList = "";
		ArrayList<Integer>earlyCodecsList=new ArrayList<Integer>();
		// Same ordering and clock-rate rule as the audio list.
		for (CodecSet.VideoCodecType type : Configuration.getInstance().getPreferredCodecSet().videoCodecs) {
			if (availableCodecsMap.containsKey(type)) {
				for (RtpMap map : availableCodecsMap.get(type)) {
					preferredCodecsList += map.payloadType + " ";
					earlyCodecsList.add(map.clockRate);
				}
			}
		}
		for(RtpMap map:ommittedCodecsList)
		{
		    if(earlyCodecsList.contains(map.clockRate))
		    {
		        preferredCodecsList+=map.payloadType+" ";
		    }
		}
		return preferredCodecsList;
	}

	/**
	 * Replaces supported codecs with preferred codecs in each level (m line)
	 * 
	 * @param isAudio
	 * @param mediaLine
	 * @param replacement
	 * @return
	 */
	private String replaceCodecList(boolean isAudio, String mediaLine, String replacement) {
		// Without MULTILINE, "^" anchors at the start of the section, so only the m-line itself
		// matches. Also, "." stops before "\r".
		Pattern specifiedMLinePattern = Pattern.compile(isAudio ? "^audio.*" : "^video.*");
		Matcher matcherForMLine = specifiedMLinePattern.matcher(mediaLine);
		while (matcherForMLine.find()) {
			String replacingMlineSection = matcherForMLine.group();
			String[] splittedArray = replacingMlineSection.split(" ");
			// Keeps media, port and protocol and replaces the payload list. For example, "audio 9
			// UDP/TLS/RTP/SAVPF 111 103 9" with replacement "111 0 " becomes "audio 9
			// UDP/TLS/RTP/SAVPF 111 0 ". The m-line needs at least three tokens.
			String replacementMLine = splittedArray[0] + " " + splittedArray[1] + " " + splittedArray[2] + " "
					+ replacement;
			mediaLine = mediaLine.replace(replacingMlineSection, replacementMLine);
		}

		// Now remove the omitted codecs
		Pattern findRtpMapPattern = Pattern.compile("a=rtpmap:.*");
		// The matcher keeps scanning the text as it was before any removal, so every original
		// rtpmap line is visited once.
		Matcher matcherForRTP = findRtpMapPattern.matcher(mediaLine);
		while (matcherForRTP.find()) {
			/**
			 * If this is an omitted codec, search for corresponding codec
			 * number in other lines and omit them also (e.g. rtx will be
			 * removed)
			 **/
			String findRtpMap = matcherForRTP.group();
			String number = findRtpMap.split(":")[1].split(" ")[0];
			if (!replacement.contains(number + " ")) {
				/**
				 * This is ommited. So remove all lines with this number
				 **/
				Pattern sectionWithNumberPattern = Pattern.compile("a=(?:rtpmap|fmtp|rtcp-fb):" + number + "\\s.*");
				Matcher matcherWithNumber = sectionWithNumberPattern.matcher(mediaLine);
				ArrayList<String> relatedSections = new ArrayList<String>();
				while (matcherWithNumber.find()) {
					String numberSection = matcherWithNumber.group();
					relatedSections.add(numberSection);
				}

				for (String section : relatedSections) {
					// Only lines followed by "\r\n" are removed. A line ending in a bare "\n"
					// stays.
					mediaLine = mediaLine.replace(section + "\r\n","");
				}
			}
		}

		return mediaLine;
	}

	/**
	 * Checks if the SDP includes crypto line in video level and if not, copies
	 * it from audio level
	 */
	public String checkCyrptoForVideoLevel(String originalSDP) {
		// Appends the first a=crypto line of the audio level as the last line of the video level.
		// The SDP is returned unchanged if video already has one, if there is no video level, or
		// if audio has none.
		String[] videoBlock = SDPParser.parseSDPStr(originalSDP, SDPLevel.SDPLevels.VIDEO);
		if (videoBlock != null && videoBlock.length != 0) {
			// Video block exists
			ArrayList<String> videoLines = new ArrayList<String>(Arrays.asList(videoBlock));
			boolean hasCrypto = checkLevelIncludesLine(videoLines, cryptoLineDefinition);
			if (!hasCrypto) {
				LogManager.log(Constants.LogLevel.WARNING, TAG,
						"SDP does not contain any " + cryptoLineDefinition + " line in video level");
				String[] audioBlock = SDPParser.parseSDPStr(originalSDP, SDPLevel.SDPLevels.AUDIO);
				String audioCryptoDef = null;
				// A video-only SDP has no audio level to copy from
				if (audioBlock != null) {
					ArrayList<String> audioLines = new ArrayList<String>(Arrays.asList(audioBlock));
					audioCryptoDef = getLineFromLevel(audioLines, cryptoLineDefinition);
				}
				if (audioCryptoDef != null) {
					ArrayList<String> videoLinesWithCrypto = new ArrayList<String>(videoLines);
					videoLinesWithCrypto.add(audioCryptoDef);
					// Rejoining with "\n" reproduces the original block text because each line
					// still holds its "\r". If that text is not found, replace leaves the SDP
					// unchanged.
					originalSDP = originalSDP.replace(convertArrayListToString(videoLines),
							convertArrayListToString(videoLinesWithCrypto));
					LogManager.log(Constants.LogLevel.INFO, TAG,
							cryptoLineDefinition + "  is added to video level of SDP");
					videoLines.add(audioCryptoDef);
				} else {
					LogManager.log(Constants.LogLevel.WARNING, TAG,
							cryptoLineDefinition + " can not be added to video level of SDP");
				}

			}

		}

		return originalSDP;
	}

	/**
	 * Maintains codec preference depending on preferred codec settings
	 * 
	 * @param SDP
	 *            SDP string to be modified
	 * @return Modified SDP with codec preference
	 */
	public String setPreferredCodecs(String SDP, String originSDP) {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Setting preferred codecs");
		// Element 0 is the session part before the first "m=". Each later element begins with its
		// media type, such as "audio ..." or "video ...". Joining with "m=" below restores the
		// layout.
		String[] mLines = SDP.split("m=");

		String[] modifiedMLines = new String[mLines.length];
		for (int i = 0; i < mLines.length; i++) {
			String mLineSection = mLines[i];

			if (mLineSection.startsWith("audio")) {
				// A missing or empty preference list leaves that media section untouched.
				if (Configuration.getInstance().getPreferredCodecSet().audioCodecs == null
						|| Configuration.getInstance().getPreferredCodecSet().audioCodecs.length == 0) {
					modifiedMLines[i] = mLines[i];
				}

				else {
					String replacement = createPreferredAudioCodecList(mLineSection, originSDP);
					modifiedMLines[i] = replaceCodecList(true, mLineSection, replacement);
				}
			}
			
			else if (mLineSection.startsWith("video")) {
				if (Configuration.getInstance().getPreferredCodecSet().videoCodecs == null
						|| Configuration.getInstance().getPreferredCodecSet().videoCodecs.length == 0) {
					modifiedMLines[i] = mLines[i];
				} else {

					String replacement = createPreferredVideoCodecList(mLineSection, originSDP);
					modifiedMLines[i] = replaceCodecList(false, mLineSection, replacement);
				}
			} else {
				modifiedMLines[i] = mLines[i];
			}

		}
		String SDP_ret = modifiedMLines[0];
		for (int i = 1; i < modifiedMLines.length; i++) {
			SDP_ret += "m=" + modifiedMLines[i];
		}

		return SDP_ret;

	}

	// ===================================================================================================
	// == Private classes
	// ===================================================================================================

	/**
	 * Simple class for keeping media payload type and clock rate information
	 * together
	 */
	private class RtpMap {
		public RtpMap(String name, Integer payloadType, Integer clockRate) {
			this.name = name;
			this.clockRate = clockRate;
			this.payloadType = payloadType;

		}

		public String name;
		public Integer clockRate;
		public Integer payloadType;
	}

}
