/*
 * Feeds a reel of KeyboardSymbolView items. Callers add CharacterInfo sets, such as the static
 * digit, punctuation, Latin, Cyrillic, space and delete keys built here. Each change rebuilds the
 * flat KeyboardSymbol list and notifies the RecyclerView. In infinite mode the adapter reports
 * Integer.MAX_VALUE items and maps each position back onto the list by modulo, so the reel appears
 * to loop. getFakeLoopFirstPosition gives a start near the middle of that range, shifted by the
 * start offset, and setOnlyUppercase chooses whether letters appear in both cases or in uppercase
 * only.
 */
package ru.vellanix.proximabox.widget.reelkeyboard;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.R;

public final class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.ViewHolder> {

    private static final int DEFAULT_FONT = R.font.roboto_light;

    /**
     * Draws its own glyph but types 0x7F, the value KeyboardView reads as a backspace.
     */
    public static final CharacterInfo KEYBOARD_DEL_SYMBOL = createDelSymbol();

    /**
     * Draws its own glyph in free_mono but types a plain space.
     */
    public static final CharacterInfo KEYBOARD_SPACE_SYMBOL = createSpaceSymbol();

    public static final Collection<CharacterInfo> KEYBOARD_NUMBERS_SYMBOLS_SET = createNumberSymbolSet();

    public static final Collection<CharacterInfo> KEYBOARD_SPECIAL_SYMBOLS_SET = createSpecialSymbolSet();

    public static final Collection<CharacterInfo> KEYBOARD_LATIN_SYMBOLS_SET = createLatinSymbolSet();

    public static final Collection<CharacterInfo> KEYBOARD_CYRILLIC_SYMBOLS_SET = createCyrillicSymbolSet();

    /**
     * Keys in the order they were added, duplicates included; mKeyboardSymbols is derived from
     * this list and must be rebuilt after every change to it.
     */
    private final ArrayList<CharacterInfo> mCharacters;

    private final ArrayList<KeyboardSymbol> mKeyboardSymbols;

    /**
     * False by default, so letters appear in both cases.
     */
    private boolean mOnlyUppercase;

    /**
     * Turned on by the constructor; it decides both the item count and the modulo used in
     * onBindViewHolder.
     */
    private boolean mIsInfinite;

    /**
     * Index into the symbol list that the initial fake-loop position lands on.
     */
    private int mStartSymbolOffset;

