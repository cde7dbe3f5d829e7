package com.ixroto.mobile.core.WebRTC;

import android.content.Intent;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.ImageSource;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

@SuppressWarnings("deprecation")
public class WebRTCCallManager {
	private static final String TAG = "WebRTCCallManager";
	private static WebRTCCallManager instance = null;
	/**
	 * Volatile so the spinning caller sees the factory written by the worker thread.
	 */
	private volatile PeerConnectionFactory peerConnectionFactory = null;
	private VideoCapturerAndroid videoCapturer = null;
	private VideoSource videoSource = null;
	private OrientationEventListener orientationEventListener = null;
	/**
	 * Camera index of the current capturer. getVideoSource reuses videoSource when a request
	 * matches it.
	 */
	private int currentCaptureDevicePosition = Config.defaultCameraMode;
	/**
	 * Starts at -100, which correctCameraOrientation never produces, so the first correction
	 * always broadcasts.
	 */
	private int currentCameraRotation = -100;

	private WebRTCCallManager() {
	}

	/**
	 * Method to correct the rotation given by the accelerometer to match webrtc
	 * orientation.
	 *
	 * @param orientation
	 *            the orientation given by the accelerometer.
	 */
	private void correctCameraOrientation(int orientation) {
		// Example: a sensor value of 91 becomes 90, stays 90, then maps to 270 for WebRTC. The -1
		// from createVideoTrack (the listener's unknown value) becomes -2, rounds to 0 and maps to
		// 0. Results always fall in 0 to 270.
		if (Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_NONE)
			return;
		// Offset the rotation value to correct the orientation
		orientation -= 1;

		// Quantize the orientation to exactly 0, 90, 180 or 270 degrees
		orientation = (int) Math.round(orientation / 90.0) * 90;
		// WebRTC is going in a different direction, because it rotates the
		// output video in counter-clockwise direction
		// We have to transform the output then rotate the output by 360 - our
		// <Degree>
		orientation = (360 - orientation) % 360;

		// Broadcast only when the quantized value changes, not on every sensor event.
		if (currentCameraRotation != orientation) {
			currentCameraRotation = orientation;
			rotateCameraOrientationToDegree(orientation);
		}
	}

