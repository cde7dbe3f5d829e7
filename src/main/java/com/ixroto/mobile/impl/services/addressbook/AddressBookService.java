/*
 * Fetches the user's address book and searches the directory over REST, reporting results to one
 * registered AddressBookApplicationListener. Each request method checks the listener up front,
 * then hands the network work to ABServiceThreadDispatcher.dispatchTask. Inside that task it
 * builds a GET request from Config's URL prefix, base URL and user name, and passes a
 * RestResponseHandler to RestManager. The handler parses the body into an AddressBookWrapper, and
 * every listener call, success or failure, goes through dispatchCallback.
 * setAddressBookApplicationListener must be called before retrieve or searchDirectory, and the one
 * listener field is shared by all pending requests.
 */
package com.ixroto.mobile.impl.services.addressbook;

import com.ixroto.mobile.api.services.addressbook.AddressBookApplicationListener;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.addressbook.ContactInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.AddressBookSearchType;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestGetRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestRequestHttpParameters;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ABService is responsible for operations related to Address Book.
 * 
 */
public class AddressBookService implements AddressBookServiceInterface
{
	private static final String TAG 			= "service.AddressBookService";
	/**
	 * Single listener shared by every request. It is read when each callback runs, not captured
	 * when the request starts, so replacing it redirects the results of requests already in
	 * flight.
	 */
	private AddressBookApplicationListener 	addressBookListener;

	/**
	 * Obtained once in the constructor; dispatchTask carries the request work and dispatchCallback
	 * carries every listener notification.
	 */
	private ABServiceThreadDispatcher 	threadDispatcher 	= null;

	private static final String 		ERRORMESSAGE_RETRIEVE 		= "Failed to retrieve contacts";
	private static final String ERRORMESSAGE_SEARCH = "Failed to search contacts";
	/**
	 * Lazily created by getInstance; it is public and not final, so other code can also read or
	 * replace it.
	 */
	public static AddressBookService	instance;

	public static AddressBookService getInstance()
	{
		if (instance == null)
			instance = new AddressBookService();
		return instance;
	}

	private AddressBookService()
	{
		threadDispatcher = ABServiceThreadDispatcher.getInstance();
	}

	/**
	 * Wraps the error in a dispatched callback so that failures reach the listener along the same
	 * path as successes; both request-building errors and response errors end up here.
	 */
	private void retrieveFailure(final MobileError err)
	{
		threadDispatcher.dispatchCallback(new Runnable()
		{
			@Override
			public void run()
			{
				addressBookListener.retrieveFailure(err);
			}

		});

	}

	/**
	 * Search counterpart of retrieveFailure, used alike for validation errors, REST failures and
	 * parse errors.
	 */
	private void searchDirectoryFailure(final MobileError err)
	{
		threadDispatcher.dispatchCallback(new Runnable()
		{
			@Override
			public void run()
			{
				addressBookListener.searchDirectoryFailure(err);
			}

		});

	}