    public KeyboardAdapter() {
        this.mCharacters = new ArrayList<>();
        this.mKeyboardSymbols = new ArrayList<>();
        this.mIsInfinite = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent,
                                         final int viewType) {
        final KeyboardSymbolView symbolView = new KeyboardSymbolView(parent.getContext());

        // Every item gets the same fixed size from dimension resources, truncated to whole pixels.
        final int width = (int) parent.getResources().getDimension(R.dimen.keyboard_symbol_width);
        final int height = (int) parent.getResources().getDimension(R.dimen.keyboard_symbol_height);

        symbolView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        return new ViewHolder(symbolView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,
                                 final int position) {
        final KeyboardSymbolView keyboardSymbolView = holder.getKeyboardSymbolView();
        // In infinite mode the large position wraps onto the list; for example, position 45 with
        // 20 symbols binds symbol 5.
        final KeyboardSymbol symbol = mKeyboardSymbols.get(mIsInfinite ? position % mKeyboardSymbols.size() : position);
        keyboardSymbolView.setSymbol(symbol);
    }

    public void setStartSymbolOffset(final int startSymbolOffset) {
        // Clamps the offset to the last valid position; in finite mode with an empty list that is
        // -1.
        final int count = mIsInfinite ? Integer.MAX_VALUE : getItemCount();
        if (startSymbolOffset >= count) mStartSymbolOffset = count - 1;
        else mStartSymbolOffset =  startSymbolOffset;
    }

    public int getFakeLoopFirstPosition() {
        if (!mIsInfinite) {
            return 0;
        }
        final int size = mKeyboardSymbols.size();
        // Counts the whole copies of the list that fit in Integer.MAX_VALUE. With 20 symbols there
        // are 107374182 loops; half is 53687091, and times 20 that gives 1073741820, a multiple of
        // 20, so adding offset 3 selects symbol 3. With an empty list, loops is 0 and the result
        // is just the offset.
        final int loops = size != 0 ? Integer.MAX_VALUE / size : 0;
        // Start from the middle of the fake loop so both directions can be scrolled
        return loops / 2 * size + mStartSymbolOffset;
    }

    @Override
    public int getItemCount() {
        // Returns zero when the list is empty, so onBindViewHolder is never asked to take a
        // position modulo 0.
        if (mIsInfinite) return mKeyboardSymbols.isEmpty() ? 0 : Integer.MAX_VALUE;
        return mKeyboardSymbols.size();
    }

    public void addSymbol(final CharacterInfo info) {
        mCharacters.add(info);
        rebuildKeyboardSymbols();
    }

    public void addSymbolsSet(final Collection<CharacterInfo> symbols) {
        mCharacters.addAll(symbols);
        rebuildKeyboardSymbols();
    }

    public void clearSymbolSet() {
        mCharacters.clear();
        rebuildKeyboardSymbols();
    }

    /**
     * Rebuilds only when the flag actually changes, which avoids a full refresh for a repeated
     * value.
     */
    public void setOnlyUppercase(final boolean onlyUppercase) {
        if (mOnlyUppercase != onlyUppercase) {
            mOnlyUppercase = onlyUppercase;
            rebuildKeyboardSymbols();
        }
    }

    private void rebuildKeyboardSymbols() {
        mKeyboardSymbols.clear();
        // Reserves room for the worst case of two symbols per key when both cases are shown.
        mKeyboardSymbols.ensureCapacity(mOnlyUppercase ? mCharacters.size() : mCharacters.size() * 2);
        if (mOnlyUppercase) {
            for (final CharacterInfo info : mCharacters) {
                if (info.isLetter()) {
                    mKeyboardSymbols.add(info.createUppercaseSymbol());
                } else {
                    mKeyboardSymbols.add(info.createSymbol());
                }
            }
        } else {
            // Each letter yields its lowercase form, then its uppercase form, so the 26 Latin keys
            // become 52 items ordered a, A, b, B and so on; every other key yields one item.
            for (final CharacterInfo info : mCharacters) {
                mKeyboardSymbols.add(info.createSymbol());
                if (info.isLetter()) {
                    mKeyboardSymbols.add(info.createUppercaseSymbol());
                }
            }
        }
        // Positions shift on any rebuild, so the whole list is refreshed instead of single items.
        notifyDataSetChanged();
    }

    private static CharacterInfo createSpaceSymbol() {
        return new CharacterInfo('\u2423' , ' ' , R.font.free_mono, false);
    }

    private static CharacterInfo createDelSymbol() { return new CharacterInfo('\u232B', (char) 0x7F, R.font.free_mono, false); }

    private static List<CharacterInfo> createNumberSymbolSet() {
        // Builds ten keys, one per ASCII digit; none is marked as a letter, so none gets an
        // uppercase copy.
        final List<CharacterInfo> numberSymbolList = new ArrayList<>(10);
        // Add number symbols 48-57
        for (char digit = 48; digit < 58; digit++) {
            numberSymbolList.add(new CharacterInfo(digit, DEFAULT_FONT, false));
        }
        // The static sets are unmodifiable, so callers cannot change the shared lists;
        // addSymbolsSet copies their contents into mCharacters.
        return Collections.unmodifiableList(numberSymbolList);
    }

    private static List<CharacterInfo> createSpecialSymbolSet() {
        // The four ranges hold 15, 7, 6 and 4 characters, 32 in all, matching the initial
        // capacity; together they cover every printable ASCII character that is not a digit, a
        // letter or the space.
        final List<CharacterInfo> specialSymbolSet = new ArrayList<>(32);
        // Add special symbols 33-47
        for (char c = 33; c < 48; c++) {
            specialSymbolSet.add(new CharacterInfo(c, DEFAULT_FONT, false));
        }
        // Add special symbols 58-64
        for (char c = 58; c < 65; c++) {
            specialSymbolSet.add(new CharacterInfo(c, DEFAULT_FONT, false));
        }
        // Add special symbols 91-96
        for (char c = 91; c < 97; c++) {
            specialSymbolSet.add(new CharacterInfo(c, DEFAULT_FONT, false));
        }
        // Add special symbols 123-126
        for (char c = 123; c < 127; c++) {
            specialSymbolSet.add(new CharacterInfo(c, DEFAULT_FONT, false));
        }
        return Collections.unmodifiableList(specialSymbolSet);
    }

    private static List<CharacterInfo> createLatinSymbolSet() {
        final List<CharacterInfo> latinSymbolSet = new ArrayList<>(26);
        // Add small symbols a-z
        for (char c = 0; c < 26; c++) latinSymbolSet.add(new CharacterInfo((char) ('a' + c), DEFAULT_FONT, true));
        return Collections.unmodifiableList(latinSymbolSet);
    }

    private static List<CharacterInfo> createCyrillicSymbolSet() {
        // Each character of this string becomes one letter key, kept in string order.
        final String cyrillic = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
        final List<CharacterInfo> cyrillicSymbolSet = new ArrayList<>(cyrillic.length());
        for (char c : cyrillic.toCharArray()) cyrillicSymbolSet.add(new CharacterInfo(c, DEFAULT_FONT, true));
        return Collections.unmodifiableList(cyrillicSymbolSet);
    }

    /**
     * Wraps a KeyboardSymbolView; getKeyboardSymbolView relies on onCreateViewHolder always
     * creating that type.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        KeyboardSymbolView getKeyboardSymbolView() {
            return (KeyboardSymbolView) itemView;
        }
    }
}
