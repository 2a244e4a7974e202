/*
 * Keeps a GenieSequence's movement angle, speed, ease-in/out duration and playing duration
 * consistent while a caller changes one of them. Each public entry point changes that value in
 * steps of one and, after each step, runs a callback that re-derives the other values. The
 * callbacks do this through calculateSpeed and calculatePlaytime, which link the values as speed =
 * 100·|angle| / (10.6·(playtime − ease)), with playtime being that relation solved back and
 * rounded up. The callbacks clamp against a 2 s playtime floor, a 100 speed cap and ease of at
 * most half the playtime, and some of them overwrite the preferred speed and preferred ease stored
 * on the sequence. The angle callbacks steer back toward those preferences, and the clamps that
 * fire are reported as a GenieConstraintResult.
 */
package nz.co.zenmeto.geniemini.utils;

import android.util.Log;

import nz.co.zenmeto.geniemini.model.GenieSequence;

public class GenieVideoConstraintUtils {

    private static final String TAG = GenieVideoConstraintUtils.class.getSimpleName();
	
	// magic number
	private static final double MAX_DISTANCE_PER_SECOND = 10.6;
	
	// magic number
	private static final double EASE_IN_OUT_SLOPE_DIVISOR = 2;

    /**
     * Logs the derived state after a batch of steps, so each public change logs one snapshot
     * rather than one per step.
     */
    private static void printValues(GenieSequence genieSequence) {
        Log.i(TAG, "GENIE_VALUES SPEED : " + genieSequence.getSpeed());
        Log.i(TAG, "GENIE_VALUES ANGLE : " + String.format("%.2f", genieSequence.getMovementAngle()));
        Log.i(TAG, "GENIE_VALUES EASE : " + genieSequence.getEaseInOutDuration());
        Log.i(TAG, "GENIE_VALUES PLAYTIME : " + genieSequence.getPlayingDuration());
        Log.i(TAG, "GENIE_VALUES USER_SPEED : " + genieSequence.getPreferredSpeed());
        Log.i(TAG, "GENIE_VALUES USER_EASE : " + genieSequence.getPreferredEaseInOut());
    }
    
    /**
     * Both angles are rounded before taking the difference, and the stored angle then moves by
     * whole degrees from its unrounded value. For example, 10.4 rounds to 10 and 12.6 rounds to
     * 13, giving three increments that leave the angle at 13.4. A difference of zero changes
     * nothing and logs nothing.
     */
    public static void updateGenieSequenceWithNewAngle(GenieSequence genieSequence, double angle) {
    	int oldAngle = Math.round(genieSequence.getMovementAngle());
    	int newAngle = (int) Math.round(angle);
    	
    	int dif = newAngle - oldAngle;
    	
    	if (dif > 0) {
    		increaseAngle(genieSequence, dif);
    	} else if (dif < 0) {
    		decreaseAngle(genieSequence, Math.abs(dif));
    	}
    }
    
    /**
     * The callback runs after every single degree, so each clamp is applied at every intermediate
     * angle rather than once at the target.
     */
    private static void increaseAngle(GenieSequence genieSequence, int amount) {
        for (int i = 0; i < amount; i++) {
        	genieSequence.setMovementAngle(genieSequence.getMovementAngle() + 1);
        	angleIncCallback(genieSequence);
        }

        printValues(genieSequence);
    }
    
    private static void decreaseAngle(GenieSequence genieSequence, int amount) {
        for (int i = 0; i < amount; i++) {
        	genieSequence.setMovementAngle(genieSequence.getMovementAngle() - 1);
        	angleDecCallback(genieSequence);
        }

        printValues(genieSequence);
    }

    /**
     * On a growing angle, speed first climbs back toward the preferred speed at the current
     * playtime, and only then is playtime extended by calculatePlaytime. The ease also grows by at
     * most one per degree toward its preference.
     */
    private static void angleIncCallback(GenieSequence genieSequence) {
        //Speed recalculation
        if(genieSequence.getSpeed() < genieSequence.getPreferredSpeed() ){
            calculateSpeed(genieSequence);
            // Recomputing can overshoot because the longer angle needs more speed in the same
            // time, so the preference acts as the ceiling.
            if( genieSequence.getSpeed() > genieSequence.getPreferredSpeed() ){
                genieSequence.setSpeed(genieSequence.getPreferredSpeed());
            }
        }
        
        //Ease recalculation
        if(genieSequence.getPlayingDuration() <= 2.0f) {
        	genieSequence.setEaseInOutDuration(1);
        } else if(genieSequence.getEaseInOutDuration() < genieSequence.getPreferredEaseInOut()) {
        	genieSequence.setEaseInOutDuration(genieSequence.getEaseInOutDuration() + 1);
        	
        	// Ease may take at most half the playtime. For example, playtime 5 with ease raised to
        	// 3 gives 6 > 5, so ease becomes (int) 2.5 = 2.
        	if(genieSequence.getEaseInOutDuration()* EASE_IN_OUT_SLOPE_DIVISOR > genieSequence.getPlayingDuration()) {
        		genieSequence.setEaseInOutDuration((int)(genieSequence.getPlayingDuration() / EASE_IN_OUT_SLOPE_DIVISOR));
        	}
        }
        
        // Playtime is derived last so it reflects both the adjusted speed and the adjusted ease.
        calculatePlaytime(genieSequence);
    }
    
