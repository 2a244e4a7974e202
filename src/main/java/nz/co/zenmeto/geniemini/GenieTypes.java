/*
 * Groups the byte codes used with the Genie device into nested holder classes of byte constants,
 * one class per kind of field. Each class has an asString method that maps a code to a label for
 * logs. Every asString is a switch over that class's own constants that falls back to "UNKNOWN"
 * for any other byte, so it never throws and never returns null. GeniePlatform also turns a
 * platform code into localized text from Android resources, and AxisType converts an axis code
 * into the matching platform code. The classes hold no state, only constants and static methods.
 */
package nz.co.zenmeto.geniemini;

import android.content.Context;

public class GenieTypes
{

    /**
     * This equals the number of CameraBrand codes, which run 0 through 6, so a brand byte b is in
     * range when 0 <= b < NUMBER_OF_CAMERA_BRANDS. Adding a brand means raising this number as
     * well.
     */
    public static final byte NUMBER_OF_CAMERA_BRANDS = 7;
    // Enumeration that describes a camera's control interface
    public static class CameraInterface {
        /**
         * Camera interface codes run from 0 to 5 in steps of one. They are plain byte constants
         * rather than a Java enum, so a raw byte can be switched on directly without conversion.
         */
        public static final byte CAMERA_INTERFACE_LINK		  = 0;
        public static final byte CAMERA_INTERFACE_IR          = 1;
        public static final byte CAMERA_INTERFACE_LANC        = 2;
        public static final byte CAMERA_INTERFACE_RED         = 3;
        public static final byte CAMERA_INTERFACE_USB         = 4;
        public static final byte CAMERA_INTERFACE_RESERVED	  = 5;

        /**
         * Returns the constant's name for codes 0 to 5, for example 3 gives
         * "CAMERA_INTERFACE_RED". Every other byte returns "UNKNOWN", such as 6 or the negative
         * value a raw byte above 0x7F becomes in Java.
         */
        public static String asString(byte cameraInterfaceLink)
        {
            String cameraInterfaceString;
            switch (cameraInterfaceLink)
            {
                case CAMERA_INTERFACE_LINK:
                {
                    cameraInterfaceString = "CAMERA_INTERFACE_LINK";
                    break;
                }
                case CAMERA_INTERFACE_IR:
                {
                    cameraInterfaceString = "CAMERA_INTERFACE_IR";
                    break;
                }
                case CAMERA_INTERFACE_LANC:
                {
                    cameraInterfaceString = "CAMERA_INTERFACE_LANC";
                    break;
                }
                case CAMERA_INTERFACE_RED:
                {
                    cameraInterfaceString = "CAMERA_INTERFACE_RED";
                    break;
                }
                case CAMERA_INTERFACE_USB:
                {
                    cameraInterfaceString = "CAMERA_INTERFACE_USB";
                    break;
                }
                case CAMERA_INTERFACE_RESERVED:
                {
                    cameraInterfaceString = "CAMERA_INTERFACE_RESERVED";
                    break;
                }
                default:
                {
                    cameraInterfaceString = "UNKNOWN";
                    break;
                }
            }
            return cameraInterfaceString;
        }
    }

    // Enumeration that describes the camera brand
    public static class CameraBrand {
        /**
         * Brand codes are contiguous from 0 (CANON) to 6 (OTHER), which is what makes
         * NUMBER_OF_CAMERA_BRANDS usable as an exclusive upper bound.
         */
        public static final byte CAMERA_BRAND_CANON	= 0;
        public static final byte CAMERA_BRAND_MINOLTA = 1;
        public static final byte CAMERA_BRAND_NIKON = 2;
        public static final byte CAMERA_BRAND_OLYMPUS = 3;
        public static final byte CAMERA_BRAND_PENTAX = 4;
        public static final byte CAMERA_BRAND_SONY = 5;
        public static final byte CAMERA_BRAND_OTHER = 6;

