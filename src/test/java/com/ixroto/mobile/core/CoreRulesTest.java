/*
 * Checks, without Android, the rules that the call and messaging code relies on: what SDPParser
 * reads from each SDP level, how Utils and SDPAdaptor rewrite offers, and how a
 * RestResponseHandler sorts response bodies into finish or fail. SDP is built from three fixed
 * pieces that the tests combine in different orders. Configuration is a process-wide singleton, so
 * its logger is replaced before each test, and codec changes are undone in finally.
 */
package com.ixroto.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.CodecSet.AudioCodecType;
import com.ixroto.mobile.api.utilities.CodecSet.VideoCodecType;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;

import com.ixroto.mobile.Recorder;
import com.ixroto.mobile.api.utilities.LoggingInterface;

import org.junit.Before;
import org.junit.Test;

/** The SDP, REST-response and topic rules the jobs rest on (plain JUnit: no Android needed). */
public class CoreRulesTest {

    /**
     * Audio section with payloads 111, 0 and 126, one crypto key, two ssrc lines of which the
     * parser is expected to report the first, and sendrecv.
     */
    private static final String AUDIO = "m=audio 5000 UDP/TLS/RTP/SAVPF 111 0 126\r\n"
            + "c=IN IP4 10.0.0.5\r\n"
            + "a=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10\r\na=rtpmap:0 PCMU/8000\r\n"
            + "a=rtpmap:126 telephone-event/8000\r\n"
            + "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:audioKey\r\n"
            + "a=ssrc:1111 cname:x\r\na=ssrc:2222 cname:y\r\na=sendrecv\r\n";
    /**
     * Video section with no crypto line, an rtx payload 96 whose fmtp apt points at 100, and
     * recvonly.
     */
    private static final String VIDEO = "m=video 5002 UDP/TLS/RTP/SAVPF 100 107 96\r\n"
            + "c=IN IP4 10.0.0.6\r\n"
            + "a=rtpmap:100 VP8/90000\r\na=rtcp-fb:100 nack\r\na=rtpmap:107 H264/90000\r\n"
            + "a=rtpmap:96 rtx/90000\r\na=fmtp:96 apt=100\r\n"
            + "a=ssrc:3333 cname:z\r\na=recvonly\r\n";
    private static final String SESSION = "v=0\r\no=- 1 2 IN IP4 10.0.0.1\r\ns=-\r\nt=0 0\r\n";

    @Before
    public void quietLog() {
        // A Recorder stands in as the logger, so log calls under plain JUnit never reach Android's
        // Log.
        Configuration.getInstance().setLogger(new Recorder().as(LoggingInterface.class)); // no Android log here
    }

    @Test
    public void sdpParserReadsEachLevel() {
        String sdp = SESSION + AUDIO + VIDEO;
        SDPLevel audio = SDPParser.getAudioMediaLevel(sdp);
        assertEquals("5000", audio.port);
        assertEquals("10.0.0.5", audio.ip);
        assertEquals("sendrecv", audio.direction);
        assertEquals("1111", audio.ssrc);
        assertEquals("audioKey", audio.cryptoKey);
        // One codec for each of the three payload numbers on the m-line.
        assertEquals(3, audio.supportedCodecs.size());
        // The audio level's text stops where the video m-line begins.
        assertFalse(audio.sdp.contains("m=video"));
        // An a=sendonly placed before the first m-line belongs to the session level.
        SDPLevel session = SDPParser.getSessionLevel(SESSION + "a=sendonly\r\n" + AUDIO);
        assertEquals("10.0.0.1", session.ip);
        assertEquals("sendonly", session.direction);

        SDPLevel video = SDPParser.getVideoMediaLevel(sdp);
        assertEquals("5002", video.port);
        assertEquals("recvonly", video.direction);
        assertEquals("3333", video.ssrc);
        // A missing crypto line yields an empty key, not null.
        assertEquals("", video.cryptoKey);
        assertEquals(2, SDPParser.getNumberOfMLines(sdp));

        // Video first: each level still ends where the other begins.
        assertEquals("5000", SDPParser.getAudioMediaLevel(SESSION + VIDEO + AUDIO).port);
        assertEquals("recvonly", SDPParser.getVideoMediaLevel(SESSION + VIDEO + AUDIO).direction);
        // A missing audio section gives null, while a missing video section gives a level with an
        // empty port.
        assertNull(SDPParser.getAudioMediaLevel(SESSION + VIDEO));
        assertEquals("", SDPParser.getVideoMediaLevel(SESSION + AUDIO).port);
    }

