/*
 * Holds the rows of a recycler list as ordered data cells plus an optional header, loading cell
 * and footer, and maps adapter positions onto them. The order is header at 0, then the data cells,
 * then loading, then footer. size() counts every cell present, and get() shifts by the header and
 * picks out the extra cells. Each presence flag follows whether the last cell set for it was
 * non-null. The data list is created on the first add.
 */
package com.pritalia.helper.recycler_view_helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CellList {

    private boolean mHasHeader = false;
    private boolean mHasFooter = false;
    private boolean mHasLoading = false;

    private RecyclerCell mHeaderCell;
    private RecyclerCell mFooterCell;
    private RecyclerCell mLoadingCell;
    private ArrayList<RecyclerCell> mCells;


    public RecyclerCell get(int position) {
        if (mHasHeader) {
            if (position == 0) {
                return mHeaderCell;
            }
            // After this shift, position indexes the data cells, so the loading and footer checks
            // compare against getCellsSize.
            position = position - 1;
        }

        // Example: with a header, 3 data cells, loading and footer, size is 6; position 4 shifts
        // to 3 and gives loading, and position 5 shifts to 4 and gives the footer.
        if (mHasLoading && position == getCellsSize()) {
            return mLoadingCell;
        }

        if (mHasFooter && ((mHasLoading && position == getCellsSize()+1) || (!mHasLoading && position == getCellsSize()))) {
            return mFooterCell;
        }

        return mCells.get(position);
    }

    public boolean hasHeader() {
        return mHasHeader;
    }

    public void add(RecyclerCell cell) {
        if(mCells == null) mCells =  new ArrayList<>();

        mCells.add(cell);
    }

    public void add(List<? extends RecyclerCell> cells) {
        if(mCells == null) mCells =  new ArrayList<>();

        mCells.addAll(cells);
    }

    public void reverse() {
        // Reorders only the data cells; the header, loading cell and footer keep their fixed
        // places.
        Collections.reverse(mCells);
    }

    public void shuffle() {
        Collections.shuffle(mCells);
    }

    public void addHeader(RecyclerCell cell) {
        mHeaderCell = cell;
        // Passing null removes the header, and the same holds for addLoading and addFooter.
        mHasHeader = (mHeaderCell != null);
    }

    public void addLoading(RecyclerCell cell) {
        mLoadingCell = cell;
        mHasLoading =  (mLoadingCell != null);
    }

    public void removeLoading() {
        mLoadingCell = null;
        mHasLoading =  false;
    }

    public void addFooter(RecyclerCell cell) {
        mFooterCell = cell;
        mHasFooter = (mFooterCell != null);
    }

    public int size() {
        int size = getCellsSize();
        size += (mHasHeader ? 1 : 0);
        size += (mHasLoading ? 1 : 0);
        size += (mHasFooter ? 1 : 0);

        return size;
    }

    public int getCellsSize() {
        return (mCells != null ? mCells.size() : 0);
    }

    public void clear(){
        // Empties only the data cells; the header, loading cell and footer stay set.
        if(mCells != null) mCells.clear();
    }
}
