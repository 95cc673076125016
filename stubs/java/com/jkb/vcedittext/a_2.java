// Stand-in for the VerificationCodeEditText library's listener holder, under the name the code
// calls it by (`a_2`; not served by any registry).
package com.jkb.vcedittext;

public class a_2 {
    /** Told of every change to the code, and when the code reaches its full length. */
    public interface a_3 {
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        void onInputCompleted(CharSequence s);
    }
}
