/*
 * Declares a one-method listener notified after an infrared signal is sent.
 */
package com.syrora.smallhost.fragment.IR;

public interface CallbackOnInfraredSended {

    void onInfrardSended();

}
