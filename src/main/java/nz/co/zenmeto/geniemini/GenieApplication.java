/*
 * Sets up crash reporting through Fabric when the application object is created, then passes the
 * application as a Context to a fixed list of static initialize methods. This happens in
 * Application.onCreate, so the helpers are set up before any activity or service of the app is
 * created.
 */
package nz.co.zenmeto.geniemini;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.FileUtils;
import nz.co.zenmeto.geniemini.utils.FirmwareUpdateUtils;
import nz.co.zenmeto.geniemini.utils.FormattingUtils;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;
import nz.co.zenmeto.geniemini.utils.ImageUtils;
import nz.co.zenmeto.geniemini.utils.PresetManager;
import nz.co.zenmeto.geniemini.utils.RememberGenieUtils;
import nz.co.zenmeto.geniemini.utils.SettingsUtils;
import nz.co.zenmeto.geniemini.utils.StringUtils;
import nz.co.zenmeto.geniemini.utils.SystemTimerUtils;

public class GenieApplication extends Application
{
    public GenieApplication()
    {
        super();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Crash reporting is registered before the singletons, so an uncaught exception thrown
        // inside any of their initialize calls is captured.
        Fabric.with(this, new Crashlytics());

        initializeSingletons();
    }

    public void initializeSingletons()
    {
        // Runs the initialize calls one after another on the calling thread, each given this
        // application as its Context, and always in this order.
        GenieService.initialize(this);
        StringUtils.initialise(this);
        BusNotificationUtils.inizialize(this);
        SystemTimerUtils.initialise(this);
        GenieSequenceUtils.initialize(this);
        FileUtils.initialise(this);
        SettingsUtils.initialize(this);
        ImageUtils.initialize(this);
        PresetManager.initialize(this);
        RememberGenieUtils.initialize(this);
        FirmwareUpdateUtils.initialize(this);
        FormattingUtils.initialize(this);
    }
}
