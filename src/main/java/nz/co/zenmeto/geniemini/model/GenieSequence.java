/*
 * Holds one device sequence's settings: recording and playing durations, ease in/out, per-axis
 * distances, directions and offsets for pan (0), tilt (1) and slider (2), exposure values, timing
 * and video mode. An instance is built in one of three ways: defaults from init(mode), decoding
 * raw device byte blocks, or restoring from a Parcel, whose read order must match writeToParcel
 * field for field. Speed is computed from movementAngle, playingDuration and easeInOutDuration.
 * Interval and playingDuration are each derived from the other together with recordingDuration and
 * frameRate. Setters never recompute these, so callers must call the recalculate methods after
 * changing their inputs.
 */
package nz.co.zenmeto.geniemini.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.UUID;

import nz.co.zenmeto.geniemini.GenieTypes;
import nz.co.zenmeto.geniemini.utils.ByteUtils;
import nz.co.zenmeto.geniemini.utils.GenieVideoConstraintUtils;
import nz.co.zenmeto.geniemini.utils.SettingsUtils;

public class GenieSequence implements Parcelable, Cloneable {
    /**
     * Android needs this public static CREATOR to rebuild instances from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<GenieSequence> CREATOR = new Parcelable.Creator<GenieSequence>() {
        public GenieSequence createFromParcel(Parcel in) {
            return new GenieSequence(in);
        }

        public GenieSequence[] newArray(int size) {
            return new GenieSequence[size];
        }
    };

    private static final String TAG = GenieSequence.class.getSimpleName();

    //Movie constants
    private static final float DEFAULT_FRAME_RATE = 30.0f;
    private static final float DEFAULT_SHUTTER_VALUE = 200.0f;

    //Genie Short Classic Video Mode Values
    private int recordingDuration = 0;
    private float playingDuration = 0;
    private int easeInOutDuration = 0;

    /**
     * Encoded by setDirectionForAxisType as 0 for forward and 1 for reverse.
     */
    private int panningDirection = 0;
    public String id;
    /**
     * This field and imageFilePath are not used by this class's logic; they are only carried
     * through the Parcel.
     */
    public int imageResourceType;
    public String imageFilePath;
    private float movementAngle = 0.0f;
    private String name;


    //Genie Short Classic HDR Mode Values
    private byte recordingMode = 0;
    private byte linearDirection = 0;
    private float linearDistance = 0.0f;

    /**
     * Tilt uses the opposite encoding to pan and slider: 1 means forward and 0 means reverse.
     */
    private byte tiltingDirection = 1;
    private float tiltingMovementAngle = 0.0f;
    private float frameRate = DEFAULT_FRAME_RATE;
    /**
     * Each constructor overwrites this initial 100: init sets 200, and the other two read the
     * value from their input.
     */
    private int moveShootDelay = 100;
    private float angleOffset = 0.0f;
    private float tiltingAngleOffset = 0.0f;
    /**
     * preferredSpeed and speed are set together by the constructors and recalculateSpeed, but
     * their setters change them independently.
     */
    private int preferredSpeed;
    private int speed;

    //Genie Short Classic HDR Bulb Ramping
    private byte platformType = 0;
    /**
     * Each constructor overwrites this initial 2: init sets 0, and the other two read it from data
     * or the Parcel.
     */
    private byte bulbRampingMode = 2;
    private float firstExposureManual = 0.0f;
    private float lastExposureManual = 0.0f;
    private float HDRDuration = 0.0f;

    //Genie Short Classic HDR Timer
    private int startDelay = 0;
    /**
     * Only meaningful after getRepeats runs, because that getter recomputes it from recordingMode
     * and videoMode.
     */
    private int repeats = 0;

    //video mode
    private byte videoMode = 1;

    //Time-lapse settings
    private byte timeLapseMovementType = 0;
    private float interval;

    //continous duration
    private int continuousDuration = 0;

    //prefered ease in out
    private int preferredEaseInOut;

    /**
     * Applies the defaults for the given mode and keeps the supplied id.
     */
    public GenieSequence(String id, byte sequenceMode) {
        super();
        this.id = id;
        init(sequenceMode);
    }

