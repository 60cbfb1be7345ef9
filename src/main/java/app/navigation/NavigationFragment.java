/*
 * Keeps a stack of page fragments in this fragment's child fragment manager and drives one
 * navigation bar from whichever page is on top. pushPage and popPage commit add and remove
 * transactions and keep pageStack in step with them, then call updateButtons. updateButtons picks
 * the back, slider, refresh, bell and travel-mode controls from the top page's pageType and stored
 * preferences, then calls configureNavigationBar, which shows either a plain title or the AED list
 * and map tabs. A travel-mode toggle click sends the new mode through ModeUpdateTask, which stores
 * it and tells the host activity on success, or puts the toggle back on failure. The bar fields
 * stay null until onCreateView binds them, and the host activity must implement
 * OnTravelModeChangedListener.
 */
package app.navigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.Logger;
import app.common.DateRangeChecker;
import app.api.ResponderApi;
import app.util.ApiException;
import app.util.AppPrefs;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.UpdateRequiredException;

import aed.AedLocationsFragment;

import types.CaseTypes.PageType;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.jalranix.RescuerApp.Cases.CaseHistory.CaseHistoryActivity;
import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.R;

public class NavigationFragment extends Fragment
{

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Implemented by the host activity, which onAttach enforces; ModeUpdateTask calls it only
     * after the server accepts a new travel mode and it has been stored.
     */
    public static interface OnTravelModeChangedListener
    {
        public void onTravelModeChanged();
    }

    //Container for pages
    public Stack<PageFragment> pageStack = new Stack<PageFragment>();

    //Listener notified when the travel mode changes
    OnTravelModeChangedListener modeListener;

