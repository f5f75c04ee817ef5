/*
 * A row can tell that it is the selected one when position equals selectedPosition; the same view
 * is bound again each time it is recycled.
 */
package com.pritalia.ui.common.genericlistadapter.generic;

/**
 * A list row view that shows one element. The adapters call bind on every getView, with the
 * adapter's selected position (-1 when nothing is selected).
 *
 * @param <M> type of the element shown
 */
public interface GenericListElementView<M> {

    void bind(M element, int position, int selectedPosition);
}
