package syrp.co.nz.bleupdatelibrary;

import android.content.Context;

/**
 * GenieTypes is a class representing all of the enumerated GENIE types used within the various Genie command structures
 *
 */
public class GenieTypes {
	/**
	 * Equals the count of CameraBrand codes, which run without gaps from 0x00 to 0x06. Raise it
	 * when a brand is added, or anything sized by it will miss the new code.
	 */
	public final static byte NUMBER_OF_CAMERA_BRANDS = 7;

	public static class LedState {
		public final static byte LED_STATE_OFF = 0;							// LED is off
		public final static byte LED_STATE_ON = 1;							// LED is solid on
		public final static byte LED_STATE_BLINK = 2;					// LED is continuously blinking
		public final static byte LED_STATE_FLASH = 3;					// LED is flashing
		public final static byte LED_STATE_TOGGLE = 4;				// LED state is toggled

		/**
		 * Each asString maps a byte code to a fixed name for logging and never returns null. A
		 * byte with no matching constant gives "UNKNOWN". The switch compiles only because every
		 * case label is a compile-time byte constant.
		 */
		public static String asString(byte ledState) {
			switch (ledState) {
			case LED_STATE_OFF:				return "LED_STATE_OFF";
			case LED_STATE_ON:				return "LED_STATE_ON";
			case LED_STATE_BLINK:			return "LED_STATE_BLINK";
			case LED_STATE_FLASH:			return "LED_STATE_FLASH";
			case LED_STATE_TOGGLE:		return "LED_STATE_TOGGLE";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class SecurityMode {
		public final static byte SECURITY_MODE_OFF = 0;							// Security is disabled
		public final static byte SECURITY_MODE_PIN = 1;								// Security is enabled, pin needs to be entered
		public final static byte SECURITY_MODE_SESSION = 2;						// Security is enabled, session is open

		public static String asString(byte securityMode) {
			switch (securityMode) {
			case SECURITY_MODE_OFF:			return "SECURITY_MODE_OFF";
			case SECURITY_MODE_PIN:			return "SECURITY_MODE_PIN";
			case SECURITY_MODE_SESSION:	return "SECURITY_MODE_SESSION";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class LiveMoveInit {
		public final static byte NO_ACTION = 0;
		public final static byte RESET_ALL = 1;

		public static String asString(byte liveMoveInit) {
			switch (liveMoveInit) {
			case NO_ACTION:						return "NO_ACTION";
			case RESET_ALL:						return "RESET_ALL";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class ArmWakeUp {
		/**
		 * These are byte codes rather than a Java boolean. Only 0 and 1 are defined, and any other
		 * byte comes back as UNKNOWN instead of being read as true.
		 */
		public final static byte FALSE = 0;
		public final static byte TRUE = 1;

		public static String asString(byte armWakeUp) {
			switch (armWakeUp) {
			case FALSE:						return "FALSE";
			case TRUE:						return "TRUE";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class ArmReset {
		/**
		 * Same byte encoding as ArmWakeUp: only 0 and 1 are defined.
		 */
		public final static byte FALSE = 0;
		public final static byte TRUE = 1;

		public static String asString(byte armReset) {
			switch (armReset) {
			case FALSE:						return "FALSE";
			case TRUE:						return "TRUE";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class RecordState {
		public final static byte RECORD_STATE_OFF = 0;					// Recording is off
		public final static byte RECORD_STATE_ON = 1;						// Recording is on

		public static String asString(byte recordState) {
			switch (recordState) {
			case RECORD_STATE_OFF:					return "RECORD_STATE_OFF";
			case RECORD_STATE_ON:						return "RECORD_STATE_ON";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class GenieSequenceMode {
		public final static byte GENIE_SEQUENCE_MODE_TIME_LAPSE = 0x00;		// Time lapse
		public final static byte GENIE_SEQUENCE_MODE_VIDEO = 0x01;				// Video

		public static String asString(byte genieSequenceMode) {
			switch (genieSequenceMode) {
			case GENIE_SEQUENCE_MODE_TIME_LAPSE:	return "GENIE_SEQUENCE_MODE_TIME_LAPSE";
			case GENIE_SEQUENCE_MODE_VIDEO:				return "GENIE_SEQUENCE_MODE_VIDEO";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class GenieVideoMode {
		/**
		 * Codes start at 0x01, so a zero byte is not a video mode and asString reports it as
		 * UNKNOWN.
		 */
		public final static byte GENIE_VIDEO_MODE_REPEAT_OFF = 0x01;			// Repeat off (return home and stop)
		public final static byte GENIE_VIDEO_MODE_CONTINUOUS = 0x02;			// Continuous (ignore limits)
		public final static byte GENIE_VIDEO_MODE_REPEAT = 0x03;					// Repeat (return home to start)
		public final static byte GENIE_VIDEO_MODE_BOUNCE = 0x04;					// Bounce (return to start one position at a time)

		public static String asString(byte genieVideoMode) {
			switch(genieVideoMode) {
			case GENIE_VIDEO_MODE_REPEAT_OFF:	return "GENIE_VIDEO_MODE_REPEAT_OFF";
			case GENIE_VIDEO_MODE_CONTINUOUS:	return "GENIE_VIDEO_MODE_CONTINUOUS";
			case GENIE_VIDEO_MODE_REPEAT:			return "GENIE_VIDEO_MODE_REPEAT";
			case GENIE_VIDEO_MODE_BOUNCE:			return "GENIE_VIDEO_MODE_BOUNCE";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class GeniePanningDirection {
		public final static byte GENIE_PANNING_DIRECTION_CW = 0x00;				// Clockwise
		public final static byte GENIE_PANNING_DIRECTION_CCW = 0x01;			// Counterclockwise

		public static String asString(byte panningDirection) {
			switch(panningDirection) {
			case GENIE_PANNING_DIRECTION_CW:	return "GENIE_PANNING_DIRECTION_CW";
			case GENIE_PANNING_DIRECTION_CCW:	return "GENIE_PANNING_DIRECTION_CCW";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class GeniePlatform {
		public final static byte GENIE_PLATFORM_PANNING = 0x00;				// Pan type platform
		public final static byte GENIE_PLATFORM_LINEAR = 0x01;				// Linear type platform
		public final static byte GENIE_PLATFORM_TILTING = 0x02;				// Tilting type platform
		/**
		 * Reserved code. asString names it, but asDisplayString shows it as unknown.
		 */
		public final static byte GENIE_PLATFORM_RESERVED = 0x03;			// Reserved
		
		public static String asString(byte platformType) {
			switch(platformType) {
			case GENIE_PLATFORM_PANNING:	return "GENIE_PLATFORM_PANNING";
			case GENIE_PLATFORM_LINEAR:		return "GENIE_PLATFORM_LINEAR";
			case GENIE_PLATFORM_TILTING:	return "GENIE_PLATFORM_TILTING";
			case GENIE_PLATFORM_RESERVED:	return "GENIE_PLATFORM_RESERVED";
			default:
				return "UNKNOWN";
			}
		}

		/**
		 * Needs a non-null Context to read the string resources. GENIE_PLATFORM_RESERVED has no
		 * display text of its own and falls through to the unknown string, while asString still
		 * names it.
		 */
		public static String asDisplayString(Context context, byte platformType) {
			switch(platformType) {
			case GENIE_PLATFORM_PANNING:	return context.getString(R.string.platform_type_panning);
			case GENIE_PLATFORM_LINEAR:		return context.getString(R.string.platform_type_linear);
			case GENIE_PLATFORM_TILTING:	return context.getString(R.string.platform_type_tilting);
			default:
				return context.getString(R.string.platform_type_unknown);
			}
		}
	}

	public static class GenieLinearDirection {
		public final static byte GENIE_LINEAR_DIRECTION_FORWARD = 0;			// Forward
		public final static byte GENIE_LINEAR_DIRECTION_BACKWARD = 1;		// Backward

		/**
		 * The returned text drops the GENIE_ prefix, so it differs from the constant name. For
		 * example, GENIE_LINEAR_DIRECTION_FORWARD is reported as LINEAR_DIRECTION_FORWARD.
		 */
		public static String asString(byte linearDirection) {
			switch (linearDirection) {
			case GENIE_LINEAR_DIRECTION_FORWARD:	return "LINEAR_DIRECTION_FORWARD";
			case GENIE_LINEAR_DIRECTION_BACKWARD:	return "LINEAR_DIRECTION_BACKWARD";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class GenieTiltingDirection {
		public final static byte GENIE_TILTING_DIRECTION_UP = 0;						// Tilting up
		public final static byte GENIE_TILTING_DIRECTION_DOWN = 1;					// Tilting down

		/**
		 * As with the linear direction, the returned names drop the GENIE_ prefix.
		 */
		public static String asString(byte tiltingDirection) {
			switch (tiltingDirection) {
			case GENIE_TILTING_DIRECTION_UP:	return "TILTING_DIRECTION_UP";
			case GENIE_TILTING_DIRECTION_DOWN:	return "TILTING_DIRECTION_DOWN";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class GenieBulbRamping {
		public final static byte GENIE_BULB_RAMPING_OFF = 0;						// Bulb ramping is off
		public final static byte GENIE_BULB_RAMPING_MANUAL = 1;					// Manual bulb ramping
		public final static byte GENIE_BULB_RAMPING_AUTO = 2;						// Auto bulb ramping

		/**
		 * The returned names drop the GENIE_ prefix, for example BULB_RAMPING_AUTO.
		 */
		public static String asString(byte bulbRamping) {
			switch (bulbRamping) {
			case GENIE_BULB_RAMPING_OFF:		return "BULB_RAMPING_OFF";
			case GENIE_BULB_RAMPING_MANUAL:	return "BULB_RAMPING_MANUAL";
			case GENIE_BULB_RAMPING_AUTO:		return "BULB_RAMPING_AUTO";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class GenieStartStopAction {
		/**
		 * There is no code 0 or 6, and those bytes come back as UNKNOWN. The values are byte codes
		 * used in the command structures, so renumbering one changes what it means to the device.
		 */
		public final static byte GENIE_START_STOP_ACTION_START = 1;																// Start video, time lapse
		public final static byte GENIE_START_STOP_ACTION_PAUSE = 2;																// Pause video, time lapse
		public final static byte GENIE_START_STOP_ACTION_CONTINUE = 3;														// Continue video, time lapse
		public final static byte GENIE_START_STOP_ACTION_END = 4;																	// End video, time lapse
		public final static byte GENIE_START_STOP_ACTION_RETURN_HOME = 5;													// Return home
		public final static byte GENIE_START_STOP_ACTION_PREVIEW = 7;															// Run preview video
		public final static byte GENIE_START_STOP_ACTION_PREVIEW_PAUSE = 8;												// Pause preview video
		public final static byte GENIE_START_STOP_ACTION_RETURN_HOME_PAUSE = 9;										// Pause return home

		/**
		 * The returned names keep only the ACTION_ part. For example,
		 * GENIE_START_STOP_ACTION_RETURN_HOME_PAUSE is reported as ACTION_RETURN_HOME_PAUSE.
		 */
		public static String asString(byte startStopAction) {
			switch (startStopAction) {
			case GENIE_START_STOP_ACTION_START:								return "ACTION_START";
			case GENIE_START_STOP_ACTION_PAUSE:								return "ACTION_PAUSE";
			case GENIE_START_STOP_ACTION_CONTINUE:						return "ACTION_CONTINUE";
			case GENIE_START_STOP_ACTION_END:									return "ACTION_END";
			case GENIE_START_STOP_ACTION_RETURN_HOME:					return "ACTION_RETURN_HOME";
			case GENIE_START_STOP_ACTION_PREVIEW:							return "ACTION_PREVIEW";
			case GENIE_START_STOP_ACTION_PREVIEW_PAUSE:				return "ACTION_PREVIEW_PAUSE";
			case GENIE_START_STOP_ACTION_RETURN_HOME_PAUSE:		return "ACTION_RETURN_HOME_PAUSE";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class RecordingMode {
		public final static byte RECORDING_MODE_TIMELAPSE = 0x00;		// Time lapse mode
		public final static byte RECORDING_MODE_VIDEO = 0x01;					// Video recording mode
		public final static byte RECORDING_MODE_LIVE_VIEW = 0x02;			// Live view mode
		public final static byte RECORDING_MODE_CONTINUOUS = 0x03;		// Continuous mode

		public static String asString(byte recordingMode) {
			switch (recordingMode) {
			case RECORDING_MODE_TIMELAPSE:				return "RECORDING_MODE_TIMELAPSE";
			case RECORDING_MODE_VIDEO:						return "RECORDING_MODE_VIDEO";
			case RECORDING_MODE_LIVE_VIEW:				return "RECORDING_MODE_LIVE_VIEW";
			case RECORDING_MODE_CONTINUOUS:				return "RECORDING_MODE_CONTINUOUS";
			default:
				return "UNKNOWN";
			}
		}
	}

	/**
	 * These axis codes are not platform codes. Tilting is 1 here but GENIE_PLATFORM_TILTING is 2,
	 * and linear is 2 here but GENIE_PLATFORM_LINEAR is 1. Convert with axisTypeToPlatformType
	 * rather than reusing the number.
	 */
	public static class AxisType {
		public final static byte AXIS_TYPE_PANNING = 0;							// 1st rotation axis (pan)
		public final static byte AXIS_TYPE_TILTING = 1;							// 2nd rotation axis (tilt)
		public final static byte AXIS_TYPE_LINEAR = 2;							// 3rd axis (linear)
		public final static byte AXIS_TYPE_4 = 3;										// 4th axis
		public final static byte AXIS_TYPE_5 = 4;										// 5th axis
		public final static byte AXIS_TYPE_6 = 5;										// 6th axis

		public static String asString(byte axisType) {
			switch (axisType) {
			case AXIS_TYPE_PANNING:		return "AXIS_TYPE_PANNING";
			case AXIS_TYPE_TILTING:		return "AXIS_TYPE_TILTING";
			case AXIS_TYPE_LINEAR:		return "AXIS_TYPE_LINEAR";
			case AXIS_TYPE_4:					return "AXIS_TYPE_4";
			case AXIS_TYPE_5:					return "AXIS_TYPE_5";
			case AXIS_TYPE_6:					return "AXIS_TYPE_6";
			default:
				return "UNKNOWN";
			}
		}
		
		/**
		 * Axes 4, 5 and 6 all report a panning platform, so the result cannot tell them apart from
		 * axis 0. Unlike asString, an unknown axis throws a RuntimeException instead of returning
		 * a fallback, so a byte read from the device should be checked against the range 0 to 5
		 * first.
		 */
		public static byte axisTypeToPlatformType(byte axisType) {
			switch (axisType) {
			case AXIS_TYPE_PANNING:
			case AXIS_TYPE_4:
			case AXIS_TYPE_5:
			case AXIS_TYPE_6:		return GeniePlatform.GENIE_PLATFORM_PANNING;
			case AXIS_TYPE_LINEAR:	return GeniePlatform.GENIE_PLATFORM_LINEAR;
			case AXIS_TYPE_TILTING:	return GeniePlatform.GENIE_PLATFORM_TILTING;
			default:
				throw new RuntimeException("GenieType.AxisType.axisTypeToPlatformType : invalid axisType");
			}
		}
	}

	public static class ChargingRate {
		public static final byte CHARGING_RATE_OFF = 0x00;		// Charging is OFF
		/**
		 * The value is a code, not the current itself. 0x01 selects 100 mA and 0x03 selects 1000
		 * mA, so do not send the milliamp number.
		 */
		public static final byte CHARGING_RATE_100 = 0x01;		// 100 mA charging rate
		public static final byte CHARGING_RATE_500 = 0x02;		// 500 mA charging rate
		public static final byte CHARGING_RATE_1000 = 0x03;		// 1000 mA charging rate

		public static String asString(byte chargingRate) {
			switch (chargingRate) {
			case CHARGING_RATE_OFF:				return "CHARGING_RATE_OFF";
			case CHARGING_RATE_100:				return "CHARGING_RATE_100";
			case CHARGING_RATE_500:				return "CHARGING_RATE_500";
			case CHARGING_RATE_1000:			return "CHARGING_RATE_1000";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class CameraInterface {
		public static final byte CAMERA_INTERFACE_LINK = 0x00;			// Use LINK Cable as control output
		public static final byte CAMERA_INTERFACE_IR = 0x01;				// Use IR LED as control output
		public static final byte CAMERA_INTERFACE_LANC = 0x02;			// Use LANC as control output
		public static final byte CAMERA_INTERFACE_RED = 0x03;				// Use one of the RED cameras as control output
		public static final byte CAMERA_INTERFACE_USB = 0x04;				// Use USB as control output
		/**
		 * Reserved code. asString still returns a name for it rather than UNKNOWN.
		 */
		public static final byte CAMERA_INTERFACE_RESERVED = 0x05;	// reserved

		public static String asString(byte cameraInterface) {
			switch (cameraInterface) {
			case CAMERA_INTERFACE_LINK:			return "CAMERA_INTERFACE_LINK";
			case CAMERA_INTERFACE_IR:				return "CAMERA_INTERFACE_IR";
			case CAMERA_INTERFACE_LANC:			return "CAMERA_INTERFACE_LANC";
			case CAMERA_INTERFACE_RED:			return "CAMERA_INTERFACE_RED";
			case CAMERA_INTERFACE_USB:			return "CAMERA_INTERFACE_USB";
			case CAMERA_INTERFACE_RESERVED:	return "CAMERA_INTERFACE_RESERVED";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class CameraBrand {
		/**
		 * Because the codes are contiguous from zero, a brand byte can index a table of
		 * NUMBER_OF_CAMERA_BRANDS entries once it is checked to be at least 0 and below that
		 * count.
		 */
		public static final byte CAMERA_BRAND_CANON = 0x00;		// Brand canon
		public static final byte CAMERA_BRAND_MINOLTA = 0x01;	// Brand minolta
		public static final byte CAMERA_BRAND_NIKON = 0x02;		// Brand nikon
		public static final byte CAMERA_BRAND_OLYMPUS = 0x03;	// Brand olympus
		public static final byte CAMERA_BRAND_PENTAX = 0x04;	// Brand pentax
		public static final byte CAMERA_BRAND_SONY = 0x05;		// Brand sony
		public static final byte CAMERA_BRAND_OTHER = 0x06;		// Other or unknown brand

		public static String asString(byte cameraBrand) {
			switch (cameraBrand) {
			case CAMERA_BRAND_CANON:		return "CAMERA_BRAND_CANON";
			case CAMERA_BRAND_MINOLTA:	return "CAMERA_BRAND_MINOLTA";
			case CAMERA_BRAND_NIKON:		return "CAMERA_BRAND_NIKON";
			case CAMERA_BRAND_OLYMPUS:	return "CAMERA_BRAND_OLYMPUS";
			case CAMERA_BRAND_PENTAX:		return "CAMERA_BRAND_PENTAX";
			case CAMERA_BRAND_SONY:			return "CAMERA_BRAND_SONY";
			case CAMERA_BRAND_OTHER:		return "CAMERA_BRAND_OTHER";
			default:
				return "UNKNOWN";
			}
		}
	}

	public static class ProgressState {
		/**
		 * Java bytes are signed, so 0xFF is stored as -1. Compare a raw status byte with this
		 * constant, not with the int 255, which a byte never equals.
		 */
		public static final byte PROGRESS_STATE_INVALID                = (byte)0xFF;	/**< Invalid progress state. */
		public static final byte PROGRESS_STATE_IDLE                   = 0;						/**< Genie is idle. */
		public static final byte PROGRESS_STATE_DRIVING                = 1;						/**< Genie is driving. */
		public static final byte PROGRESS_STATE_PAUSED                 = 2;						/**< Genie is paused. */
		public static final byte PROGRESS_STATE_SHOOTING               = 3;						/**< Genie is shooting. */
		public static final byte PROGRESS_STATE_INTERVAL_DELAY         = 4;						/**< Genie is waiting before section start. */
		public static final byte PROGRESS_STATE_OVER_CURRENT           = 5;						/**< Genie has detected overcurrent on one of the platform axes. */
		public static final byte PROGRESS_STATE_BAD_TIMINGS            = 6;						/**< Genie has detected timing issues (shooting too fast / exposure time too long). */
		public static final byte PROGRESS_STATE_MSW                    = 7;						/**< Genie is waiting for Magic Switch. */
		public static final byte PROGRESS_STATE_WAIT                   = 8;						/**< Genie is waiting in a WAIT step of a sequence. */
		public static final byte PROGRESS_STATE_VIDEO_RHOME            = 9;						/**< Genie is moving the platform into a common start position before starting a video (camera record is not triggered yet). */
		/**
		 * Differs from PROGRESS_STATE_VIDEO_RHOME only in being paused. Both come before camera
		 * recording is triggered.
		 */
		public static final byte PROGRESS_STATE_VIDEO_RHOME_PAUSED     = 10;					/**< Genie is moving the platform into a common start position. */
		public static final byte PROGRESS_STATE_LOW_BATTERY     			 = 11;					/**< Genie has low battery. */

		public static String asString(byte progressState) {
			switch (progressState) {
			case PROGRESS_STATE_INVALID:									return "PROGRESS_STATE_INVALID";
			case PROGRESS_STATE_IDLE:											return "PROGRESS_STATE_IDLE";
			case PROGRESS_STATE_DRIVING:									return "PROGRESS_STATE_DRIVING";
			case PROGRESS_STATE_PAUSED:										return "PROGRESS_STATE_PAUSED";
			case PROGRESS_STATE_SHOOTING:									return "PROGRESS_STATE_SHOOTING";
			case PROGRESS_STATE_INTERVAL_DELAY:						return "PROGRESS_STATE_INTERVAL_DELAY";
			case PROGRESS_STATE_OVER_CURRENT:							return "PROGRESS_STATE_OVER_CURRENT";
			case PROGRESS_STATE_BAD_TIMINGS:							return "PROGRESS_STATE_BAD_TIMINGS";
			case PROGRESS_STATE_MSW:											return "PROGRESS_STATE_MSW";
			case PROGRESS_STATE_WAIT:											return "PROGRESS_STATE_WAIT";
			case PROGRESS_STATE_VIDEO_RHOME:							return "PROGRESS_STATE_VIDEO_RHOME";
			case PROGRESS_STATE_VIDEO_RHOME_PAUSED:				return "PROGRESS_STATE_VIDEO_RHOME_PAUSED";
			case PROGRESS_STATE_LOW_BATTERY:							return "PROGRESS_STATE_LOW_BATTERY";
			default:
				return "UNKNOWN";
			}
		}
	}
}
