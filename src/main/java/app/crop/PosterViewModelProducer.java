/*
 * Creates the PosterViewModel for a fragment from Koin. ViewModelProvider keeps it in the
 * fragment's ViewModelStore, and Koin supplies the factory built from the owner producer,
 * qualifier and parameters. The producer is invoked through a lazy value, so the model is built
 * once, when first used.
 */
package app.crop;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.androidx.viewmodel.ext.android.GetViewModelFactoryKt;
import org.koin.core.qualifier.Qualifier;

import app.viewmodel.PosterViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class PosterViewModelProducer extends Lambda<ViewModel> implements Function0<ViewModel> {
    final Fragment fragment;
    final Qualifier qualifier;
    /**
     * Invoked by Koin's factory code to get the owner; PosterListFragment passes a
     * FragmentProvider.
     */
    final Function0 ownerProducer;
    /**
     * Null in the shown use, like qualifier.
     */
    final Function0 parameters;

    public PosterViewModelProducer(Fragment fragment, Qualifier qualifier, Function0 ownerProducer, Function0 parameters) {
        super(0);
        this.fragment = fragment;
        this.qualifier = qualifier;
        this.ownerProducer = ownerProducer;
        this.parameters = parameters;
    }

    @Override
    public final ViewModel invoke() {
        // Koin's view model factory for the class, kept in the owner's ViewModelStore.
        return new ViewModelProvider(this.fragment, GetViewModelFactoryKt.getViewModelFactory(this.ownerProducer,
                Reflection.getOrCreateKotlinClass(PosterViewModel.class), this.qualifier, this.parameters, null,
                AndroidKoinScopeExtKt.getKoinScope(this.fragment))).get(PosterViewModel.class);
    }
}