        /**
         * A code of 2 yields "CAMERA_BRAND_NIKON". A code of 7 equals NUMBER_OF_CAMERA_BRANDS, is
         * out of range, and yields "UNKNOWN".
         */
        public static String asString(byte cameraBrand)
        {
            String cameraBrandString;
            switch (cameraBrand)
            {
                case CAMERA_BRAND_CANON:
                {
                    cameraBrandString = "CAMERA_BRAND_CANON";
                    break;
                }
                case CAMERA_BRAND_MINOLTA:
                {
                    cameraBrandString = "CAMERA_BRAND_MINOLTA";
                    break;
                }
                case CAMERA_BRAND_NIKON:
                {
                    cameraBrandString = "CAMERA_BRAND_NIKON";
                    break;
                }
                case CAMERA_BRAND_OLYMPUS:
                {
                    cameraBrandString = "CAMERA_BRAND_OLYMPUS";
                    break;
                }
                case CAMERA_BRAND_PENTAX:
                {
                    cameraBrandString = "CAMERA_BRAND_PENTAX";
                    break;
                }
                case CAMERA_BRAND_SONY:
                {
                    cameraBrandString = "CAMERA_BRAND_SONY";
                    break;
                }
                case CAMERA_BRAND_OTHER:
                {
                    cameraBrandString = "CAMERA_BRAND_OTHER";
                    break;
                }
                default:
                {
                    cameraBrandString = "UNKNOWN";
                    break;
                }
            }

            return cameraBrandString;
        }
    }

    // Enumeration that describes the progress state from the progress update characteristic
    // Note : signed
    public static class ProgressState {
        /**
         * Because this is a Java byte, INVALID (-1) has the same bit pattern as an unsigned 0xFF.
         * A raw 0xFF taken straight from a buffer therefore lands on PROGRESS_STATE_INVALID rather
         * than UNKNOWN. The other states run from 0 to 11 with no gaps.
         */
        public static final byte PROGRESS_STATE_INVALID = -1;
        public static final byte PROGRESS_STATE_IDLE = 0;
        public static final byte PROGRESS_STATE_DRIVING	= 1;
        public static final byte PROGRESS_STATE_PAUSED = 2;
        public static final byte PROGRESS_STATE_SHOOTING = 3;
        public static final byte PROGRESS_STATE_INTERVAL_DELAY = 4;
        public static final byte PROGRESS_STATE_OVER_CURRENT = 5;
        public static final byte PROGRESS_STATE_BAD_TIMINGS = 6;
        public static final byte PROGRESS_STATE_MSW = 7;
        public static final byte PROGRESS_STATE_WAIT = 8;
        public static final byte PROGRESS_STATE_VIDEO_RHOME = 9;
        public static final byte PROGRESS_STATE_VIDEO_RHOME_PAUSED = 10;
        public static final byte PROGRESS_STATE_LOW_BATTERY = 11;

        /**
         * The INVALID case comes last in the switch, but a switch matches by value, so -1 still
         * maps to "PROGRESS_STATE_INVALID". Any byte outside -1..11, for example 12 or -2, maps to
         * "UNKNOWN".
         */
        public static String asString(byte progressState)
        {
            String progressStateString;

            switch (progressState)
            {
                case PROGRESS_STATE_IDLE:
                {
                    progressStateString = "PROGRESS_STATE_IDLE";
                    break;
                }
                case PROGRESS_STATE_DRIVING:
                {
                    progressStateString = "PROGRESS_STATE_DRIVING";
                    break;
                }
                case PROGRESS_STATE_PAUSED:
                {
                    progressStateString = "PROGRESS_STATE_PAUSED";
                    break;
                }
                case PROGRESS_STATE_SHOOTING:
                {
                    progressStateString = "PROGRESS_STATE_SHOOTING";
                    break;
                }
                case PROGRESS_STATE_INTERVAL_DELAY:
                {
                    progressStateString = "PROGRESS_STATE_INTERVAL_DELAY";
                    break;
                }
                case PROGRESS_STATE_OVER_CURRENT:
                {
                    progressStateString = "PROGRESS_STATE_OVER_CURRENT";
                    break;
                }
                case PROGRESS_STATE_BAD_TIMINGS:
                {
                    progressStateString = "PROGRESS_STATE_BAD_TIMINGS";
                    break;
                }
                case PROGRESS_STATE_MSW:
                {
                    progressStateString = "PROGRESS_STATE_MSW";
                    break;
                }
                case PROGRESS_STATE_WAIT:
                {
                    progressStateString = "PROGRESS_STATE_WAIT";
                    break;
                }
                case PROGRESS_STATE_VIDEO_RHOME:
                {
                    progressStateString = "PROGRESS_STATE_VIDEO_RHOME";
                    break;
                }
                case PROGRESS_STATE_VIDEO_RHOME_PAUSED:
                {
                    progressStateString = "PROGRESS_STATE_VIDEO_RHOME_PAUSED";
                    break;
                }
                case PROGRESS_STATE_LOW_BATTERY:
                {
                    progressStateString = "PROGRESS_STATE_LOW_BATTERY";
                    break;
                }
                case PROGRESS_STATE_INVALID:
                {
                    progressStateString = "PROGRESS_STATE_INVALID";
                    break;
                }
                default:
                {
                    progressStateString = "UNKNOWN";
                    break;
                }
            }

            return progressStateString;
        }
    }

