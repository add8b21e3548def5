/*
 * Mirrors a TextView's contents to the page through the bridge's WebView. After each edit it sends
 * the whole current text, not just the change, to callbackFromAndroid as a SetTextEvent. The
 * before and during callbacks do nothing.
 */
package app.billing;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONObject;

public final class TextFieldWatcher implements TextWatcher {

    public final TextView textView;

    public final WebBridge module;

    public TextFieldWatcher(WebBridge moduleToUse, TextView textView) {
        this.module = moduleToUse;
        this.textView = textView;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {

        final WebBridge bridge = this.module;
        bridge.getClass();

        Log.d("JSCommunication", "TEXTFIELD 4");

        TextView textView = this.textView;
        // The text is read from the watched view rather than from the Editable passed in.
        CharSequence text = textView.getText();
        String url;

        if (text != null) {
            // The typed text is quoted and escaped so it stays a single JavaScript string literal
            url = "javascript:callbackFromAndroid(\"SetTextEvent\", " + JSONObject.quote(String.valueOf(textView.getText())) + " );";
        }
        else {
            // A null text is sent as an empty string, never as null.
            url = "javascript:callbackFromAndroid(\"SetTextEvent\", \"\" );";
        }

        bridge.getWebView().loadUrl(url);

    }
}
