package com.lanrozo.panels;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

// Host fix for the panel tests: Robolectric's own ViewAnimator shadow keeps the displayed child
// apart from the platform's (no clamping to the child count), so the page flipper would hide
// every page; this empty shadow lets the platform's ViewAnimator code run as on a phone.
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
