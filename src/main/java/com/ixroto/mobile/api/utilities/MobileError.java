package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.api.utilities.exception.MobileException;

public class MobileError 
{
    //--       data members       --//
    private int errorCode;
    /**
     * There are no setters; code and message are fixed once constructed.
     */
    private String errorMessage;

	/**
	 * Delay in seconds after which the method that returned this error may be tried again.
	 */
	public double retryAfter = 0;

    //--       constructors       --//
	/**
	 * Constructor the create MobileError object.
	 * 
	 * @param in_errorCode The error code.
	 * @param in_errorMessage The error message.
	 */
	public MobileError(int in_errorCode, String in_errorMessage)
	{
		errorCode = in_errorCode;
		errorMessage = in_errorMessage;
	}
    
	/**
	 * Constructor the create MobileError object.
	 * 
	 * @param exception The MobileException object.
	 */
    public MobileError(MobileException exception)
	{
		// Uses the localized message, which matches what equals compares against a
		// MobileException.
		errorCode = exception.getErrorCode();
		errorMessage = exception.getLocalizedMessage();
	}
	
	@Override
    public boolean equals(Object obj)
	{
		if (obj instanceof MobileError)
		{
			// Equal when both the code and the message match. A MobileException with the same code
			// and localized message also counts as equal.
			return errorCode == ((MobileError)obj).getErrorCode() && errorMessage.equals(((MobileError)obj).getErrorMessage());
		}
		else if (obj instanceof  MobileException)
		{
			return errorCode == ((MobileException)obj).getErrorCode() && errorMessage.equals(((MobileException)obj).getLocalizedMessage());
		}
		else
			return false;
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}

	
    public String getErrorMessage()
	{
		return errorMessage;
    }
	
	@Override
    public String toString()
	{
		// For example, code 4012 with message "timeout" gives "[4012][timeout]".
		return "["+errorCode+"]["+errorMessage+"]";
    }
}
