package app.crop;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import app.viewmodel.PosterViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Invoked by PosterListFragment's lazy viewModel delegate on first access. The requested class is
 * always PosterViewModel; that fragment passes null qualifier and parameters.
 */
public final class PosterViewModelProducer extends Lambda implements Function0<ViewModel> {
    final Fragment fragment;
    final ha.a_2 qualifier;
    final Function0 ownerProducer;
    final Function0 parameters;

    public PosterViewModelProducer(Fragment fragment2, ha.a_2 qualifier2, Function0 ownerProducer2, Function0 parameters2) {
        super(0);
        this.fragment = fragment2;
        this.qualifier = qualifier2;
        this.ownerProducer = ownerProducer2;
        this.parameters = parameters2;
    }

    @Override
    public final ViewModel invoke() {
        return u9.b_2.a(this.fragment, this.qualifier, this.ownerProducer, Reflection.getOrCreateKotlinClass(PosterViewModel.class), this.parameters);
    }
}
