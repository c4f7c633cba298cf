package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.util.RequestManager;

public class SimpleFragment extends BaseFragment {

    @Override
    public void Q0(View view, Bundle savedInstanceState) {
        onViewReady();
    }

    protected void onViewReady() {
    }

    @Override
    public void w0() {
        super.w0();
        RequestManager.getInstance(k()).cancelAll(getPageName());
    }

    @NonNull
    @Override
    public String getPageName() {
        return SimpleFragment.class.getName();
    }

    @Override
    public SharedPreferences getPrefs() {
        Context context = this.k();
        return context.getSharedPreferences("bang", Context.MODE_MULTI_PROCESS);
    }
}
