/*
 * Offers email domain completion: an editable field is paired with a text view holding a suggested
 * full address. Each text change splits the input at its first '@', matches the part after it
 * against a fixed domain list and writes the suggestion; the IME Next action copies the suggestion
 * into the field and notifies the completion listener. Focus changes show or hide the soft
 * keyboard, and every text change is also passed on to the text change listener.
 */
package com.veltemex.eas.android.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltemex.eas.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class EmailAddressEditor extends FrameLayout {
    private static final String TAG = "EmailAddressEditor";

    /**
     * The field the user types in; mBackground holds the suggested full address.
     */
    EditText mEdit;
    TextView mBackground;

    TextChangeListener mTextChangeListener;

    OnAutoCompletionListener mAutoCompletionListener;

    public interface OnAutoCompletionListener {
        void onCompleted();
    }

    public void setAutoCompleteListener(OnAutoCompletionListener listener) {
        mAutoCompletionListener = listener;
    }

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    public EmailAddressEditor(Context context) {
        super(context);
        initView(context);
    }

    public EmailAddressEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmailAddressEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public String getText() {
        return mEdit.getText().toString();
    }

    public void setText(String email) {
        if(email == null)
            mEdit.setText("");
        else {
            mEdit.setText(email);
            // Placing the cursor at the end lets typing continue after the set address; setting
            // text also fires the text watcher, so the suggestion and listener update.
            mEdit.setSelection(email.length());
        }
    }

    public void setTextChangeListener(TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.email_editor, this);
        mEdit = (EditText) findViewById(R.id.front_edit);
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is consumed only when a suggestion was accepted; otherwise false lets
                // the default Next handling run.
                boolean b = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!TextUtils.isEmpty(mBackground.getText())) {
                        // Accept the suggested address and tell the listener it was completed
                        mEdit.setText(mBackground.getText());
                        // Setting the text fires the watcher again, which recomputes the same
                        // suggestion from the now complete address, so the length used here still
                        // matches.
                        mEdit.setSelection(mBackground.getText().toString().length());
                        if (null != mAutoCompletionListener) {
                            mAutoCompletionListener.onCompleted();
                        }
                        b = true;
                    }
                }
                return b;
            }
        });
        // mBackground must be found before reset() clears it, and reset runs before the listeners
        // are attached, so clearing the text notifies nobody.
        mBackground = (TextView) findViewById(R.id.background_edit);
        reset();
        initListener();
    }

    public void requestFocusOnEdit() {
        // The focus request is deferred by 500 ms on the field's message queue and skipped if
        // focus already arrived; gaining focus then shows the keyboard through the focus listener.
        mEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mEdit.isFocused())
                    mEdit.requestFocus();
            }
        }, 500);
    }

    public void reset() {
        mEdit.setText("");
        mBackground.setText("");
    }

    private void initListener() {
        mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputManager =  (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Showing the keyboard uses showSoftInput, which leaves it showing if it is
                // already showing.
                if(hasFocus)
                    inputManager.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
                else
                    inputManager.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
            }
        });
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                int position = text.indexOf('@');
                if(position != -1 && position < text.length() - 1) {
                    String guess = guessMailBox(text.substring(position + 1));
                    if(!TextUtils.isEmpty(guess)) {
                        String front = text.substring(0, position + 1);
                        String all = front + guess;
                        mBackground.setText(all);
                    } else {
                        mBackground.setText("");
                    }
                } else {
                    mBackground.setText("");
                }
                if(mTextChangeListener != null)
                    mTextChangeListener.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Order matters because guessMailBox returns the first match; the list is alphabetical, so "g"
     * gives "gmail.com" ahead of "googlemail.com".
     */
    private static String[] mailBoxList = new String[]{
            "126.com",
            "163.com",
            "clear.net.nz",
            "exampleco.example",
            "foxmail.com",
            "gmail.com",
            "googlemail.com",
            "hotmail.com",
            "icloud.com",
            "live.com",
            "me.com",
            "orcon.net.nz",
            "outlook.com",
            "qq.com",
            "slingshot.co.nz",
            "vodafone.net.nz",
            "xtra.co.nz",
            "yahoo.co.nz",
            "yeah.net"
    };

    public static String guessMailBox(String str) {
        if(str == null || str.length() == 0)
            return "";
        // The array is copied into an ArrayList because the fixed-size list from Arrays.asList
        // would reject iterator.remove.
        List<String> mailList = new ArrayList<String>(Arrays.asList(mailBoxList));
        Iterator<String> iterator = mailList.iterator();
        while(iterator.hasNext()) {
            String item = iterator.next();
            // Matching is a case-sensitive prefix test, so "Gm" finds nothing, and a complete
            // domain such as "gmail.com" matches itself.
            if(!item.startsWith(str)) {
                iterator.remove();
            }
        }
        if(mailList.isEmpty()) {
            return "";
        } else {
            return mailList.get(0);
        }
    }
}
