package com.htc.zero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * com.htc.zero.TEXT_EDITOR: edits "prefill_text" with the caret at "selection_position" and hands
 * the text back as "return_text" (request 301 caption, 302 comment, 303 invitation message), on OK
 * and on Back; Back from a comment (302) cancels it.
 */
public class TextEditorActivity extends Activity {
    private static final String TAG = "TextEditorActivity";

    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Log.d(TAG, "onCreate, request_code: " + intent.getIntExtra("request_code", 0));
        mEditText = new EditText(this);
        String text = intent.getStringExtra("prefill_text");
        if (text != null) {
            mEditText.setText(text);
            mEditText.setSelection(Math.max(0, Math.min(text.length(), intent.getIntExtra("selection_position", text.length()))));
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("return_text", mEditText.getText().toString()));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mEditText);
        layout.addView(done);
        setContentView(layout);
    }

    /** Back keeps the text as it stands, as OK does, but for a comment (302), which it drops. */
    @Override
    public void onBackPressed() {
        if (getIntent().getIntExtra("request_code", 0) == 302) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("return_text", mEditText.getText().toString()));
        }
        finish();
    }
}
