package app.navigation;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import types.CaseTypes;

public class PageFragment extends Fragment
{


    public void setPageType(CaseTypes.PageType pageType) {
        this.pageType = pageType;
    }

    /**
     * NavigationFragment.updateButtons reads this directly to choose which bar controls a root
     * page shows.
     */
    public CaseTypes.PageType pageType;

    private String title;

    public NavigationFragment getNavigation() {
        return navigation;
    }

    public String getTitle2() {
        return title;
    }

    public void setTitle2(String title) {
        this.title = title;
    }

    public NavigationFragment navigation;

    // Called when the page is closed
    public void onPageClosed()
    {

    }

    public void popBackStack() {

        FragmentManager fm = j().C();
        FragmentTransaction fragTrans = fm.a();

        // Pops only when d() reports more than zero.
        if (fm.d() > 0) {
            fm.i();
        }
    }

    public void onRefreshRequested() {
    }

    public void onSecondaryTabSelected() {
    }

    public void refreshNavigation() {
        navigation.updateButtons();
    }


    @Override
    public void L0(View view, Bundle savedInstanceState)
    {
        super.L0(view, savedInstanceState);

        // Until this runs, navigation is null, so getNavigation returns null and refreshNavigation
        // throws.
        navigation = (NavigationFragment) H();

        if (savedInstanceState != null)
        {
            title = (String) savedInstanceState.get("title");
        }
    }

    @Override
    public void s1(Bundle savedInstanceState) {
        // Restores title and page type from the "title" and "id" keys. A missing key leaves the
        // current value in place.
        if (savedInstanceState != null) {

            String title = savedInstanceState.getString("title");
            CaseTypes.PageType id = (CaseTypes.PageType)savedInstanceState.getSerializable("id");

            if(title != null)
                setTitle2(title);

            if(id != null)
                setPageType(id);

        }
        super.s1(savedInstanceState);
    }

    public void onBellClicked() {
    }
}
