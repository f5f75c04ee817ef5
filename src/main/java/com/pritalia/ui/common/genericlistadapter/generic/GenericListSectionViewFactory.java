/*
 * AlphabeticListAdapter implements this and returns a new LetterHeaderView on each call.
 */
package com.pritalia.ui.common.genericlistadapter.generic;

import android.content.Context;

/**
 * Builds a new section header view when the list has none to recycle.
 *
 * @param <N> type of the header view
 */
public interface GenericListSectionViewFactory<N> {

    N buildSectionView(Context ctx);
}
