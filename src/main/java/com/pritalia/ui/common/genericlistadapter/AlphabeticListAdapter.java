/*
 * Groups elements by the upper-cased, accent-free first letter of the subclass's getText, and
 * orders them by section and then by a locale-aware text comparison. getSection and compare are
 * the hooks the section base adapter uses, and buildSectionView supplies the header row that shows
 * the letter.
 */
package com.pritalia.ui.common.genericlistadapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

import java.text.Collator;
import java.text.Normalizer;
import java.util.List;

/**
 * Sectioned list sorted by the text of each element, with one header per initial letter.
 * Accents are dropped for the section ("É" goes under "E") and anything that does not start with
 * a letter goes under "#", which sorts first.
 *
 * @param <T> row view, which binds one element
 * @param <M> element type
 */
public abstract class AlphabeticListAdapter<T extends View & GenericListElementView<M>, M>
        extends ListSectionBaseAdapter<T, M, AlphabeticListAdapter.LetterHeaderView, String> {

    /**
     * Compared as a String, it sorts before every letter section, since '#' has a lower character
     * code than any letter.
     */
    private static final String OTHER_SECTION = "#";

    /**
     * Made on first use: the base constructor already sorts, before this class's fields are set,
     * so the field must have no initializer.
     */
    private Collator mCollator;

    public AlphabeticListAdapter(Context ctx, List<M> objects) {
        super(ctx, objects);
    }

    /**
     * @return the text the element is sorted and sectioned by
     */
    protected abstract String getText(M obj);

    @Override
    public String getSection(M obj) {
        // Null or blank text normalizes to an empty string and goes to "#", as does text starting
        // with a digit or symbol: "1984" gives "#", while "écran" gives "E".
        String text = normalize(getText(obj));
        if (text.length() > 0 && Character.isLetter(text.charAt(0))) {
            return text.substring(0, 1);
        }
        return OTHER_SECTION;
    }

    @Override
    public int compare(M lhs, M rhs) {
        // Section first, so the sort keeps every section in one block even where the collator
        // would order accented or odd initials elsewhere.
        int bySection = getSection(lhs).compareTo(getSection(rhs));
        if (bySection != 0) {
            return bySection;
        }
        // SECONDARY strength treats case differences as equal but still tells accents apart, so
        // "Eté" and "eté" tie while "ete" and "été" do not. The collator uses the default locale
        // at the first comparison.
        if (mCollator == null) {
            mCollator = Collator.getInstance();
            mCollator.setStrength(Collator.SECONDARY);
        }
        // Compares the trimmed raw text, not the normalized form, so accents still order words
        // within a section.
        return mCollator.compare(textOf(lhs), textOf(rhs));
    }

    @Override
    public LetterHeaderView buildSectionView(Context ctx) {
        return new LetterHeaderView(ctx);
    }

    /**
     * Null text compares as empty, as it also does in getSection.
     */
    private String textOf(M obj) {
        String text = getText(obj);
        return text != null ? text.trim() : "";
    }

    /**
     * Upper case without diacritics, e.g. "été" gives "ETE".
     */
    private String normalize(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text.trim(), Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").toUpperCase();
    }

    /**
     * Header row showing the section letter.
     */
    public static class LetterHeaderView extends LinearLayout implements GenericListElementView<String> {

        private TextView mLetter;

        public LetterHeaderView(Context context) {
            super(context);
            View view = inflate(context, R.layout.cell_alphabetic_header, this);
            mLetter = (TextView) view.findViewById(R.id.alphabetic_header_letter);
        }

        @Override
        public void bind(String section, int position, int selectedPosition) {
            mLetter.setText(section);
        }
    }
}
