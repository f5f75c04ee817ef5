/*
 * ListBaseAdapter implements this and calls it from getView when no convertView is given.
 */
package com.pritalia.ui.common.genericlistadapter.generic;

import android.content.Context;

/**
 * Builds a new row view when the list has none to recycle.
 *
 * @param <T> type of the row view
 */
public interface GenericListElementViewFactory<T> {

    T buildElementView(Context ctx);
}
