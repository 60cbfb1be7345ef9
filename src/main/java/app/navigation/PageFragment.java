/*
 * Base class for the pages NavigationFragment stacks. It holds a title and pageType taken from its
 * arguments, and a link to the parent navigation that is set once its view exists. It also has
 * no-op hooks the navigation bar calls (close, refresh, secondary tab, bell) for subclasses to
 * override.
 */
package app.navigation;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import types.CaseTypes;

public class PageFragment extends Fragment
{


    public void setPageType(CaseTypes.PageType pageType) {
        this.pageType = pageType;
    }

    public CaseTypes.PageType pageType;

    private String title;

    public NavigationFragment getNavigation() {
        return navigation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null until onViewCreated; calling refreshNavigation before then throws.
     */
    public NavigationFragment navigation;

    // Called when the page is closed
    public void onPageClosed()
    {

    }

    public void popBackStack() {

        // This uses the activity's fragment manager, not the parent's child manager, so
        // NavigationFragment's pageStack is not changed.
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // Pops only when the back stack holds an entry.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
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
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        navigation = (NavigationFragment) getParentFragment();

        if (savedInstanceState != null)
        {
            // The title is read back only from a saved state that holds a "title" entry.
            title = (String) savedInstanceState.get("title");
        }
    }

    @Override
    public void setArguments(Bundle args) {
        // A missing key leaves the current title or pageType as it is; a null bundle changes
        // neither.
        if (args != null) {

            String title = args.getString("title");
            CaseTypes.PageType id = (CaseTypes.PageType)args.getSerializable("id");

            if(title != null)
                setTitle(title);

            if(id != null)
                setPageType(id);

        }
        super.setArguments(args);
    }

    public void onBellClicked() {
    }
}
