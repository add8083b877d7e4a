/*
 * Part of the phone stand-in (see Phone): Robolectric's own ViewAnimator shadow keeps the displayed
 * child apart from the platform's (no clamping to the child count), so the page flipper would hide
 * every page; this empty shadow lets the platform's ViewAnimator code run as on a phone.
 */
package standin;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
