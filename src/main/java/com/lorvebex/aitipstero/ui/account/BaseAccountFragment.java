package com.lorvebex.aitipstero.ui.account;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.ui.base.BaseActivity;

/**
 * Base of the account screens. Answers can arrive after the screen was left, so the activity
 * falls back to the running one.
 */
public class BaseAccountFragment extends Fragment {

    public View rootView;

    public FragmentActivity getLifecycleActivity() {
        return getActivity() != null ? getActivity() : GlobalSingleton.activity;
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getLifecycleActivity();
    }

    public void showLoading() {
        getBaseActivity().showLoading();
    }

    public void hideLoading() {
        getBaseActivity().hideLoading();
    }

    public void addFragmentWithTag(Fragment fragment, String tag, BaseActivity activity) {
        activity.addFragmentWithTag(fragment, tag);
    }

    public void showToastRelease(String message) {
        Toast.makeText(getLifecycleActivity(), message, Toast.LENGTH_LONG).show();
    }
}
