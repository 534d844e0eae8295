package com.pelverix.activity.sign;

import android.animation.Animator;

/**
 * A view that shows the award of a sign-in; Signer binds it after each state change.
 */
public interface SignAwardController {

    void bind(Signer signer);

    void setAnimators(Animator showAnimator, Animator hideAnimator);

    void show();

    void hide();

    void release();
}
