/*
 * Base fragment for Genie screens whose host is the activity type checked below; the host is found
 * by a type check.
 */
package nz.co.zenmeto.geniemini.activity;

import android.app.Activity;

public abstract class BleGenieBaseFragment extends GenieBaseFragment
{
    // Methods

    /**
     * Get the activity associated with this tab fragment.
     */
    public BleGenieBaseActivity getBleGenieBaseActivity()
    {
        Activity containerActivity = getActivity();

        // Any other host, or no host at all, gives null, so callers must check the result.
        containerActivity = containerActivity instanceof BleGenieBaseActivity ? (BleGenieBaseActivity) containerActivity : null;

        return (BleGenieBaseActivity) containerActivity;
    }
}