    private static void angleDecCallback(GenieSequence genieSequence) {
    	// A shorter angle at the same speed needs less time, so playtime shrinks first and the
    	// ease check below runs against it.
    	calculatePlaytime(genieSequence);
    	
    	// ease recalculation.
    	if(genieSequence.getEaseInOutDuration()* EASE_IN_OUT_SLOPE_DIVISOR >= genieSequence.getPlayingDuration()) {
    		// Shrinks ease by the overlap as well as to half the playtime. For example, playtime 5
    		// and ease 3 give 2.5 − (6 − 5) = 1.5, so ease becomes 1.
    		genieSequence.setEaseInOutDuration((int)(genieSequence.getPlayingDuration() / EASE_IN_OUT_SLOPE_DIVISOR - (genieSequence.getEaseInOutDuration() * EASE_IN_OUT_SLOPE_DIVISOR - genieSequence.getPlayingDuration())));    	
    	}
 
    	calculatePlaytime(genieSequence);
    	
      // keep the minimal play time of 2s
    	if(genieSequence.getPlayingDuration() <= 2.0f) {
    		genieSequence.setPlayingDuration(2.0f);
    		genieSequence.setEaseInOutDuration(1);
    		// Playtime is pinned instead of shrinking, so speed drops to fill 2 s. For example,
    		// angle 10 with ease 1 gives round(1000 / 10.6) = 94.
    		calculateSpeed(genieSequence);
    		if(genieSequence.getSpeed() > genieSequence.getPreferredSpeed() ){
            genieSequence.setSpeed(genieSequence.getPreferredSpeed());
            calculatePlaytime(genieSequence);
          }
    	}
    }
    
    /**
     * Only the size of the difference is used, so the direction comes from which method is called.
     * Asking this method for 10 while the playtime is 8 still shortens it by 2.
     */
    public static GenieConstraintResult decreasePlayTimeForGenieSequence(GenieSequence genieSequence, int newPlayTime) {
        int dif = newPlayTime - (int) genieSequence.getPlayingDuration();
        return decreasePlayTime(genieSequence, Math.abs(dif));

    }
    public static GenieConstraintResult increasePlayTimeForGenieSequence(GenieSequence genieSequence, int newPlayTime) {
        int dif = newPlayTime - (int) genieSequence.getPlayingDuration();
        return increasePlayTime(genieSequence, Math.abs(dif));
    }

    /**
     * Steps one second at a time and stops at the first step whose callback reports anything other
     * than Success. playtimeIncCallback only returns Success, so the whole amount is always
     * applied.
     */
    private static GenieConstraintResult increasePlayTime(GenieSequence genieSequence, int amount) {
        GenieConstraintResult r = GenieConstraintResult.Success;
        for (int i = 0; i < amount; i++) {
        	// play time recalculation
            genieSequence.setPlayingDuration(genieSequence.getPlayingDuration() + 1);
            r = playtimeIncCallback(genieSequence);
            if( r != GenieConstraintResult.Success ){
                break;
            }
        }
        printValues(genieSequence);
        return r;
    }

    private static GenieConstraintResult decreasePlayTime(GenieSequence genieSequence, int amount) {
        GenieConstraintResult r = GenieConstraintResult.Success;
        for (int i = 0; i < amount; i++) {
        	// play time recalculation
            genieSequence.setPlayingDuration(genieSequence.getPlayingDuration() - 1);
            r = playtimeDecCallback(genieSequence);
            if( r != GenieConstraintResult.Success ){
                break;
            }
        }
        printValues(genieSequence);
        return r;
    }

