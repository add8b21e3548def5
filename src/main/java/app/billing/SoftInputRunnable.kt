/*
 * Shows or hides the soft keyboard. Phase 0 forces it open for the view held in the Ref, and any
 * other phase hides it using the EditText's window token. The Ref is read only when run executes.
 */
package app.billing

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import kotlin.jvm.internal.Ref

class SoftInputRunnable(val owner: WebBridge, val editTextKey: Ref.ObjectRef<Any?>, val phase: Int) : Runnable {

    override fun run() {
        when(phase){
            0 -> imm().showSoftInput(editTextKey.element as View, InputMethodManager.SHOW_FORCED)
            else -> imm().hideSoftInputFromWindow((editTextKey.element as EditText).windowToken, 0)
        }
    }

    private fun imm() : InputMethodManager = owner.activity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
