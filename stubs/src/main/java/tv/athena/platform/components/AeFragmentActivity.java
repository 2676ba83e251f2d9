package tv.athena.platform.components;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the athena platform's activity base (tv.athena.platform.components), which no
 * registry serves: the app's activities only need it to be an AppCompatActivity.
 */
public class AeFragmentActivity extends AppCompatActivity {
}