    // Enumration to represent the different charging rates
    public static class ChargingRate {
        /**
         * Charging rate codes are the small indexes 0 to 3. The number in each name is not the
         * byte value; for example, CHARGING_RATE_500 is 2.
         */
        public static final byte CHARGING_RATE_OFF = 0;
        public static final byte CHARGING_RATE_100 = 1;
        public static final byte CHARGING_RATE_500 = 2;
        public static final byte CHARGING_RATE_1000 = 3;

        /**
         * Switches the given byte against the ChargingRate constants only. Values 0 to 3 map to
         * their constant names; anything else, such as 4, maps to "UNKNOWN".
         */
        public static String asString(byte progressState)
        {
            String chargingRateString;

            switch (progressState)
            {
                case CHARGING_RATE_OFF:
                {
                    chargingRateString = "CHARGING_RATE_OFF";
                    break;
                }
                case CHARGING_RATE_100:
                {
                    chargingRateString = "CHARGING_RATE_100";
                    break;
                }
                case CHARGING_RATE_500:
                {
                    chargingRateString = "CHARGING_RATE_500";
                    break;
                }
                case CHARGING_RATE_1000:
                {
                    chargingRateString = "CHARGING_RATE_1000";
                    break;
                }
                default:
                {
                    chargingRateString = "UNKNOWN";
                    break;
                }
            }

            return chargingRateString;
        }
    }

    /* Enumation to represent the Genie sequence modes */
    public static class GenieSequenceMode {
        /**
         * The two sequence modes are time-lapse 0x00 and video 0x01. These are the same values
         * RecordingMode uses for TIMELAPSE and VIDEO, though the classes share no code.
         */
        public static final byte GENIE_SEQUENCE_MODE_TIME_LAPSE         = 0x00;
        public static final byte GENIE_SEQUENCE_MODE_VIDEO              = 0x01;

        /**
         * The default branch assigns "UNKNOWN" and then reaches the end of the switch, so any byte
         * other than 0 or 1 still returns a non-null label.
         */
        public static String asString(byte genieSequenceMode)
        {
            String string;

            switch (genieSequenceMode)
            {
                case GENIE_SEQUENCE_MODE_TIME_LAPSE:
                {
                    string = "GENIE_SEQUENCE_MODE_TIME_LAPSE";
                    break;
                }
                case GENIE_SEQUENCE_MODE_VIDEO:
                {
                    string = "GENIE_SEQUENCE_MODE_VIDEO";
                    break;
                }
                default:
                {
                    string = "UNKNOWN";
                }
            }

            return string;
        }
    }


    /* Enumation to represent the available Platforms */
    public static class GeniePlatform {
        /**
         * Platform codes run 0 to 3, but their order differs from AxisType. Here LINEAR is 0x01
         * and TILTING is 0x02, while for axes TILTING is 0x01 and LINEAR is 0x02. An axis byte
         * must therefore go through AxisType.axisTypeToPlatformType rather than being reused as a
         * platform byte.
         */
        public static final byte GENIE_PLATFORM_PANNING                 = 0x00;
        public static final byte GENIE_PLATFORM_LINEAR                  = 0x01;
        public static final byte GENIE_PLATFORM_TILTING                 = 0x02;
        public static final byte GENIE_PLATFORM_RESERVED                = 0x03;

        /**
         * Returns a debug label for a platform code. Unlike asDisplayString, it names the RESERVED
         * code 0x03 explicitly.
         */
        public static String asString(byte platformType)
        {
            String typeString;

            switch(platformType)
            {
                case GENIE_PLATFORM_PANNING:
                {
                    typeString = "GENIE_PLATFORM_PANNING";
                    break;
                }
                case GENIE_PLATFORM_LINEAR:
                {
                    typeString = "GENIE_PLATFORM_LINEAR";
                    break;
                }
                case GENIE_PLATFORM_TILTING:
                {
                    typeString = "GENIE_PLATFORM_TILTING";
                    break;
                }
                case GENIE_PLATFORM_RESERVED:
                {
                    typeString = "GENIE_PLATFORM_RESERVED";
                    break;
                }
                default:
                {
                    typeString = "UNKNOWN";
                    break;
                }
            }

            return typeString;
        }

