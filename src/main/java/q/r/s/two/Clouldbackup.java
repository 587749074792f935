/*
 * Displays a layout whose only wired control is a back arrow that finishes the activity;
 * getDelegate() is called before setContentView, as in the settings screen.
 */
package q.r.s.two;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class Clouldbackup extends android.support.v7.app.AppCompatActivity{
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegate();

        setContentView(R.layout.activity_clouldbackup);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