    /**
     * The id stays null until it is assigned or generateId is called.
     */
    public GenieSequence(byte sequenceMode) {
        super();
        init(sequenceMode);
    }

    // Restore GenieSequence from parcel
    protected GenieSequence(Parcel in) {
        this.id = in.readString();
        this.imageResourceType = in.readInt();
        this.imageFilePath = in.readString();
        this.recordingDuration = in.readInt();
        this.playingDuration = in.readFloat();
        this.easeInOutDuration = in.readInt();
        this.panningDirection = in.readInt();
        this.moveShootDelay = in.readInt();
        this.movementAngle = in.readFloat();
        this.name = in.readString();
        this.angleOffset = in.readFloat();
        this.recordingMode = in.readByte();
        this.platformType = in.readByte();
        this.linearDirection = in.readByte();
        this.frameRate = in.readFloat();
        this.linearDistance = in.readFloat();
        this.tiltingDirection = in.readByte();
        this.tiltingMovementAngle = in.readFloat();
        this.bulbRampingMode = in.readByte();
        this.firstExposureManual = in.readFloat();
        this.lastExposureManual = in.readFloat();
        this.HDRDuration = in.readFloat();
        this.startDelay = in.readInt();
        this.repeats = in.readInt();
        this.speed = in.readInt();
        this.preferredSpeed = in.readInt();
        this.preferredEaseInOut = in.readInt();
        this.interval = in.readFloat();
        this.videoMode = in.readByte();
        this.timeLapseMovementType = in.readByte();
        this.continuousDuration = in.readInt();
        this.tiltingAngleOffset = in.readFloat();
    }