        /**
         * Returns text from the app's string resources, so the label follows the device locale.
         * The context must be non-null because getString is called on it in every branch. RESERVED
         * (0x03) has no case of its own here, so like any unlisted byte it gets the
         * platform_type_unknown string.
         */
        public static String asDisplayString(Context context, byte platformType)
        {
            String typeString;

            switch(platformType)
            {
                case GENIE_PLATFORM_PANNING:
                {
                    typeString = context.getString(R.string.platform_type_panning);
                    break;
                }
                case GENIE_PLATFORM_LINEAR:
                {
                    typeString = context.getString(R.string.platform_type_linear);
                    break;
                }
                case GENIE_PLATFORM_TILTING:
                {
                    typeString = context.getString(R.string.platform_type_tilting);
                    break;
                }
                default:
                {
                    typeString = context.getString(R.string.platform_type_unknown);
                    break;
                }
            }

            return typeString;
        }
    }

    /**
     * Axis codes run 0 to 5. The first three name panning, tilting and linear motion; AXIS_TYPE_4
     * to AXIS_TYPE_6 carry only numbered names. Both methods below still accept all six.
     */
    public static class AxisType {
        public static final byte AXIS_TYPE_PANNING = 0x00;
        public static final byte AXIS_TYPE_TILTING = 0x01;
        public static final byte AXIS_TYPE_LINEAR = 0x02;
        public static final byte AXIS_TYPE_4 = 0x03;
        public static final byte AXIS_TYPE_5 = 0x04;
        public static final byte AXIS_TYPE_6 = 0x05;

        /**
         * Returns the axis code's constant name for logs. A byte outside 0..5 gives "UNKNOWN"
         * instead of throwing, unlike axisTypeToPlatformType.
         */
        public static String asString(byte recordingMode)
        {
            String axisTypeString;
            switch (recordingMode)
            {
                case AXIS_TYPE_PANNING:
                {
                    axisTypeString = "AXIS_TYPE_PANNING";
                    break;
                }
                case AXIS_TYPE_TILTING:
                {
                    axisTypeString = "AXIS_TYPE_TILTING";
                    break;
                }
                case AXIS_TYPE_LINEAR:
                {
                    axisTypeString = "AXIS_TYPE_LINEAR";
                    break;
                }
                case AXIS_TYPE_4:
                {
                    axisTypeString = "AXIS_TYPE_4";
                    break;
                }
                case AXIS_TYPE_5:
                {
                    axisTypeString = "AXIS_TYPE_5";
                    break;
                }
                case AXIS_TYPE_6:
                {
                    axisTypeString = "AXIS_TYPE_6";
                    break;
                }
                default:
                {
                    axisTypeString = "UNKNOWN";
                    break;
                }
            }
            return axisTypeString;
        }

        /**
         * Translates an axis code to the platform code with the same motion: PANNING 0x00 gives
         * 0x00, TILTING 0x01 gives 0x02, and LINEAR 0x02 gives 0x01. AXIS_TYPE_4, _5 and _6 all
         * give panning. Any other value, such as 6 or -1, throws a RuntimeException, so a caller
         * holding an unchecked byte must validate it first or catch the exception.
         */
        public static byte axisTypeToPlatformType(byte axisType)
        {
            // The variable is final and assigned in exactly one branch. The compiler accepts the
            // return below only because the default branch throws instead of assigning.
            final byte platformType;

            switch(axisType)
            {
                case AXIS_TYPE_PANNING:
                {
                    platformType = GeniePlatform.GENIE_PLATFORM_PANNING;
                    break;
                }
                case AXIS_TYPE_TILTING:
                {
                    platformType = GeniePlatform.GENIE_PLATFORM_TILTING;
                    break;
                }
                case AXIS_TYPE_LINEAR:
                {
                    platformType = GeniePlatform.GENIE_PLATFORM_LINEAR;
                    break;
                }
                case AXIS_TYPE_4:
                {
                    platformType = GeniePlatform.GENIE_PLATFORM_PANNING;
                    break;
                }
                case AXIS_TYPE_5:
                {
                    platformType = GeniePlatform.GENIE_PLATFORM_PANNING;
                    break;
                }
                case AXIS_TYPE_6:
                {
                    platformType = GeniePlatform.GENIE_PLATFORM_PANNING;
                    break;
                }
                default:
                {
                    throw new RuntimeException("GenieType.AxisType.axisTypeToPlatformType : invalid axisType");
                }
            }

            return platformType;
        }
    }

