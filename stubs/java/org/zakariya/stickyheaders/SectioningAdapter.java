// Stand-in for the StickyHeaders library's SectioningAdapter (org.zakariya.stickyheaders), which no
// registry serves for the support libraries: a RecyclerView adapter over sections, each an
// optional header, its items and an optional footer. Written from the project's calls.
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SectioningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;
    static final int TYPE_FOOTER = 2;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Footers carry nothing in this stand-in: an empty row closing the section.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Rows per section as last handed to the RecyclerView, to find the rows of a section the
     * subclass has already removed from its data.
     */
    private int[] mLastRowCounts;

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public abstract boolean doesSectionHaveHeader(int sectionIndex);

    public abstract boolean doesSectionHaveFooter(int sectionIndex);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType);

    /**
     * Only needed when a section has a header; the default header is an empty view.
     */
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return new HeaderViewHolder(new View(parent.getContext()));
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
        snapshot();
    }

    /**
     * To call after the section was removed from the data.
     */
    public void notifySectionRemoved(int sectionIndex) {
        if (mLastRowCounts == null || sectionIndex >= mLastRowCounts.length) {
            notifyAllSectionsDataSetChanged();
            return;
        }
        notifyItemRangeRemoved(getFirstAdapterPosition(sectionIndex), mLastRowCounts[sectionIndex]);
        snapshot();
    }

    /**
     * To call after the item was removed from the section's data.
     */
    public void notifySectionItemRemoved(int sectionIndex, int itemIndex) {
        int position = getFirstAdapterPosition(sectionIndex) + (doesSectionHaveHeader(sectionIndex) ? 1 : 0) + itemIndex;
        notifyItemRemoved(position);
        snapshot();
    }

    @Override
    public int getItemCount() {
        snapshot();
        int count = 0;
        for (int rows : mLastRowCounts) {
            count += rows;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[0];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, 0);
            case TYPE_FOOTER:
                return new FooterViewHolder(new View(parent.getContext()));
            default:
                return onCreateItemViewHolder(parent, 0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        if (location[0] == TYPE_HEADER) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, location[1], 0);
        } else if (location[0] == TYPE_ITEM) {
            onBindItemViewHolder((ItemViewHolder) holder, location[1], location[2], 0);
        }
    }

    /**
     * @return section of the row at the adapter position
     */
    int getSectionForAdapterPosition(int position) {
        return locate(position)[1];
    }

    /**
     * @return adapter position of the section's header, -1 if it has none
     */
    int getAdapterPositionForSectionHeader(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= getNumberOfSections() || !doesSectionHaveHeader(sectionIndex)) {
            return -1;
        }
        return getFirstAdapterPosition(sectionIndex);
    }

    private int rowCount(int sectionIndex) {
        return getNumberOfItemsInSection(sectionIndex)
                + (doesSectionHaveHeader(sectionIndex) ? 1 : 0)
                + (doesSectionHaveFooter(sectionIndex) ? 1 : 0);
    }

    private int getFirstAdapterPosition(int sectionIndex) {
        int position = 0;
        for (int s = 0; s < sectionIndex; s++) {
            position += rowCount(s);
        }
        return position;
    }

    /**
     * @return {row type, section, item index in the section (-1 for header and footer)}
     */
    private int[] locate(int position) {
        int start = 0;
        int sections = getNumberOfSections();
        for (int s = 0; s < sections; s++) {
            int rows = rowCount(s);
            if (position < start + rows) {
                int offset = position - start;
                boolean header = doesSectionHaveHeader(s);
                if (header && offset == 0) {
                    return new int[]{TYPE_HEADER, s, -1};
                }
                int item = offset - (header ? 1 : 0);
                if (item < getNumberOfItemsInSection(s)) {
                    return new int[]{TYPE_ITEM, s, item};
                }
                return new int[]{TYPE_FOOTER, s, -1};
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("No row at position " + position + ", count " + start);
    }

    private void snapshot() {
        int sections = getNumberOfSections();
        mLastRowCounts = new int[sections];
        for (int s = 0; s < sections; s++) {
            mLastRowCounts[s] = rowCount(s);
        }
    }
}
