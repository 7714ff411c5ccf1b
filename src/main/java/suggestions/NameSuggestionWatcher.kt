package suggestions

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText

/**
 * Completes the typed name with the first suggestion that starts with it (ignoring case): the rest
 * of the suggestion is added after the cursor and selected, so typing on replaces it.
 */
class NameSuggestionWatcher(private val editText: AppCompatEditText, private val suggestions: ArrayList<String>) : TextWatcher {
    private var deleting = false
    private var completing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        deleting = after == 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        if (completing || deleting || editable == null) return
        val typed = editable.toString()
        if (typed.isEmpty() || editText.selectionStart != typed.length) return
        val match = suggestions.firstOrNull { it.length > typed.length && it.startsWith(typed, ignoreCase = true) } ?: return
        completing = true
        editable.append(match.substring(typed.length))
        editText.setSelection(typed.length, match.length)
        completing = false
    }
}
