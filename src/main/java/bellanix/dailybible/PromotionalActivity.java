/*
 * Shows a promotional screen. Its button opens the promotional_url string resource through a view
 * intent and then closes the screen, while the close image simply finishes it.
 */
package bellanix.dailybible;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class PromotionalActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotional);

        ((Button)findViewById(R.id.promotional_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.promotional_url)));
                startActivity(i);
                // Finishing right after the launch means that coming back from the opened app
                // skips this screen.
                finish();

            }
        });

        ((ImageView)findViewById(R.id.promotional_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