    /**
     * Playtime leads here: ease tries to grow toward its preference if it still fits in half the
     * new playtime, and speed is derived from the result, so a longer time yields a slower speed.
     */
    private static GenieConstraintResult playtimeIncCallback(GenieSequence genieSequence) {
        // ease recalculation.
        if( genieSequence.getEaseInOutDuration() < genieSequence.getPreferredEaseInOut()){
            genieSequence.setEaseInOutDuration(genieSequence.getEaseInOutDuration() + 1);
            if(genieSequence.getEaseInOutDuration()* EASE_IN_OUT_SLOPE_DIVISOR > genieSequence.getPlayingDuration()) {
                genieSequence.setEaseInOutDuration(genieSequence.getEaseInOutDuration() - 1);
            }
        }

        // speed recalculation
        calculateSpeed(genieSequence);

        // With an angle that rounds to zero, calculateSpeed yields 0, so the preference is left
        // untouched rather than overwritten with 0.
        if(Math.round(genieSequence.getMovementAngle())!=0)
            genieSequence.setPreferredSpeed(genieSequence.getSpeed());

	    return GenieConstraintResult.Success;
    }

    /**
     * The 2 s floor sets an error but the step continues, so ease and speed are still reconciled.
     * A later max-speed error replaces the earlier result.
     */
    private static GenieConstraintResult playtimeDecCallback(GenieSequence genieSequence) {
        GenieConstraintResult r = GenieConstraintResult.Success;
        // minimal play time of 2s
        if( genieSequence.getPlayingDuration() < 2.0f) {
        	genieSequence.setPlayingDuration(2.0f);
            r = GenieConstraintResult.ErrorMinimumPlaytimeReached;
        }

        // ease recalculation.
        if(genieSequence.getEaseInOutDuration()* EASE_IN_OUT_SLOPE_DIVISOR > genieSequence.getPlayingDuration()) {
            // For example, playtime 5 with ease 3 gives 6 > 5, so ease becomes (5 − 1) / 2 = 2,
            // which keeps it strictly under half.
            genieSequence.setEaseInOutDuration((((int) genieSequence.getPlayingDuration()) - 1) / 2);
        }

        //speed recalculation.
        if(genieSequence.getSpeed() < 100){
            // Speed is derived from the shorter time. If that exceeds 100, speed is capped and
            // playtime is recomputed, which pushes the time back up.
            calculateSpeed(genieSequence);
            if( genieSequence.getSpeed() > 100 ){
                genieSequence.setSpeed(100);
                calculatePlaytime(genieSequence);
            }
        }else{
            // Already at top speed, the only way to shorten the time is to give up one second of
            // ease.
            genieSequence.setSpeed(100);
            genieSequence.setEaseInOutDuration(genieSequence.getEaseInOutDuration() - 1);
            // Ease cannot go below 1, so the step is undone and the max-speed error ends the loop
            // in decreasePlayTime.
            if( genieSequence.getEaseInOutDuration() < 1 ){
                genieSequence.setEaseInOutDuration(genieSequence.getEaseInOutDuration() + 1);
                r = GenieConstraintResult.ErrorPlaytimeMaxSpeedReached;
            }
            calculatePlaytime(genieSequence);
        }

        if(Math.round(genieSequence.getMovementAngle())!=0)
            genieSequence.setPreferredSpeed(genieSequence.getSpeed());

        
        return r;
    }

    /**
     * Moves speed by exactly one unit per call. Unlike the other entry points, there is no target
     * value.
     */
    public static GenieConstraintResult increaseSpeedForGenieSequence(GenieSequence genieSequence) {
		genieSequence.setSpeed(genieSequence.getSpeed() + 1);
    	return incSpeedCallback(genieSequence);
    }

    public static GenieConstraintResult decreaseSpeedForGenieSequence(GenieSequence genieSequence) {
    	genieSequence.setSpeed(genieSequence.getSpeed() - 1);
    	return decSpeedCallback(genieSequence);
    }
    
