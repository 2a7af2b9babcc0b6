package com.evsanor.pressreader.android.settings;

import android.support.v4.app.Fragment;

public class InformationFragment extends Fragment {

    /**
     * Shows the debug item of the settings menu whatever the user settings say.
     */
    public static boolean DEBUG_ENABLED = false;
}
