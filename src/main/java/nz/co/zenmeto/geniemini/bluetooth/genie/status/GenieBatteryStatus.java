/*
 * Tracks a device's battery level as a percentage, along with its charge rate. Values come either
 * from advertised manufacturer data at construction or from periodic requests sent through the
 * parent GenieMini. After registerBus, each SystemTickEvent sends a request if the link is ready,
 * no firmware update is running, and more than ten seconds have passed since the last request.
 * Replies reach onBatteryUpdate through a ResponseCallback, which posts bus events when the level
 * changes. getBatteryImageResource maps the stored level to a drawable.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie.status;

import android.content.Context;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import nz.co.zenmeto.geniemini.GenieTypes;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.GenieBatteryUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.SystemTickEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.ByteUtils;

public class GenieBatteryStatus {
    private static final String TAG = GenieBatteryStatus.class.getSimpleName();
    /**
     * Device levels come in tens: a raw level of 7 becomes 70.
     */
    private static final int BATTERY_LEVEL_MULTIPLIER = 10;

    public long mBatteryVoltage;

    public long mBatteryLevel;
    public byte mChargeRate;
    private static final long BATTERY_UPDATE_REQUEST_INTERVAL = TimeUnit.SECONDS.toMillis(10);
    /**
     * Epoch milliseconds of the last request. It starts at 0, so the first eligible tick sends a
     * request at once.
     */
    public long mLastBatteryUpdateTime;
    public GenieMini mParentGenie;
    /**
     * Keeps registerBus and unregisterBus idempotent.
     */
    private boolean mBusRegistered;

    public GenieBatteryStatus(Context context, byte[] manufacturerDataBytes, GenieMini parentGenie) {
        mParentGenie = parentGenie;
        mBusRegistered = false;
        initWithManufacturerData(manufacturerDataBytes);
    }

    /**
     * Level and rate stay at 0 until a battery response arrives.
     */
    public GenieBatteryStatus(Context context, GenieMini parentGenie) {
        mParentGenie=parentGenie;
        mBusRegistered = false;
    }

    public void registerBus() {
        if(!mBusRegistered) {
            mBusRegistered = true;
            BusNotificationUtils.sharedInstance().register(this);
        }
    }

    public void unregisterBus() {
        if(mBusRegistered) {
            BusNotificationUtils.sharedInstance().unregister(this);
            mBusRegistered = false;
        }
    }


    private void initWithManufacturerData(byte[] manufacturerData) {
        // Requires at least six bytes and the two prefix bytes shown; anything else leaves the
        // fields unchanged.
        if (manufacturerData != null && manufacturerData.length >= 6) {
            if (manufacturerData[0] == 0x47 && manufacturerData[1] == 0x4D) {
                byte[] mfg_data = new byte[4];
                mfg_data[0] = manufacturerData[2];
                mfg_data[1] = manufacturerData[3];
                mfg_data[2] = manufacturerData[4];
                mfg_data[3] = manufacturerData[5];
                Log.i(TAG, "Manufacturer data bytes hex : " + ByteUtils.bytesToHexString(mfg_data));
                // Packs bytes 2 to 5 into one big-endian int. Masking with 0xFF stops negative
                // bytes from sign-extending.
                int data = (mfg_data[0] & 0xFF) << 24 | (mfg_data[1] & 0xFF) << 16 | (mfg_data[2] & 0xFF) << 8 | (mfg_data[3] & 0xFF);
                Log.i(TAG, "Manufacturer data bitmask : " + Integer.toBinaryString(data));
                // The top four bits hold the level (0 to 15) and bit 24 holds the charge rate. For
                // example, a first data byte of 0x81 gives level 8 (80 percent) and charge rate 1.
                byte batteryLevel = (byte) ((data >> 28) & 0x0f);
                byte chargeRate = (byte) ((data >> 24) & 0x01);
                int batteryPercentage = batteryLevel * BATTERY_LEVEL_MULTIPLIER;
                // Comparing before assigning fires the event only on a change. Here the fields are
                // still 0, so any nonzero level or rate posts it.
                if(batteryPercentage != mBatteryLevel || chargeRate != mChargeRate){
                    BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(mParentGenie));
                }
                mBatteryLevel = batteryPercentage;
                mChargeRate = chargeRate;
                Log.i(TAG, "Battery level :" + ByteUtils.byteToHexString(batteryLevel));
                Log.i(TAG, "Charge rate : " + GenieTypes.ChargingRate.asString(chargeRate));
            }
        }
    }

    public int getBatteryImageResource() {
        // Levels from 20 to 39, and negative levels, keep this default. For example, 50 maps to
        // ic_battery_40, 75 to ic_battery_60, and 80 or more to full.
        int result = R.drawable.ic_battery_20;
        if (mBatteryLevel >= 0) {
            if (mBatteryLevel < 10) {
                result = R.drawable.ic_battery_empty;
            } else if (mBatteryLevel < 20) {
                result = R.drawable.ic_battery_10;
            } else if (mBatteryLevel >= 40) {
                if (mBatteryLevel < 60) {
                    result = R.drawable.ic_battery_40;
                } else if (mBatteryLevel < 80) {
                    result = R.drawable.ic_battery_60;
                } else {
                    result = R.drawable.ic_battery_full;
                }
            }
        }

        return result;
    }

    private void onBatteryUpdate(byte[] response) {
        Log.i(TAG, "onBatteryUpdate");

        // Shorter replies are ignored. After the first three bytes are dropped, index 2 (reply
        // byte 5) is the level; a value of 6 gives 60.
        if (response.length >= 10) {
            byte[] batteryLevelResponse = Arrays.copyOfRange(response, 3, response.length);
            long batteryLevel = batteryLevelResponse[2] * BATTERY_LEVEL_MULTIPLIER;
            // The rate is stored on every valid reply, but only a level change posts events.
            mChargeRate = batteryLevelResponse[3];

            if (batteryLevel != mBatteryLevel) {
                mBatteryLevel = batteryLevel;
                BusNotificationUtils.sharedInstance().postEvent(new GenieBatteryUpdatedEvent());
                BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(mParentGenie));
            }

        }
    }


    public void requestBatteryUpdate() {
        // The time is stamped before sending, so the throttle counts from the request, and an
        // unanswered request is retried after the interval.
        mLastBatteryUpdateTime = new Date().getTime();

        mParentGenie.requestBatteryLevelUpdate(new GenieService.ResponseCallback() {
            @Override
            public void onResponse(byte[] response, Object extra) {
                onBatteryUpdate(response);
            }
        });
    }

    @Subscribe
    public void onSystemTickCheckSequence(SystemTickEvent event) {
        // Skips the request while the link isn't ready or any device is being firmware-updated.
        if (mParentGenie.getGenieConnectionHelper().isReady() &&
                GenieService.getInstance().getFirmwareUpdatingGenie()==null) {
            long time = new Date().getTime();
            if (time - mLastBatteryUpdateTime > BATTERY_UPDATE_REQUEST_INTERVAL) {
                Log.i(TAG, "Request Battery Update");
                requestBatteryUpdate();
            }
        }
    }
}