    /**
     * Decodes raw device blocks. Arrays need at least 17, 17 and 13 bytes, plus 6 for
     * startStopData unless the mode is 3 or 4; shorter ones throw ArrayIndexOutOfBoundsException.
     */
    public GenieSequence(byte sequenceMode, byte[] recordingOneData, byte[] recordingTwoData, byte[] recordingThreeData, byte[] startStopData) {
        // These resets duplicate init's, because this constructor does not call init.
        super();

        this.panningDirection = 0;
        this.repeats = 0;
        this.platformType = 0;
        this.linearDirection = 0;
        this.linearDistance = 0.0f;
        this.bulbRampingMode = 0;

        this.recordingMode = sequenceMode;
        this.timeLapseMovementType = 0;

        // sequenceMode only steers videoMode and timeLapseMovementType here. recordingMode itself
        // is replaced later from recordingTwoData[0]. Mode 3 sets videoMode 2 without touching
        // startStopData. Mode 4 marks time-lapse movement type 4 and leaves videoMode at its
        // initial 1.
        if ( recordingMode == 3) {
            videoMode = 2;
        } else if (recordingMode == 4) {
            timeLapseMovementType = 4;
            recordingMode = 0;
        } else {
            // Byte 5 selects the video mode. Values 1..4 are copied as is, and anything else falls
            // back to 1; for example, 0 or 7 gives videoMode 1.
            byte postRecordingAction = startStopData[5];
            Log.i(TAG, "GenieSequence Initialized from Data,  postRecordingAction= (" + postRecordingAction + ")   "+ GenieTypes.GenieVideoMode.asString(postRecordingAction));
            if (postRecordingAction >= 1 && postRecordingAction <= 4) {
                videoMode = postRecordingAction;
            } else {
                videoMode = 1;
            }
        }

        // The unsigned 32-bit value is cast to int, so a value above Integer.MAX_VALUE becomes
        // negative.
        recordingDuration     = (int) ByteUtils.getUInt32(new byte[]{recordingOneData[0], recordingOneData[1], recordingOneData[2], recordingOneData[3] });
        playingDuration       = ByteUtils.getFloat(new byte[]{recordingOneData[4], recordingOneData[5], recordingOneData[6], recordingOneData[7] });
        // Bytes 8-9 are read as unsigned 16-bit, and bytes 10 and 11 of this block are not read.
        easeInOutDuration     = (int) ByteUtils.getUInt16(new byte[]{recordingOneData[8], recordingOneData[9] });
        panningDirection	  = recordingOneData[12];
        movementAngle         = ByteUtils.getFloat(new byte[]{recordingOneData[13], recordingOneData[14], recordingOneData[15], recordingOneData[16] });


        recordingMode		  = recordingTwoData[0];
        linearDirection 	  = recordingTwoData[1];
        frameRate			  = ByteUtils.getFloat(new byte[]{recordingTwoData[2], recordingTwoData[3], recordingTwoData[4], recordingTwoData[5] });
        linearDistance		  = ByteUtils.getFloat(new byte[]{recordingTwoData[6], recordingTwoData[7], recordingTwoData[8], recordingTwoData[9] });
        tiltingDirection	  = recordingTwoData[10];
        tiltingMovementAngle  = ByteUtils.getFloat(new byte[]{recordingTwoData[11], recordingTwoData[12], recordingTwoData[13], recordingTwoData[14] });
        // Unlike easeInOutDuration, this field is decoded as signed 16-bit.
        moveShootDelay		  = (int) ByteUtils.getInt16(new byte[]{recordingTwoData[15], recordingTwoData[16], });

        bulbRampingMode			= recordingThreeData[0];
        firstExposureManual	    = ByteUtils.getFloat(new byte[]{recordingThreeData[1], recordingThreeData[2], recordingThreeData[3], recordingThreeData[4] });
        lastExposureManual			= ByteUtils.getFloat(new byte[]{recordingThreeData[5], recordingThreeData[6], recordingThreeData[7], recordingThreeData[8] });
        HDRDuration					= ByteUtils.getFloat(new byte[]{recordingThreeData[9], recordingThreeData[10], recordingThreeData[11], recordingThreeData[12] });

        // Speed is truncated to int, and speed starts equal to the preferred value.
        preferredSpeed = (int) GenieVideoConstraintUtils.calculateSpeedOfGivenValues(movementAngle, playingDuration, easeInOutDuration);
        speed = preferredSpeed;

        // Unlike init, this uses the frameRate decoded from the data, not the app setting.
        interval = getCalculatedInterval();


        Log.i(TAG, "GenieSequence Initialized from Data,  recordingDuration= " + recordingDuration );
        Log.i(TAG, "GenieSequence Initialized from Data,  playingDuration= " + playingDuration );
        Log.i(TAG, "GenieSequence Initialized from Data,  easeInOutDuration= " + easeInOutDuration );
        Log.i(TAG, "GenieSequence Initialized from Data,  panningDirection= " + panningDirection );
        Log.i(TAG, "GenieSequence Initialized from Data,  movementAngle= " + movementAngle );
        Log.i(TAG, "GenieSequence Initialized from Data,  recordingMode= " + recordingMode );
        Log.i(TAG, "GenieSequence Initialized from Data,  platformType= " + platformType );
        Log.i(TAG, "GenieSequence Initialized from Data,  linearDirection= " + linearDirection );
        Log.i(TAG, "GenieSequence Initialized from Data,  frameRate= " + frameRate );
        Log.i(TAG, "GenieSequence Initialized from Data,  linearDistance= " + linearDistance );
        Log.i(TAG, "GenieSequence Initialized from Data,  tiltingDirection= " + tiltingDirection );
        Log.i(TAG, "GenieSequence Initialized from Data,  tiltingMovementAngle= " + tiltingMovementAngle );
        Log.i(TAG, "GenieSequence Initialized from Data,  moveShootDelay= " + moveShootDelay );
        Log.i(TAG, "GenieSequence Initialized from Data,  bulbRampingMode= " + bulbRampingMode );
        Log.i(TAG, "GenieSequence Initialized from Data,  firstExposureManual= " + firstExposureManual );
        Log.i(TAG, "GenieSequence Initialized from Data,  lastExposureManual= " + lastExposureManual );
        Log.i(TAG, "GenieSequence Initialized from Data,  HDRDuration= " + HDRDuration );

    }

    public void generateId() {
        // A new random UUID replaces any existing id.
        this.id = UUID.randomUUID().toString();
    }