	/**
	 * 
	 *            Raise an exception that address book application listener is null
	 *            for one of the following cases: address book application listener
	 *            is null.
	 * 
	 *            <b>ErrorMessage:-</b>"AddressBookApplicationListener is null"
	 * 
	 */
	@Override
	public void retrieve() throws MobileException
	{

		// Checked synchronously on the caller's thread, so a missing listener is the only case
		// reported by exception; every other failure goes to retrieveFailure.
		if (addressBookListener == null)
		{
			throw new MobileException(Constants.ErrorCodes.NULL_POINTER_FAILURE,
					"AddressBookApplicationListener is null");
		}

		threadDispatcher.dispatchTask(new Runnable()
		{
			@Override
			public void run()
			{

				// The first argument is the same string as the top-level key AddressBookWrapper
				// reads for address book responses.
				final RestResponseHandler responseHandler = new RestResponseHandler(
						"addressBookResponse", "AddressBookResponseHandler")
				{

					@Override
					public void onFail(MobileError error)
					{

						LogManager.log(
								LogLevel.ERROR,
								TAG, " retrieve() :: "
										+ error.getErrorMessage());
						retrieveFailure(error);
					}

					@Override
					public void onFinish(RestResponse response)
					{
						String strResponseBody = response.getResponseBody();

						try
						{
							final List<ContactInterface> contactList ;
							JSONObject jsonContact 		= new JSONObject(
									strResponseBody);

							// getContacts returns null when the body has no addressBookResponse
							// object, when statusCode is missing or not 0, when the entries array
							// is missing, or when any entry is not a JSON object. For example,
							// statusCode 0 with an empty addressBookEntries array yields an empty
							// list and still counts as success.
							contactList = new AddressBookWrapper(jsonContact)
									.getContacts();

							if (contactList != null)
							{

								threadDispatcher.dispatchCallback(new Runnable()
								{

									@Override
									public void run()
									{
										addressBookListener
												.retrieveSucceed(contactList);
									}
								});
								LogManager.log(
										LogLevel.INFO,
										TAG,
										"retrieve() :: Retrieve contacts succeeded");

							} else
							{
								LogManager.log(
										LogLevel.ERROR,
										TAG,
										"retrieve() :: "
												+ ERRORMESSAGE_RETRIEVE);
								retrieveFailure(new MobileError(
										Constants.ErrorCodes.SYSTEM_FAILURE,
										ERRORMESSAGE_RETRIEVE));
							}
						} catch (JSONException e)
						{
							// A body that is not valid JSON is reported with the same
							// SYSTEM_FAILURE message as a null list, so the listener gets
							// identical errors for both cases.
							LogManager.log(LogLevel.ERROR, TAG,
									"retrieve() :: " + ERRORMESSAGE_RETRIEVE);
							retrieveFailure(new MobileError(
									Constants.ErrorCodes.SYSTEM_FAILURE,
									ERRORMESSAGE_RETRIEVE));
						}

					}

				};

				// Built inside the task, so Config.userName and the URL parts are read when the
				// task runs, not when retrieve is called.
				String restServiceUrl = Config.getUrlPrefix() +Config.getBaseUrl()+
						"/rest/version/1/user/" + Config.userName
						+ "/addressbook/";
				RestRequestHttpParameters parameters = RestRequestFactory
						.createRestRequestHttpParameters();

				RestGetRequest request = RestRequestFactory.createRestGetRequest(
						parameters, restServiceUrl);

				try
				{
					// An exception thrown while executing the request becomes a retrieve failure
					// carrying the exception's message; errors that RestManager reports to the
					// handler arrive through onFail instead.
					RestManager.getInstance().execute(request, responseHandler);
				} catch (Exception exception)
				{
					retrieveFailure(new MobileError(
							Constants.ErrorCodes.SYSTEM_FAILURE, exception
									.getMessage()));
				}

			}
		});
	}

