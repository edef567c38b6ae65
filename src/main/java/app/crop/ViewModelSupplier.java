/*
 * A zero-argument function that builds or fetches the CropViewModel through Koin and serves as the
 * initializer of CropFragment's lazy view model. The qualifier and parameters pass straight to
 * Koin's factory, and both may be null, as CropFragment supplies them.
 */
package app.crop;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.androidx.viewmodel.ext.android.GetViewModelFactoryKt;
import org.koin.core.qualifier.Qualifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import app.viewmodel.CropViewModel;

public final class ViewModelSupplier extends Lambda implements Function0 {
    final Fragment fragment;
    final Qualifier qualifier;
    final Function0 ownerProducer;
    final Function0 parameters;

    public ViewModelSupplier(Fragment fragment, Qualifier qualifier, Function0 ownerProducer, Function0 parameters) {
        super(0);
        this.fragment = fragment;
        this.qualifier = qualifier;
        this.ownerProducer = ownerProducer;
        this.parameters = parameters;
    }

    /**
     * ViewModelProvider.get returns the instance already stored for CropViewModel, so repeated
     * calls give one object. The fragment is the store, while ownerProducer only feeds the
     * factory.
     */
    @Override
    public final ViewModel invoke() {
        // Koin's view model factory for the class, kept in the owner's ViewModelStore.
        return new ViewModelProvider(fragment, GetViewModelFactoryKt.getViewModelFactory(ownerProducer,
                Reflection.getOrCreateKotlinClass(CropViewModel.class), qualifier, parameters, null,
                AndroidKoinScopeExtKt.getKoinScope(fragment))).get(CropViewModel.class);
    }
}
