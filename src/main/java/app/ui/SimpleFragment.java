/*
 * Minimal concrete BaseFragment: it replaces the onLoadData call with the onViewReady hook, uses
 * its class name as the page name and request tag, and reads the same shared "bang" preferences.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.util.RequestManager;

public class SimpleFragment extends BaseFragment {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // super is not called, so BaseFragment's onLoadData never runs for SimpleFragment;
        // subclasses use onViewReady instead.
        onViewReady();
    }

    protected void onViewReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // BaseFragment.onDestroy has already cancelled this tag, so this repeats the same cancel.
        RequestManager.getInstance(getActivity()).cancelAll(getPageName());
    }

    @NonNull
    @Override
    public String getPageName() {
        // Subclasses that don't override this share one tag for their requests and logs.
        return SimpleFragment.class.getName();
    }

    @Override
    public SharedPreferences getPrefs() {
        Context context = this.getActivity();
        return context.getSharedPreferences("bang", Context.MODE_MULTI_PROCESS);
    }
}
