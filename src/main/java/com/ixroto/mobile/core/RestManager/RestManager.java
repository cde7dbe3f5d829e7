/*
 * Sends REST requests built from the request classes over HttpURLConnection and hands each outcome
 * to a RestResponseHandler. Each public execute overload first checks that the network is
 * available. It then turns the request into an Apache HttpUriRequest that carries the URL, the
 * headers and an optional JSON entity, and queues it on a fresh AsyncRequestTask as a three-slot
 * array. The task's background step calls executeRequest, which copies the method, headers and
 * body onto a connection, reads the body and headers into a RestResponse, and maps failures to
 * MobileException. The result step passes either the exception or the response to the handler
 * through the shared ThreadDispatcher.
 */
package com.ixroto.mobile.core.RestManager;

import android.os.AsyncTask;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * This class is to create Manage Rest Requests.
 */
public class RestManager {

    /**
     * Single instance handed out by getInstance; reset clears it and setInstance replaces it, so
     * the next getInstance returns whatever was set last.
     */
    private static RestManager manager;

    /**
     * Every AsyncRequestTask of this manager runs its handler callback through this one
     * dispatcher.
     */
    private ThreadDispatcher threadDispatcher;

    private final String TAG = "RestManager";

    private RestManager() {
        threadDispatcher = new ThreadDispatcher();
    }

    /**
     * @param restGetRequest restGetRequest
     * @return query string, or an empty string when there are no parameters
     * @throws Exception
     */
    private String addGetParameters(RestGetRequest restGetRequest) throws Exception {
        String serviceURL = "";
        List<BasicNameValuePair> getParameters = restGetRequest.getHttpParameters().getParams();
        if (getParameters.isEmpty()) {
            serviceURL = "";
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("?");
            for (NameValuePair get : getParameters) {
                // The separator test relies on the buffer holding only "?" before the first pair,
                // so only later pairs get "&". Values are URL-encoded as UTF-8 while names are
                // appended as given; for example [("q","a b"),("page","2")] yields
                // "?q=a+b&page=2".
                stringBuffer.append((stringBuffer.length() > 1 ? "&" : "") + get.getName() + "="
                        + URLEncoder.encode(get.getValue(), "UTF-8"));
            }
            LogManager.log(Constants.LogLevel.INFO, TAG,
                    "addGetParameters(RestGetRequest restGetRequest) :: Method invoked");
            serviceURL = stringBuffer.toString();
        }
        return serviceURL;
    }

    /**
     * @param httpUriRequest httpUriRequest
     * @param restRequest    restRequest
     * @return httpUriRequest with the headers added
     * @throws Exception
     */
    private HttpUriRequest addHeaderParameters(HttpUriRequest httpUriRequest, RestRequest restRequest) throws Exception {
        // addHeader appends rather than replaces, so a name given twice, such as Content-Type from
        // the defaults and again for a JSON body, appears twice on the HttpUriRequest;
        // executeRequest later sends only the last value for each name.
        List<BasicNameValuePair> headerParameters = restRequest.getMessageHeader().getMessageHeader();
        for (NameValuePair param : headerParameters) {
            httpUriRequest.addHeader(param.getName(), param.getValue());
        }
        return httpUriRequest;
    }

