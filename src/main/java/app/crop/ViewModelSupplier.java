package app.crop;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import viewmodel.CropViewModel;

/**
 * Passed to the lazy delegate in CropFragment, so the CropViewModel is built only on the first
 * getViewModel call. CropFragment passes null for qualifier and parameters.
 */
public final class ViewModelSupplier extends Lambda implements Function0 {
    final Fragment fragment;
    final ha.a_2 qualifier;
    final Function0 ownerProducer;
    final Function0 parameters;

    public ViewModelSupplier(Fragment fragment, ha.a_2 qualifier, Function0 ownerProducer, Function0 parameters) {
        super(0);
        this.fragment = fragment;
        this.qualifier = qualifier;
        this.ownerProducer = ownerProducer;
        this.parameters = parameters;
    }

    @Override
    public final ViewModel invoke() {
        return u9.b_2.a(fragment, qualifier, ownerProducer, Reflection.getOrCreateKotlinClass(CropViewModel.class), parameters);
    }
}
