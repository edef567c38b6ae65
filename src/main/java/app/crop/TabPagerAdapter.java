/*
 * Supplies the four ViewPager2 pages, in order the poster list, size selection, third tab and
 * gallery fragments; FragmentStateAdapter requests a fresh fragment per position and keeps page
 * state itself.
 */
package app.crop;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class TabPagerAdapter extends FragmentStateAdapter {


    public TabPagerAdapter(FragmentManager fragmentManager, Lifecycle lifeCycle) {
        super(fragmentManager, lifeCycle);

    }

    @Override
    public Fragment createFragment(int postion) {
        Fragment fragment;
        // Any position outside 0 to 3 also gets a gallery fragment.
        switch (postion) {
            case 0:
                fragment = PosterListFragment.factory.newInstance();
                break;
            case 1:
                fragment = SizeSelectionFragment.factory.newInstance();
                break;
            case 2:
                fragment = ThirdTabFragment.companion.newInstance();
                break;
            case 3:
                fragment = GalleryFragment.Companion.newInstance();
                break;
            default:
                fragment = GalleryFragment.Companion.newInstance();
        }

        return fragment;
    }

    @Override
    public int getItemCount() {
        // Must match the cases above, so the pager only asks for positions 0 to 3.
        return 4;
    }
}
