/*
 * Shows the name of a newly added system, taken from the launching intent's "system name" extra.
 * Tapping next opens NewSystemPinActivity, and the back control returns to the previous screen.
 */
package com.veltemex.eas.android.activity.newsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;

public class NewSystemNotifyActivity extends BaseActivity {
    @BindView(R.id.textView_name)
    TextView mTextViewName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_system_notify);

        ButterKnife.bind(this);

        // getExtras() returns null when the intent carries no extras, so the caller must supply
        // "system name".
        mTextViewName.setText(getIntent().getExtras().getString("system name"));
    }

    @OnClick({R.id.btn_next, R.id.back_button_container})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // No extras are passed, so the PIN screen starts from an empty entry.
                Intent intent = new Intent(NewSystemNotifyActivity.this, NewSystemPinActivity.class);
                startActivity(intent);
                break;
            case R.id.back_button_container:
                onBackPressed();
                break;
        }
    }
}
