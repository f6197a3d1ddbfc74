// Stand-in for the text module's TextActivity (com.msl text editor, not served): edits the text it
// is given and hands back every extra it got, with the edited "text"; cancel returns nothing.
package com.msl.textmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlarel.carbon.R;

public class TextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_module_activity);
        final EditText input = findViewById(R.id.text_module_input);
        input.setText(getIntent().getStringExtra("text"));
        findViewById(R.id.text_module_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                if (getIntent().getExtras() != null) {
                    data.putExtras(getIntent().getExtras());
                }
                data.putExtra("text", input.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.text_module_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
