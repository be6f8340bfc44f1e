/*
 * Bridge object exposed to page JavaScript; each Answer call is forwarded to
 * QuestionT2.submitAnswer.
 */
package th.ac.evbevo.clicker;

import android.webkit.JavascriptInterface;

public class WebAppInterface {
    QuestionT2 mContext;

    WebAppInterface(QuestionT2 c) {
        mContext = c;
    }

    @JavascriptInterface
    public void Answer(String val) {
        mContext.submitAnswer(val);
    }

}
