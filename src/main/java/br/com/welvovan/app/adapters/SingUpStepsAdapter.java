/*
 * Supplies the sign-up wizard's step fragments to a ViewPager through FragmentPagerAdapter. When
 * hasUser or isFromFacebook is set, SecondStepFragment is left out and the wizard has six pages,
 * otherwise seven, so getItem and getCount must agree on that split. The fourth, fifth and sixth
 * steps receive the parent SingUpFragment and the seventh receives both flags. instantiateItem and
 * destroyItem keep a position-keyed table of live fragments that callers read through
 * getRegisteredFragment.
 */
package br.com.welvovan.app.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import br.com.welvovan.app.login.singup.SingUpFragment;
import br.com.welvovan.app.login.singup.singupsteps.FifthStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.FirstStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.FourthStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.SecondStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.SeventhStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.SixthStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.ThirdStepFragment;

public class SingUpStepsAdapter extends FragmentPagerAdapter {

    private SingUpFragment fragment;
    private boolean hasUser;
    private boolean isFromFacebook;

    public SingUpStepsAdapter(FragmentManager fragmentManager, boolean hasUser, boolean isFromFacebook, SingUpFragment fragment) {
        super(fragmentManager);

        this.fragment = fragment;
        this.hasUser = hasUser;
        this.isFromFacebook = isFromFacebook;
    }

    @Override
    public Fragment getItem(int position) {

        // Without the second step every later step shifts down one position: position 2 gives
        // FourthStepFragment here but ThirdStepFragment in the seven-page flow. Positions out of
        // range fall back to FirstStepFragment.
        if (hasUser || isFromFacebook) {

            switch (position) {

                case 0:
                    return FirstStepFragment.newInstance();
                case 1:
                    return ThirdStepFragment.newInstance();
                case 2:
                    return FourthStepFragment.newInstance(this.fragment);
                case 3:
                    return FifthStepFragment.newInstance(this.fragment);
                case 4:
                    return SixthStepFragment.newInstance(this.fragment);
                case 5:
                    return SeventhStepFragment.newInstance(hasUser, isFromFacebook);
                default:
                    return FirstStepFragment.newInstance();
            }
        } else {

            switch (position) {

                case 0:
                    return FirstStepFragment.newInstance();
                case 1:
                    return SecondStepFragment.newInstance();
                case 2:
                    return ThirdStepFragment.newInstance();
                case 3:
                    return FourthStepFragment.newInstance(this.fragment);
                case 4:
                    return FifthStepFragment.newInstance(this.fragment);
                case 5:
                    return SixthStepFragment.newInstance(this.fragment);
                case 6:
                    return SeventhStepFragment.newInstance(hasUser, isFromFacebook);
                default:
                    return FirstStepFragment.newInstance();
            }
        }
    }

    @Override
    public int getCount() {
        // As in getItem, both hasUser and isFromFacebook give the six pages.
        if (hasUser || isFromFacebook) {

            return 6;
        } else {

            return 7;
        }
    }

    /**
     * Holds only fragments that are currently instantiated, keyed by page position.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // FragmentPagerAdapter may hand back a fragment already kept by the FragmentManager
        // instead of calling getItem, so registering here also records reused fragments.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed first so lookups for a destroyed page return null.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null when the page at that position is not currently instantiated.
        return registeredFragments.get(position);
    }
}
