/*
 * Wraps a mobile presence object in an IKandyPresence view whose user is computed from the wrapped
 * object on each call, not copied at mapping time.
 */
package com.ixroto.kandy.presence2;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.api.services.presence.PresenceInterface;

import java.util.Date;

public class PresenceMapper {

	// ////////////////////////////////////////////////
	// Constants
	// ///////////////////////////////////////////////

	private static final String TAG = PresenceMapper.class.getSimpleName();

	public static IKandyPresence toKandyPresence(
			final PresenceInterface presenceInterface) {
		return new IKandyPresence() {

			@Override
			public Date getLastSeenDate() {
				// Every mapped presence reports no last-seen date, so callers must handle null.
				return null;
			}

			@Override
			public KandyRecord getUser() {
				String contactName = presenceInterface.getContactName();
				if (contactName != null) {
					try {
						// If normalization throws, the error is logged and null is returned, so a
						// null user means either no contact name or a name that could not be
						// normalized.
						String normalizedFormat = KandyRecord.normalize(contactName);
						return new KandyRecord(normalizedFormat);
					} catch (KandyIllegalArgumentException e) {
						KandyLog.e(TAG, "getUser:  " + e.getLocalizedMessage(), e);
					}
				}
				return null;
			}
		};
	}

}