    /* Enumation to represent the recording modes */
    public static class RecordingMode {
        /**
         * Recording mode codes run 0 to 4 with no gaps. The first two match the GenieSequenceMode
         * values for time-lapse and video.
         */
        public static final byte RECORDING_MODE_TIMELAPSE             = 0x00;
        public static final byte RECORDING_MODE_VIDEO                 = 0x01;
        public static final byte RECORDING_MODE_LIVE_VIEW             = 0x02;
        public static final byte RECORDING_MODE_CONTINUOUS            = 0x03;
        public static final byte RECORDING_MODE_TIME_LAPSE_CONTINUOUS = 0x04;

        public static String asString(byte recordingMode)
        {
            String recordingModeString;
            switch (recordingMode) {
                case RECORDING_MODE_TIMELAPSE: {
                    recordingModeString = "RECORDING_MODE_TIMELAPSE";
                    break;
                }
                case RECORDING_MODE_VIDEO: {
                    recordingModeString = "RECORDING_MODE_VIDEO";
                    break;
                }
                case RECORDING_MODE_LIVE_VIEW: {
                    recordingModeString = "RECORDING_MODE_LIVE_VIEW";
                    break;
                }
                case RECORDING_MODE_CONTINUOUS: {
                    recordingModeString = "RECORDING_MODE_CONTINUOUS";
                    break;
                }
                case RECORDING_MODE_TIME_LAPSE_CONTINUOUS: {
                    recordingModeString = "RECORDING_MODE_TIME_LAPSE_CONTINUOUS";
                    break;
                }
                default: {
                    recordingModeString = "UNKNOWN";
                    break;
                }
            }

            return recordingModeString;
        }
    }

    /* Enumation to represent tilting direction */
    public static class GenieTiltingDirection {
        /**
         * The two tilt directions are up 0x00 and down 0x01. The panning and linear direction
         * classes use the same 0/1 layout.
         */
        public static final byte GENIE_TILTING_DIRECTION_UP           = 0x00;
        public static final byte GENIE_TILTING_DIRECTION_DOWN         = 0x01;

        /**
         * The returned labels drop the GENIE_ prefix of the constant names; for example, 0 gives
         * "TILTING_DIRECTION_UP". A log search by constant name will not match them.
         */
        public static String asString(byte tiltingDirection)
        {
            String tiltingDirectionString;
            switch (tiltingDirection) {
                case GENIE_TILTING_DIRECTION_UP:
                {
                    tiltingDirectionString = "TILTING_DIRECTION_UP";
                    break;
                }
                case GENIE_TILTING_DIRECTION_DOWN:
                {
                    tiltingDirectionString = "TILTING_DIRECTION_DOWN";
                    break;
                }
                default:
                {
                    tiltingDirectionString = "UNKNOWN";
                }
            }

            return tiltingDirectionString;
        }
    }

    /* Enumation to represent panning direction */
    public static class GeniePanningDirection {
        /**
         * Clockwise is 0x00 and counter-clockwise is 0x01.
         */
        public static final byte GENIE_PANNING_DIRECTION_CW           = 0x00;
        public static final byte GENIE_PANNING_DIRECTION_CCW          = 0x01;

        /**
         * Unlike the tilting and linear versions, these labels keep the full constant names,
         * including the GENIE_ prefix.
         */
        public static String asString(byte panningDirection)
        {
            String panningDirectionString;

            switch (panningDirection)
            {
                case GENIE_PANNING_DIRECTION_CW:
                {
                    panningDirectionString = "GENIE_PANNING_DIRECTION_CW";
                    break;
                }
                case GENIE_PANNING_DIRECTION_CCW:
                {
                    panningDirectionString = "GENIE_PANNING_DIRECTION_CCW";
                    break;
                }
                default:
                {
                    panningDirectionString = "UNKNOWN";
                }
            }

            return panningDirectionString;
        }
    }

    /* Enumation to represent Video mode */
    public static class GenieVideoMode {
        /**
         * Video mode codes start at 0x01; there is no constant for 0x00. As a result, a zeroed
         * field is reported as "UNKNOWN" rather than as a valid mode.
         */
        public static final byte GENIE_VIDEO_MODE_REPEAT_OFF          = 0x01;
        public static final byte GENIE_VIDEO_MODE_CONTINUOUS          = 0x02;