    @Test
    public void sdpMungingForHoldVideoRemovalRelayAndCrypto() {
        String sdp = SESSION + AUDIO + VIDEO;
        // Hold zeroes the media addresses but leaves the origin line's address alone.
        String held = Utils.changeIPValuesToZeroForHold(sdp);
        assertFalse(held.contains("10.0.0.5") || held.contains("10.0.0.6"));
        assertTrue(held.contains("o=- 1 2 IN IP4 10.0.0.1"));

        // With true, the ssrc and sendrecv lines go; with false, audio becomes sendonly and video
        // becomes inactive.
        String remote = Utils.modifySDPToRemoveVideoTrack(sdp, true);
        assertFalse(remote.contains("a=ssrc") || remote.contains("sendrecv"));
        String local = Utils.modifySDPToRemoveVideoTrack(sdp, false);
        assertTrue(local.contains("a=sendonly\r\nm=video") && local.endsWith("a=inactive\r\n"));
        // SDP without a video section comes back unchanged.
        assertEquals(SESSION + AUDIO, Utils.modifySDPToRemoveVideoTrack(SESSION + AUDIO, true));

        String noRtx = Utils.removeRTXCodec(sdp);
        assertFalse(noRtx.contains("rtx/90000") || noRtx.contains("apt="));
        // Crypto lines with tag 0 are removed.
        assertFalse(Utils.removeCryptoZeroLines(sdp + "a=crypto:0 AES inline:old\r\n").contains("crypto:0"));

        // Relay: audio alone decides without a video section; with one, both sections need it.
        String relay = "a=candidate:1 1 udp 41885439 1.2.3.4 3478 typ relay raddr 0.0.0.0 rport 9\r\n";
        assertTrue(Utils.isSdpHasRelayLine(SESSION + AUDIO + relay));
        // Once a video section exists, a relay line in audio alone no longer counts.
        assertFalse(Utils.isSdpHasRelayLine(SESSION + AUDIO + relay + VIDEO));
        assertTrue(Utils.isSdpHasRelayLine(SESSION + AUDIO + relay + VIDEO + relay));
        assertFalse(Utils.isSdpHasRelayLine(SESSION + AUDIO));

        // Video without a crypto line gets the audio one.
        String crypted = new SDPAdaptor().checkCyrptoForVideoLevel(sdp);
        assertEquals("audioKey", SDPParser.getVideoMediaLevel(crypted).cryptoKey);
        // SDP whose video already has a crypto line comes back as the same instance.
        assertSame(crypted, new SDPAdaptor().checkCyrptoForVideoLevel(crypted));
    }

    @Test
    public void remotePayloadNumbersFollowTheLocalOnes() {
        // Locally VP8 is 100 and H264 is 96, while the remote SDP swaps them.
        String local = SESSION + "m=video 9 RTP/SAVPF 100 96\r\na=rtpmap:100 VP8/90000\r\na=rtpmap:96 H264/90000\r\n";
        String remote = SESSION + "m=video 9 RTP/SAVPF 96 100\r\na=rtpmap:96 VP8/90000\r\na=rtcp-fb:96 nack\r\n"
                + "a=rtpmap:100 H264/90000\r\n";
        // The remote payloads are renumbered to the local ones, rtcp-fb included, and the m-line
        // order follows.
        assertEquals(SESSION + "m=video 9 RTP/SAVPF 100 96\r\na=rtpmap:100 VP8/90000\r\na=rtcp-fb:100 nack\r\n"
                + "a=rtpmap:96 H264/90000\r\n", Utils.mungeSDP(local, remote));
        // With no local SDP, the remote instance is returned untouched.
        assertSame(remote, Utils.mungeSDP(null, remote));
        assertEquals(local, Utils.mungeSDP(local, local));
    }

