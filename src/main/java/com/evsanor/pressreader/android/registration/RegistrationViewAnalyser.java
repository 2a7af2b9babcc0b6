package com.evsanor.pressreader.android.registration;

import java.io.Serializable;

public class RegistrationViewAnalyser {

    /**
     * The billing details a user entered, handed between screens.
     */
    public static class BillingInfoUiData implements Serializable {
    }
}
