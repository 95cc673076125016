// Stand-in for the VerificationCodeEditText library (not served by any registry): an EditText for
// a code of a set number of characters (attribute `figures`, 4 by default). It takes no more than
// that, reports each change of the code and reports completion when the code reaches that length.
package com.jkb.vcedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class VerificationCodeEditText extends EditText {
    private int mFigures = 4;
    private a_2.a_3 mListener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int figuresAttr = context.getResources().getIdentifier("figures", "attr", context.getPackageName());
        if (attrs != null && figuresAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{figuresAttr});
            mFigures = a.getInt(0, mFigures);
            a.recycle();
        }
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mFigures)});
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onVerCodeChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null && s.length() == mFigures) {
                    mListener.onInputCompleted(s);
                }
            }
        });
    }

    public void setOnVerificationCodeChangedListener(a_2.a_3 listener) {
        mListener = listener;
    }
}
