/*
 * Shows the activity_main_text layout in an AppCompat activity; creating it does nothing else.
 */
package mineren.giftextmaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import mineren.gif.textmaker.R;

public class ActivityMainText extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_text);
    }
}