    /**
     * Sets defaults for mode 0 or mode 1, then applies the settings shared by every mode, and
     * finally derives speed and interval from the result.
     */
    private void init(byte mode) {
        this.panningDirection = 0;
        this.repeats = 0;
        this.platformType = 0;
        this.linearDirection = 0;
        this.bulbRampingMode = 0;

        this.recordingMode = mode;

        // For modes other than 0 and 1, both durations keep their initial 0, so the interval
        // becomes 0/0 in float arithmetic, which is NaN.
        this.movementAngle = 90.0f;


        // With the defaults below and a 30 fps setting, interval = 2400 / (16 * 30) = 5.0.
        if (mode == 0) {
            this.movementAngle = 90.0f;
            this.tiltingMovementAngle = 15.0f;
            this.linearDistance = 80.0f;

            this.moveShootDelay = 200;
            this.playingDuration = 16f;
            this.recordingDuration = 2400;
            this.continuousDuration = 64; //set default value to 64 second

        } else if (mode == 1) {
        	
        	// At 30 fps, interval = 11 / (11.0 * 30), which is about 0.0367.
        	this.recordingDuration = 11;
        	this.playingDuration = 11.0f;
        	this.linearDistance = 80.0f;
        	this.movementAngle = 90.0f;
        	this.tiltingMovementAngle = 15.0f;
        	this.continuousDuration = 44;
        }



        this.easeInOutDuration = 2;
        this.firstExposureManual = 0.1f;
        this.lastExposureManual = 0.1f;
        // The frame rate comes from the shared settings instance, so the same mode can yield
        // different intervals depending on the current setting.
        this.frameRate =  SettingsUtils.sharedInstance().getFrameRate();
        // This overrides mode 0's value with the same 200 and also applies it to every other mode.
        this.moveShootDelay = 200;

        this.HDRDuration = 0f;
        this.startDelay = 0;
        this.angleOffset = 0.0f;
        this.tiltingAngleOffset = 0.0f;

        // The ease in/out value is always 2 at this point.
        this.preferredEaseInOut = easeInOutDuration;
        this.preferredSpeed = (int) GenieVideoConstraintUtils.calculateSpeedOfGivenValues(movementAngle, playingDuration, easeInOutDuration);
        this.speed = preferredSpeed;

        this.interval =  getCalculatedInterval();
    }

    /**
     * Call this after changing the angle, playing duration or ease duration. It overwrites any
     * speed set through setSpeed.
     */
    public void recalculateSpeed() {
        preferredSpeed = (int) GenieVideoConstraintUtils.calculateSpeedOfGivenValues(movementAngle, playingDuration, easeInOutDuration);
        speed = preferredSpeed;
    }

    public boolean canGenieRunAtCurrentPreviewSpeed() {
        // This is a read-only check that compares a freshly computed speed, not the stored one,
        // against 100.
        return GenieVideoConstraintUtils.calculateSpeedOfGivenValues(movementAngle, playingDuration, easeInOutDuration) < 100.0;
    }
    
    /**
     * playingDuration is held fixed, and interval follows the current frame-rate setting.
     */
    public void recalculateInterval() {
    	this.frameRate =  SettingsUtils.sharedInstance().getFrameRate();
    	this.interval =  getCalculatedInterval();
    }
    
    /**
     * The inverse of recalculateInterval: interval is held fixed and playingDuration is derived.
     * For example, 2400 / (30 * 5.0) gives 16.
     */
    public void recalculatePlayingDurationForTimeLapse() {
    	this.frameRate =  SettingsUtils.sharedInstance().getFrameRate();
    	this.playingDuration =  getCalculatedPlayingDuration();
    }
    
    public float getCalculatedPlayingDuration() {
    	// The int numerator is promoted to float. A zero frame rate or interval gives Infinity, or
    	// NaN when recordingDuration is also 0.
    	return recordingDuration / (frameRate * interval);
    }
    
    public float getCalculatedInterval() {
    	// Same formula solved for interval. A zero playingDuration or frameRate gives Infinity, or
    	// NaN for 0/0.
    	return recordingDuration / (playingDuration * frameRate);
    }

    //GETTERS AND SETTERS