        public static final byte GENIE_VIDEO_MODE_REPEAT              = 0x03;
        public static final byte GENIE_VIDEO_MODE_BOUNCE              = 0x04;
        
        /**
         * Codes 1 to 4 map to their constant names. Codes 0 and 5, and any other byte, map to
         * "UNKNOWN".
         */
        public static String asString(byte genieVideoMode)
        {
            String videoModeString;
            switch (genieVideoMode) {
                case GENIE_VIDEO_MODE_REPEAT_OFF: {
                    videoModeString = "GENIE_VIDEO_MODE_REPEAT_OFF";
                    break;
                }
                case GENIE_VIDEO_MODE_CONTINUOUS: {
                    videoModeString = "GENIE_VIDEO_MODE_CONTINUOUS";
                    break;
                }
                case GENIE_VIDEO_MODE_REPEAT: {
                    videoModeString = "GENIE_VIDEO_MODE_REPEAT";
                    break;
                }
                case GENIE_VIDEO_MODE_BOUNCE: {
                    videoModeString = "GENIE_VIDEO_MODE_BOUNCE";
                    break;
                }
                default:
                {
                    videoModeString = "UNKNOWN";
                }
            }

            return videoModeString;
        }
    }

    /* Enumation to represent Timelapse movement type */
    public static class TimeLapseMovementType {
        /**
         * Only two movement codes exist, 0x00 and 0x04, with nothing defined for 1 to 3.
         * CONTINUOUS has the same value, 0x04, as
         * RecordingMode.RECORDING_MODE_TIME_LAPSE_CONTINUOUS.
         */
        public static final byte GENIE_TIMELAPSE_MOVEMENT_TYPE_MOVE_SHOOT_MOVE      = 0x00;
        public static final byte GENIE_TIMELAPSE_MOVEMENT_TYPE_CONTINUOUS           = 0x04;

        /**
         * A byte between the two codes returns "UNKNOWN". For example, 4 gives
         * "GENIE_TIMELAPSE_MOVEMENT_TYPE_CONTINUOUS", but 3 gives "UNKNOWN".
         */
        public static String asString(byte genieVideoMode)
        {
            String videoModeString;
            switch (genieVideoMode) {
                case GENIE_TIMELAPSE_MOVEMENT_TYPE_MOVE_SHOOT_MOVE: {
                    videoModeString = "GENIE_TIMELAPSE_MOVEMENT_TYPE_MOVE_SHOOT_MOVE";
                    break;
                }
                case GENIE_TIMELAPSE_MOVEMENT_TYPE_CONTINUOUS: {
                    videoModeString = "GENIE_TIMELAPSE_MOVEMENT_TYPE_CONTINUOUS";
                    break;
                }
                default:
                {
                    videoModeString = "UNKNOWN";
                }
            }

            return videoModeString;
        }
    }


    /* Enumation to represent start stop action */
    public static class GenieStartStopAction {
        /**
         * Action codes run from 0x01 to 0x09, with no constant for 0x00 or 0x06. The paused forms
         * of preview and return home are separate codes (0x08 and 0x09), not a flag combined with
         * 0x07 or 0x05.
         */
        public static final byte GENIE_START_STOP_ACTION_START        = 0x01;
        public static final byte GENIE_START_STOP_ACTION_PAUSE        = 0x02;
        public static final byte GENIE_START_STOP_ACTION_CONTINUE     = 0x03;
        public static final byte GENIE_START_STOP_ACTION_END          = 0x04;
        public static final byte GENIE_START_STOP_ACTION_RETURN_HOME  = 0x05;
        public static final byte GENIE_START_STOP_ACTION_PREVIEW      = 0x07;
        public static final byte GENIE_START_STOP_ACTION_PREVIEW_PAUSE      = 0x08;
        public static final byte GENIE_START_STOP_ACTION_RETURN_HOME_PAUSE      = 0x09;

