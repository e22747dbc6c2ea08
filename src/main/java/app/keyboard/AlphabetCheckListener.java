/*
 * Reacts to a tab selection among the keyboard's alphabet tables. A locked table is refused with a
 * toast, and the previous tab is checked again. Otherwise the service switches to the new table,
 * rebuilds its layout, pushes the keyboard to the visible view and saves the choice in
 * preferences.
 */
package app.keyboard;

import android.inputmethodservice.KeyboardView;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.billing.PriceStore;

import com.solsaza.magic.font.base.FontApplication;
import com.solsaza.magic.font.ime.FontMethodService;

public class AlphabetCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final FontMethodService service;

    public AlphabetCheckListener(FontMethodService service) {
        this.service = service;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // inputClass 10 or 11 is reset to 1 first, even when the selection is then rejected.
        if (service.inputClass == 10 || service.inputClass == 11)
            service.inputClass = 1;
        // Reselecting the current table does nothing. This also ends the callback fired when the
        // refusal path re-checks the old tab, so it cannot loop.
        if (checkedId == service.alphabetTableIndex)
            return;
        // Check table unlocked
        if (!FontMethodService.forceAlphabet && checkedId != 0 && !PriceStore.hasCached(1, checkedId)) {
            // Table 0 is always allowed, and so is any table when forceAlphabet is set.
            Toast.makeText(FontApplication.instance, "Font is not unlocked", Toast.LENGTH_SHORT).show();
            // Reset selection
            service.pageTabs.check(service.alphabetTableIndex);
            return;
        }
        service.alphabetTableIndex = checkedId;
        // The layout is rebuilt before the view is updated, so currentKeyboard already reflects
        // the new table.
        service.updateKeyboardLayout();
        KeyboardView keyboardView = service.activeKeyboardView;
        // With no active view the keyboard is not redrawn, but the choice is still saved.
        if (keyboardView != null)
            keyboardView.setKeyboard(service.currentKeyboard);
        // Save selection
        PriceStore.prefs.edit().putInt("_currentAlphabetTable", service.alphabetTableIndex).apply();
    }
}
