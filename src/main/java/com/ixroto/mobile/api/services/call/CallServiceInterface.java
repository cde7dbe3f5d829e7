package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.AudioDevice;

import java.util.ArrayList;

/**
 * The two deprecated createOutgoingCall overloads return the call directly and throw
 * MobileException. The newer overloads return void and deliver the result through
 * OutgoingCallCreateInterface. Each form exists both with and without a context string.
 */
public interface CallServiceInterface {
    /**
     * Creates an outgoing call to the given destination.
     *
     * @param destination         - the destination to use for the call
     * @param applicationListener - The CallApplicationListener object interface that the
     *                            application must implement.
     * @return OutgoingCall - The OutgoingCall object
     * @throws MobileException when the call fails.
     * @see CallServiceInterface#createOutgoingCall(String, CallApplicationListener, OutgoingCallCreateInterface)
     */
    @Deprecated
    OutgoingCallInterface createOutgoingCall(String destination,
                                             CallApplicationListener applicationListener)
            throws MobileException;

    /**
     * Creates an outgoing call to the given destination.
     *
     * @param destination         - the destination to use for the call
     * @param context             - the call context
     * @param applicationListener - The CallApplicationListener object interface that the
     *                            application must implement.
     * @return OutgoingCall - The OutgoingCall object
     * @throws MobileException when the call fails.
     * @see CallServiceInterface#createOutgoingCall(String, String, CallApplicationListener, OutgoingCallCreateInterface)
     */
    @Deprecated
    OutgoingCallInterface createOutgoingCall(String destination,
                                             String context,
                                             CallApplicationListener applicationListener)
            throws MobileException;

    /**
     * Creates an outgoing call to the given destination.
     *
     * @param destination      - the destination to use for the call
     * @param callAppListener  - The CallApplicationListener object interface that the
     *                         application must implement.
     * @param createCallResult - OutgoingCallCreateInterface that receives the result of
     *                         creating the call.
     */
    void createOutgoingCall(String destination,
                            CallApplicationListener callAppListener,
                            OutgoingCallCreateInterface createCallResult);

    /**
     * Creates an outgoing call to the given destination.
     *
     * @param destination      - the destination to use for the call
     * @param context          - the call context
     * @param callAppListener  - The CallApplicationListener object interface that the
     *                         application must implement.
     * @param createCallResult - OutgoingCallCreateInterface that receives the result of
     *                         creating the call.
     */
    void createOutgoingCall(String destination,
                            String context,
                            CallApplicationListener callAppListener,
                            OutgoingCallCreateInterface createCallResult);

    /**
     * Sets the CallApplicationListener that receives call events.
     *
     * @param callApplicationListener - CallApplicationListener. The
     *                                CallApplicationListener callbacks are
     *                                implemented by the application
     * @throws MobileException
     */
    void setCallApplication(CallApplicationListener callApplicationListener)
            throws MobileException;

    /**
     * Rotates the camera orientation according to the given screen orientation.
     *
     * @param screenOrientation - the screen orientation
     */
    void rotateCameraOrientationToPosition(ScreenOrientation screenOrientation);

    /**
     * Returns a concrete ArrayList. CallApplicationListener.availableAudioRoutesChanged reports
     * the same list type when the set of devices changes.
     */
    ArrayList<AudioDevice> getAvailableAudioRoutes();

    /**
     * Returns a single AudioDevice. Changes to the active route are reported through
     * CallApplicationListener.audioRouteChanged.
     */
    AudioDevice getActiveAudioRoute();

    /**
     * Returns void and declares no exception. Any failure can only surface through listener
     * callbacks.
     */
    void setActiveAudioRoute(AudioDevice audioDevice);

}
