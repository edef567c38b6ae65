package app.crop;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import s9.a_2;

/**
 * Holds the fragment so that the owner is produced only when invoked, not when the fragment is
 * constructed.
 */
public final class FragmentOwnerSupplier extends Lambda<a_2> implements Function0<a_2> {
    final Fragment fragment;

    public FragmentOwnerSupplier(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final a_2 invoke() {
        return a_2.b.a(this.fragment);
    }
}