    /**
     * This method is to convert InputStream to String.
     *
     * @param inputStream inputStream
     * @return stream content
     */
    private String convertStreamToString(InputStream inputStream) throws IOException {
        // Reads the whole stream as lines in the platform default charset and ends every line with
        // "\n", so "\r\n" endings become "\n". A read error is logged and thrown on, so a cut-off
        // body fails the request instead of passing as its response. The stream is closed in
        // every case.
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String tempLine;
            while ((tempLine = reader.readLine()) != null) {
                stringBuilder.append(tempLine).append("\n");
            }
        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream)"
                    + " :: IOException : " + e.getLocalizedMessage());
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream)"
                        + " :: " + e.getClass() + " : " + e.getLocalizedMessage());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * This method is to execute Rest Request.
     *
     * @param httpUriRequest    httpUriRequest
     * @param serviceUrl        serviceUrl
     * @return restResponse
     * @throws MobileException
     */
    private RestResponse executeRequest(HttpUriRequest httpUriRequest, String serviceUrl) throws MobileException {

        String body = null;
        RestResponse restResponse;
        HttpURLConnection httpUrlConnection = null;
        RestHeader restResponseHeader = new RestHeader();
        restResponse = new RestResponse();
        URL url;
        // A URI that cannot form a URL is reported as SYSTEM_FAILURE before any connection is
        // opened.
        try {
            url = httpUriRequest.getURI().toURL();
        } catch (MalformedURLException e) {
            throw new MobileException(Constants.ErrorCodes.SYSTEM_FAILURE, e.getMessage());
        }

        try {
            // When Config.requestHttpProtocol is false the connection is treated as HTTPS. The
            // cast to HttpsURLConnection throws for a plain http URL, and that error, like any
            // keystore or TLS setup error, is reported as SECURITY_FAILURE.
            if (!Config.requestHttpProtocol) {
                SSLContext sslContext = null;
                // With certificate values configured, one keystore file serves as both key store
                // and trust store. Its keys are offered as the client certificate and its
                // certificates decide which servers are trusted, through a TLS context whose
                // socket factory replaces the connection's default.
                if (Config.certificateValues != null) {
                    KeyStore truststore = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);

                    FileInputStream keyStoreStream = new FileInputStream(Config.certificateValues.KEY_STORE_FILE);
                    try {
                        truststore.load(keyStoreStream,
                                Config.certificateValues.STORE_PASSWORD.toCharArray());
                    } finally {
                        // Closing in finally releases the file even when load fails on a wrong
                        // password or store type.
                        keyStoreStream.close();
                    }

                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                    kmf.init(truststore, Config.certificateValues.KEY_PASSWORD.toCharArray());
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                    tmf.init(truststore);
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                }

                httpUrlConnection = (HttpsURLConnection) url.openConnection();
                if (Config.certificateValues != null) {
                    ((HttpsURLConnection) httpUrlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                }
            } else {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
            }
        } catch (Exception exception) {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
            throw new MobileException(Constants.ErrorCodes.SECURITY_FAILURE, exception.getLocalizedMessage());
        }

        String method = httpUriRequest.getMethod();
        Header[] headers = httpUriRequest.getAllHeaders();

        try {
            // Only POST and PUT carry a body, and the entity text is read here so it can be
            // written after the connection is configured. For GET and DELETE the body stays null
            // and no output stream is opened.
            if (method.equals("POST")) {
                httpUrlConnection.setDoOutput(true);
                body = EntityUtils.toString(((HttpPost) httpUriRequest).getEntity());
            } else if (method.equals("PUT")) {
                httpUrlConnection.setDoOutput(true);
                body = EntityUtils.toString(((HttpPut) httpUriRequest).getEntity());
            }

            // The method, timeouts and request properties must all be set before the output or
            // input stream is requested, because either call connects the socket and later changes
            // then fail.
            httpUrlConnection.setRequestMethod(method);
            // Read timeout of 30 seconds and connect timeout of 20 seconds, both given in
            // milliseconds.
            httpUrlConnection.setReadTimeout(30000);
            httpUrlConnection.setConnectTimeout(20000);

            // setRequestProperty replaces any earlier value of the same name, so for duplicated
            // header names the value added last is the one sent.
            for (Header header : headers) {
                httpUrlConnection.setRequestProperty(header.getName(), header.getValue());
            }

            if (body != null) {
                writeOutputStreamAndFlush(httpUrlConnection, body);
            }

            InputStream inputStream;
            // HttpURLConnection throws from getInputStream for error statuses such as 404 or 500.
            // The error stream then supplies the body, so such responses still reach the handler
            // as a RestResponse with their status code rather than as an exception.
            try {
                inputStream = httpUrlConnection.getInputStream();
            } catch (IOException e) {
                inputStream = httpUrlConnection.getErrorStream();
            }
            String responseBody;
            // A null stream means neither a normal body nor an error body was available. The
            // request headers and body are logged at trace level and the call fails with
            // NETWORK_FAILURE.
            if (inputStream == null) {
                LogManager.log(Constants.LogLevel.WARNING, TAG, "input stream can not be accessed. Error code : "
                        + httpUrlConnection.getResponseCode());
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Error Debug : ");
                LogManager.log(Constants.LogLevel.TRACE, TAG, "  -> Headers");
                for (Header header : headers) {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "      " + header.getName() + " = "
                            + header.getValue());
                }
                LogManager.log(Constants.LogLevel.TRACE, TAG, "  -> Body");
                LogManager.log(Constants.LogLevel.TRACE, TAG, "      " + body);
                LogManager.log(Constants.LogLevel.TRACE, TAG, "  -> Error Code : "
                        + httpUrlConnection.getResponseCode());
                MobileException exception = new MobileException(Constants.ErrorCodes.NETWORK_FAILURE,
                        "Input stream is NULL.");
                httpUrlConnection.disconnect();
                throw exception;
            } else {
                responseBody = convertStreamToString(inputStream);
            }
            httpUrlConnection.disconnect();
            restResponse.setResponseCode(httpUrlConnection.getResponseCode());
            restResponse.setResponseBody(responseBody);

            Map<String, List<String>> restResponseMap = httpUrlConnection.getHeaderFields();
            Set<String> keys = restResponseMap.keySet();
            Iterator<String> iterator = keys.iterator();

            // the first header field holds the status line
            String statusLine = restResponseMap.get(iterator.next()).get(0);
            restResponse.setReasonPhrase(statusLine);
            // Every entry after the first is copied with only its first value, so a header
            // repeated in the response keeps a single value in the RestHeader.
            while (iterator.hasNext()) {
                String key = iterator.next();
                restResponseHeader.addHeaderItem(key, restResponseMap.get(key).get(0));
            }
            restResponse.setResponseHeader(restResponseHeader);
        } catch (IOException e) {
            // Any I/O failure while sending or reading, including a read or connect timeout,
            // becomes SYSTEM_FAILURE after the connection is released.
            httpUrlConnection.disconnect();
            throw new MobileException(Constants.ErrorCodes.SYSTEM_FAILURE, e.getLocalizedMessage());
        }
        return restResponse;
    }

    /**
     * This method is to get the singleton instance of RestManager.
     *
     * @return RestManager instance
     */
    public static synchronized RestManager getInstance() {
        // Because the method is synchronized, concurrent first calls share one instance.
        if (manager == null) {
            manager = new RestManager();
        }
        return manager;
    }

    public static void reset() {
        manager = null;
    }

    /**
     * Installs the given instance, or null, as the one that getInstance returns next; null acts
     * like reset.
     */
    public static void setInstance(RestManager restManager){
        manager = restManager;
    }

    /**
     * This method is to write OutputStream and flush the buffer then to be sent
     *
     * @param httpUrlConnection httpUrlConnection
     * @param json              json
     * @throws IOException
     */
    private void writeOutputStreamAndFlush(HttpURLConnection httpUrlConnection, String json) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = httpUrlConnection.getOutputStream();
            // String.getBytes() encodes the body in the platform default charset. Closing in
            // finally releases the stream even when the write fails.
            outputStream.write(json.getBytes());
            outputStream.flush();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * This method is to execute Rest Delete Request.
     *
     * @param restDeleteRequest restDeleteRequest
     * @param responseHandler   responseHandler
     * @throws Exception
     */
    public void execute(RestDeleteRequest restDeleteRequest, RestResponseHandler responseHandler) throws Exception {
        // The network check runs before anything is built, so when offline the caller gets a
        // MobileException synchronously and the handler is never called.
        executeCheck();
        // The slot order is request, service URL, handler. runInBackground reads the slots by
        // these indexes, so all four overloads must fill them the same way.
        Object[] taskParameters = new Object[3];
        HttpDelete httpDeleteRequest = getHttpDeleteRequest(restDeleteRequest.getServiceUrl(), restDeleteRequest);
        taskParameters[0] = httpDeleteRequest;
        taskParameters[1] = restDeleteRequest.getServiceUrl();
        taskParameters[2] = responseHandler;
        LogManager.log(Constants.LogLevel.INFO, TAG,
                "execute(RestDeleteRequest restDeleteRequest, RestResponseHandler handler) :: Method invoked");
        getBackgroundProcessor().execute(taskParameters);
    }

    /**
     * This method is to execute Rest Get Request.
     *
     * @param restGetRequest restGetRequest
     * @param responseHandler   responseHandler
     * @throws Exception
     */
    public void execute(RestGetRequest restGetRequest, RestResponseHandler responseHandler) throws Exception {
        executeCheck();
        Object[] taskParameters = new Object[3];
        HttpGet httpGetRequest = getHttpGetRequest(restGetRequest.getServiceUrl(), restGetRequest);
        taskParameters[0] = httpGetRequest;
        taskParameters[1] = restGetRequest.getServiceUrl();
        taskParameters[2] = responseHandler;
        LogManager.log(Constants.LogLevel.INFO, TAG,
                "execute(RestGetRequest restGetRequest, RestResponseHandler handler) :: Method invoked");
        getBackgroundProcessor().execute(taskParameters);
    }

    /**
     * This method is to execute Rest Post Request.
     *
     * @param restPostRequest restPostRequest
     * @param responseHandler   responseHandler
     * @throws Exception
     */
    public void execute(RestPostRequest restPostRequest, RestResponseHandler responseHandler) throws Exception {
        executeCheck();
        Object[] taskParameters = new Object[3];
        HttpPost httpPostRequest = getHttpPostRequest(restPostRequest.getServiceUrl(), restPostRequest);
        JSONObject jsonBody = restPostRequest.getMessageBody();
        // A null JSON body sends no entity. Otherwise the body goes as UTF-8 text, and the
        // Content-Type added here comes after any Content-Type already in the request's headers,
        // so it is the value the connection finally sends.
        if (jsonBody != null) {
            httpPostRequest.addHeader("Content-Type", "application/json");
            httpPostRequest.setEntity(new StringEntity(jsonBody.toString(), "UTF-8"));
        }
        taskParameters[0] = httpPostRequest;
        taskParameters[1] = restPostRequest.getServiceUrl();
        taskParameters[2] = responseHandler;
        LogManager.log(Constants.LogLevel.INFO, TAG,
                "execute(RestPostRequest restPostRequest, RestResponseHandler handler) :: Method invoked");
        getBackgroundProcessor().execute(taskParameters);
    }

    /**
     * This method is to execute Rest put Request.
     *
     * @param restPutRequest restPutRequest
     * @param responseHandler   responseHandler
     * @throws Exception
     */
    public void execute(RestPutRequest restPutRequest, RestResponseHandler responseHandler) throws Exception {
        executeCheck();
        Object[] taskParameters = new Object[3];
        HttpPut httpPutRequest = getHttpPutRequest(restPutRequest.getServiceUrl(), restPutRequest);
        JSONObject jsonBody = restPutRequest.getMessageBody();
        if (jsonBody != null) {
            httpPutRequest.addHeader("Content-Type", "application/json");
            httpPutRequest.setEntity(new StringEntity(jsonBody.toString(), "UTF-8"));
            // Only PUT stores its JSON text on the handler, as requestBody, before the task runs.
            responseHandler.requestBody = jsonBody.toString();
        }
        taskParameters[0] = httpPutRequest;
        taskParameters[1] = restPutRequest.getServiceUrl();
        taskParameters[2] = responseHandler;
        LogManager.log(Constants.LogLevel.INFO, TAG,
                "execute(RestPutRequest restPutRequest, RestResponseHandler handler) :: Method invoked");
        getBackgroundProcessor().execute(taskParameters);
    }

    /**
     * This method is to check whether the network is enable.
     *
     * @throws Exception
     */
    protected void executeCheck() throws Exception {
        // Availability is decided entirely by NetworkUtility; this method returns normally or
        // throws NETWORK_FAILURE.
        NetworkUtility networkUtility = NetworkUtility.getInstance();
        if (networkUtility.isNetworkAvailable()) {
            return;
        }
        throw new MobileException(Constants.ErrorCodes.NETWORK_FAILURE, "network is not available");
    }

    /**
     * This method is to get the background processor.
     *
     * @return a new AsyncRequestTask
     */
    protected AsyncRequestTask getBackgroundProcessor() {
        // A new task is made for each call, because an AsyncTask instance can be executed only
        // once.
        return (new AsyncRequestTask());
    }

    /**
     * @param serviceUrl        serviceUrl
     * @param restDeleteRequest restDeleteRequest
     * @return HttpDelete request
     * @throws Exception
     */
    protected HttpDelete getHttpDeleteRequest(String serviceUrl, RestDeleteRequest restDeleteRequest) throws Exception {
        HttpDelete httpRequest;
        httpRequest = new HttpDelete(serviceUrl);
        return (HttpDelete) addHeaderParameters(httpRequest, restDeleteRequest);
    }

    /**
     * @param serviceUrl     serviceUrl
     * @param restGetRequest restGetRequest
     * @return HttpGet request
     * @throws Exception
     */
    protected HttpGet getHttpGetRequest(String serviceUrl, RestGetRequest restGetRequest) throws Exception {
        HttpGet httpRequest;
        // The query from addGetParameters is appended to the service URL before the HttpGet is
        // made, so the URI that reaches executeRequest already holds the encoded parameters.
        httpRequest = new HttpGet(serviceUrl + addGetParameters(restGetRequest));
        return (HttpGet) addHeaderParameters(httpRequest, restGetRequest);
    }

    /**
     * @param serviceUrl      serviceUrl
     * @param restPostRequest restPostRequest
     * @return HttpPost request
     * @throws Exception
     */
    protected HttpPost getHttpPostRequest(String serviceUrl, RestPostRequest restPostRequest) throws Exception {
        HttpPost httpRequest;
        httpRequest = new HttpPost(serviceUrl);
        return (HttpPost) addHeaderParameters(httpRequest, restPostRequest);
    }

    /**
     * This method is to get Http Put Request.
     *
     * @param serviceUrl     serviceUrl
     * @param restPutRequest restPutRequest
     * @return HttpPut request
     * @throws Exception
     */
    protected HttpPut getHttpPutRequest(String serviceUrl, RestPutRequest restPutRequest) throws Exception {
        HttpPut httpRequest;
        httpRequest = new HttpPut(serviceUrl);
        return (HttpPut) addHeaderParameters(httpRequest, restPutRequest);
    }

    /**
     * This class is to send AsyncRequestTask Result.
     */
    protected class ServiceAsyncTaskResult {

        /**
         * runInBackground sets exactly one of these: the exception when executeRequest threw
         * MobileException, and the response otherwise.
         */
        private Exception exception;
        private RestResponse response;

        /**
         * @return exception
         */
        public Exception getException() {
            return exception;
        }

        /**
         * @return response
         */
        public RestResponse getResponse() {
            return response;
        }

        /**
         * @param exception exception
         */
        public void setException(Exception exception) {
            this.exception = exception;
        }

        /**
         * @param response response
         */
        public void setResponse(RestResponse response) {
            this.response = response;
        }
    }

    class AsyncRequestTask extends
            AsyncTask<Object, Void, ServiceAsyncTaskResult> {
        RestResponseHandler handler;

        /**
         * Unpacks the three slots in the order the execute overloads fill them and keeps the
         * handler on the task for postResult. Only MobileException is caught, so other runtime
         * errors do not become a handler callback.
         */
        protected ServiceAsyncTaskResult runInBackground(Object... taskParameters) {
            HttpUriRequest httpUriRequest = (HttpUriRequest) taskParameters[0];
            String serviceURL = (String) taskParameters[1];
            handler = (RestResponseHandler) taskParameters[2];
            ServiceAsyncTaskResult result = new ServiceAsyncTaskResult();
            try {
                result.setResponse(executeRequest(httpUriRequest, serviceURL));
            } catch (MobileException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG,
                        "doInBackground(Object... params) :: Exception : " + e.getLocalizedMessage());
                result.setException(e);
            }
            return result;
        }

        /**
         * Routes the result through the manager's ThreadDispatcher rather than calling the handler
         * directly on the thread that runs onPostExecute.
         */
        protected void postResult(final ServiceAsyncTaskResult result){
            RestManager.this.threadDispatcher.dispatchTask( new Runnable() {

                @Override
                public void run() {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "onPostExecute(RestResponse response)");
                    // An exception takes precedence: parseException is called with it, and
                    // parseRestResponse only when none was recorded, so exactly one handler method
                    // runs per request.
                    if (result.getException() != null) {
                        handler.parseException(result.getException());
                    } else {
                        handler.parseRestResponse(result.getResponse());
                    }
                }
            });
        }

        @Override
        protected ServiceAsyncTaskResult doInBackground(Object... taskParameters) {
            return runInBackground(taskParameters);
        }

        @Override
        protected void onPostExecute(ServiceAsyncTaskResult result) {
            postResult(result);
        }
    }
}
