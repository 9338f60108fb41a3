/*
 * Activity base with a search input: the keyboard's search action and a tap on the title bar's
 * right view both pass the current text to onClickSearch. The input is looked up once, and its
 * listener attached, on the first call to getBaseSearchEt, which onCreate makes right after the
 * parent's setup so both triggers work from the start.
 */
package com.taltetec.gov.wifiportal.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetec.gov.wifiportal.R;

public abstract class CustomSearchActivity extends CustomActivity {

    private EditText baseSearchEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseSearchEt();
        showBaseRightView();
    }

    /**
     * 获得基础搜索输入框
     */
    protected final EditText getBaseSearchEt() {
        if (baseSearchEt == null) {
            // The layout must contain et_base_search, since the listener is set on the result
            // straight away.
            baseSearchEt = (EditText) findViewById(R.id.et_base_search);
            baseSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        onClickSearch(baseSearchEt.getText().toString());
                    }
                    // Returning false leaves the keyboard's default handling of the action in
                    // place.
                    return false;
                }
            });
        }
        return baseSearchEt;
    }

    @Override
    protected void onBaseRightViewClick() {
        super.onBaseRightViewClick();
        onClickSearch(baseSearchEt.getText().toString());
    }

    protected abstract void onClickSearch(String searchStr);
}
