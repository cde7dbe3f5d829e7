/*
 * Static helpers that rewrite SDP text before it reaches WebRTC, plus builders for media and
 * peer-connection constraints and a natural-orientation check. The SDP helpers work on the raw
 * string. Most use plain or regex replacement, while changeDirection and mungeSDP split it at "m="
 * boundaries so each media section can be edited alone and then rejoined. No state is kept between
 * calls, and each method returns a new string or object. Several helpers match only "\r\n" line
 * endings, and getDeviceDefaultOrientation needs Globals.applicationContext set first.
 */
package com.ixroto.mobile.core.WebRTC.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.MediaConstraints;

/**
 * Utility class
 */
public class Utils {

    /**
     * When condition is false, logs s at ERROR under TAG and then throws a RuntimeException
     * carrying the same message. Otherwise it does nothing.
     */
    public static void abortUnless(boolean condition, String s, String TAG) {
        if (!condition) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, s);
            throw new RuntimeException(s);
        }
    }

    /*
     * This function change the direction of audio or/and video m-line of SDP description.
     *
     * @param sdpDescription- SDP description
     * @param mLineType - mediatype for m-line
     * @param direction - direction
     */
    public static String changeDirection(String sdpDescription, String mLineType, String direction) {

        if (null != sdpDescription && !sdpDescription.isEmpty()) {
            // Splitting on "m=" removes the marker, so element 0 is the session part and each
            // later element starts with the media type itself (for example "video 9 ..."). For
            // that reason mLineType is compared without an "m=" prefix.
            String[] mLines = sdpDescription.split("m=");
            for (int lineCnt = 0; lineCnt < mLines.length; lineCnt++) {

                String substr = mLines[lineCnt];

                if (substr.startsWith(mLineType)) {
                    // All three direction words are replaced anywhere in the matching section,
                    // while "inactive" is left as it is. Example: a video section holding
                    // "a=sendrecv" with direction "inactive" ends up holding "a=inactive".
                    substr = substr.replace("sendrecv", direction)
                            .replace("recvonly", direction).replace("sendonly",
                                    direction);
                }
                mLines[lineCnt] = substr;
            }
            // Joining with "m=" puts back the markers that the split removed.
            sdpDescription = TextUtils.join("m=", mLines);
        }

        return sdpDescription;
    }

    /*
     * This function sets the connection IP addresses of SDP description to 0.0.0.0 for hold.
     *
     * @param sdpDescription- SDP description
     */
    public static String changeIPValuesToZeroForHold(String sdpDescription) {

        // ".*" stops at the line end, so every IPv4 c= line, at session or media level, is
        // rewritten on its own. Lines without "\r\n" are not touched.
        sdpDescription = sdpDescription.replaceAll("c=IN IP4 .*\r\n",
                "c=IN IP4 0.0.0.0\r\n");

        return sdpDescription;
    }

    /**
     * Audio is always requested. Video is left out only when singleMLine is true and hasVideo is
     * false. For example, (false, true) gives audio only, while (false, false) still asks for
     * video.
     */
    public static MediaConstraints createMediaConstraints(boolean hasVideo, boolean singleMLine) {
        MediaConstraints sdpMediaConstraints = new MediaConstraints();

        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", "true"));
        if (!singleMLine || hasVideo) {
            sdpMediaConstraints.mandatory
                    .add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        }

        return sdpMediaConstraints;
    }

    public static MediaConstraints createPeerConnectionConstraints() {
        MediaConstraints mpc = new MediaConstraints();
        // Config.DTLS picks one of two pairs: DTLS-SRTP key agreement with internal SCTP data
        // channels off, or the reverse. Both go into optional constraints.
        if (!Config.DTLS) {
            mpc.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));
            mpc.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        } else {
            mpc.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "false"));
            mpc.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        }
        return mpc;
    }

    /**
     * Only the exact rtcp-mux line and the two BUNDLE group forms shown are removed. Any other
     * BUNDLE line stays.
     */
    public static String disableRTCPMUX(String sdpDescription) {
        sdpDescription = sdpDescription.replace("a=rtcp-mux\r\n", "");
        sdpDescription = sdpDescription.replace("a=group:BUNDLE audio\r\n", "");
        sdpDescription = sdpDescription.replace("a=group:BUNDLE audio video\r\n", "");
        return sdpDescription;
    }


    /**
     * Runs only when a video section exists. Splitting on "\n" leaves "\r" at the end of each
     * entry, which is why the checks use endsWith("...\r") and why inserted lines end in "\r".
     */
    public static String fixFIRandNACKLines(String sdpDescription, String TAG) {
        if (null != sdpDescription && !sdpDescription.isEmpty()) {

            if (sdpContainsVideoMline(sdpDescription)) {

                LogManager.log(Constants.LogLevel.INFO, TAG, " Fixing FIR and NACK lines");

                String[] sdpLines = sdpDescription.split("\n");

                List<String> sdpList = new ArrayList<String>();

                // fill the response types to a list
                for (int i = 0; i < sdpLines.length; i++) {
                    sdpList.add(sdpLines[i]);
                }

                boolean patchNACK = true;
                boolean patchFIR = true;
                // Holds the index of the last "nack pli" feedback line anywhere in the SDP, or -1
                // if there is none.
                int nackIndex = -1;

                // analyze the list for nack and FIR response types
                for (int index = 0; index < sdpList.size(); index++) {
                    String line = sdpList.get(index);
                    if (line.startsWith("a=rtcp-fb:") && line.contains("nack pli")) {
                        nackIndex = index;
                    }
                    // A line ending in plain "nack" (not "nack pli") shows NACK is already
                    // present, so it is not added. The same logic applies to "ccm fir" below.
                    if (line.startsWith("a=rtcp-fb:") && line.endsWith("nack\r")) {
                        patchNACK = false;
                    }
                    if (line.startsWith("a=rtcp-fb:") && line.endsWith("ccm fir\r")) {
                        patchFIR = false;
                    }
                }

                // Add the missing FIR and Nack response types
                if (nackIndex > -1) {
                    if (patchNACK) {
                        sdpList.add(nackIndex, "a=rtcp-fb:* nack\r");
                    }
                    if (patchFIR) {
                        sdpList.add(nackIndex, "a=rtcp-fb:* ccm fir\r");
                    }
                } else {

                    // find index of rtpmap
                    nackIndex = -1;
                    // With no nack pli line, the last rtpmap line is used as the anchor. Three
                    // inserts at nackIndex + 1 in reverse order give ccm fir, nack and nack pli
                    // right after it.
                    for (int index = 0; index < sdpList.size(); index++) {
                        String line = sdpList.get(index);
                        if (line.startsWith("a=rtpmap:")) {
                            nackIndex = index;
                        }
                    }
                    if (nackIndex > -1) {
                        // Add both the response types Nack and FIR
                        sdpList.add(nackIndex + 1, "a=rtcp-fb:* nack pli\r");
                        sdpList.add(nackIndex + 1, "a=rtcp-fb:* nack\r");
                        sdpList.add(nackIndex + 1, "a=rtcp-fb:* ccm fir\r");
                    }
                }

                String param = "";
                // Adding "\n" to each entry restores the "\r\n" endings, including one after the
                // last line.
                for (int index = 0; index < sdpList.size(); index++) {
                    param += sdpList.get(index) + "\n";
                }

                sdpDescription = param;
                // Feedback lines for payloads 100, 104 and 111 become wildcard "*" lines. Feedback
                // lines for other payload numbers are left unchanged.
                sdpDescription = sdpDescription.replaceAll("-fb:100", "-fb:*");
                sdpDescription = sdpDescription.replaceAll("-fb:104", "-fb:*");
                sdpDescription = sdpDescription.replaceAll("-fb:111", "-fb:*");
            }
        }

        return sdpDescription;
    }

    /**
     * Finds the device's natural orientation. If the screen is unrotated (0 or 180) yet the
     * configuration is landscape, the natural orientation is landscape. The same holds if the
     * screen is rotated 90 or 270 yet the configuration is portrait. Every other combination,
     * including an undefined or square orientation, returns portrait.
     */
    public static int getDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) Globals.applicationContext.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = Globals.applicationContext.getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    public static boolean isSdpHasRelayLine(String localSdp) {
        boolean result = false;

        SDPLevel audioMLevel = SDPParser.getAudioMediaLevel(localSdp);
        SDPLevel videoMLevel = SDPParser.getVideoMediaLevel(localSdp);

        // Video is checked only when a video section exists and it can receive (not inactive or
        // sendonly). In that case both audio and video must contain a " relay " candidate.
        // Otherwise only audio is checked. videoMLevel and its sdp and direction are read before
        // any null check, so the parser must return them non-null.
        if (!videoMLevel.sdp.equals("")
                && (videoMLevel.direction.equals("inactive") == false && videoMLevel.direction
                .equals("sendonly") == false)) {
            result = null != audioMLevel
                    && audioMLevel.sdp.contains(" relay ");
            result = result && videoMLevel != null
                    && videoMLevel.sdp.contains(" relay ");
        } else {
            result = null != audioMLevel
                    && audioMLevel.sdp.contains(" relay ");
        }

        return result;
    }

    /**
     * The replacements act on the whole SDP, audio included, not only the video section. For the
     * remote SDP, ssrc lines are removed and its sending directions become recvonly or inactive.
     * For the local SDP, receiving directions become sendonly or inactive.
     */
    public static String modifySDPToRemoveVideoTrack(String sdp, boolean isRemote) {
        if (null != sdp && sdp.length() > 0) {
            if (sdpContainsVideoMline(sdp)) {
                if (isRemote) {
                    // take out ssrc line to avoid error removing track
                    sdp = sdp
                            .replaceAll("a=ssrc.*\r\n", "")
                            .replaceAll("sendrecv", "recvonly")
                            .replaceAll("sendonly", "inactive");
                } else {
                    sdp = sdp.replaceAll("sendrecv", "sendonly").replaceAll(
                            "recvonly", "inactive");
                }
            }
        }
        return sdp;
    }

    /**
     * Returns the remote SDP unchanged if either input is null or empty. Sections are paired by
     * position, and a pair is munged only when both sides are audio or both are video. Unpaired or
     * mismatched remote sections are kept as they are.
     */
    public static String mungeSDP(String originLocalSDP,
                                  String originRemoteSDP) {
        String sdpDescription = originRemoteSDP;
        if (originLocalSDP != null && !originLocalSDP.isEmpty()
                && originRemoteSDP != null && !originRemoteSDP.isEmpty()) {
            StringBuilder builder = new StringBuilder();

            // The lookahead split keeps "m=" at the start of each piece, so the sections can be
            // appended back together with no separator.
            String[] localLines = originLocalSDP.split("(?=m=)");
            String[] remoteLines = originRemoteSDP.split("(?=m=)");

            int linesCount = Math.min(remoteLines.length, localLines.length);

            for (int i = 0; i < linesCount; i++) {

                if ((localLines[i].startsWith("m=audio") && remoteLines[i]
                        .startsWith("m=audio"))
                        || (localLines[i].startsWith("m=video") && remoteLines[i]
                        .startsWith("m=video"))) {

                    remoteLines[i] = mungeSDPForMediaLine(
                            localLines[i].startsWith("m=audio"),
                            localLines[i], remoteLines[i]);
                }
            }

            for (String str : remoteLines) {
                builder.append(str);
            }
            sdpDescription = builder.toString();
        }

        return sdpDescription;
    }

    /**
     * Renumbers payload types in one remote media section so that each codec uses the local
     * number. Codecs are matched by the rtpmap text that follows the number. The first pass writes
     * each changed number as "TemporaryString"+local, so a later codec's replacement cannot pick
     * it up again. The second pass moves any remote codec that still holds a plain local number to
     * the next number free in the m-line. The markers are then removed.
     */
    private static String mungeSDPForMediaLine(boolean audio,
                                               String originLocalLine, String originRemoteLine) {
        String sdpDescription = originRemoteLine;
        if (originLocalLine != null && !originLocalLine.isEmpty()
                && originRemoteLine != null && !originRemoteLine.isEmpty()) {
            Map<String, String> localPayloads = new HashMap<>();
            Map<String, String> remotePayloads = new HashMap<>();

            Matcher localMatcher, remoteMatcher, mediaLineMatcher;

            String mediaLineWithPayloads = "", mediaLineType, patternString, payloadPattern;

            if (audio) {
                mediaLineType = "audio";
                patternString = "m=audio.*(?:\r|\n)";
            } else {
                mediaLineType = "video";
                patternString = "m=video.*(?:\r|\n)";
            }

            List<String> mediaAttributes = new ArrayList<>();
            mediaAttributes.add("a=rtpmap:");
            mediaAttributes.add("a=fmtp:");
            mediaAttributes.add("a=rtcp-fb:");

            // Group 2 is everything after the digits up to the line end, for example "
            // opus/48000/2". Codecs therefore match on this exact text, leading space included.
            Pattern pattern = Pattern.compile("a=rtpmap:(\\d+)(.+)(?:\r|\n)");

            localMatcher = pattern.matcher(originLocalLine);
            remoteMatcher = pattern.matcher(originRemoteLine);
            mediaLineMatcher = Pattern.compile(patternString).matcher(originRemoteLine);

            // Maps of codec description to payload type
            while (localMatcher.find()) {
                localPayloads.put(localMatcher.group(2), localMatcher.group(1));
            }
            while (remoteMatcher.find()) {
                remotePayloads.put(remoteMatcher.group(2), remoteMatcher.group(1));
            }

            // Nothing is rewritten unless both sides have rtpmap lines, the mappings differ and
            // the remote section has an m-line of this type.
            if (remotePayloads.size() != 0 && localPayloads.size() != 0
                    && !localPayloads.equals(remotePayloads) && mediaLineMatcher.find()) {
                mediaLineWithPayloads = mediaLineMatcher.group(0);

                for (String key : localPayloads.keySet()) {
                    if (!localPayloads.get(key).equals(remotePayloads.get(key))) {
                        for (String str : mediaAttributes) {
                            // The "\s" after the number stops, for example, "a=rtpmap:11" from
                            // matching inside "a=rtpmap:111". The matched whitespace is replaced
                            // with a single space.
                            sdpDescription = sdpDescription.replaceAll(str + remotePayloads.get(key) + "\\s",
                                    str + "TemporaryString" + localPayloads.get(key) + " ");
                        }

                        mediaLineWithPayloads = mediaLineWithPayloads.replace(" " + remotePayloads.get(key),
                                " TemporaryString" + localPayloads.get(key));

                        sdpDescription = sdpDescription.replaceAll(patternString,
                                mediaLineWithPayloads);
                    }
                }

                for (String key : localPayloads.keySet()) {
                    payloadPattern = "m=" + mediaLineType + ".*\\s"
                            + localPayloads.get(key) + ".*(?:\r|\n)";
                    // Example: local opus 111 with remote opus 109 and remote red 111. Pass one
                    // turns the m-line " 109 111" into " TemporaryString111 111". Here "\s111"
                    // finds only red, so red becomes 112, and the final m-line reads " 111 112".
                    if (Pattern.compile(payloadPattern).matcher(mediaLineWithPayloads)
                            .find() && !localPayloads.get(key).equals(remotePayloads.get(key))) {
                        // Starts one above the local number and counts up until no
                        // whitespace-preceded occurrence of the number is left in the m-line.
                        int newPayload = Integer.parseInt(localPayloads.get(key)) + 1;

                        while (Pattern.compile("m=" + mediaLineType
                                + ".*\\s" + newPayload + ".*(?:\r|\n)").matcher(mediaLineWithPayloads)
                                .find()) {
                            newPayload++;
                        }

                        for (String str : mediaAttributes) {
                            sdpDescription = sdpDescription.replaceAll(str
                                    + localPayloads.get(key) + "\\s", str
                                    + String.valueOf(newPayload) + " ");
                        }

                        mediaLineWithPayloads = mediaLineWithPayloads.replace(
                                " " + localPayloads.get(key), " " + String.valueOf(newPayload));

                        sdpDescription = sdpDescription.replaceAll(
                                patternString, mediaLineWithPayloads);
                    }
                }

                // The markers are removed last, which leaves the final local numbers in place.
                sdpDescription = sdpDescription.replaceAll("TemporaryString", "");
            }
        }

        return sdpDescription;
    }

    public static String removeCryptoZeroLines(String sdpDescription) {

        // Removes every crypto line whose tag starts with 0, through its "\r\n".
        sdpDescription = sdpDescription.replaceAll("a=crypto:0.*\r\n", "");

        return sdpDescription;
    }

    public static String removeRTXCodec(String sdpDescription) {

        // Removes rtx rtpmap lines, then any fmtp line carrying an "apt=" parameter, which is the
        // form RTX fmtp lines take.
        sdpDescription = sdpDescription.replaceAll(
                "a=rtpmap:.*.rtx\\/90000\r\n", "");
        sdpDescription = sdpDescription.replaceAll("a=fmtp:.*\\sapt=.*\r\n",
                "");

        return sdpDescription;
    }

    public static boolean sdpContainsVideoMline(String sdpStr) {
        boolean result = false;

        // A plain substring test anywhere in the text. sdpStr must not be null.
        if (sdpStr.contains("m=video")) {
            result = true;
        }

        return result;
    }
}
