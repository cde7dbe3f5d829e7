package com.ixroto.mobile.api.services.calllog;

/**
 * The call log service handed out by ServiceProviderInterface.getCallLogService().
 */
public interface CallLogServiceInterface {
}
