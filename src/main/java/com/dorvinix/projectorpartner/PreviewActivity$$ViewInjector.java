/*
 * Binds the vp view from the preview layout onto PreviewActivity's field when inject runs, and
 * clears that field again when reset runs.
 */
package com.dorvinix.projectorpartner;

import android.view.View;

import butterknife.ButterKnife;

public class PreviewActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.dorvinix.projectorpartner.PreviewActivity target, Object source) {
        View view;
        // The lookup throws an exception if the layout has no view with this id.
        view = finder.findRequiredView(source, R.id.vp, "field 'vp'");
        target.vp = (com.dorvinix.projectorpartner.ui.widget.MyViewPager) view;
    }

    public static void reset(com.dorvinix.projectorpartner.PreviewActivity target) {
        target.vp = null;
    }
}
