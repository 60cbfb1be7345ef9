package app.rescuer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import app.navigation.PageFragment;

import sg.gov.jalranix.RescuerApp.R;

/**
 * This class shows the Key Agency sites in a list format
 *
 */
public class LinksFragment extends PageFragment {

    ListView listView;
    ArrayList<LinkItem> links;
    LinkAdapter linkAdapter;
    View rootView;

    /**
     * names, icons and urls are parallel arrays: the same index describes one agency, so reorder
     * all three together.
     */
    private String[] names = {"Ministry of Home Affairs (MHA)", "Singapore Police Force (SPF)",
                "Internal Security Department (ISD)", "Singapore Civil Defence Force (SCDF)",
                "Immigrations & Checkpoint Authority (ICA)", "Singapore Prison Service (SPS)",
                "Central Narcotics Bureau (CNB)", "Home Team Academy (HTA)", "Casino Regulatory Authority (CRA)",
                "Yellow Ribbon SG (YRSG)"};
    
    private int[] icons = {
                R.drawable.mha, R.drawable.spf, R.drawable.isd, R.drawable.scdf, R.drawable.ica, R.drawable.sps,
                R.drawable.cnb, R.drawable.hta, R.drawable.cra, R.drawable.yr};
    
    private String[] urls = {"http://www.mha.gov.sg", "http://www.spf.gov.sg", "https://www.mha.gov.sg/isd/about-isd",
                "http://www.jalranix.gov.sg", "http://www.ica.gov.sg", "http://www.sps.gov.sg", "http://www.cnb.gov.sg",
                "https://www.mha.gov.sg/hta/about-hta", "http://www.cra.gov.sg", "https://www.yellowribbon.gov.sg/"};
    
    /**
     * This method builds a list of link items from the given arrays
     * 
     * @param names names of the items
     * @param iconResIds images of the items
     * @param urls URLs of the sites
     */

    private ArrayList<LinkItem> buildLinkItems(String[] names, int[] iconResIds, String[] urls) {
        ArrayList<LinkItem> result = new ArrayList<LinkItem>();
        // Bounded by names only; icons or urls shorter than names throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < names.length; i++) {
            result.add(new LinkItem(names[i], iconResIds[i], urls[i]));
        }

        return result;
    }

    /**
     * Inflates the layout, binds the list and sets its click listener
     *
     * @param layoutInflater layoutinflater
     * @param container container
     * @param savedInstanceState bundle
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_links, container, false);
        listView = rootView.findViewById(R.id.lv_links);
        // The list is rebuilt each time the view is created rather than kept across view
        // recreation.
        links = buildLinkItems(names, icons, urls);
        // The adapter gets the host activity as context and loads icons from its resources.
        linkAdapter = new LinkAdapter(getActivity(), links);
        listView.setAdapter(linkAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Positions map straight to urls because the adapter holds exactly one item per
                // names entry, in the same order.
                if( position < urls.length){
                    // The URL opens in whichever app handles ACTION_VIEW for it, normally a
                    // browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls[position]));
                    startActivity(intent);
                }
            }
        });
        
        return rootView;
    }
}
