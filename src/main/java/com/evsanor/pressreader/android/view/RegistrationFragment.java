/*
 * Support Fragment subclass with no behaviour of its own.
 */
package com.evsanor.pressreader.android.view;

import android.support.v4.app.Fragment;

public class RegistrationFragment extends Fragment {
}
