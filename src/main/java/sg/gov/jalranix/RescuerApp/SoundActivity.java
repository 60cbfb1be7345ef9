/*
 * Lists notification and ringtone sounds through RingtoneHelper, whose static RingtoneManager and
 * ready flag are set here before the adapter is built. Back stops any playing preview and returns
 * the URI stored under "userPrefRingtoneUri" as the "notificationSound" result.
 */
package sg.gov.jalranix.RescuerApp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.widget.ListView;

import base.BaseActivity;

import java.util.ArrayList;

import app.util.EncryptedPrefs;

import ringtone.RingtoneAdapter;
import ringtone.RingtoneHelper;
import ringtone.RingtoneItem;

public class SoundActivity extends BaseActivity {

    SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        RingtoneHelper.stopPlaying();
        Intent i = new Intent();
        // "Error" is returned when no sound has been stored.
        i.putExtra("notificationSound", prefs.getString("userPrefRingtoneUri", "Error"));

        // When hosted inside a parent activity, the result is set on the parent instead.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, i);
        } else {
            getParent().setResult(Activity.RESULT_OK, i);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_selector_view);

        RingtoneHelper.ringtoneManager = new RingtoneManager( getApplicationContext() );

        prefs = EncryptedPrefs.getPreferences(this);

        // Three lists, merged in this order into one adapter list.
        ArrayList<ArrayList<RingtoneItem>> list = new ArrayList<>();
        list.add(RingtoneHelper.getRingtones(this, RingtoneManager.TYPE_NOTIFICATION, true));
        list.add(RingtoneHelper.getRingtones( this, RingtoneManager.TYPE_NOTIFICATION, false ));
        list.add(RingtoneHelper.getRingtones( this, RingtoneManager.TYPE_RINGTONE, false ));

        RingtoneHelper.ready = true;

        ListView listView = findViewById(R.id.lv_sounds);
        RingtoneAdapter adapter = new RingtoneAdapter(this, RingtoneHelper.mergeLists( list ) );
        listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops a preview that is playing.
        RingtoneHelper.stopPlaying();
    }

}
