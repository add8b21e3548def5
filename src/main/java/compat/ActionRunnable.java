package compat;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import app.billing.WebBridge;
import kotlin.jvm.internal.Ref;

/**
 * A bridge action run on the UI thread: 3 puts text into the edit text held by target (a
 * Ref.ObjectRef) and focuses it; 4 opens the link text in a browser from target's (a WebBridge)
 * activity.
 */
public final class ActionRunnable implements Runnable {

    public final Object target;
    public final int action;
    public final String text;

    public ActionRunnable(Object target, int action, String text) {
        this.target = target;
        this.action = action;
        this.text = text;
    }

    @Override
    public void run() {
        if (action == 3) {
            EditText editText = (EditText) ((Ref.ObjectRef<?>) target).element;
            editText.setText(text);
            editText.setSelection(editText.length());
            editText.requestFocus();
        } else if (action == 4) {
            WebBridge bridge = (WebBridge) target;
            bridge.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
        }
    }
}