	/**
	 * 
	 *            Raise an exception that address book application listener is null
	 *            for one of the following cases: address book application listener
	 *            is null.
	 * 
	 *            <b>ErrorMessage:-</b>"AddressBookApplicationListener is null"
	 * 
	 */
	@Override
	public void searchDirectory(final String criteria,
			final AddressBookSearchType searchType) throws MobileException
	{
		// Same synchronous listener check as retrieve; this is the only failure of searchDirectory
		// raised as an exception.
		if (addressBookListener == null)
		{
			throw new MobileException(Constants.ErrorCodes.NULL_POINTER_FAILURE,
					"AddressBookApplicationListener is null");
		}

		threadDispatcher.dispatchTask(new Runnable()
		{

			public void run()
			{
				// Criteria and search type are validated inside the task, so bad input is reported
				// asynchronously. For example, an empty string reaches the listener as
				// VALIDITY_FAILURE "Invalid criteria !!" rather than as an exception.
				if (criteria == null || criteria.length() == 0)
				{

					searchDirectoryFailure(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE,
							"Invalid criteria !!"));
					return;
				}
				if (searchType == null)
				{
					searchDirectoryFailure(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE,
							"Invalid search type !!"));
					return;
				}

				// "directory" is the same string as the top-level key AddressBookWrapper reads for
				// search responses.
				final RestResponseHandler responseHandler = new RestResponseHandler(
						"directory", "AddressBookResponseHandler")
				{

					@Override
					public void onFail(MobileError error)
					{

						LogManager
								.log(
										LogLevel.ERROR,
										TAG,
										" searchDirectory(String criteria, AddressBookSearchType searchType) :: "
												+ error.getErrorMessage());
						searchDirectoryFailure(error);
					}

					@Override
					public void onFinish(RestResponse response)
					{

						String strResponseBody = response.getResponseBody();
						final List<ContactInterface> contactList;
						final int contactCount;
						try
						{
							JSONObject jsonContact 		= new JSONObject(
									strResponseBody);

							AddressBookWrapper wrapper = new AddressBookWrapper(
									jsonContact);

							contactList = wrapper.getContacts();
							// Taken from returnedDirectoryCount, defaulting to 0, and read even
							// when statusCode is not 0; it reaches the listener only together with
							// a non-null list.
							contactCount = wrapper.getDirectoryCount();
							if (contactList != null)
							{
								LogManager
										.log(
												LogLevel.INFO,
												TAG,
												"searchDirectory(String criteria, AddressBookSearchType searchType) :: Search contacts succeeded");
								threadDispatcher
										.dispatchCallback(new Runnable()
										{
											@Override
											public void run()
											{

												addressBookListener
														.searchDirectorySucceed(
																contactCount,
																contactList);
											}

										});

							} else
							{
								LogManager
										.log(
												LogLevel.ERROR,
												TAG,
												"searchDirectory(String criteria, AddressBookSearchType searchType) :: "
														+ ERRORMESSAGE_SEARCH);
								searchDirectoryFailure(new MobileError(
										Constants.ErrorCodes.SYSTEM_FAILURE,
										ERRORMESSAGE_SEARCH));

							}

						} catch (JSONException e)
						{

							LogManager
									.log(LogLevel.ERROR, TAG,
											"searchDirectory(String criteria, AddressBookSearchType searchType) :: "
													+ ERRORMESSAGE_SEARCH);
							searchDirectoryFailure(new MobileError(
									Constants.ErrorCodes.SYSTEM_FAILURE,
									ERRORMESSAGE_SEARCH));
						}

					}

				};

				RestRequestHttpParameters parameters = RestRequestFactory
						.createRestRequestHttpParameters();
				// The criteria and the search type's getValue result are added as HTTP parameters
				// named criteria and criteriaType.
				parameters.addHttpParameter("criteria", criteria);
				parameters.addHttpParameter("criteriaType", searchType
						.getValue());
				String restServiceUrl = Config.getUrlPrefix() +Config.getBaseUrl()+
						"/rest/version/1/user/" + Config.userName
						+ "/directory";

				RestGetRequest request = RestRequestFactory.createRestGetRequest(
						parameters, restServiceUrl);

				try
				{

					RestManager.getInstance().execute(request, responseHandler);
				} catch (Exception exception)
				{
					searchDirectoryFailure(new MobileError(
							Constants.ErrorCodes.SYSTEM_FAILURE, exception
									.getMessage()));
				}

			}

		});
	}

	/**
	 * Stores the listener with no null check; passing null makes the next retrieve or
	 * searchDirectory call throw NULL_POINTER_FAILURE.
	 */
	@Override
	public void setAddressBookApplicationListener(
			AddressBookApplicationListener addressbookApplicationListener)
	{
		this.addressBookListener = addressbookApplicationListener;
	}

	

}