    //Establish communication with activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            // The cast is made at attach time so a wrong host fails at once, not later when a mode
            // update completes.
            modeListener = (OnTravelModeChangedListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + "must implement OnTravelModeChangedListener");
        }
    }

    //Configure navigation bar depending on returned fragment
    private void configureNavigationBar(final PageFragment page){
        // The tab listeners set here capture this page, so each call replaces the previous page's
        // listeners. The AED branch calls getView() without the null check that the else branch
        // has.
        if (page instanceof AedLocationsFragment){
            aedSection.setVisibility(View.VISIBLE); // show AED section
            TextView title = NavigationFragment.this.getView().findViewById(R.id.txt_navigation_bar_title);
            title.setVisibility(View.GONE); // hide String title
            // Default selection to left tab if none selected
            if (!leftTab.isSelected() && !rightTab.isSelected()) {
                // This only marks the tab selected and does not call showList.
                leftTab.setSelected(true);
            }
            // Each tab updates the selection state of both tabs before asking the page to switch
            // views, so exactly one tab looks selected after any click.
            leftTab.setOnClickListener(new OnClickListener() { // left tab
                @Override
                public void onClick(View v) {
                    leftTab.setSelected(true);
                    rightTab.setSelected(false);
                    ((AedLocationsFragment) page).showList();
                }
            });
            rightTab.setOnClickListener(new OnClickListener() { // right tab
                @Override
                public void onClick(View v) {
                    leftTab.setSelected(false);
                    rightTab.setSelected(true);
                    ((AedLocationsFragment) page).showMap();
                }
            });
            // setActivityBarVisible does nothing, so this call and the one in the else branch have
            // no effect.
            setActivityBarVisible(true);
        }
        else
        {
            if(NavigationFragment.this.getView() != null) {
                // Undo the AED layout, which another page of this bar may have set before.
                aedSection.setVisibility(View.GONE);
                TextView title = NavigationFragment.this.getView().findViewById(R.id.txt_navigation_bar_title);
                title.setVisibility(View.VISIBLE);
                // The title comes from the page's arguments or its saved state; a page with
                // neither shows a null title.
                title.setText(page.getTitle());
            }
            setActivityBarVisible(false);
        }
    }

    // Close virtual keyboard
    private void hideKeyboard()
    {
        // Check if a view has focus:
        View view = getActivity().getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if(view != null)
        {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps pageStack across configuration changes, while the view fields
        // are bound again in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * popPage ends in updateButtons, which can show the left button but never hides it, so
     * hideLeftButtonIfRoot hides it once only one page is left.
     */
    public void goBack()
    {
        popPage();
        hideLeftButtonIfRoot();
    }

    /**
     * Returns the live stack, not a copy; pushing or popping on it directly leaves it out of step
     * with the child fragment manager.
     */
    public Stack<PageFragment> getPageStack()
    {
        return pageStack;
    }

    //Notifies the top page that it is being closed
    public void notifyTopPageClosed()
    {
        // On an empty stack nothing is notified. Only the top page is told, and nothing is popped.
        if (pageStack.size() > 0)
        {
            pageStack.lastElement().onPageClosed();
        }
    }
    View navigationLeftButton;
    View modeNoticeLayout;
    TextView modeText;
    View modeBorder;
    View refreshButton;
    View refreshIcon, refreshSpinner;
    View modeToggleContainer;
    ToggleButton modeToggle;
    private ImageButton bellButton;
    private ImageButton sliderButton;
    /**
     * Loaded from prefs in updateButtons, defaulting to 0; the value 1 never gets the travel-mode
     * toggle.
     */
    int rescuerCategory;
    /**
     * 1 means not driving and 2 means driving. It is set by the toggle click, sent as
     * TravelModeID, and overwritten with the reverted value when an update fails.
     */
    int travelModeId;
    /**
     * Boxed and null until the first toggle click; onPostExecute unboxes it, which only runs after
     * a click has set it.
     */
    Boolean drivingMode;
    SharedPreferences prefs;
    View caseHistoryButton;

    private LinearLayout aedSection;
    private TextView leftTab;
    private TextView rightTab;

    /**
     * performClick runs the listener configureNavigationBar set for an AED page, so unlike the
     * default selection there, this calls showList.
     */
    public void clickLeftTab() {
        leftTab.performClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded before any bar work, because updateButtons reads rescuerCategory and the
        // travel-mode keys from it.
        prefs = EncryptedPrefs.getPreferences(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_navigation, container, false);

        // Same view id as navigationLeftButton, so the back arrow and the left button are one
        // view.
        ImageButton backButton = rootView.findViewById(R.id.btn_navigation_bar_left);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        //Bind views
        bindViews(rootView);

        return rootView;

    }

    // Find the navigation bar views and set their initial state
    private void bindViews(View rootView) {
        // Every control below starts hidden or invisible; updateButtons reveals only the ones the
        // top page needs.
        navigationLeftButton = rootView.findViewById(R.id.btn_navigation_bar_left);
        navigationLeftButton.setVisibility(View.INVISIBLE);
        modeNoticeLayout = rootView.findViewById(R.id.ll_mode_notice);
        modeNoticeLayout.setVisibility(View.GONE);
        modeText = rootView.findViewById(R.id.text_mode);
        // The replace upper-cases the word before HTML parsing, giving "You are in <b>DRIVING</b>
        // mode" with the word in bold.
        modeText.setText(Html.fromHtml("You are in <b>Driving</b> mode".replace("Driving", "Driving".toUpperCase())));
        modeBorder = rootView.findViewById(R.id.txt_mode_border);
        modeBorder.setVisibility(View.GONE);
        refreshButton = rootView.findViewById(R.id.btn_refresh);
        refreshButton.setVisibility(View.INVISIBLE);
        refreshIcon = rootView.findViewById(R.id.btn_refresh_icon);
        refreshSpinner = rootView.findViewById(R.id.btn_refresh_spin);
        modeToggleContainer = rootView.findViewById(R.id.toggle_btn);
        modeToggleContainer.setVisibility(View.INVISIBLE);

        modeToggle = rootView.findViewById(R.id.toggle_btn_mode);

        bellButton = rootView.findViewById(R.id.imageButtonBell);

        sliderButton = rootView.findViewById(R.id.btn_dashboard_slider);

        aedSection = rootView.findViewById(R.id.aedSection);
        leftTab = rootView.findViewById(R.id.textViewLeft);
        rightTab = rootView.findViewById(R.id.textViewRight);

        caseHistoryButton = rootView.findViewById(R.id.caseHistoryBtn);

    }


    /**
     * Returns 0 until the button has been laid out.
     */
    public int getLeftButtonHeight()
    {
        return navigationLeftButton.getHeight();
    }

    public void popPage()
    {
        try {
            FragmentManager fm = getChildFragmentManager();

            if (fm != null && pageStack.size() > 0) {

                // Running pending transactions first means an earlier pushPage commit has been
                // applied before this page is removed.
                fm.executePendingTransactions();

                final FragmentTransaction fragTrans = fm.beginTransaction();
                fragTrans.setCustomAnimations(R.anim.slide_in_from_right,  R.anim.slide_out_to_left, R.anim.slide_in_from_left,  R.anim.slide_out_to_right);

                // The page leaves the stack and the container in one step; with an empty stack the
                // whole block is skipped and nothing changes.
                fragTrans.remove(pageStack.pop());
                fragTrans.commit();

                //Call to hide virtual keyboard
                hideKeyboard();

                // updateButtons also reconfigures the title or AED tabs for the new top page
                // through refreshNavigationBar.
                updateButtons();
            }
        }
        catch (IllegalStateException e) {
            Logger.logError("Pop error");
            // A failed pop is retried every 100 ms on the calling thread's looper for as long as
            // the exception keeps occurring.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    popPage();
                }
            }, 100);
        }
    }

    public void pushPage(final PageFragment page)
    {

        try {

            FragmentManager fm = getChildFragmentManager();

            if (fm != null) {

                final FragmentTransaction fragTrans = fm.beginTransaction();

                // Only non-root pushes get slide animations and the addToBackStack(null) call below. The first
                // page pushed onto an empty stack gets neither, so both checks must read the size
                // before the push.
                if (pageStack.size() != 0)
                    fragTrans.setCustomAnimations(R.anim.slide_in_from_right,  R.anim.slide_out_to_left, R.anim.slide_in_from_left,  R.anim.slide_out_to_right);

                //Add this fragment to the navigation container
                fragTrans.add(R.id.navigation_item, page);

                // Keeping the root page off the back stack means a back-stack pop can never empty
                // the container.
                if (pageStack.size() != 0)
                    fragTrans.addToBackStack(null);

                fragTrans.commit();

                // The push happens after both size checks so they see the size from before this
                // page was added.
                pageStack.push(page);

                //re configure navigation bar based on fragment
                configureNavigationBar(page);

                // configureNavigationBar runs again at the end of updateButtons, so the bar is set
                // up twice for a push.
                updateButtons();
            }
        } catch (IllegalStateException e) {
            // A message containing "destroyed" ends the push for good; any other
            // IllegalStateException retries after 100 ms.
            if(e.getLocalizedMessage().contains("destroyed"))
            {
                //Fragment probably destroyed
                return;
            }
            //Retry shortly
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    pushPage(page);
                }
            }, 100);
        }

    }

    public void updateButtons() {
    /*
    * Change title name
    * left button, appears if there's more than 1 page
    * right button, appears depending on fragment references
    * */

        try {

            // On an empty stack lastElement throws and the catch at the end swallows it, so the
            // bar stays as it was.
            PageType pageType = pageStack.lastElement().pageType;

            //left - shown if there is more than 1 page in the stack
            if (pageStack.size() > 1) {
                // With more than one page the else-if is skipped, so the root-only controls keep
                // whatever state they last had.
                navigationLeftButton.setVisibility(View.VISIBLE);
            }

            else if (pageType == PageType.DASHBOARD || pageType == PageType.CASEDETAILS || pageType == PageType.AED) {

                //show slider for Dashboard
                if(pageType == PageType.DASHBOARD) {
                    sliderButton.setVisibility(View.VISIBLE);
                    sliderButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Slide menu only if main activity is alive
                            if(getActivity() == null || getActivity().isFinishing())
                                return;

                            //launch slider if main activity is not dying
                            if(getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).toggleSlideMenu(true);
                            }
                        }
                    });
                }


                //configure refresh button
                refreshButton.setVisibility(View.VISIBLE);
                // The listener asks whichever page is on top at click time, not the page that was
                // on top when it was set.
                refreshButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageStack.lastElement().onRefreshRequested();
                    }
                });

                rescuerCategory = prefs.getInt("rescuerCategory", 0);
                //configure the mode toggle
                if(pageType == PageType.DASHBOARD)
                {
                    // The container appears for the dashboard but the toggle itself stays gone
                    // unless the category and verification check below shows it again.
                    modeToggleContainer.setVisibility(View.VISIBLE);
                    modeToggle.setVisibility(View.GONE);


                    bellButton.setVisibility(View.VISIBLE);

                    //validate that mainactivity is alive
                    if(getActivity() != null && !getActivity().isFinishing()) {
                        boolean hasAnnouncement = AppPrefs.getInstance().hasNewAnnouncement();


                        // The icon follows the new-announcement flag: icon_bell_on when it is set,
                        // notif when it is not.
                        int resid = hasAnnouncement ? R.drawable.icon_bell_on : R.drawable.notif;


                        bellButton.setImageDrawable(DateRangeChecker.getDrawable(resid, getActivity()));

                        bellButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // As with refresh, the bell goes to the page on top when it is
                                // tapped.
                                pageStack.lastElement().onBellClicked();
                            }
                        });
                    }

                }



                // Both conditions must hold. For example, category 2 with singpassVerified true
                // and rescuerMode 2 shows a checked toggle and the driving notice.
                if (rescuerCategory != 1)
                    if (prefs.getBoolean("singpassVerified", false)) {
                        // With no stored rescuerMode the default 0 is passed, which
                        // applyTravelMode treats as driving.
                        applyTravelMode(prefs.getInt("rescuerMode", 0));
                        modeToggleContainer.setVisibility(View.VISIBLE);
                        modeToggle.setVisibility(View.VISIBLE);
                        modeToggle.bringToFront();
                        modeToggle.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isChecked is read after the toggle has flipped, so checked asks
                                // for 2 (driving) and unchecked asks for 1.
                                drivingMode = modeToggle.isChecked();
                                if (drivingMode)
                                    travelModeId = 2;
                                else
                                    travelModeId = 1;

                                // The toggle already shows the requested state; the task stores it
                                // on success or reverts it on failure.
                                new ModeUpdateTask().execute();
                            }
                        });
                    }
            }
            // Reached in every branch unless something threw, so the title or AED tabs always
            // follow the top page.
            refreshNavigationBar();
        } catch (Exception e) {
        }
    }

    protected void refreshNavigationBar()
    {
        configureNavigationBar(pageStack.lastElement());
    }

    /**
     * Forwards to the top page's onSecondaryTabSelected and leaves leftTab untouched; an empty
     * stack does nothing.
     */
    public void selectLeftTab() {
        if (pageStack.size() > 0)
        {
            pageStack.lastElement().onSecondaryTabSelected();
        }
    }


    /**
     * The listener keeps the given context and uses it to start CaseHistoryActivity each time the
     * button is tapped.
     */
    public void bindCaseHistoryButton(final Context context){
        caseHistoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                 openCaseHistory(context, view);
            }
        });

        caseHistoryButton.setVisibility(View.VISIBLE);
    }

    /**
     * updateButtons never hides the left button, so this hides it again when exactly one page
     * remains.
     */
    public void hideLeftButtonIfRoot(){
        if (pageStack.size() == 1)
            navigationLeftButton.setVisibility(View.INVISIBLE);

    }

    private void openCaseHistory(Context context, View view){
        startActivity(new Intent(context, CaseHistoryActivity.class));
    }

    /**
     * Exactly one of icon and spinner is visible after each call.
     */
    public void setRefreshSpinning(boolean spinning){

        if(spinning){
            refreshIcon.setVisibility(View.GONE);
            refreshSpinner.setVisibility(View.VISIBLE);
        }else{
            refreshIcon.setVisibility(View.VISIBLE);
            refreshSpinner.setVisibility(View.GONE);
        }

    }

    /**
     * Only 1 means not driving. Any other value, including 0 and 2, checks the toggle and shows
     * the driving notice and border.
     */
    public void applyTravelMode(Integer value)
    {
        if(value == 1)
        {
            //Not driving
            modeToggle.setChecked(false);
            modeNoticeLayout.setVisibility(View.GONE);
            modeBorder.setVisibility(View.GONE);

        } else {
            //Driving
            modeToggle.setChecked(true);
            modeNoticeLayout.setVisibility(View.VISIBLE);
            modeBorder.setVisibility(View.VISIBLE);
        }
    }

    private void setActivityBarVisible(boolean visible) {
        // MainActivity has no activity bar to show or hide (its theme has none), so this does nothing.
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // if there is a scenario that mainactivity is still alive and the upper page is this
        if(getActivity() instanceof MainActivity && getTag() == ((MainActivity)getActivity()).getCurrentTag()){
            //Update buttons accordingly
            updateButtons();
        }

    }

    /**
     * onPreExecute shows a dialog, doInBackground sends TravelModeID to the server, and
     * onPostExecute dismisses the dialog and applies or reverts the mode. It reads the outer
     * travelModeId and drivingMode fields as they are when each step runs.
     */
    private class ModeUpdateTask extends AsyncTask<Void, Void, Boolean>
    {
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params)
        {
            JSONObject payload = new JSONObject();
            try
            {
                payload.put("TravelModeID", travelModeId);
                ResponderApi api = new ResponderApi(getActivity());
                // The server's answer is the task result; a true value leads to the new mode being
                // stored.
                return api.updateTravelMode(payload);
            }
            catch (UpdateRequiredException e)
            {
                ErrorLogger.logException(ModeUpdateTask.class.getSimpleName(), e);
            }
            catch (JSONException e)
            {
                ErrorLogger.logException(ModeUpdateTask.class.getSimpleName(), e);

            } catch (ApiException e) {

                ErrorLogger.logException(ModeUpdateTask.class.getSimpleName(), e);

            }

            // Each caught exception is logged and ends here, so onPostExecute treats it as a
            // failed update.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            progressDialog.dismiss();

            if(result == null || !result)
            {
                // A failed request is undone. For example, a click that asked for driving (2) sets
                // travelModeId back to 1, which unchecks the toggle and hides the notice.
                if(drivingMode)
                    travelModeId = 1;
                else
                    travelModeId = 2;
                applyTravelMode(travelModeId);
                android.widget.Toast.makeText(getActivity(), "Updating of profile failed. Please try again later.", android.widget.Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Stored under rescuerMode so the next updateButtons call restores the same toggle
                // state.
                prefs.edit().putInt("rescuerMode", travelModeId).apply();

                applyTravelMode(travelModeId);
                modeListener.onTravelModeChanged();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Created here on the UI thread and dismissed at the start of onPostExecute.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Updating Rescuer Profile");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }


    }

}
