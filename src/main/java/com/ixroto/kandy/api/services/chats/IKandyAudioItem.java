package com.ixroto.kandy.api.services.chats;

/**
 * Audio file with a duration in ms.
 */
public interface IKandyAudioItem extends IKandyVideoItem {
}
