package de.pelrelor.notificationbarreminder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tabs of MainActivity; a fragment's position is the order in which it was added, and
 * its title is shown on its tab.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentListe = new ArrayList<>();
    private final List<String> titelListe = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String titel) {
        fragmentListe.add(fragment);
        titelListe.add(titel);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentListe.get(position);
    }

    @Override
    public int getCount() {
        return fragmentListe.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titelListe.get(position);
    }
}
