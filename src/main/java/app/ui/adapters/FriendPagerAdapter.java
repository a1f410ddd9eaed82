/*
 * Pager adapter with two pages for one person: position 0 builds a FriendsFragment and position 1
 * a ReportFragment, each given pessoaId and friendSituation as arguments from the values passed to
 * the constructor.
 */
package app.ui.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments.FriendsFragment;
import app.fragments.ReportFragment;

public class FriendPagerAdapter extends FragmentStatePagerAdapter {
    public int personId;
    public String situation;

    public FriendPagerAdapter(FragmentManager fm, boolean isFriend, int pessoaId, String friendSituation) {
        super(fm);
        this.personId = pessoaId;
        this.situation = friendSituation;
    }

    // Tabs: 0 = Friends, 1 = Report
    @Override
    public Fragment getItem(int position) {
        // A new Bundle per call, so each fragment owns its own arguments object.
        Bundle args = new Bundle();
        args.putInt("pessoaId", this.personId);
        args.putString("friendSituation", this.situation);

        switch (position) {
            case 0:
                Fragment friends = new FriendsFragment();
                friends.setArguments(args);
                return friends;
            case 1:
                Fragment report = new ReportFragment();
                report.setArguments(args);
                return report;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem; the default null branch is not reached while
        // this returns 2.
        return 2; // Number of tabs
    }
}