    @Test
    public void preferredCodecsOrderAndPruneEachSection() {
        Configuration configuration = Configuration.getInstance();
        CodecSet before = configuration.getPreferredCodecSet();
        try {
            configuration.setPreferredCodecSet(new CodecSet(new AudioCodecType[] {AudioCodecType.AC_PCMU},
                    new VideoCodecType[] {VideoCodecType.VC_H264, VideoCodecType.VC_VP8}));
            // The same SDP is passed as both arguments.
            String sdp = new SDPAdaptor().setPreferredCodecs(SESSION + AUDIO + VIDEO, SESSION + AUDIO + VIDEO);
            SDPLevel audio = SDPParser.getAudioMediaLevel(sdp);
            // PCMU, and telephone-event for sharing its clock rate; opus and its fmtp are gone.
            assertTrue(sdp, sdp.contains("m=audio 5000 UDP/TLS/RTP/SAVPF 0 126 \r\n"));
            // Two codecs remain in the audio section: PCMU and telephone-event.
            assertEquals(2, audio.supportedCodecs.size());
            assertFalse(sdp, sdp.contains(":111 "));
            // Video is reordered H264 (107) before VP8 (100), with rtx 96 kept last; the rebuilt
            // m-line ends in a space.
            assertTrue(sdp, sdp.contains("m=video 5002 UDP/TLS/RTP/SAVPF 107 100 96 \r\n"));

            configuration.setPreferredCodecSet(new CodecSet(new AudioCodecType[0], null));
            // An empty audio list, a null video list and a null second argument leave the input
            // unchanged.
            assertEquals(SESSION + AUDIO + VIDEO, new SDPAdaptor().setPreferredCodecs(SESSION + AUDIO + VIDEO, null));
        } finally {
            configuration.setPreferredCodecSet(before);
        }
    }

    @Test
    public void restResponsesSucceedOnZeroToTwoAndFailOtherwise() {
        // Status codes 0, 1 and 2 each reach onFinish.
        for (int code = 0; code <= 2; code++) {
            assertEquals("finish", handle("{\"imResponse\":{\"statusCode\":" + code + "}}")[0]);
        }
        // Code 49 fails, with retryAfter parsed from the string as 2.5; "soon" cannot be parsed
        // and gives 0.
        Object[] failed = handle("{\"imResponse\":{\"statusCode\":49,\"retryAfter\":\"2.5\"}}");
        assertEquals(49, ((MobileError) failed[1]).getErrorCode());
        assertEquals(2.5, ((MobileError) failed[1]).retryAfter, 0);
        assertEquals(0, ((MobileError) handle("{\"imResponse\":{\"statusCode\":49,\"retryAfter\":\"soon\"}}")[1]).retryAfter, 0);
        // A non-JSON body, the wrong root key, and a missing statusCode each fail with 4006.
        for (String broken : new String[] {"<html>busy</html>", "{\"subscribeResponse\":{\"statusCode\":0}}", "{\"imResponse\":{}}"}) {
            assertEquals(broken, 4006, ((MobileError) handle(broken)[1]).getErrorCode());
        }
        // A null body fails with 4011.
        assertEquals(4011, ((MobileError) handle(null)[1]).getErrorCode());
    }

    /** Runs a response body through an imResponse handler: {"finish", response} or {"fail", error}. */
    private static Object[] handle(String body) {
        // A one-element array lets the anonymous handler hand back its result.
        Object[][] result = new Object[1][];
        RestResponse response = new RestResponse();
        response.setResponseBody(body);
        new RestResponseHandler("imResponse", "test") {
            @Override public void onFinish(RestResponse r) { result[0] = new Object[] {"finish", r}; }
            @Override public void onFail(MobileError e) { result[0] = new Object[] {"fail", e}; }
        }.parseRestResponse(response);
        return result[0];
    }
}
