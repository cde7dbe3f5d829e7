/*
 * Maps each conversation kind to its server label and back, with toString yielding that label.
 */
package com.ixroto.kandy.api.services.events;

public enum KandyConversationType {
	GROUP("group_chat"),
	SINGLE("single_chat");
	
	
	private final String type;
	
	private KandyConversationType(String type) {
		this.type = type;
	}
	
	/**
	 * Matching ignores case, so "GROUP_CHAT" gives GROUP; null or unknown text gives null.
	 */
	public static KandyConversationType fromString(String type) {

		for (int i = 0; i < KandyConversationType.values().length; i++) {

			if (KandyConversationType.values()[i].type.equalsIgnoreCase(type)) {

				return KandyConversationType.values()[i];
			}
		}

		return null;
	}
	
	@Override
	public String toString() {
		return type.toString();
	}
}