    /**
     * Speed leads here: it is capped at 100, playtime is derived from it, and ease is fitted into
     * that time. The preference is then set to whatever speed survived, including after a revert.
     */
    private static GenieConstraintResult incSpeedCallback(GenieSequence genieSequence) {
        GenieConstraintResult r = GenieConstraintResult.Success;
        if(genieSequence.getSpeed() > 100) {
        	genieSequence.setSpeed(100);
        }
        
        // play time recalculation
        calculatePlaytime(genieSequence);
        
      // keep the minimal play time of 2s
        if(genieSequence.getPlayingDuration() < 2.0f) {
        	genieSequence.setPlayingDuration(2.0f);
        	
        	// With ease already at its minimum, nothing else can absorb the shorter time, so the
        	// speed step is undone and reported.
        	if(genieSequence.getEaseInOutDuration() == 1) {
        		genieSequence.setSpeed(genieSequence.getSpeed() - 1);
        		r = GenieConstraintResult.ErrorMaximumSpeedForDurationReached;
        	} else {
	        	genieSequence.setEaseInOutDuration(1);
        	}
        } else if(genieSequence.getPlayingDuration() <= genieSequence.getEaseInOutDuration() * EASE_IN_OUT_SLOPE_DIVISOR) { // new speed requires us to recalculate ease
        	// Uses the same overlap formula as angleDecCallback. For example, playtime 5 and ease
        	// 3 give 1.5, so ease becomes 1. The floor of 1 guards cases where the overlap exceeds
        	// half the playtime.
        	genieSequence.setEaseInOutDuration((int)(genieSequence.getPlayingDuration() / EASE_IN_OUT_SLOPE_DIVISOR - (genieSequence.getEaseInOutDuration() * EASE_IN_OUT_SLOPE_DIVISOR - genieSequence.getPlayingDuration())));
        	
        	if(genieSequence.getEaseInOutDuration() < 1) {
        		genieSequence.setEaseInOutDuration(1);
        	}
        	
        	calculatePlaytime(genieSequence);
        }

          //update speed value preference
        genieSequence.setPreferredSpeed(genieSequence.getSpeed());

        printValues(genieSequence);
        return r;
    }
    
    /**
     * Speed is floored at 1, and ease may regain one second toward its preference if it still
     * fits. Playtime is then derived, and the call always reports Success.
     */
    private static GenieConstraintResult decSpeedCallback(GenieSequence genieSequence) {
        GenieConstraintResult r = GenieConstraintResult.Success;
        if(genieSequence.getSpeed() < 1) {
        	genieSequence.setSpeed(1);
        }
        
        // recalculate ease
        if(genieSequence.getEaseInOutDuration() < genieSequence.getPreferredEaseInOut()) {
        	genieSequence.setEaseInOutDuration(genieSequence.getEaseInOutDuration() + 1);
        	
        	if(genieSequence.getEaseInOutDuration() * EASE_IN_OUT_SLOPE_DIVISOR > genieSequence.getPlayingDuration()) {
        		genieSequence.setEaseInOutDuration(genieSequence.getEaseInOutDuration() - 1);
        	}
        }
        
        // recalculate play time.
        calculatePlaytime(genieSequence);
        
          //update speed value preference
        genieSequence.setPreferredSpeed(genieSequence.getSpeed());

        printValues(genieSequence);
        return r;
    }
    
    /**
     * Returns the unrounded speed for arbitrary values without touching a sequence, and keeps the
     * angle's sign. (ease·2)/2 reduces to ease, so angle 53, playtime 7 and ease 2 give
     * 53/5/10.6·100 = 100.
     */
    public static double calculateSpeedOfGivenValues(double movementAngle, double playTime, double easeInOutDuration) {
    	double pt = (playTime - (easeInOutDuration * 2)/EASE_IN_OUT_SLOPE_DIVISOR);
    	double speedDecimal = (movementAngle / pt)/MAX_DISTANCE_PER_SECOND;
    	double speedWhole = speedDecimal * 100;
    	
    	return speedWhole;
    }
    
    /**
     * The step result is not passed on: callers always get Success and read the clamped ease from
     * the sequence.
     */
    public static GenieConstraintResult decreaseEaseInOutDuration(GenieSequence genieSequence, int newEaseInOutDuration) {
    	int dif = newEaseInOutDuration - genieSequence.getEaseInOutDuration();
    	
    	decreaseEase(genieSequence, Math.abs(dif));
        printValues(genieSequence);
    	return GenieConstraintResult.Success;
    }
    
    public static GenieConstraintResult increaseEaseInOutDuration(GenieSequence genieSequence, int newEaseInOutDuration) {
    	int dif = newEaseInOutDuration - genieSequence.getEaseInOutDuration();
    	
    	increaseEase(genieSequence, Math.abs(dif));
        printValues(genieSequence);
    	return GenieConstraintResult.Success;
    }

    /**
     * Steps ease up one second at a time. Each step re-derives playtime and stores the ease as the
     * new preference, and the loop stops at the first clamp.
     */
    private static GenieConstraintResult increaseEase(GenieSequence genieSequence, int amount) {
        GenieConstraintResult r = GenieConstraintResult.Success;
        for (int i = 0; i < amount; i++) {
        	genieSequence.setEaseInOutDuration(genieSequence.getEaseInOutDuration() + 1);
        	r = easeIncCallback(genieSequence);
        	if (r != GenieConstraintResult.Success) {
        		break;
        	}
        }
        return r;
    }
    
