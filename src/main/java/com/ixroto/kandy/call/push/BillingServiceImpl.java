/*
 * Fetches the user's active billing package status from the Kandy host. getUserCredit needs a user
 * access token, builds the versioned path from fixed segments and sends a GET whose response
 * CreditResponseParser reads and reports to the listener.
 */
package com.ixroto.kandy.call.push;

import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.billing.parser.CreditResponseParser;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.RequestFactory.RequestType;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;

/**
 * Billing service backed by the Kandy server.
 * <p> </p>
 * This class is intended to be used internally.
 */
public class BillingServiceImpl implements IKandyBillingService {

    // Constants
    private static final String TAG = BillingServiceImpl.class.getSimpleName();

    // Instance
    private static BillingServiceImpl instance = null;

    private BillingServiceImpl() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Singleton method for a {@link BillingServiceImpl} instance
     *
     * @return an instance of {@link BillingServiceImpl} object.
     */
    public static synchronized BillingServiceImpl getInstance() {
        // Lazily creates the one instance; synchronized so that concurrent first calls share it.
        if (instance == null) {
            instance = new BillingServiceImpl();
        }

        return instance;
    }


    /**
     * @return the version prefix followed by /users/billing/packages/status/active
     */
    private String getUserCreditPath() {
        // Segment order matters; the result is version + "/users/billing/packages/status/active".
        return KandyBuildConfig.version + getUsersPath() + getBillingPath() + getPackagesPath() + getStatusPath() + getActivePath();
    }


    private String getUsersPath() {
        return "/users";
    }

    private String getBillingPath() {
        return "/billing";
    }

    private String getPackagesPath() {
        return "/packages";
    }

    private String getStatusPath() {
        return "/status";
    }

    private String getActivePath() {
        return "/active";
    }


    @Override
    public void getUserCredit(KandyUserCreditResponseListener listener) {
        KandyLog.d(TAG, "getUserCredit: ");
        String token = RequestFactory.getAccessToken(RequestType.USER);
        // Without a user token no request is sent; the failure message then ends in "null" because
        // the null token is appended to it.
        if (token == null) {
            if (listener != null)
                listener.onRequestFailed(510, "invalid access token: " + token);
            return;
        }

        QueryParams params = RequestFactory.createQueryParams(token);

        // The token is the only query parameter and the GET has no body.
        HttpExecutor.get(getHostUrl(), getUserCreditPath(), params, null, new CreditResponseParser(listener));

    }

    public String getHostUrl() {
        // Read on each call, so the current host URL from AnalyticsManager is always used.
        return AnalyticsManager.getInstance().getKandyHostURL();
    }
}
