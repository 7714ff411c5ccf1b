/*
 * Answers a launcher's request to create a home-screen shortcut by returning a result intent that
 * names an add-record action, a title and an icon, then closes at once without showing anything.
 */
package com.ixbebex.cardiojournal.view.modules.bp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixbebex.cardiojournal.R;

public class ShortCutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
                .fromContext(this, R.drawable.ic_plus_button);

        Intent intent = new Intent();
        Intent newShortcutIntent = new Intent("com.ixbebex.cardiojournal.add_record");

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newShortcutIntent); // Запускаемое приложение ...
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.title_new_record)); // ... с этим названием ...
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon); // ... и с этим значком

        // The caller reads the shortcut from this result, and finish right after means no UI ever
        // appears.
        setResult(RESULT_OK, intent);

        finish();
    }
}
