package text

import android.text.Editable
import android.text.TextWatcher

/** A TextWatcher that only needs afterTextChanged, handing the new text to onChanged when given one. */
open class TextChangeWatcher(private val onChanged: ((String) -> Unit)? = null) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        onChanged?.invoke(editable?.toString() ?: "")
    }
}
