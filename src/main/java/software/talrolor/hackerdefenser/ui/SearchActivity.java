/*
 * Activity that only inflates the activity_search layout when created; it has no other behavior or
 * state.
 */
package software.talrolor.hackerdefenser.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import software.talrolor.hackerdefenser.R;

public class SearchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }
}
