/*
 * Runs an input method whose character keys type substitute text taken from a JSON table in the
 * app_font.json asset, with one table entry per keyboard type, alphabet or symbol page, input
 * variation, input flags and shift state. onCreate loads the table and builds the index maps and
 * alphabet tabs, onCreateInputView inflates the two keyboard views and the Keyboard objects, and
 * onStartInputView reads the field's input type, restores that field's saved state and calls
 * updateKeyboardLayout and then applyKeyboardView. updateKeyboardLayout picks the Keyboard and
 * index map, finds the best table entry and relabels every key with the text it will type, and
 * onKey reads the same entry to commit text. Shift state, alphabet, symbol page and keyboard type
 * live in shared fields that onFinishInput saves per text field.
 */
package com.solsaza.magic.font.ime;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import app.keyboard.AlphabetCheckListener;
import app.billing.PriceStore;
import app.text.TextHelper;

import common.base.helper.Helpers.ConfigUtils;

import com.solsaza.magic.font.R;
import com.solsaza.magic.font.base.FontApplication;
import com.solsaza.magic.font.view.LockRadioButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontMethodService extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener {

    /**
     * When set together with an index other than -1, the forced index replaces the stored alphabet
     * in onCreate and the per-field alphabet in onStartInputView.
     */
    public static boolean forceAlphabet;
    public static int forcedAlphabetIndex = -1;

    public ViewGroup keyboardRoot;

    public FontBoardView textKeyboardView;
    public FontBoardView numberKeyboardView;

    public Keyboard qwertyKeyboard;
    public Keyboard symbolKeyboard;
    public Keyboard numberTextKeyboard;
    public Keyboard numberKeyboard;
    public Keyboard phoneKeyboard;

    public Keyboard currentKeyboard;
    public FontBoardView activeKeyboardView;
    public Dialog imeWindow;

    public InputMethodManager inputMethodManager;

    /**
     * Each map gives a key code's position within a layout entry: the plain maps list digits then
     * a to z, and the qwerty maps list digits then the keyboard rows; an entry's "-s" flag decides
     * which one updateKeyboardLayout uses.
     */
    public Map<KeyCode, Integer> letterIndexMap;
    public Map<KeyCode, Integer> qwertyIndexMap;
    public Map<KeyCode, Integer> letterIndexMapAlt;
    public Map<KeyCode, Integer> qwertyIndexMapAlt;
    public Map<KeyCode, Integer> numberIndexMap;
    public Map<KeyCode, Integer> phoneIndexMap;

    public Map<KeyCode, Integer> currentIndexMap;
    /**
     * Holds only the keys with negative (control) codes of the keyboard last laid out, keyed by
     * their code.
     */
    public Map<KeyCode, Key> keysByCode;

    /**
     * Keyed by "package:fieldId", so each text field keeps its own shift, alphabet, page and
     * keyboard type across focus changes within this service instance.
     */
    public Map<String, FieldState> fieldStates;
    public FieldState currentFieldState = null;

    public JSONObject layoutJson;
    /**
     * Either a JSONArray or a String; both forms are read by position through currentIndexMap, in
     * updateKeyboardLayout for labels and in onKey for typed text.
     */
    public Object layoutValue;
    /**
     * Read from the "_currentAlphabetTable" preference when the service object is constructed, so
     * PriceStore.prefs must already be available by then.
     */
    public int alphabetTableIndex = PriceStore.prefs.getInt("_currentAlphabetTable", 0);
    public int pageIndex = 0;
    public int pageCount;
    public int symbolPageCount;
    public RadioGroup pageTabs;
    public HorizontalScrollView tabScroller;
    /**
     * inputClass holds the field's masked class, or 10 for symbols and 11 for the number-text
     * keyboard after a switch key; inputFlags and variationFlags keep their masked bits unshifted.
     */
    public int inputClass, inputFlags, variationFlags;

    public int shiftState; // 0 : disabled; 1 : enabled, single;  2 : enabled, lock
    /**
     * lastShiftTime detects a double tap on shift; charsSinceShift counts keys pressed while
     * one-shot shift is on.
     */
    public long lastShiftTime = 0, charsSinceShift = 0;

    /**
     * Uses system display metrics and truncates. Example: 3 dp at density 2.75 gives (int) 8.25 =
     * 8 px.
     */
    public final int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Position i of source maps to that character's code, so in "1234567890abc…" '1' maps to 0 and
     * 'a' to 10; a repeated character keeps its last position because put overwrites.
     */
    public final void fillIndexMap(Map<KeyCode, Integer> target, String source) {
        int keyCount = source.length();
        for (int i = 0; i < keyCount; i++) {
            target.put(new KeyCode(source.charAt(i)), i);
        }
    }

    /**
     * True for a text-class field with the multi-line flag, or any field asking for no enter
     * action. Example: TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE is 0x20001, keeps both bits
     * under the mask and matches; a plain text field masks to 0x1 and does not. Needs a current
     * EditorInfo.
     */
    public final boolean isMultiLineInput() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        return ((editorInfo.inputType
                & (InputType.TYPE_MASK_CLASS | InputType.TYPE_TEXT_FLAG_MULTI_LINE))
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE))
                || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
    }

    /**
     * Does nothing on a keyboard without a shift key; otherwise relabels the keys, since a shifted
     * table entry can hold different text, and sets the keyboard again so the view redraws with
     * the new shift icon.
     */
    public final void refreshShiftKey() {
        if (currentKeyboard.getShiftKeyIndex() < 0) return;
        updateKeyboardLayout();
        if (activeKeyboardView != null) {
            activeKeyboardView.setKeyboard(currentKeyboard);
            activeKeyboardView.setShifted(shiftState != 0);
        }
    }

    /**
     * Returns the keyboard now current, or null with all current fields left unchanged when no
     * table entry matches or the input class has no keyboard in the switch below.
     */
    public final Keyboard updateKeyboardLayout() {
        // variation is the variation bits shifted down by 4, e.g.
        // TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x20) becomes 2; the flags part is shifted by 12,
        // e.g. TYPE_TEXT_FLAG_CAP_SENTENCES (0x4000) becomes 4.
        int keyType, maskedClass = inputClass, variation = variationFlags >>> 4,
                keyboardLanguage = 0, isShift = 0;
        Keyboard keyboard = null;
        Map<KeyCode, Integer> indexMap = null;

        if (inputClass == InputType.TYPE_CLASS_DATETIME) maskedClass = InputType.TYPE_CLASS_TEXT;
        switch (inputClass) {
            case InputType.TYPE_CLASS_TEXT:
            case InputType.TYPE_NULL://系统输入，无类型
            case InputType.TYPE_CLASS_DATETIME:
                // Text keyboards use the selected alphabet and, while shift is single or locked,
                // the shifted form of its entry.
                keyboardLanguage = alphabetTableIndex;
                if (shiftState != 0) {
                    isShift = 1;
                }
                keyboard = qwertyKeyboard;
                indexMap = letterIndexMap;
                keyType = 1;
                break;
            case InputType.TYPE_CLASS_PHONE:
                keyboard = phoneKeyboard;
                indexMap = phoneIndexMap;
                keyType = 3;
                break;
            case InputType.TYPE_CLASS_NUMBER:
                keyboard = numberKeyboard;
                indexMap = numberIndexMap;
                keyType = 2;
                break;
            case 10://符号
                keyboard = symbolKeyboard;
                indexMap = letterIndexMapAlt;
                keyType = 10;
                // Symbol layouts are indexed by symbol page rather than by alphabet.
                keyboardLanguage = pageIndex;
                break;
            case 11://数字
                keyboard = numberTextKeyboard;
                indexMap = numberIndexMap;
                keyType = 11;
                break;
            default:
                keyType = maskedClass;
                break;
        }

        // Four keys are tried from most to least specific, dropping flags, then variation, then
        // shift. Example: a shifted email field with cap-sentences in alphabet 2 tries 1-2-2-4-1,
        // 1-2-2-0-1, 1-2-0-0-1 and finally 1-2-0-0-0.
        String key = String.format(
                "%d-%d-%d-%d-%d",
                keyType,
                keyboardLanguage,
                variation,
                inputFlags >>> 12,
                isShift
        );
        Object layout = layoutJson.opt(key);
        if (layout == null) {
            key = String.format(
                    "%d-%d-%d-%d-%d",
                    keyType,
                    keyboardLanguage,
					variation,
                    0,
                    isShift
            );
            layout = layoutJson.opt(key);
        }
        if (layout == null) {
            key = String.format(
                    "%d-%d-%d-%d-%d",
                    keyType,
                    keyboardLanguage,
                    0,
                    0,
                    isShift
            );
            layout = layoutJson.opt(key);
        }
        if (layout == null) {
            key = String.format(
                    "%d-%d-%d-%d-%d",
                    keyType,
                    keyboardLanguage,
                    0,
                    0,
                    0
            );
            layout = layoutJson.opt(key);
        }
        // No entry at all for this keyboard: the previous keyboard and labels stay in place.
        if (layout == null) return null;

        // Classes handled only by the default branch get a key type but no keyboard or map, so
        // they stop here even when an entry exists.
        if (keyboard == null || indexMap == null) return null;
		
		
        currentKeyboard = keyboard;
        currentIndexMap = indexMap;
        layoutValue = layout;
        // The "<key>-s" boolean is read for the key that actually matched and marks an entry
        // written in qwerty row order; number, phone and number-text maps are never swapped.
        boolean qwerty = layoutJson.optBoolean(key + "-s");
        if (qwerty) {
            switch (inputClass) {
                case InputType.TYPE_CLASS_TEXT://文本
                case InputType.TYPE_NULL:
                case InputType.TYPE_CLASS_DATETIME:
                    currentIndexMap = qwertyIndexMap;
                    break;
                case 10://符号
                    currentIndexMap = qwertyIndexMapAlt;
                    break;
            }
        }
        //region 切换页面
        if (pageTabs.getChildCount() > alphabetTableIndex) {
            // Tab ids equal their position, so this selects the current alphabet's tab;
            // RadioGroup.check notifies the group's checked-change listener when the selection
            // changes. An index with no tab is skipped.
            pageTabs.check(alphabetTableIndex);
        }
        //endregion

        keysByCode.clear();
        // Control keys are collected again on every pass; one KeyCode is reused to probe the map,
        // which works because KeyCode equality and hash depend only on the code.
        KeyCode matchingKeyCode = new KeyCode(0);
        for (Key matchingKey : currentKeyboard.getKeys()) {
            // Non-negative codes are character keys that get table text; negative codes are
            // control keys.
            if (matchingKey.codes[0] >= 0) {
                matchingKeyCode.code = matchingKey.codes[0];
                Integer index = currentIndexMap.get(matchingKeyCode);
                // Icon keys and codes missing from the map keep their label. Example: 'c' is
                // position 12 in letterIndexMap, so the key shows entry item 12; with the "-s"
                // flag it is position 31 in qwertyIndexMap.
                if (index != null && matchingKey.icon == null) {
                    matchingKey.label = null;
                    if (layoutValue instanceof JSONArray) {
                        if (((JSONArray) layoutValue).length() > index) {
                            matchingKey.label = ((JSONArray) layoutValue).optString(index);
                        }
                    } else {
                        if (((String) layoutValue).length() > index) {
                            matchingKey.label = ((String) layoutValue).substring(index, index + 1);
                        }
                    }
					
                    // An entry too short for this position, or one holding an empty string there,
                    // falls back to the key's own character.
                    if (TextUtils.isEmpty(matchingKey.label)) {
                        matchingKey.label = String.valueOf((char) matchingKey.codes[0]);
                    }
                }
            } else {
                keysByCode.put(new KeyCode(matchingKey.codes[0]), matchingKey);
                // Non-sticky control keys are drawn in their on state.
                if (!matchingKey.sticky) {
                    matchingKey.on = true;
                }
                switch (matchingKey.codes[0]) {
                    // The label is cleared so the icon shows, and FontBoardView then adds its
                    // caption; the icon and pressed state follow shiftState: 0 off, 1 one-shot, 2
                    // locked.
                    case Keyboard.KEYCODE_SHIFT:
                        matchingKey.label = null;
                        switch (shiftState) {
                            case 0:
                                matchingKey.icon = getResources()
                                        .getDrawable(R.mipmap.button_shift_0);
                                matchingKey.on = false;
                                matchingKey.pressed = false;
                                break;
                            case 1:
                                matchingKey.icon = getResources()
                                        .getDrawable(R.mipmap.button_shift_1);
                                matchingKey.on = true;
                                matchingKey.pressed = true;
                                break;
                            case 2:
                                matchingKey.icon = getResources()
                                        .getDrawable(R.mipmap.button_shift_2);
                                matchingKey.on = true;
                                matchingKey.pressed = true;
                                break;
                        }
                        break;
                    case Keyboard.KEYCODE_DONE:
                        // Multi-line fields get the enter icon and onKey inserts a newline; other
                        // fields show their own action label or a word for their IME action, and
                        // onKey performs that action.
                        if (isMultiLineInput()) {
                            matchingKey.label = null;
                            matchingKey.icon = getResources().getDrawable(R.mipmap.button_enter);
                        } else {
                            if (getCurrentInputEditorInfo().actionLabel != null) {
                                matchingKey.label = getCurrentInputEditorInfo().actionLabel;
                            } else {
                                switch (getCurrentInputEditorInfo().imeOptions & EditorInfo.IME_MASK_ACTION) {
                                    case EditorInfo.IME_ACTION_GO:
                                        matchingKey.label = "Go";
                                        break;
                                    case EditorInfo.IME_ACTION_NEXT:
                                        matchingKey.label = "Next";
                                        break;
                                    case EditorInfo.IME_ACTION_SEARCH:
                                        // Search shows an icon instead of a word; FontBoardView
                                        // draws the search caption under it because the field is
                                        // not multi-line.
                                        matchingKey.label = null;
                                        matchingKey.icon = getResources()
                                                .getDrawable(R.mipmap.button_search);
                                        break;
                                    case EditorInfo.IME_ACTION_SEND:
                                        matchingKey.label = "Send";
                                        break;
                                    case EditorInfo.IME_ACTION_PREVIOUS:
                                        matchingKey.label = "Prev";
                                        break;
                                    default:
                                        matchingKey.label = "Done";
                                        break;
                                }
                            }
                        }
                        break;
                    // Shows the symbol page as a 1-based position over the count, e.g. "2/3" for
                    // pageIndex 1 of 3 pages.
                    case -104://符号 页面切换
                        matchingKey.label = String.format(
                                "%d/%d",
                                pageIndex + 1,
                                symbolPageCount
                        );
                        break;
                }
            }
        }
        return currentKeyboard;
    }



    /**
     * Hides the previously active view and shows the numeric view, without the alphabet tab strip,
     * for number, phone and number-text keyboards, or the text view with the strip for all others.
     */
    public final void applyKeyboardView() {
        if (activeKeyboardView != null) {
            activeKeyboardView.setVisibility(View.GONE);
            activeKeyboardView.setEnabled(false);
        }
        FontBoardView keyboardView;
        if (currentKeyboard == numberKeyboard || currentKeyboard == phoneKeyboard
                || currentKeyboard == numberTextKeyboard) {
            keyboardView = numberKeyboardView;
            tabScroller.setVisibility(View.GONE);
        } else {
            keyboardView = textKeyboardView;
            tabScroller.setVisibility(View.VISIBLE);
        }
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setKeyboard(currentKeyboard);
        keyboardView.setEnabled(true);

        int kbv_width = keyboardView.getWidth();
        int kbv_height = keyboardView.getHeight();
        System.out.println("大小改变 " + kbv_width + "-" + kbv_height);
        // A view that already has a size replays onSizeChanged so the new keyboard is fitted to
        // the padded width; a view not yet measured gets this from the normal layout pass.
        if (kbv_width > 0 && kbv_height > 0) {
            keyboardView.onSizeChanged(kbv_width, kbv_height, kbv_width, kbv_height);
            keyboardView.requestLayout();
        }
        activeKeyboardView = keyboardView;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A forced alphabet replaces the one read from preferences.
        if (forceAlphabet && forcedAlphabetIndex != -1) {
            alphabetTableIndex = forcedAlphabetIndex;
        }

        try {
			
			// The asset text is parsed as one JSON object of layout entries.
			String config = ConfigUtils.readAssetText("app_font.json", "utf-8");
			
            layoutJson = new JSONObject(config);
            pageCount = 0;
            // Alphabets are counted as consecutive "1-N-0-0-0" entries from 0; the first gap ends
            // the count, so any later entries get no tab.
            while (layoutJson.has(String.format("1-%d-0-0-0", pageCount))) {
                pageCount += 1;
            }
            // For alphabets 1 to 28, whatever pageCount is, plain and shifted array entries get
            // "," and "." appended at the end; these land on positions 36 and 37, the ',' and '.'
            // slots of the index maps, only when the array holds exactly 36 items. Alphabet 0 and
            // string entries are not touched.
            for (int i = 1; i <= 28; i++) {
                String key = String.format("1-%d-0-0-0", i);
                String keyShift = String.format("1-%d-0-0-1", i);
                JSONArray layout = layoutJson.optJSONArray(key);
                if (layout != null) {
                    layout.put(",");
                    layout.put(".");
                }
                JSONArray layoutShift = layoutJson.optJSONArray(keyShift);
                if (layoutShift != null) {
                    layoutShift.put(",");
                    layoutShift.put(".");
                }
            }
            // Symbol pages are counted the same way, from "10-0-0-0-0" up to the first gap.
            symbolPageCount = 0;
            while (layoutJson.has(String.format("10-%d-0-0-0", symbolPageCount))) {
                symbolPageCount += 1;
            }
        } catch (Exception ex) {
            // A missing or malformed asset leaves an empty table, so every layout lookup returns
            // null and onStartInputView applies no keyboard.
            Log.e("SFIME", "Unable to load app_font.json", ex);
            layoutJson = new JSONObject();
        }

        letterIndexMap = new HashMap<>(52);
        fillIndexMap(letterIndexMap, "1234567890abcdefghijklmnopqrstuvwxyz,.");
        qwertyIndexMap = new HashMap<>(52);
        fillIndexMap(qwertyIndexMap, "1234567890qwertyuiopasdfghjklzxcvbnm,.");
        letterIndexMapAlt = new HashMap<>(52);
        fillIndexMap(letterIndexMapAlt, "1234567890abcdefghijklmnopqrstuvwxyz,.");
        qwertyIndexMapAlt = new HashMap<>(52);
        fillIndexMap(qwertyIndexMapAlt, "1234567890qwertyuiopasdfghjklzxcvbnm,.");
        numberIndexMap = new HashMap<>(52);
        // Number and phone maps follow their own keyboards' key order, so '1' is position 1 on the
        // number pad and 0 on the phone pad.
        fillIndexMap(numberIndexMap, ":123/456.-789@0");
        phoneIndexMap = new HashMap<>(52);
        fillIndexMap(phoneIndexMap, "123456,789+*0#");
        keysByCode = new HashMap<>(12);

        imeWindow = getWindow();
        // Field states are kept for the life of the service and are never removed.
        fieldStates = new HashMap<>(10000);


        //添加page选项卡
        pageTabs = new RadioGroup(this);
        pageTabs.setOrientation(RadioGroup.HORIZONTAL);
        pageTabs.setPadding(
                dpToPx(3),
                dpToPx(1),
                dpToPx(3),
                0
        );
        // 初始化
        for (int i = 0; i < pageCount; i++) {
            // Each tab is inflated into the group and fetched back as its last child; its id is
            // set to its position, which the check call in updateKeyboardLayout relies on.
            getLayoutInflater().inflate(
                    R.layout.font_radio_button,
                    pageTabs
            );
            LockRadioButton tab = (LockRadioButton) pageTabs
                    .getChildAt(pageTabs.getChildCount() - 1);
            tab.setId(i);
            // Tab 0 is always unlocked; other tabs follow PriceStore.hasCached(1, i), and
            // onStartInputView repeats this each time input starts.
            tab.setUnlocked(PriceStore.hasCached(1, i));
            if (i == 0) tab.setUnlocked(true);
            Object layout = layoutJson.opt(String.format("1-%d-0-0-0", i));
            if (layout instanceof JSONArray) {
                JSONArray target = (JSONArray) layout;
                // An entry whose first item is "1" starts with the digit row, so the caption takes
                // items 10 to 12, its first three letters; otherwise the first three items. String
                // entries follow the same rule and need at least 13 characters.
                if ("1".equals(target.optString(0, null))) {
                    tab.setText(String.format(
                            "%s%s%s",
                            target.optString(10),
                            target.optString(11),
                            target.optString(12)
                    ));
                } else {
                    tab.setText(String.format(
                            "%s%s%s",
                            target.optString(0),
                            target.optString(1),
                            target.optString(2)
                    ));
                }
            } else {
                String target = (String) layout;
                if (target.charAt(0) != '1') {
                    tab.setText(target.substring(0, 3));
                } else {
                    tab.setText(target.substring(10, 13));
                }
            }
        }
        // page选项卡 选择事件
        pageTabs.setOnCheckedChangeListener(new AlphabetCheckListener(this));
        pageTabs.requestLayout();

    }

    @Override
    public View onCreateInputView() {
        // Inflated with no parent; the framework places the returned view in the input window.
        keyboardRoot = (ViewGroup) getLayoutInflater().inflate(R.layout.font_keyboard, null);


        tabScroller = keyboardRoot.findViewById(R.id.choose_buttons_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        // pageTabs outlives each inflated view, so it is detached from the old container first,
        // because adding a view that still has a parent throws.
        ViewParent parent = pageTabs.getParent();
        if (parent != null) ((ViewGroup) parent).removeView(pageTabs);
        tabScroller.addView(pageTabs, params);

        textKeyboardView = keyboardRoot.findViewById(R.id.text_keyboard_view);
        textKeyboardView.setOnKeyboardActionListener(this);
        // Key previews are shown on the text keyboard and turned off on the numeric one.
        textKeyboardView.setPreviewEnabled(true);

        numberKeyboardView = keyboardRoot.findViewById(R.id.number_keyboard_view);
        numberKeyboardView.setOnKeyboardActionListener(this);
        numberKeyboardView.setPreviewEnabled(false);

        qwertyKeyboard = new Keyboard(this, R.xml.font_keyboard_type_qwe);
        symbolKeyboard = new Keyboard(this, R.xml.font_keyboard_type_symbol);
        // The number XML serves both the number-text and the number keyboard, each with its own
        // mode selecting the rows it uses.
        numberTextKeyboard = new Keyboard(this, R.xml.font_keyboard_type_number,
                R.integer._keyboard_mode_text);
        numberKeyboard = new Keyboard(this, R.xml.font_keyboard_type_number,
                R.integer._keyboard_mode_number);
        phoneKeyboard = new Keyboard(this, R.xml.font_keyboard_type_phone);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        return keyboardRoot;
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        if (currentFieldState != null) {
            // Saves the session into the field's state so onStartInputView can restore it on a
            // later visit.
            currentFieldState.shiftState = shiftState;
            currentFieldState.alphabetIndex = alphabetTableIndex;
            currentFieldState.pageIndex = pageIndex;
            currentFieldState.keyboardType = inputClass;
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection ic;
        switch (primaryCode) {
            case Keyboard.KEYCODE_SHIFT:
                // Two taps within 300 ms switch caps lock (2) on or off; a slower tap turns
                // one-shot shift (1) on from off, or turns any shift off. Example: off, tap gives
                // 1, tap 200 ms later gives 2, another 200 ms later gives 0.
                long msNow = System.currentTimeMillis();
                long dtDiff = msNow - lastShiftTime;
                lastShiftTime = msNow;
                if (dtDiff < 300) {
                    if (shiftState == 2) {
                        shiftState = 0;
                    } else {
                        shiftState = 2;
                    }
                } else {
                    if (shiftState == 0) {
                        shiftState = 1;
                        charsSinceShift = 0;
                    } else {
                        shiftState = 0;
                    }
                }
                Log.d("SFIME", TextHelper.newBuilder("Shift Status:").append(shiftState).toString());
                refreshShiftKey();
                break;
            case Keyboard.KEYCODE_CANCEL:
                requestHideSelf(0);
                break;
            case Keyboard.KEYCODE_DELETE:
                ic = getCurrentInputConnection();
                if (ic != null) {
                    // Delete goes out as a down/up key event pair, so the editor applies its own
                    // backspace handling.
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                break;
            case Keyboard.KEYCODE_DONE:
                ic = getCurrentInputConnection();
                if (ic != null) {
                    int imeOptions =
                            getCurrentInputEditorInfo().imeOptions;
                    if (isMultiLineInput()) {
                        ic.commitText("\n",
                                1);
                    } else {
                        // Non-multi-line fields get their masked IME action, e.g.
                        // IME_ACTION_SEARCH for a search box.
                        ic.performEditorAction(imeOptions &
                                EditorInfo.IME_MASK_ACTION);
                    }
                }
                break;




            // Switch keys set inputClass to text, 11 (number-text) or 10 (symbols) and change
            // views only when a layout is found; otherwise inputClass stays changed while the old
            // keyboard remains.
            case -103://匹配text
                inputClass = InputType.TYPE_CLASS_TEXT;
                if (updateKeyboardLayout() != null) applyKeyboardView();
                break;
            case -102://匹配 数字
                inputClass = 11;
                if (updateKeyboardLayout() != null) applyKeyboardView();
                break;
            case -101://匹配符号
                inputClass = 10;
                if (updateKeyboardLayout() != null) applyKeyboardView();
                break;
            case -104://符号 页面切换
                // Symbol pages cycle and wrap to 0 after the last; the same view stays, so only
                // its keyboard is set again.
                pageIndex++;
                if (pageIndex >= symbolPageCount) {
                    pageIndex = 0;
                }
                updateKeyboardLayout();
                if (activeKeyboardView != null)
                    activeKeyboardView.setKeyboard(currentKeyboard);
                break;
            case -100:
                // From Android P the service's own switching methods are used, and from Lollipop
                // to O the InputMethodManager with the IME window token; either way the picker
                // opens when switching is not offered. Below Lollipop nothing happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (shouldOfferSwitchingToNextInputMethod()) {
                        switchToNextInputMethod(false);
                    } else {
                        ((InputMethodManager) FontApplication.instance.getSystemService(
                                Context.INPUT_METHOD_SERVICE
                        )).showInputMethodPicker();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (inputMethodManager.shouldOfferSwitchingToNextInputMethod(
                            imeWindow.getWindow().getAttributes().token))
                        inputMethodManager.switchToNextInputMethod(
                                imeWindow.getWindow().getAttributes().token,
                                false
                        );
                    else {
                        ((InputMethodManager) FontApplication.instance.getSystemService(
                                Context.INPUT_METHOD_SERVICE
                        )).showInputMethodPicker();
                    }
                }
                break;
            default:
                // Other control codes are ignored
                if (primaryCode < 0) break;
                // Character keys need a connection; without one the key is dropped.
                ic = getCurrentInputConnection();
                if (ic != null) {
                    // Keys in the map type the entry's text at their position, and a position past
                    // the end types nothing; keys absent from the map type their own character.
                    // Nothing is typed before a layout is loaded.
                    if (currentIndexMap != null && layoutValue != null) {
                        Integer index = currentIndexMap.get(new KeyCode(primaryCode));

                        String text = null;
                        if (index != null) {
                            if (layoutValue instanceof JSONArray) {
                                if (index < ((JSONArray) layoutValue).length()) {
                                    text = ((JSONArray) layoutValue).optString(index);
                                }
                            } else {
                                if (index < ((String) layoutValue).length()) {
                                    text = ((String) layoutValue).substring(index, index + 1);
                                }
                            }
                            if (text != null) {
                                ic.commitText(text, 1);
                            }
                        } else {
                            ic.commitText(String.valueOf((char) primaryCode), 1);
                        }
                    }
                }
                break;
        }
        // Any key other than shift, control keys included, ends one-shot shift after one press;
        // caps lock (2) is left on.
        if (shiftState == 1 && primaryCode != Keyboard.KEYCODE_SHIFT) {
            charsSinceShift += 1;
            if (charsSinceShift >= 1) {
                shiftState = 0;
                refreshShiftKey();
            }
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the keyboard only on its first press while the view is shown; repeats and
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0 &&
                isInputViewShown()) {
            requestHideSelf(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
        // Only logs the delete key's on state; no input changes here.
        if (keysByCode != null) {
            Key deleteKey = keysByCode.get(new KeyCode(Keyboard.KEYCODE_DELETE));
            if (deleteKey != null)
                Log.d("SFIME", TextHelper.newBuilder("Shift: ")
                        .append(deleteKey.on)
                        .toString());
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // Lock states are refreshed on each input start in case the cached purchase state changed.
        if (pageTabs != null) {
            for (int i = 0; i < pageTabs.getChildCount(); i++) {
                LockRadioButton tab = (LockRadioButton) pageTabs.getChildAt(i);
                tab.setUnlocked(PriceStore.hasCached(1, i));
                if (i == 0) tab.setUnlocked(true);
            }
        }

        // Splits the input type into class, flags and variation, the parts updateKeyboardLayout
        // builds its lookup key from.
        inputClass = info.inputType & InputType.TYPE_MASK_CLASS;
        inputFlags = info.inputType & InputType.TYPE_MASK_FLAGS;
        variationFlags = info.inputType & InputType.TYPE_MASK_VARIATION;

        if (inputClass == InputType.TYPE_CLASS_TEXT) {
            // Fields are told apart by package and field id, so the same id in two apps keeps
            // separate state.
            String key = String.format("%s:%d", info.packageName, info.fieldId);
            currentFieldState = fieldStates.get(key);
            if (currentFieldState == null) {
                currentFieldState = new FieldState();
                fieldStates.put(key, currentFieldState);
            }

            if (forceAlphabet && forcedAlphabetIndex != -1) {
                alphabetTableIndex = forcedAlphabetIndex;
                currentFieldState.alphabetIndex = forcedAlphabetIndex;
            }

            // A restarted input resets both this session and the stored state to defaults, with
            // the keyboard type set back to text.
            if (restarting) {
                shiftState = currentFieldState.shiftState = 0;
                alphabetTableIndex = currentFieldState.alphabetIndex = 0;
                pageIndex = currentFieldState.pageIndex = 0;
                currentFieldState.keyboardType = inputClass;
            } else {
                // Otherwise the saved state returns, including a symbol or number-text keyboard
                // type, so the field reopens on the keyboard last used in it.
                shiftState = currentFieldState.shiftState;
                alphabetTableIndex = currentFieldState.alphabetIndex;
                pageIndex = currentFieldState.pageIndex;
                inputClass = currentFieldState.keyboardType;
            }
        } else {
            // Non-text fields keep no per-field state and start unshifted on alphabet and page 0.
            currentFieldState = null;
            shiftState = 0;
            alphabetTableIndex = pageIndex = 0;
        }

        // With no layout found the previous view is left as it was.
        if (updateKeyboardLayout() == null) return;
        applyKeyboardView();

    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Mutable int wrapper used as a map key; equality and hash are the code alone, so any instance
     * with the same code finds the entry. It must not be changed while stored in a map.
     */
    public static class KeyCode {
        public int code;

        public KeyCode(int c) {
            code = c;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof KeyCode && (((KeyCode) other).code == code);
        }

        @Override
        public int hashCode() {
            return code;
        }

        @Override
        public String toString() {
            return Integer.toString(code);
        }
    }

    /**
     * Defaults mean the text keyboard (1 is TYPE_CLASS_TEXT), alphabet 0, symbol page 0 and shift
     * off.
     */
    public static class FieldState {
        public int keyboardType = 1;
        public int alphabetIndex = 0;
        public int pageIndex = 0;
        public int shiftState = 0;
    }
}
