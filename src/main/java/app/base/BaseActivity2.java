package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat base of dashboard.MainActivity2.
 */
public class BaseActivity2 extends AppCompatActivity {
}