	/**
	 * Method to enable or disable the logging of web rtc logs
	 * 
	 * @param isLogEnabled
	 *            true to enable and false to disable
	 */
	private void enableLogging(boolean isLogEnabled) {
		if (isLogEnabled) {
			Logging.enableTracing("logcat:",
					EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT),
					Logging.Severity.LS_INFO);
		} else {
			Logging.enableTracing("logcat:",
					EnumSet.of(Logging.TraceLevel.TRACE_NONE),
					Logging.Severity.LS_ERROR);
		}
	}

	/**
	 * Constraints used in WebRtc to make sure echo cancellation is enable while
	 * creating audio media stream.
	 * 
	 * @return A MediaConstraints with an optional echo cancellation constraint
	 */

	private MediaConstraints getAudioConstraints() {
		MediaConstraints audioConstraints = new MediaConstraints();
		// Added as optional, so it is a preference and not a hard requirement on the audio source.
		audioConstraints.optional.add(new MediaConstraints.KeyValuePair(
				"googEchoCancellation", "true"));
		return audioConstraints;
	}

	/**
	 * Method to get ICE servers from the configuration
	 * 
	 * @return a list of IceServer object to use in WebRtc
	 */
	private List<PeerConnection.IceServer> getICEServers() {
		List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
		ICEServers rtcIceServers = Configuration.getInstance().getICEServers();
		// With no configured servers the list is empty.
		if (rtcIceServers != null) {

			for (ICEServers.ICEServer rtcIceServer : rtcIceServers
					.getIceServers()) {
				String userName = rtcIceServer.getUsername();
				String password = rtcIceServer.getPassword();
				// Fall back to the default credentials when none are given
				if (rtcIceServer.getUsername().equals("")
						&& rtcIceServer.getPassword().equals("")) {
					userName = Configuration.getInstance()
							.getDefaultICEUsername();
					password = Configuration.getInstance()
							.getDefaultICEPassword();
				}
				PeerConnection.IceServer iceServer = new PeerConnection.IceServer(
						rtcIceServer.getUrl(), userName, password);
				iceServers.add(iceServer);
			}
		}

		return iceServers;
	}

	public static synchronized WebRTCCallManager getInstance() {
		if (instance == null) {
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"initializing WebRTCCallManager");
			instance = new WebRTCCallManager();
			// initialize runs inside the synchronized getInstance, so only one thread builds the
			// factory and the caller waits until it exists.
			instance.initialize();
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"initialized WebRTCCallManager");
		}
		return instance;
	}

	/**
	 * Method to get video capture from the device.
	 *
	 * @param mediaStreamTrack
	 *            camera position, 0 for back and 1 for front.
	 * @return video capturer from the specified device.
	 * @throws MobileException
	 *             if no capturer could be created for the device.
	 */
	private VideoCapturerAndroid getVideoCapturer(int mediaStreamTrack)
			throws MobileException {
		// Any value other than 0 is named front. Callers validate 0 or 1 first.
		String _type = "front";
		if (mediaStreamTrack == 0) {
			_type = "back";
		}

		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Trying to get " + _type + " video capturing device");
		// Cleared first so that when every name fails, the field holds null rather than an earlier
		// capturer.
		videoCapturer = null;
		int cameraIndex = mediaStreamTrack;

		// The device name embeds the sensor orientation, which is not known here. Each of the four
		// values is tried until create returns a capturer.
		int[] orientations = new int[] { 0, 90, 180, 270 };
		for (int index : orientations) {
			String deviceName = "Camera " + mediaStreamTrack + ", Facing "
					+ _type + ", Orientation " + index;
			videoCapturer = VideoCapturerAndroid.create(deviceName, null);
			if (videoCapturer != null) {
				LogManager.log(Constants.LogLevel.INFO, TAG,
						"Using camera: " + deviceName);
				// The position is recorded only after a capturer is actually created.
				currentCaptureDevicePosition = cameraIndex;
				return videoCapturer;
			}
		}
		String errStr = _type + " video capturer devices is not available";
		LogManager.log(Constants.LogLevel.ERROR, TAG, errStr);
		throw new MobileException(Constants.ErrorCodes.WEBRTC_FAILURE, errStr);
	}

	/**
	 * Method to get ImageVideoCapturer
	 * 
	 * @param _imsgeSource
	 *            used to get the bitmap for streaming
	 * @return ImageVideoCapturer of the provided _imageSource
	 * @throws MobileException
	 *             if no image capturer could be created
	 */
	private VideoCapturerAndroid getVideoCapturer(ImageSource _imsgeSource)
			throws MobileException {
		videoCapturer = null;

		int[] orientations = new int[] { 0, 90, 180, 270 };
		for (int index : orientations) {
			// Every attempt reuses the camera 0, back-facing name. Only the orientation part
			// varies.
			String deviceName = "Camera " + 0 + ", Facing " + "back"
					+ ", Orientation " + index;
			videoCapturer = VideoCapturerAndroid.create(_imsgeSource,
					deviceName, null);
			if (videoCapturer != null) {
				return videoCapturer;
			}
		}
		String errStr = "Image capturer devices is not available";
		LogManager.log(Constants.LogLevel.ERROR, TAG, errStr);
		throw new MobileException(Constants.ErrorCodes.WEBRTC_FAILURE, errStr);
	}

	/**
	 * Method to get video resolution constraints to be applied during video
	 * capturing.
	 * 
	 * @return MediaConstraints using the configured video resolution in Config
	 *         file.
	 */
	private MediaConstraints getVideoConstraints() {
		MediaConstraints constraints = new MediaConstraints();
		// With no configured resolution the constraints stay empty, leaving the capture format to
		// WebRTC.
		if (Config.videoResoultion != null) {
			constraints.mandatory.add(new MediaConstraints.KeyValuePair(
					"maxWidth", "" + Config.videoResoultion.getMaxWidth()));
			constraints.mandatory.add(new MediaConstraints.KeyValuePair(
					"maxHeight", "" + Config.videoResoultion.getMaxHeight()));
			constraints.mandatory.add(new MediaConstraints.KeyValuePair(
					"minWidth", "" + Config.videoResoultion.getMinWidth()));
			constraints.mandatory.add(new MediaConstraints.KeyValuePair(
					"minHeight", "" + Config.videoResoultion.getMinHeight()));
			// The configured fps sets only a minimum frame rate. No maximum is given.
			constraints.mandatory.add(new MediaConstraints.KeyValuePair(
					"minFrameRate", "" + Config.videoResoultion.getFps()));
		}
		return constraints;
	}

	/**
	 * Method to get video source object from PeerConnection factory to be used
	 * in user video stream.
	 *
	 * @param mediaStreamTrack
	 *            camera position, 0 for back and 1 for front.
	 * @return VideoSource from the video capture device.
	 * @throws MobileException
	 *             if the camera parameter is invalid or no capturer could be
	 *             created.
	 */
	private VideoSource getVideoSource(int mediaStreamTrack)
			throws MobileException {

		LogManager.log(Constants.LogLevel.TRACE, TAG, "Getting video source");

		// Only 0 and 1 are accepted. The check runs before any state is touched.
		if (mediaStreamTrack != 1 && mediaStreamTrack != 0) {
			throw new MobileException(Constants.ErrorCodes.VALIDITY_FAILURE,
					"Invalid camera parameter.");
		}
		// Using an existing videosource
		if (currentCaptureDevicePosition == mediaStreamTrack
				&& videoSource != null) {
			LogManager.log(Constants.LogLevel.WARNING, TAG,
					"Video Source is in use");
			return videoSource;
		}

		// Disposes the previous source and capturer, which also disables the orientation listener.
		// If getVideoCapturer then throws, videoSource stays null and the listener stays off.
		stopVideoSources();
		videoSource = peerConnectionFactory.createVideoSource(
				getVideoCapturer(mediaStreamTrack), getVideoConstraints());
		// Start listening for device orientation changes
		orientationEventListener.enable();
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Video source is ready to use");
		return videoSource;
	}

	/**
	 * Method to get ImageVideoSource
	 * 
	 * @param _imageSource
	 *            used to get image bitmap
	 * @return ImageVideoSource from imageVideoCapturer
	 * @throws MobileException
	 *             if no image capturer could be created
	 */
	private VideoSource getVideoSource(ImageSource _imageSource)
			throws MobileException {

		// Image sources replace any camera source, and the orientation listener is not re-enabled
		// for them.
		stopVideoSources();
		// An image source belongs to no camera position, so no camera request may reuse it.
		currentCaptureDevicePosition = -1;
		videoSource = peerConnectionFactory.createVideoSource(
				getVideoCapturer(_imageSource), getVideoConstraints());

		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"ImageSource is ready to use");
		return videoSource;

	}

	/**
	 * Method to initializes PeerConnectionFactory.
	 */
	private void initPeerconnectionFactory() {
		// Runs only while no factory exists. Later calls do nothing.
		if (peerConnectionFactory == null) {
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"Initializing PeerConnectionFactory");
			// Android globals must be initialized before any PeerConnectionFactory is constructed.
			Utils.abortUnless(PeerConnectionFactory.initializeAndroidGlobals(
					Globals.applicationContext, true, true, true, null),
					"Failed to initializeAndroidGlobals", TAG);

			// Create the factory on the worker thread
			if (ThreadManager.getInstance().isCurrentWorkerThread()) {
				// Already on the worker thread, so build the factory directly. Dispatching here
				// and spinning would block the very thread that must run the task.
				peerConnectionFactory = new PeerConnectionFactory();
			} else {
				// Any other thread hands creation to the worker and spins below until the factory
				// is set.
				ThreadManager.getInstance().dispatch(new Runnable() {

					@Override
					public void run() {
						peerConnectionFactory = new PeerConnectionFactory();
					}
				});

				// Blocking the call till we finish creating peer connection factory
				while (peerConnectionFactory == null) {
				}
			}
		}
	}

	/**
	 * Method to initializes orientations.
	 */
	private void initRotateOrientations() {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Initializing rotate orientations");
		// The listener starts disabled. getVideoSource enables it for a camera, and
		// stopVideoSources disables it.
		orientationEventListener = new OrientationEventListener(
				Globals.applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				if (Config.orientationMode != OrientationMode.CAMERA_ORIENTATION_USES_NONE) {
					correctCameraOrientation(orientation);
				}
			}
		};
	}

	/**
	 * Method to initialize the PeerConnectionFactory and the orientation
	 * listener.
	 */
	private void initialize() {
		// The factory must exist before any stream or track is created. The listener must exist
		// before stopVideoSources, which dereferences it.
		initPeerconnectionFactory();
		initRotateOrientations();
	}

	public static void reset() {
		// Only drops the reference. The next getInstance builds a new manager with its own factory
		// and listener.
		instance = null;
	}

	/**
	 * Method to broadcast the correct orientation to be used by WebRtc.
	 * 
	 * @param degree
	 *            the rotation to be broadcasted.
	 */
	private static void rotateCameraOrientationToDegree(int degree) {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Broadcasting camera rotate orientation for degree " + degree);
		Intent intent = new Intent();
		// Receivers of this action read the rotation from the "DEGREE" extra, always 0, 90, 180 or
		// 270.
		intent.setAction("org.webrtc.ROTATE_RECEIVER");
		intent.putExtra("DEGREE", degree);
		Globals.applicationContext.sendBroadcast(intent);
	}

	public static void setInstance(WebRTCCallManager _sInstance) {
		instance = _sInstance;
	}

	/**
	 * Create a MediaStream object from PeerConnectionFactory with label
	 * StreamId which will be shared to remote peer.
	 * 
	 * @param _enableAudio
	 *            Flag to enable the audio track in MediaStream.
	 * @return MediaStream instance
	 */
	protected MediaStream createMediaStream(boolean _enableAudio) {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Creating Media stream for audio " + _enableAudio);
		// Stream label "ARDAMS". Audio uses "ARDAMSa0" and video "ARDAMSv0".
		MediaStream lMediaStream = peerConnectionFactory
				.createLocalMediaStream("ARDAMS");
		// Adding audio to media stream
		AudioSource audioSource = peerConnectionFactory
				.createAudioSource(getAudioConstraints());
		AudioTrack audioTrack = peerConnectionFactory
				.createAudioTrack("ARDAMSa0", audioSource);
		// The audio track is always added. _enableAudio only sets its enabled flag.
		audioTrack.setEnabled(_enableAudio);
		lMediaStream.addTrack(audioTrack);
		return lMediaStream;
	}

	/**
	 * Method to create a peer connection.
	 * 
	 * @param observer
	 *            PeerConnection observer that would keep track of connection
	 *            status/
	 * @return PeerConnection instance
	 */
	PeerConnection createPeerConnection(PCObserver observer) {
		PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(
				getICEServers());
		rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
		rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
		rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
		rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
		return peerConnectionFactory.createPeerConnection(rtcConfig,
				Utils.createPeerConnectionConstraints(), observer);
	}

	/**
	 * Method to create a video track from the camera at the given position.
	 * 
	 * @param cameraId
	 *            get VideoTrack from this cameraId.
	 * @return Video Track created from Video Source, or null on failure
	 */
	protected VideoTrack createVideoTrack(int cameraId) {
		// Returns null when anything throws, including an invalid cameraId or no capturer, so
		// callers must check for null.
		VideoTrack videoTrack = null;
		try {
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"Adding Video to stream");
			videoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0",
					getVideoSource(cameraId));
			// Correct webrtc camera orientation
			correctCameraOrientation(-1);

		} catch (Exception ex) {
			LogManager.log(Constants.LogLevel.ERROR, TAG,
					"Exception while Adding Video to stream! " + ex.toString());
		}
		return videoTrack;
	}

	/**
	 * Method to create a video track from an image source
	 * 
	 * @param _imageSource
	 *            get video track from this ImageSource.
	 * @return Video Track created from Video Source, or null on failure
	 */
	protected VideoTrack createVideoTrack(ImageSource _imageSource) {
		VideoTrack videoTrack = null;
		try {
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"Adding ImageVideo to stream");
			videoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0",
					getVideoSource(_imageSource));

		} catch (Exception ex) {
			LogManager.log(Constants.LogLevel.ERROR, TAG,
					"Exception while Adding Video to stream! " + ex.toString());
		}
		return videoTrack;
	}

	/**
	 * Create a client for a WebRTC call.
	 * 
	 * @param sipToRtcInterface
	 *            interface to be notified of WebRTC media state changes.
	 * @return WebRTCCall object
	 */
	public WebRTCCall createWebRTCCall(WebRTCCallInterface sipToRtcInterface) {
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"Initiating a WebRTC call object");

		// Tracing is reapplied at each call creation from the current Config.logLevel.
		enableLogging(Config.logLevel == Constants.LogLevel.TRACE_WEBRTC);

		/**
		 * Peerconnection observer will handle the webRTC call related events.
		 */
		PCObserver pcObserver = new PCObserver();
		// The peer connection needs its observer at creation, and the observer needs the call
		// built on that connection. So the two are linked after construction.
		WebRTCCall rtcClient = new WebRTCCall(createPeerConnection(pcObserver),
				sipToRtcInterface);
		pcObserver.setWebRTCCall(rtcClient);
		rtcClient.observer = pcObserver;
		return rtcClient;
	}

	/**
	 * Method to stop and dispose the video source and video capturer.
	 */

	public void stopVideoSources() {
		// A second call finds both fields null and only disables the listener again. The listener
		// must already exist.
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Disposing videoSource and videoCapturer");
		if (videoSource != null) {
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"videoSource is stopping");
			// The source is stopped and disposed before the capturer it was built from.
			videoSource.stop();
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"videoSource is stopped");
			videoSource.dispose();
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"videoSource is disposed");
			videoSource = null;
		}

		if (videoCapturer != null) {
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"videoCapturer disposing");
			videoCapturer.dispose();
			videoCapturer = null;
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"videoCapturer disposed");
		}

		// Stop listening for device orientation changes
		orientationEventListener.disable();
	}
}
