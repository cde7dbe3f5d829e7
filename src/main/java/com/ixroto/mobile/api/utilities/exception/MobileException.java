package com.ixroto.mobile.api.utilities.exception;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Represents an error that occurred in the SIP SDK. <br>
 * Most of the Core SDK functions throw MobileException. You should wrap the
 * function call in a try/catch block and act appropriately when MobileException
 * is caught. <br>
 * 
 *
 */
public class MobileException extends Exception
{
	
	private static final long serialVersionUID = 1L;

	private int errorCode;
	
	public int retryAfter = 0;
	
	/**
	 * @param errorCode the error code
	 * @param errorMessage description of the error
	 */
	public MobileException(int errorCode, String errorMessage)
	{
		super(errorMessage);
		this.errorCode = errorCode;
	}
		
	/**
	 * Equal to a MobileError or another MobileException only when both the error code and the
	 * message text match; any other type is never equal.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof MobileError)
		{
			return (this.errorCode == ((MobileError)obj).getErrorCode()) && 
				(this.getLocalizedMessage().equals(((MobileError)obj).getErrorMessage()));
		}
		else if (obj instanceof MobileException)
		{
			return (this.errorCode == ((MobileException)obj).getErrorCode()) && 
				(this.getLocalizedMessage().equals(((MobileException)obj).getLocalizedMessage()));
		}
		return false;
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}

	public String toString()
	{
		// Renders as "[code][message]", e.g. code 4011 gives "[4011][Notification service does not
		// exist...]".
		return "[" + this.errorCode + "][" + this.getLocalizedMessage() + "]";
	}
}
