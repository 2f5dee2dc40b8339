/*
 * Stand-in for the ZXing barcode scanner's CaptureActivity (stubs/, not the real library). There
 * is no camera here, so the code is typed into a text field; the button returns it as the
 * "Decoded" extra with RESULT_OK, and Back returns RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setHint(getIntent().getStringExtra("PROMPT_MESSAGE"));
        Button scan = new Button(this);
        scan.setText("Escanear");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("Decoded", code.getText().toString()));
                finish();
            }
        });
        layout.addView(code);
        layout.addView(scan);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }
}