        /**
         * The returned labels drop the GENIE_START_STOP_ prefix; for example, 0x05 gives
         * "ACTION_RETURN_HOME". Codes 0x00 and 0x06, and anything above 0x09, give "UNKNOWN".
         */
        public static String asString(byte startStopAction)
        {
            String startStopActionString;
            switch (startStopAction) {
                case GENIE_START_STOP_ACTION_START:
                {
                    startStopActionString = "ACTION_START";
                    break;
                }
                case GENIE_START_STOP_ACTION_PAUSE:
                {
                    startStopActionString = "ACTION_PAUSE";
                    break;
                }
                case GENIE_START_STOP_ACTION_CONTINUE:
                {
                    startStopActionString = "ACTION_CONTINUE";
                    break;
                }
                case GENIE_START_STOP_ACTION_END:
                {
                    startStopActionString = "ACTION_END";
                    break;
                }
                case GENIE_START_STOP_ACTION_RETURN_HOME:
                {
                    startStopActionString = "ACTION_RETURN_HOME";
                    break;
                }
                case GENIE_START_STOP_ACTION_PREVIEW:
                {
                    startStopActionString = "ACTION_PREVIEW";
                    break;
                }
                case GENIE_START_STOP_ACTION_PREVIEW_PAUSE:
                {
                    startStopActionString = "ACTION_PREVIEW_PAUSE";
                    break;
                }
                case GENIE_START_STOP_ACTION_RETURN_HOME_PAUSE:
                {
                    startStopActionString = "ACTION_RETURN_HOME_PAUSE";
                    break;
                }
                default:
                {
                    startStopActionString = "UNKNOWN";
                }
            }

            return startStopActionString;
        }
    }
    
    /* Enumation to represent Linear direction */
    public static class GenieLinearDirection {
        /**
         * Forward is 0x00 and backward is 0x01.
         */
        public static final byte GENIE_LINEAR_DIRECTION_FORWARD       = 0x00;
        public static final byte GENIE_LINEAR_DIRECTION_BACKWARD      = 0x01;

        /**
         * The labels drop the GENIE_ prefix, so 1 gives "LINEAR_DIRECTION_BACKWARD".
         */
        public static String asString(byte linearDirection)
        {
            String linearDirectionString;
            switch (linearDirection) {
                case GENIE_LINEAR_DIRECTION_FORWARD:
                {
                    linearDirectionString = "LINEAR_DIRECTION_FORWARD";
                    break;
                }
                case GENIE_LINEAR_DIRECTION_BACKWARD:
                {
                    linearDirectionString = "LINEAR_DIRECTION_BACKWARD";
                    break;
                }
                default:
                {
                    linearDirectionString = "UNKNOWN";
                }
            }

            return linearDirectionString;
        }
    }
    
    /*  Enumation to represent Bulb Ramping */
    public static class GenieBulbRamping {
        /**
         * Bulb ramping codes run 0 to 2, with 0 meaning ramping is off.
         */
        public static final byte GENIE_BULB_RAMPING_OFF               = 0x00;
        public static final byte GENIE_BULB_RAMPING_MANUAL            = 0x01;
        public static final byte GENIE_BULB_RAMPING_AUTO              = 0x02;

        /**
         * The labels drop the GENIE_ prefix: 2 gives "BULB_RAMPING_AUTO", and 3 or above gives
         * "UNKNOWN".
         */
        public static String asString( byte bulbRamping)
        {
            String bulbRampingString;
            switch (bulbRamping) {
                case GENIE_BULB_RAMPING_OFF:
                {
                    bulbRampingString = "BULB_RAMPING_OFF";
                    break;
                }
                case GENIE_BULB_RAMPING_MANUAL:
                {
                    bulbRampingString = "BULB_RAMPING_MANUAL";
                    break;
                }
                case GENIE_BULB_RAMPING_AUTO:
                {
                    bulbRampingString = "BULB_RAMPING_AUTO";
                    break;
                }
                default:
                {
                    bulbRampingString = "UNKNOWN";
                }
            }

            return bulbRampingString;
        }
    }
    
    /* Enumation to represent Arm Wake Up */
    public static class ArmWakeUp {
        /**
         * This is a boolean held as a byte, with only 0 and 1 defined. asString reports any other
         * byte, such as 2, as "UNKNOWN" rather than treating nonzero as true.
         */
        public static final byte FALSE = 0;
        public static final byte TRUE = 1;

        public static String asString(byte armWakeUp)
        {
            String armWakeUpString;
            switch (armWakeUp) {
                case FALSE:
                {
                    armWakeUpString = "FALSE";
                    break;
                }
                case TRUE:
                {
                    armWakeUpString = "TRUE";
                    break;
                }
                default:
                {
                    armWakeUpString = "UNKNOWN";
                }
            }

            return armWakeUpString;
        }
    }
    
