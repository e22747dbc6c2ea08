/*
 * Drives FontMethodService the way the system would. Before each test the service is rebuilt and
 * its input view created, and each test starts input on a fresh EditText by setting the
 * framework's private editor fields. Key codes go straight to onKey, and the tests check the
 * field's text, the current keyboard and the service's public fields. Tab choices are read back
 * from PriceStore.prefs, and the static forceAlphabet flag controls whether locked tabs can be
 * chosen.
 */
package com.solsaza.magic.font.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.billing.PriceStore;

import com.solsaza.magic.font.AppTestCase;
import com.solsaza.magic.font.base.FontApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FontMethodServiceTest extends AppTestCase {
    /**
     * The text that alphabet tab 1 types for these letters. Each constant is two UTF-16 chars, so
     * the tests compare strings and count code points rather than chars.
     */
    public static final String BOLD_A = "\uD835\uDC1A", BOLD_B = "\uD835\uDC1B", BOLD_Q = "\uD835\uDC2A";
    public static final String BOLD_UPPER_B = "\uD835\uDC01", BOLD_UPPER_C = "\uD835\uDC02";

    public FontMethodService service;
    public EditText field;
    /**
     * Stays -1 until the field's editor-action listener stores an action id.
     */
    public int editorAction = -1;

    @Before
    public void startService() {
        // This write comes before the service is built, so anything the service reads from
        // PriceStore when it is created sees the empty value.
        PriceStore.prefs.edit().putString("1-1", "").commit();
        service = Robolectric.buildService(FontMethodService.class).create().get();
        // The keyboard views are created once per test, before any input starts.
        service.onCreateInputView();
    }

    // Starts input in a field of another app, as the system does.
    public EditText type(int fieldId, int inputType, int imeOptions, boolean restarting) {
        field = new EditText(FontApplication.instance);
        field.setId(fieldId);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        // Returns true so the action counts as handled, and records the id for the enter-key test.
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                editorAction = actionId;
                return true;
            }
        });
        EditorInfo info = new EditorInfo();
        // The connection is created first so that it fills the EditorInfo from the field's input
        // type and IME options. The package name and field id are written afterwards.
        ReflectionHelpers.setField(service, "mStartedInputConnection", field.onCreateInputConnection(info));
        info.packageName = "com.example.notes";
        // Per-field state follows this id, as the keep-and-reset test shows.
        info.fieldId = fieldId;
        ReflectionHelpers.setField(service, "mInputEditorInfo", info);
        service.onStartInputView(info, restarting);
        return field;
    }

    public EditText text(int fieldId) {
        return type(fieldId, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_GO, false);
    }

    public void keys(int... codes) {
        for (int code : codes) {
            // The second argument, the array of key codes, is always null here. Negative codes are
            // control keys: -1 shift, -4 enter, and -101 to -104 switch keyboards and pages.
            service.onKey(code, null);
        }
    }

    public String label(char code) {
        // Matches only each key's first code, and returns null when no key of the current keyboard
        // has it.
        for (Keyboard.Key key : service.currentKeyboard.getKeys()) {
            if (key.codes[0] == code) return String.valueOf(key.label);
        }
        return null;
    }

    @Test
    public void typesTheChosenAlphabetIntoTheField() {
        text(1);
        // The tab strip has 20 tabs, and checking tab 1 stores its index under
        // "_currentAlphabetTable".
        assertEquals(20, service.pageTabs.getChildCount());
        service.pageTabs.check(1);
        assertEquals(1, PriceStore.prefs.getInt("_currentAlphabetTable", 0));
        assertEquals(BOLD_Q, label('q'));
        // The space and the digit pass through unchanged, so only the letters are replaced.
        keys('a', 'b', ' ', '1');
        assertEquals(BOLD_A + BOLD_B + " 1", field.getText().toString());
    }

    @Test
    public void alphabetTabs() {
        text(1);
        service.pageTabs.check(2);
        // Tab 2 is locked, so checking it shows a toast and the selection goes back to tab 0. Tabs
        // 0 and 1 open with no toast. Setting forceAlphabet then lets tab 2 open.
        assertEquals("Font is not unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.alphabetTableIndex);
        assertEquals(0, service.pageTabs.getCheckedRadioButtonId());
        service.pageTabs.check(1);
        assertEquals(1, service.alphabetTableIndex);
        ShadowToast.reset();
        service.pageTabs.check(0);
        assertEquals(0, service.alphabetTableIndex);
        assertNull(ShadowToast.getTextOfLatestToast());

        FontMethodService.forceAlphabet = true;
        service.pageTabs.check(2);
        assertEquals(2, service.alphabetTableIndex);
    }

    @Test
    public void everyAlphabetTypesADefinedCharacterForEachLetter() {
        FontMethodService.forceAlphabet = true;
        text(1);
        // Starts at tab 1, so tab 0 is not checked. For each tab it tries shift states 0 and 1 on
        // every letter. Each letter must type exactly one code point that is defined and above
        // 127.
        for (int tab = 1; tab < service.pageTabs.getChildCount(); tab++) {
            service.pageTabs.check(tab);
            for (int shift = 0; shift < 2; shift++) {
                for (char letter = 'a'; letter <= 'z'; letter++) {
                    field.setText("");
                    service.shiftState = shift;
                    // shiftState is set directly, so the layout must be rebuilt for the keys to
                    // match it.
                    service.updateKeyboardLayout();
                    keys(letter);
                    String typed = field.getText().toString();
                    assertEquals(typed, 1, typed.codePointCount(0, typed.length()));
                    assertTrue(tab + ":" + letter, Character.isDefined(typed.codePointAt(0)) && typed.codePointAt(0) > 127);
                }
            }
        }
    }

    @Test
    public void tryScreenForcesItsAlphabet() {
        FontMethodService.forceAlphabet = true;
        // With forceAlphabet set, input starts on tab 1 without any tab being checked.
        FontMethodService.forcedAlphabetIndex = 1;
        text(1);
        assertEquals(1, service.alphabetTableIndex);
        keys('a');
        assertEquals(BOLD_A, field.getText().toString());
    }

    @Test
    public void shiftAppliesToOneLetterAndADoublePressLocksIt() {
        text(1);
        service.pageTabs.check(1);
        // Trace: a gives lower a, one shift makes only the next b upper, and the following b is
        // lower again.
        keys('a', -1, 'b', 'b');
        assertEquals(BOLD_A + BOLD_UPPER_B + BOLD_B, field.getText().toString());
        field.setText("");
        // Clearing the time stops the earlier shift press from pairing with the next one. The two
        // quick presses then lock shift (state 2), so b and c both come out upper. Later, one
        // press from state 2 returns to 0.
        service.lastShiftTime = 0;
        keys(-1, -1, 'b', 'c');
        assertEquals(2, service.shiftState);
        assertEquals(BOLD_UPPER_B + BOLD_UPPER_C, field.getText().toString());
        service.lastShiftTime = 0;
        keys(-1);
        assertEquals(0, service.shiftState);
    }

    @Test
    public void shiftFallsBackToTheLowerTableWhereNoUpperOneIsGiven() {
        text(1);
        service.pageTabs.check(1);
        // With this layout entry removed, shift still types the lower-case form instead of
        // failing.
        service.layoutJson.remove("1-1-0-0-1");
        keys(-1, 'b');
        assertEquals(BOLD_B, field.getText().toString());
    }

    @Test
    public void symbolKeyPagesThroughEverySymbolPageAndWraps() {
        text(1);
        // -101 opens the three symbol pages, and the -104 key's label shows page/count. Trace: a
        // on page 1, then a on pages 2 and 3. The last -104 wraps back to page 0, and -103 returns
        // to letters.
        keys(-101);
        assertEquals(service.symbolKeyboard, service.currentKeyboard);
        assertEquals(3, service.symbolPageCount);
        assertEquals("1/3", service.keysByCode.get(new FontMethodService.KeyCode(-104)).label);
        keys('a');
        keys(-104);
        assertEquals("2/3", service.keysByCode.get(new FontMethodService.KeyCode(-104)).label);
        assertEquals("\u00a3", label('a'));
        keys('a', -104, 'a', -104);
        assertEquals(0, service.pageIndex);
        assertEquals("@\u00a3\u2605", field.getText().toString());
        keys(-103);
        assertEquals(service.qwertyKeyboard, service.currentKeyboard);
    }

    @Test
    public void numberPagesAndNumberAndPhoneFields() {
        text(1);
        // -102 opens the number-and-text page, which hides the tab strip and shows the number
        // view.
        keys(-102, '7', ':');
        assertEquals(service.numberTextKeyboard, service.currentKeyboard);
        assertSame(service.numberKeyboardView, service.activeKeyboardView);
        assertEquals(View.GONE, service.tabScroller.getVisibility());
        assertEquals("7:", field.getText().toString());

        type(2, InputType.TYPE_CLASS_NUMBER, 0, false);
        assertEquals(service.numberKeyboard, service.currentKeyboard);
        // Number fields get a keyboard with no -103 key, so there is no way to switch back to
        // letters.
        assertNull(service.keysByCode.get(new FontMethodService.KeyCode(-103)));
        keys('4', '2');
        assertEquals("42", field.getText().toString());

        type(3, InputType.TYPE_CLASS_PHONE, 0, false);
        assertEquals(service.phoneKeyboard, service.currentKeyboard);
        keys('+', '1', '#');
        assertEquals("+1#", field.getText().toString());
    }

    @Test
    public void aFieldKeepsItsStateAcrossInputsAndResetsOnRestart() {
        // Trace: field 1 gets tab 1 and shift 1, field 2 starts on tab 0, and field 1 gets both
        // back. A restart of field 1 resets both to 0.
        text(1);
        service.pageTabs.check(1);
        keys(-1);
        service.onFinishInput();
        text(2);
        assertEquals(0, service.alphabetTableIndex);
        service.onFinishInput();
        text(1);
        assertEquals(1, service.alphabetTableIndex);
        assertEquals(1, service.shiftState);
        service.onFinishInput();
        type(1, InputType.TYPE_CLASS_TEXT, 0, true);
        assertEquals(0, service.alphabetTableIndex);
        assertEquals(0, service.shiftState);
    }

    @Test
    public void enterBreaksAMultiLineFieldAndRunsTheEditorActionElsewhere() {
        text(1);
        // The enter key is labelled after the field's IME action and runs that action without
        // typing. In a multi-line field it has no label and types a newline instead.
        assertEquals("Go", service.keysByCode.get(new FontMethodService.KeyCode(-4)).label);
        keys(-4);
        assertEquals(EditorInfo.IME_ACTION_GO, editorAction);
        assertEquals("", field.getText().toString());

        type(2, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_GO, false);
        editorAction = -1;
        assertNull(service.keysByCode.get(new FontMethodService.KeyCode(-4)).label);
        keys('a', -4, 'b');
        assertEquals("a\nb", field.getText().toString());
        assertEquals(-1, editorAction);
    }
}
