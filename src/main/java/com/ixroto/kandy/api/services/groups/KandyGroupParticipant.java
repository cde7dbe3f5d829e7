/*
 * Wraps one group member record with mute and admin flags. Both flags are false on creation and
 * change only through their setters. KandyGroup reads and sets the mute flag by matching this
 * record.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * This class represents a group participant.
 */
public class KandyGroupParticipant {
	
	/**
	 * May be null; KandyGroup skips participants whose record is null when matching.
	 */
	private KandyRecord mParticipant;
	private boolean isMuted;
	private boolean isAdmin;
	
	public KandyGroupParticipant(KandyRecord participant) {
		
		this.mParticipant = participant;
		this.isMuted = false;
		this.isAdmin = false;		
	}

	public KandyRecord getParticipant() 
	{ 	
		return mParticipant; 
	}
	
	
	public boolean isAdmin() 
	{ 	
		return isAdmin; 
	}
	
	
	public boolean isMuted() 
	{ 	
		return isMuted; 
	}

	public void setAdmin(boolean isAd) 
	{ 	
		this.isAdmin = isAd; 
	}
	

	public void setMute(boolean isMut) 
	{ 	
		this.isMuted = isMut; 
	}

	@Override
	public String toString() {
		return "KandyGroupChatParticipant [mParticipant="
				+ mParticipant + ", isMuted=" + isMuted + ", isAdmin="
				+ isAdmin + "]";
	}

}
