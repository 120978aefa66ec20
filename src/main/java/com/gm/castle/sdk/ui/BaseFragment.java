package com.gm.castle.sdk.ui;

import android.app.Activity;
import android.app.Fragment;

import com.gm.castle.R;

/**
 * A login screen shown in LoginActivity's fragment container.
 */
public class BaseFragment extends Fragment {
    protected BaseActivity baseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (BaseActivity) activity;
    }

    /**
     * The fragment of that class already added to the activity, or a new one.
     */
    public static BaseFragment getFragmentByName(BaseActivity activity, Class<? extends BaseFragment> cls) {
        BaseFragment fragment = (BaseFragment) activity.getFragmentManager().findFragmentByTag(cls.getName());
        if (fragment != null) {
            return fragment;
        }
        try {
            return cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName(), e);
        }
    }

    /**
     * Shows fragment in place of this one; Back returns here.
     */
    public void redirectFragment(BaseFragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.gm_fragment_container, fragment, fragment.getClass().getName())
                .addToBackStack(null)
                .commit();
    }

    public void dofinish() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
