package com.kaopiz.kprogresshud;

/*
 * Stand-in for the interface of the same name in KProgressHUD (com.kaopiz:kprogresshud), which
 * is not served: a HUD view that spins at a settable speed (the app's SpinnerImageView).
 */
interface Indeterminate {
    void setAnimationSpeed(float scale);
}
