package com.ixroto.kandy.api.services.mpv;

//@formatter:off

/**
 * Class used to pass the params while joining multiparty video conference call
 *
 */
public class KandyMultiPartyConferenceParams {

    /**
     * Plain holder with no checks. A new instance has a null nickname, and speaker and video are
     * both off by default.
     */
    private String mNickname;
    private boolean mIsSpeakerOn;
    private boolean mWithVideo;

    /**
     * Used to get the nick name user wants to display during the conference
     * @return
     */
    public String getNickname() {
        return mNickname;
    }

    /**
     * Checks if user would like to have speaker activated during the conference
     * @return
     */
    public boolean isSpeakerOn() {
        return mIsSpeakerOn;
    }

    /**
     * Checks if user would like to have video activated during the conference
     * @return
     */
    public boolean isWithVideo() {
        return mWithVideo;
    }

    /**
     * Set speaker status
     * @param mIsSpeakerOn
     */
    public void setIsSpeakerOn(boolean mIsSpeakerOn) {
        this.mIsSpeakerOn = mIsSpeakerOn;
    }

    /**
     * Set nickname of the user
     * @param mNickname
     */
    public void setNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    /**
     * Turn on/off the video
     * @param mWithVideo
     */
    public void setWithVideo(boolean mWithVideo) {
        this.mWithVideo = mWithVideo;
    }
}
