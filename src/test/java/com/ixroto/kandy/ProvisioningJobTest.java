/*
 * Drives one phone number through the provisioning API against the SDK server that the harness
 * starts. A code is requested by SMS, and a code that differs from the one the server recorded
 * must be refused. The real code, read back from the server, then provisions the user, whose
 * details and provision info are checked before and after deactivation. One Answer object listens
 * for every request kind, and each step waits until its answer arrives before the next request
 * starts. Last, the host URL points at a one-request server whose answer breaks off mid-body.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.services.common.KandyUserProvisionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Provisioning a phone number: request a code, validate (a wrong code is refused), details, provision info, deactivate. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningJobTest {
    /**
     * Every request uses this number, and the provisioned user id is expected to be this number
     * plus the test domain.
     */
    private static final String PHONE = "15550100099";
    /**
     * A fresh harness for each test: started in setUp and stopped in tearDown; its sdkServer
     * reports the code sent to a number.
     */
    private KandyHarness h;

    @Before
    public void setUp() throws Exception {
        h = KandyHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** Every provisioning listener: records the answer. */
    static class Answer extends KandyHarness.Result implements KandyValidationResponseListener, KandyProvsionResponseListener,
            KandyProvisionInfoResponseListener {
        /**
         * Volatile so that a payload written by a callback thread is seen by the test thread
         * polling in await.
         */
        volatile Object value;

        /**
         * The three overloads differ only by payload type; whichever one the API calls stores its
         * payload and marks the answer done, while error and code come from Result.
         */
        @Override public void onRequestSuccess(IKandyValidationResponse r) { value = r; done = true; }
        @Override public void onRequestSuccess(KandyUser u) { value = u; done = true; }
        @Override public void onRequestSuccess(KandyUserProvisionInfo i) { value = i; done = true; }
    }

    /**
     * Pumps through KandyHarness.await until a callback sets done, then returns the same object,
     * so a call can chain as in await(sent).error.
     */
    private static Answer await(Answer a) {
        KandyHarness.await("answer", () -> a.done);
        return a;
    }

    @Test
    public void provisionsAPhoneNumberAndDeactivates() throws Exception {
        Answer sent = new Answer();
        Kandy.getProvisioning().requestCode(KandyValidationMethoud.SMS, PHONE, "US", sent);
        assertNull(await(sent).error);
        // Only valid after the code request above has succeeded, since the server records the code
        // when it sends it.
        String code = h.sdkServer.lastCode(PHONE);

        // Chooses a code that cannot match the real one: "000000", or "000001" when the real code
        // happens to be "000000".
        Answer wrong = await(validate(code.equals("000000") ? "000001" : "000000"));
        // The error text is the assertion message, so a failure shows the server's answer; refusal
        // means an error and no payload.
        assertTrue(wrong.error, wrong.error != null && wrong.value == null);

        Answer valid = await(validate(code));
        assertNull(valid.error);
        IKandyValidationResponse provisioned = (IKandyValidationResponse) valid.value;
        assertEquals(PHONE + "@lorvonia.test", provisioned.getUserId());

        Answer details = new Answer();
        Kandy.getProvisioning().getUserDetails(provisioned.getUserId(), details);
        assertNull(await(details).error);
        assertEquals(PHONE, ((KandyUser) details.value).getPhoneNumber());

        KandyUserProvisionInfo info = provisionInfo();
        assertTrue(info.isUserProvisioned());
        assertEquals(1, info.getNumberOfRegisteredDevices());
        assertTrue(info.getRegistrationTimestampMillis() > 0);

        Answer deactivated = new Answer();
        Kandy.getProvisioning().deactivate(deactivated);
        assertNull(await(deactivated).error);
        // The same query that reported the user as provisioned must now report the opposite.
        assertFalse(provisionInfo().isUserProvisioned());

        // An answer whose connection drops before its end fails the request, though its first line reads as success.
        Kandy.getGlobalSettings().setKandyHostURL("http://127.0.0.1:" + com.ixroto.mobile.MobileHarness.cutOffServer(
                "{\"status\":0,\"message\":\"OK\",\"result\":{\"validation_method\":\"sms\",\"user_phone_number\":\"" + PHONE + "\"}}"));
        Answer cut = new Answer();
        Kandy.getProvisioning().requestCode(KandyValidationMethoud.SMS, PHONE, "US", cut);
        // The broken-off body must end in the code 1408 rather than a success callback.
        assertEquals(1408, await(cut).code);
    }

    /**
     * Starts a validation without waiting, so callers can wrap it in await where they need the
     * answer.
     */
    private static Answer validate(String code) {
        Answer a = new Answer();
        Kandy.getProvisioning().validateAndProvision(PHONE, code, "US", a);
        return a;
    }

    /**
     * Queries provision info for PHONE in region "US", waits, and fails the test on any error
     * before casting the payload.
     */
    private static KandyUserProvisionInfo provisionInfo() {
        Answer a = new Answer();
        Kandy.getProvisioning().getUserProvisionInfo("US", PHONE, a);
        assertNull(await(a).error);
        return (KandyUserProvisionInfo) a.value;
    }
}
