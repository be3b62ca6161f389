/*
 * Declares a package-private interface with two no-argument callbacks, onEndShow and onEndMiss.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

interface IAnimationEndCallback {
    public void onEndShow();

    public void onEndMiss();
}