    /* Enumation to represent Arm Reset */
    public static class ArmReset {
        /**
         * Uses the same 0 and 1 byte-boolean codes as ArmWakeUp. Its asString likewise returns
         * "UNKNOWN" for any other byte.
         */
        public static final byte FALSE          = 0x00;
        public static final byte TRUE           = 0x01;

        public static String asString(byte armReset)
        {
            String armResetString;
            switch (armReset) {
                case FALSE:
                {
                    armResetString = "FALSE";
                    break;
                }
                case TRUE:
                {
                    armResetString = "TRUE";
                    break;
                }
                default:
                {
                    armResetString = "UNKNOWN";
                }
            }

            return armResetString;
        }
    }

    /* Enumation to represent Live Move Initialization */
    public static class LiveMoveInit {
        /**
         * There are two codes, 0x00 and 0x01. asString returns the bare constant names "NO_ACTION"
         * and "RESET_ALL" for them.
         */
        public static final byte NO_ACTION          = 0x00;
        public static final byte RESET_ALL          = 0x01;
        
        public static String asString(byte liveMoveInit)
        {
            String liveMoveInitString;
            switch (liveMoveInit) {
                case NO_ACTION:
                {
                    liveMoveInitString = "NO_ACTION";
                    break;
                }
                case RESET_ALL:
                {
                    liveMoveInitString = "RESET_ALL";
                    break;
                }
                default:
                {
                    liveMoveInitString = "UNKNOWN";
                }
            }

            return liveMoveInitString;
        }
    }

    /* Enumation to represent Record state */
    public static class RecordState {
        /**
         * Record state is off at 0x00 and on at 0x01; any other byte is reported as "UNKNOWN".
         */
        public static final byte RECORD_STATE_OFF       = 0x00;
        public static final byte RECORD_STATE_ON        = 0x01;
        
        public static String asString(byte recordState)
        {
            String recordStateString;
            switch (recordState) {
                case RECORD_STATE_OFF:
                {
                    recordStateString = "RECORD_STATE_OFF";
                    break;
                }
                case RECORD_STATE_ON:
                {
                    recordStateString = "RECORD_STATE_ON";
                    break;
                }
                default:
                {
                    recordStateString = "UNKNOWN";
                }
            }

            return recordStateString;
        }
    }

    /**
     * Security mode codes run 0 to 2 (off, PIN, session), and the labels match the constant names.
     */
    public static class SecurityMode
    {
        public static final byte SECURITY_MODE_OFF = 0x00;
        public static final byte SECURITY_MODE_PIN = 0x01;
        public static final byte SECURITY_MODE_SESSION = 0x02;
        
        public static String asString( byte securityMode)
        {
            String securityModeString;
            switch (securityMode) {
                case SECURITY_MODE_OFF:
                {
                    securityModeString = "SECURITY_MODE_OFF";
                    break;
                }
                case SECURITY_MODE_PIN:
                {
                    securityModeString = "SECURITY_MODE_PIN";
                    break;
                }
                case SECURITY_MODE_SESSION:
                {
                    securityModeString = "SECURITY_MODE_SESSION";
                    break;
                }
                default:
                {
                    securityModeString = "UNKNOWN";
                }
            }

            return securityModeString;
        }
    }
    /* Enumation to represent LED State */
    public static class LedState {
        /**
         * LED state codes run 0 to 4, and TOGGLE (0x04) is the last defined code. Codes 5 and
         * above, as well as negatives, give "UNKNOWN".
         */
        public static final byte LED_STATE_OFF      = 0x00;
        public static final byte LED_STATE_ON       = 0x01;
        public static final byte LED_STATE_BLINK    = 0x02;
        public static final byte LED_STATE_FLASH    = 0x03;
        public static final byte LED_STATE_TOGGLE   = 0x04;
        
        public static String asString(byte ledState)
        {
            String ledStateString;
            switch (ledState) {
                case LED_STATE_OFF:
                {
                    ledStateString = "LED_STATE_OFF";
                    break;
                }
                case LED_STATE_ON:
                {
                    ledStateString = "LED_STATE_ON";
                    break;
                }
                case LED_STATE_BLINK:
                {
                    ledStateString = "LED_STATE_BLINK";
                    break;
                }
                case LED_STATE_FLASH:
                {
                    ledStateString = "LED_STATE_FLASH";
                    break;
                }
                case LED_STATE_TOGGLE:
                {
                    ledStateString = "LED_STATE_TOGGLE";
                    break;
                }
                default:
                {
                    ledStateString = "UNKNOWN";
                }
            }

            return ledStateString;
        }
    }
}