    public float getInterval() {
        return interval;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public int getRecordingDuration() {
        return recordingDuration;
    }

    public void setRecordingDuration(int recordingDuration) {
        this.recordingDuration = recordingDuration;
    }

    public float getPlayingDuration() {
        return playingDuration;
    }

    public void setPlayingDuration(float playingDuration) {
        this.playingDuration = playingDuration;
    }

    public int getEaseInOutDuration() {
        return easeInOutDuration;
    }

    public void setEaseInOutDuration(int easeInOutDuration) {
        this.easeInOutDuration = easeInOutDuration;
    }

    public int getPanningDirection() {
        return panningDirection;
    }

    public void setPanningDirection(int panningDirection) {
        this.panningDirection = panningDirection;
    }

    public int getMoveShootDelay() {
        return moveShootDelay;
    }

    public void setMoveShootDelay(int moveShootDelay) {
        this.moveShootDelay = moveShootDelay;
    }

    public float getMovementAngle() {
        return movementAngle;
    }

    public void setMovementAngle(float movementAngle) {
        this.movementAngle = movementAngle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAngleOffset() {
        return angleOffset;
    }

    public void setAngleOffset(float angleOffset) {
        this.angleOffset = angleOffset;
    }

    public float getTiltingAngleOffset() {
        return tiltingAngleOffset;
    }

    public void setTiltingAngleOffset(float tiltingAngleOffset) {
        this.tiltingAngleOffset = tiltingAngleOffset;
    }

    public byte getRecordingMode() {
		return recordingMode;
	}

	public void setRecordingMode(byte recordingMode) {
		this.recordingMode = recordingMode;
	}

	public byte getPlatformType() {
		return platformType;
	}

	public void setPlatformType(byte platformType) {
		this.platformType = platformType;
	}

	public byte getLinearDirection() {
		return linearDirection;
	}

	public void setLinearDirection(byte linearDirection) {
		this.linearDirection = linearDirection;
	}

	public byte getTiltingDirection() {
		return tiltingDirection;
	}

	public void setTiltingDirection(byte tiltingDirection) {
		this.tiltingDirection = tiltingDirection;
	}

	public float getTiltingMovementAngle() {
		return tiltingMovementAngle;
	}

	public void setTiltingMovementAngle(float tiltingMovementAngle) {
		this.tiltingMovementAngle = tiltingMovementAngle;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}

	public float getLinearDistance() {
		return linearDistance;
	}

	public void setLinearDistance(float linearDistance) {
		this.linearDistance = linearDistance;
	}

	public byte getBulbRampingMode() {
		return bulbRampingMode;
	}

	public void setBulbRampingMode(byte bulbRampingMode) {
		this.bulbRampingMode = bulbRampingMode;
	}

	public float getFirstExposureManual() {
		return firstExposureManual;
	}

	public void setFirstExposureManual(float firstExposureManual) {
		this.firstExposureManual = firstExposureManual;
	}

	public float getLastExposureManual() {
		return lastExposureManual;
	}

	public void setLastExposureManual(float lastExposureManual) {
		this.lastExposureManual = lastExposureManual;
	}

	public float getHDRDuration() {
		return HDRDuration;
	}

	public void setHDRDuration(float hDRDuration) {
		HDRDuration = hDRDuration;
	}

	public int getStartDelay() {
		return startDelay;
	}

	public void setStartDelay(int startDelay) {
		this.startDelay = startDelay;
	}

	public int getRepeats() {
		// This getter has a side effect: it overwrites repeats before returning it, so any value
		// restored from a Parcel is replaced.
		calculateRepeatsValue();
		return repeats;
	}

    public int getPreferredSpeed() {
        return preferredSpeed;
    }

    public void setPreferredSpeed(int preferredSpeed) {
        this.preferredSpeed = preferredSpeed;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPreferredEaseInOut() {
        return preferredEaseInOut;
    }

    public void setPreferredEaseInOut(int preferredEaseInOut) {
        this.preferredEaseInOut = preferredEaseInOut;
    }

    public void setVideoMode(byte videoMode) {
        this.videoMode = videoMode;
    }

    public byte getVideoMode() {
        return videoMode;
    }

    public void setTimeLapseMovementType(byte movementType) {
        this.timeLapseMovementType = movementType;
    }

    public byte getTimeLapseMovementType() {
        return timeLapseMovementType;
    }

    public int getContinuousDuration() {
        return continuousDuration;
    }

    public void setContinuousDuration(int continuousDuration) {
        this.continuousDuration = continuousDuration;
    }

	// axis types: 0 = pan, 1 = tilt, 2 = slider
	public void setDistanceForAxisType(float distance, byte axisType) {
		// Axis types other than 0, 1 and 2 are silently ignored.
		switch(axisType) {
			case 0:
				setMovementAngle(distance);
				break;
			case 1:
				setTiltingMovementAngle(distance);
				break;
			case 2:
				setLinearDistance(distance);
				break;
		}
	}

	public void setOffsetForAxisType(float offset, byte axisType) {
		// Only pan and tilt have offsets, so a slider axis (2) or any other value is ignored.
		switch(axisType) {
			case 0:
				angleOffset = offset;
				break;
			case 1:
				tiltingAngleOffset = offset;
				break;
		}
	}

	public float getMovementDistanceForAxisType(byte axisType) {
		float distance = 0;
		// Unknown axis types return 0.
		switch(axisType) {
			case 0:
				distance = movementAngle;
				break;
			case 1:
				distance = tiltingMovementAngle;
				break;
			case 2:
				distance = linearDistance;
				break;
		}
		return distance;
	}

	public float getOffsetForAxisType(byte axisType) {
		float offset = 0;
		// The slider and unknown axis types return 0.
		switch(axisType) {
			case 0:
				offset = angleOffset;
				break;
			case 1:
				offset = tiltingAngleOffset;
				break;
		}
		return offset;
	}

	public void setDirectionForAxisType(boolean isForward, byte axisType) {
		// isForward maps to 0 for pan and slider but to 1 for tilt, matching each field's own
		// encoding.
		switch(axisType) {
			case 0:
				panningDirection = isForward ? 0 : 1;
				break;
			case 1:
				tiltingDirection = (byte) (isForward ? 1 : 0);
				break;
			case 2:
				linearDirection = (byte) (isForward ? 0 : 1);
				break;
		}
	}


    /**
     * Repeats become 255 only when both recordingMode is nonzero and videoMode is not 1. For
     * example, mode 1 with videoMode 2 gives 255, while mode 0, or videoMode 1, gives 0.
     */
    private void calculateRepeatsValue() {
		if (recordingMode != 0 && videoMode != 1) {
			repeats = 255;
		} else {
			repeats = 0; 
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

    /**
     * Writes fields in the exact order the Parcel constructor reads them, so adding a field means
     * changing both places the same way.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeInt(imageResourceType);
        out.writeString(imageFilePath);
        out.writeInt(recordingDuration);
        out.writeFloat(playingDuration);
        out.writeInt(easeInOutDuration);
        out.writeInt(panningDirection);
        out.writeInt(moveShootDelay);
        out.writeFloat(movementAngle);
        out.writeString(name);
        out.writeFloat(angleOffset);
        out.writeByte(recordingMode);
        out.writeByte(platformType);
        out.writeByte(linearDirection);
        out.writeFloat(frameRate);
        out.writeFloat(linearDistance);
        out.writeByte(tiltingDirection);
        out.writeFloat(tiltingMovementAngle);
        out.writeByte(bulbRampingMode);
        out.writeFloat(firstExposureManual);
        out.writeFloat(lastExposureManual);
        out.writeFloat(HDRDuration);
        out.writeInt(startDelay);
        // This writes the stored repeats value, which is current only if getRepeats was called
        // after the last mode change.
        out.writeInt(repeats);
        out.writeInt(speed);
        out.writeInt(preferredSpeed);
        out.writeInt(preferredEaseInOut);
        out.writeFloat(interval);
        out.writeByte(videoMode);
        out.writeByte(timeLapseMovementType);
        out.writeInt(continuousDuration);
        out.writeFloat(tiltingAngleOffset);
    }

    @Override
    public GenieSequence clone() {
        GenieSequence c = null;
        try {
            // This is a field-by-field shallow copy, so the String fields are shared, which is
            // harmless because Strings are immutable. The class implements Cloneable, so the catch
            // branch, which would return null, is not reached.
            c = (GenieSequence) super.clone();
        } catch (CloneNotSupportedException e) {
            //can't do anything
            Log.e(TAG, e.getMessage());
        }

        return c;
    }
}
