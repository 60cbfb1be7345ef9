/*
 * Screens extend this instead of handling the toolbar home item themselves; any other menu item
 * goes to the framework, and onActivityResult adds nothing beyond super.
 */
package base;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * AppCompat base for screens with a toolbar: the toolbar's up button goes back, and
 * onActivityResult is public for the screens that override it so.
 */
public class BaseNavigationActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar up arrow; returning true marks the item handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
