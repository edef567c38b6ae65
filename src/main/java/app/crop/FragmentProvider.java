package app.crop;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import s9.a_2;

/**
 * Owner producer given to PosterViewModelProducer; each invoke passes the captured fragment to
 * a_2.b.a.
 */
public final class FragmentProvider extends Lambda<a_2> implements Function0<a_2> {
    final Fragment fragment;

    public FragmentProvider(Fragment fragment2) {
        super(0);
        this.fragment = fragment2;
    }

    @Override
    public final a_2 invoke() {
        return a_2.b.a(this.fragment);
    }
}
