package com.ixroto.mobile.api.utilities;

/**
 * Holds the audio and video codecs to offer, with each array in priority order so index 0 is the
 * most preferred.
 */
public class CodecSet 
{
	public enum VideoCodecType 
	{
		VC_VP8,
		VC_H264,
	};

	public enum AudioCodecType 
	{
		AC_PCMA,
		AC_PCMU,
		AC_OPUS,
		AC_ISAC,
        AC_G722,
        AC_ILBC,
	};
	
	/**
	 * Public and stored by reference, so callers can replace or edit these arrays directly; null
	 * and empty arrays are not rejected.
	 */
	public AudioCodecType[] audioCodecs;	
	public VideoCodecType[] videoCodecs;	
	
	/**
	 * Default constructor 
	 */
	public CodecSet() 
	{
		// The default codecs
		AudioCodecType[] values = {AudioCodecType.AC_OPUS, AudioCodecType.AC_G722,
                                   AudioCodecType.AC_PCMA, AudioCodecType.AC_PCMU,
								   AudioCodecType.AC_ISAC, AudioCodecType.AC_ILBC };
		VideoCodecType[] videoValues = {VideoCodecType.VC_VP8, VideoCodecType.VC_H264};
		
		// Default preference is OPUS, G722, PCMA, PCMU, ISAC, ILBC for audio and VP8 before H264
		// for video.
		audioCodecs = values;
		videoCodecs = videoValues;
	}
	
	/**
	 * Constructor 
	 * 
	 * @param audioCodecs Audio codecs set by the client.
	 * @param videoCodecs Video codecs set by the client.
	 */
	public CodecSet(AudioCodecType[] audioCodecs,VideoCodecType[] videoCodecs) 
	{
		// The arrays are kept as passed, not copied, so later edits by the caller change this set.
		this.audioCodecs = audioCodecs;
		this.videoCodecs = videoCodecs;
	}
	
	/**
	 * Set audio codecs in the order of priority
	 * 
	 * @param audioCodecs Audio codecs. 
	 */
	public void setAudioCodecs(AudioCodecType[] audioCodecs) 
	{
		this.audioCodecs = audioCodecs;
	}
	
	/**
	 * Set video codecs in the order of priority
	 * 
	 * @param videoCodecs Video codecs.
	 */
	public void setVideoCodecs(VideoCodecType[] videoCodecs) 
	{
		this.videoCodecs = videoCodecs;
	}	
}
