/*
 * Looks up the main layout's banner ad and bottom navigation by id once, when built. No variables
 * or observed fields are handled, so every binding hook does nothing and setVariable rejects each
 * variable by returning false.
 */
package com.zk.evpanalyser.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zk.evpanalyser.R;

/** In place of the binding that the data binding compiler generates for layout/activity_main. */
public class ActivityMainBinding extends ViewDataBinding {
    public final AdView adView;
    public final BottomNavigationView bottomNavigationView;

    public ActivityMainBinding(DataBindingComponent component, View root) {
        // The 0 is the number of local observable fields to track, which agrees with onFieldChange
        // never reacting.
        super(component, root, 0);
        adView = root.findViewById(R.id.adView);
        bottomNavigationView = root.findViewById(R.id.bottom_navigation_view);
        // Tags the root with this binding, which is how the library finds a binding again from its
        // view.
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    /**
     * With nothing pending, executePendingBindings has no work to do.
     */
    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
