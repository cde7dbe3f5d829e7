package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageBuilder;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.media2.ImageItem;

/**
 * This class represents the parameters that will be used for
 * a group that will be edited or created.
 */
public class KandyGroupParams {
	
	private static final String TAG = KandyGroupParams.class.getSimpleName();


	private String mGroupName;
	private IKandyImageItem mGroupImage;
	private Uri mGroupImageUri;
	/**
	 * Sentinel compared with equals in setGroupImageUri. Passing it asks for the group image to be
	 * removed.
	 */
	public static final Uri REMOVE_IMAGE = Uri.parse("");

	public IKandyImageItem getGroupImage() {

		return mGroupImage;
	}
	
	public String getGroupName() {

		return mGroupName;
	}
	
	public Uri getImageUri() {

		return mGroupImageUri;
	}
	
	/**
	 * @param image The image of the group. To remove the image from the group, use
	 *  {@link KandyGroupParams#REMOVE_IMAGE} as parameter in {@link #setGroupImageUri(Uri)}.
	 */
	public void setGroupImage(IKandyImageItem image) {

		mGroupImage = image;
	}
	
	/**
	 * @param name The name of the group.
	 */
	public void setGroupName(String name) {

		mGroupName = name;
	}

	/**
	 * @param uri The image of the group. To remove the image from the group, use
	 *  {@link KandyGroupParams#REMOVE_IMAGE} in the parameter.
	 *  @throws KandyIllegalArgumentException when there's a problem with the image path given
	 */
	public void setGroupImageUri(Uri uri) throws KandyIllegalArgumentException {

		// The URI is kept as given. Either branch then replaces any image set earlier through
		// setGroupImage.
		this.mGroupImageUri = uri;

		if (REMOVE_IMAGE.equals(mGroupImageUri)) {

			// Removal is represented by a placeholder image with no server UUID and -1 for height,
			// width and orientation.
			mGroupImage = new ImageItem();
			mGroupImage.setServerUUID(null);
			((ImageItem) mGroupImage).setHeight(-1L);
			((ImageItem) mGroupImage).setWidth(-1L);
			((ImageItem) mGroupImage).setOrientation(-1);
		}
		else {

			mGroupImage = KandyMessageBuilder.createImage("", uri);
		}
	}

}
