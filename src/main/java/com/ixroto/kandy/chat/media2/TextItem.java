/*
 * Plain text media item whose size is the message's byte count in the platform default charset; it
 * is never transferable and counts as too large above one million bytes.
 */
package com.ixroto.kandy.chat.media2;

import com.ixroto.kandy.api.services.chats.IKandyTextItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;

public class TextItem extends BaseMediaItem implements IKandyTextItem {

    private static final String TAG = TextItem.class.getSimpleName();

    public TextItem(String message) {
        super("");
        this.message = message;
        mimeType = "text/plain";
    }

    @Override
    public boolean isTransferable() {
        return false;
    }

    @Override
    public boolean isTooLarge() {
        // Bytes are divided by one million, so 1,000,000 bytes gives 1.0 and passes, while
        // 1,000,001 bytes is too large.
        return getMediaSize() / 1E06F > 1;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.TEXT;
    }

    @Override
    public long getMediaSize() {
        return message.getBytes().length;
    }
}
