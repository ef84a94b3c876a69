/*
 * Hosts a single WebContentFragment, opened by push messages and MainActivity with a "url" extra,
 * which goes to the fragment as its argument under the same key.
 */
package bellanix.dailybible;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class WebContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        if (fragment == null) {
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString(WebContentFragment.URL_EXTRA, getIntent().getStringExtra(WebContentFragment.URL_EXTRA));
            fragment = new WebContentFragment();
            fragment.setArguments(fragmentArgs);
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
}