    /**
     * Steps ease down one second at a time, re-deriving speed from the unchanged playtime after
     * each step.
     */
    private static GenieConstraintResult decreaseEase(GenieSequence genieSequence, int amount) {
        GenieConstraintResult r = GenieConstraintResult.Success;
        for (int i = 0; i < amount; i++) {
        	genieSequence.setEaseInOutDuration(genieSequence.getEaseInOutDuration() - 1);
        	r = easeDecCallback(genieSequence);
        	if (r != GenieConstraintResult.Success) {
        		break;
        	}
        }
        return r;
    } 
    
    /**
     * Speed is kept and playtime grows with ease. If ease reaches half the playtime, it is set to
     * the whole-second half, e.g. playtime 7 with ease 4 gives 7/2 = 3. Playtime 6 with ease 3
     * still reports the error while leaving ease at 3.
     */
    private static GenieConstraintResult easeIncCallback(GenieSequence genieSequence) {
        GenieConstraintResult r = GenieConstraintResult.Success;
        if(genieSequence.getPlayingDuration() <= genieSequence.getEaseInOutDuration()*EASE_IN_OUT_SLOPE_DIVISOR) {
        	genieSequence.setEaseInOutDuration((int)genieSequence.getPlayingDuration()/2);
        	r = GenieConstraintResult.ErrorEaseCannotExceedMaximumPlayTime;
        }
        
        // Play time recalc
        calculatePlaytime(genieSequence);
        genieSequence.setPreferredEaseInOut(genieSequence.getEaseInOutDuration());
        return r;
    }
  
    /**
     * Unlike increasing ease, this keeps playtime and lets speed change: a smaller ease widens
     * playtime − ease, so speed falls. Playtime is recomputed only when ease had to be raised back
     * to 1.
     */
    private static GenieConstraintResult easeDecCallback(GenieSequence genieSequence) {
        GenieConstraintResult r = GenieConstraintResult.Success;
      if(genieSequence.getEaseInOutDuration() < 1) {
    	    genieSequence.setEaseInOutDuration(1);
    	    calculatePlaytime(genieSequence);
      }

        // Speed recalc
        calculateSpeed(genieSequence);
        //update ease value preference
        genieSequence.setPreferredEaseInOut(genieSequence.getEaseInOutDuration());
        return r;
    }

    /**
     * Ease counts against playtime here: angle 106, playtime 12 and ease 2 give 10600 / (10.6·10)
     * = 100.
     */
    private static void calculateSpeed(GenieSequence genieSequence){
        double movementBasedSpeed = (100 * Math.abs(genieSequence.getMovementAngle()))/(MAX_DISTANCE_PER_SECOND * (genieSequence.getPlayingDuration() - (genieSequence.getEaseInOutDuration())));
        genieSequence.setSpeed((int) Math.round(movementBasedSpeed));
    }

    private static void calculatePlaytime(GenieSequence genieSequence){
        Log.i(TAG, "START_CALC_PLAYTIME ANGLE : " + String.format("%.2f", genieSequence.getMovementAngle()));
        Log.i(TAG, "START_CALC_PLAYTIME EASE : " + genieSequence.getEaseInOutDuration());
        Log.i(TAG, "START_CALC_PLAYTIME PLAYTIME : " + genieSequence.getPlayingDuration());

        // This is the inverse of calculateSpeed, rounded up to whole seconds: angle 106, speed 100
        // and ease 2 give 10 + 2 = 12. The absolute angle keeps negative moves giving positive
        // times.
        // A speed of 0 gives no play time to derive, so the current one is kept.
        if (genieSequence.getSpeed() == 0) {
            return;
        }
        double playTime = ((100 * Math.abs(genieSequence.getMovementAngle()))/(MAX_DISTANCE_PER_SECOND * genieSequence.getSpeed())) + (genieSequence.getEaseInOutDuration());
        playTime = Math.ceil(playTime);
        // Playtime is stored in whole seconds, so the playtime-stepping methods work on integral
        // values.
        genieSequence.setPlayingDuration((int)playTime);
    }

    /**
     * Success means no clamp fired. Each error names the limit that stopped the last step, and the
     * sequence already holds the clamped values.
     */
    public enum GenieConstraintResult {
        Success,
        ErrorMinimumPlaytimeReached,
        ErrorPlaytimeMaxSpeedReached,
        ErrorEaseCannotExceedMaximumPlayTime,
        ErrorMaximumSpeedForDurationReached
    }
}
