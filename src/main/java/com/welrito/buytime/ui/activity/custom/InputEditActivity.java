/*
 * A generic one-field editor: the caller passes a title, a value and a hint, and gets the edited
 * text back. The title selects which of four EditText views is used and which are hidden.
 * Confirming returns the starting intent with EDIT_INPUT_VALUE replaced by the text; the back
 * button returns no result.
 */
package com.welrito.buytime.ui.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.ui.activity.base.BaseActivity;

public class InputEditActivity extends BaseActivity {

    private EditText editTextInput;
    private String inputValue;
    private String inputValueHint;
    private Context mContext;
    public static final String EDIT_TITLE = "edit_title";

    public static final String EDIT_INPUT_VALUE = "edit_input_value";
    public static final String EDIT_INPUT_VALUE_HINT = "edit_input_value_hint";
    /**
     * Must arrive in the intent, since initViews calls equals on it.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_input_edit);
        mContext = this;
        initViews();
    }

    private void initViews() {
        inputValue = getIntent().getStringExtra(EDIT_INPUT_VALUE);
        inputValueHint = getIntent().getStringExtra(EDIT_INPUT_VALUE_HINT);
        title = getIntent().getStringExtra(EDIT_TITLE);
        getHeaderTextViewTitle().setText(title);
        // Title "年龄" uses editTextInput1 and any other title starts with editTextInput; the two
        // checks below may then replace that choice.
        if (title.equals("年龄")) {
            editTextInput = (EditText) findViewById(R.id.editTextInput1);
            findViewById(R.id.editTextInput).setVisibility(View.GONE);
        } else {
            findViewById(R.id.editTextInput1).setVisibility(View.GONE);
            editTextInput = (EditText) findViewById(R.id.editTextInput);
        }
        // Titles "时间" and "价格" override the earlier choice with the hour or price field and hide
        // the other three, so the order of these checks matters.
        if (title.equals("时间")) {
            editTextInput = (EditText) findViewById(R.id.editTextInputHour);
            findViewById(R.id.editTextInputHour).setVisibility(View.VISIBLE);
            findViewById(R.id.editTextInputPrice).setVisibility(View.GONE);
            findViewById(R.id.editTextInput1).setVisibility(View.GONE);
            findViewById(R.id.editTextInput).setVisibility(View.GONE);
        }
        if (title.equals("价格")) {
            editTextInput = (EditText) findViewById(R.id.editTextInputPrice);
            findViewById(R.id.editTextInputHour).setVisibility(View.GONE);
            findViewById(R.id.editTextInputPrice).setVisibility(View.VISIBLE);
            findViewById(R.id.editTextInput1).setVisibility(View.GONE);
            findViewById(R.id.editTextInput).setVisibility(View.GONE);
        }
        // Whichever field was chosen last gets the value and hint; a null value or hint leaves it
        // empty.
        editTextInput.setText(inputValue);
        editTextInput.setHint(inputValueHint);
        getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getInstance().finishActivity();
            }
        });
        hideHeaderButtonRight(true);
        findViewById(R.id.buttonEnsure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reusing the starting intent sends the caller's other extras back unchanged,
                // including the title, so one handler can tell several edits apart.
                Intent data = InputEditActivity.this.getIntent();
                data.putExtra(EDIT_INPUT_VALUE, editTextInput.getText().toString());
                InputEditActivity.this.setResult(RESULT_OK, data);
                AppManager.getInstance().finishActivity();
            }

        });

    }

}
