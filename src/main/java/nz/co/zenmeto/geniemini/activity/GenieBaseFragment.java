/*
 * Base fragment for content shown in a GenieBaseActivity's main container. When the view is
 * created it sends its title to the host activity and inflates the layout the subclass names. The
 * host's onBackPressed calls this fragment's onBackPressed first, and a true result consumes the
 * press.
 */
package nz.co.zenmeto.geniemini.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class GenieBaseFragment extends Fragment
{
    // Inherited Methods

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
    {
        View fragmentView = null;

        // With no container there is no view, and the title is left unchanged.
        if(pContainer != null)
        {
            GenieBaseActivity baseActivity = getGenieBaseActivity();

            // The host must be a GenieBaseActivity. A null getDisplayTitle result makes the host
            // show its logo instead of text.
            baseActivity.setTitle(getDisplayTitle());

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragmentView = pInflater.inflate(getLayoutResourceId(), pContainer, false);
        }

        return fragmentView;
    }


    // Protected Methods

    /**
     * Get the activity associated with this tab fragment.
     */
    public GenieBaseActivity getGenieBaseActivity()
    {
        Activity containerActivity = getActivity();

        containerActivity = containerActivity instanceof GenieBaseActivity ? (GenieBaseActivity) containerActivity : null;

        return (GenieBaseActivity) containerActivity;
    }

    protected String getDisplayTitle()
    {
        // Override if required.

        return null;
    }

    protected abstract int getLayoutResourceId();

    /**
     * Subclasses return true to consume the press; the default false lets the activity go back.
     */
    public boolean onBackPressed()
    {
        // Override if required.
        return false;
    }
}
