/*
 * Holds one group's state: participants, id, image, name, creation date, mute flag and participant
 * cap. Setters fill these fields and the group interface getters read them. getSelfParticipant
 * matches the session user's id against participant URIs, while the two mute methods match
 * participants by record equality. The participant list is stored and returned as the same
 * reference, so changes made through it are seen by every holder.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;

import java.util.Date;
import java.util.List;

/**
 * This class represent Kandy group object.
 */
public class KandyGroup implements IKandyGroup {
	
	/**
	 * Null until setGroupParticipants is called. isParticipantMuted treats null as no
	 * participants, but setParticipantMute needs the list to be set.
	 */
	private List<KandyGroupParticipant> mGroupParticipants;
	private KandyRecord mGroupId;
	private IKandyImageItem mGroupImageData;
	private String mGroupName;
	private Date mGroupCreationDate;
	private boolean isGroupMuted;
	private int mGroupMaxParticipants;
	
	
	public KandyGroup() {}
	

	public KandyGroup(String groupName) {

		this();
		mGroupName = groupName;
	}
	
	/**
	 * Chains through the name constructor, so only the name and image are set and every other
	 * field keeps its default.
	 */
	public KandyGroup(String groupName, IKandyImageItem image) {

		this(groupName);
		mGroupImageData = image;
	}
	
	
	@Override
	public Date getCreationDate() {

		return mGroupCreationDate;
	}
	

	@Override
	public KandyRecord getGroupId() {

		return mGroupId;
	}

	@Override
	public String getGroupName() {

		return mGroupName;
	}
	
	@Override
	public List<KandyGroupParticipant> getGroupParticipants() {

		return mGroupParticipants;
	}

	@Override
	public IKandyImageItem getImage() {

		return mGroupImageData;
	}
	
	@Override
	public int getMaxParticipantsNumber() {

		return mGroupMaxParticipants;
	}
	
	/**
	 * Returns null when the list is unset, the session user id is null, or no participant URI
	 * equals that id. The loop does not stop at a match, so when several participants match, the
	 * last one is returned.
	 */
	@Override
	public KandyGroupParticipant getSelfParticipant() {
		
		KandyGroupParticipant selfInstance = null;
		
		List<KandyGroupParticipant> kandyGroupParticipants =
				this.getGroupParticipants();

		if (kandyGroupParticipants != null) {

			String userId = Kandy.getSession().getKandyUser().getUserId();

			if (userId != null) {

				for (KandyGroupParticipant participant : kandyGroupParticipants) {

					// Find current user instance in participants list
					if (participant.getParticipant() != null && userId.equals(participant.getParticipant()
							.getUri())) {

						selfInstance = participant;
					}
				}
			}
		}
		
		return selfInstance;
	}
	
	@Override
	public boolean isGroupMuted() {

		return isGroupMuted;

	}

	/**
	 * Returns the mute flag of the first participant whose record equals the argument. It returns
	 * false when the list is unset or nobody matches, so an unknown record reads as unmuted.
	 */
	@Override
	public boolean isParticipantMuted(KandyRecord mute) {

		boolean resultFound = false;

		if (mGroupParticipants == null) {
			return resultFound;
		}

		// Iterate over all participants
		for (KandyGroupParticipant participant : mGroupParticipants) {		

			if(participant.getParticipant() != null && participant.getParticipant().equals(mute)) {

				resultFound = participant.isMuted();
				break;
			}
		}
		return resultFound;
	}
	

	public void setCreationDate(Date creationDate) {

		mGroupCreationDate = creationDate;
	}
	

	public void setGroupId(KandyRecord groupId) {

		mGroupId = groupId;
	}	


	public void setGroupImage(IKandyImageItem imageItem) {

		mGroupImageData = imageItem;
	}


	public void setGroupMute(boolean isMute) {

		this.isGroupMuted = isMute;

	}

	
	public void setGroupName(String groupName) {

		mGroupName = groupName;
	}
	

	public void setGroupParticipants(
			List<KandyGroupParticipant>kandyGroupParticipants) {

		mGroupParticipants = kandyGroupParticipants;
	}
	

	public void setMaxMembers(int maxMembers) {

		mGroupMaxParticipants = maxMembers;
	}


	/**
	 * Sets the flag on the first participant equal to userId and stops, and an unknown id changes
	 * nothing. The participant list must already be set.
	 */
	public void setParticipantMute(KandyRecord userId, boolean isMute) {

		for (int i = 0; i < mGroupParticipants.size(); i++) {

			KandyGroupParticipant currentParticipant = mGroupParticipants.get(i);
			KandyRecord participantId = currentParticipant.getParticipant();

			if (participantId != null && participantId.equals(userId)) {

				mGroupParticipants.get(i).setMute(isMute);
				break;
			}
		}
	}


	@Override
	public String toString() {
		return "KandyGroup [mGroupParticipants=" + mGroupParticipants
				+ ", mGroupId=" + mGroupId + ", mGroupImageData="
				+ mGroupImageData + ", mGroupName=" + mGroupName
				+ ", mGroupCreationDate=" + mGroupCreationDate
				+ ", isGroupMuted=" + isGroupMuted + ", mGroupMaxParticipants="
				+ mGroupMaxParticipants + "]";
	}

}
