/*
 * Flattens a list of sections into the single position range a list view expects, where each
 * section is a header row followed by its children. Subclasses describe the sections and children.
 * The final overrides turn each flat position into an ItemPosition and route it to the header or
 * child methods. The start offsets are cached and rebuilt lazily after notifyDataSetChanged marks
 * them dirty, so subclasses must call it whenever section counts or sizes change.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapter extends BaseAdapter {

    /**
     * A childIndex of -1 denotes the section's header row.
     */
    public static final class ItemPosition {
        public final int section;
        public final int childIndex;

        public ItemPosition(int section, int childIndex) {
            this.section = section;
            this.childIndex = childIndex;
        }
    }

    /**
     * Starts true so that the first getCount or lookup builds the offsets.
     */
    private boolean dirty = true;
    private int totalCount, sectionCount;
    /**
     * Holds the flat position of each header plus one trailing entry equal to the total count, so
     * sectionStarts.get(i + 1) is the end of section i.
     */
    private List<Integer> sectionStarts = new ArrayList<Integer>();

    /**
     * Each section takes one header row plus its children. For sections of sizes 2 and 3, the
     * starts are 0 and 3, the trailing entry is 7 and the total is 7.
     */
    private void refreshPositions() {
        if (dirty) {
            dirty = false;
            sectionStarts.clear();

            sectionCount = getSectionCount();

            int pos = 0;
            for (int i = 0; i < sectionCount; i++) {
                sectionStarts.add(pos);
                pos += getSectionSize(i) + 1;
            }
            sectionStarts.add(pos);
            totalCount = pos;
        }
    }

    public abstract int getSectionSize(int section);

    public abstract Object getSectionHeader(int section);

    public abstract View getSectionView(int section, View view, ViewGroup parent);

    public int getSectionViewType(int section) {
        return 0;
    }

    public int getSectionViewTypeCount() {
        return 1;
    }

    public abstract Object getChildItem(ItemPosition position);

    public abstract long getChildId(ItemPosition position);

    public abstract View getChildView(ItemPosition position, View view, ViewGroup parent);

    public int getChildViewType(ItemPosition position) {
        return 0;
    }

    public int getChildViewTypeCount() {
        return 1;
    }

    public abstract int getSectionCount();

    @Override
    public final int getCount() {
        refreshPositions();
        return totalCount;
    }

    @Override
    public final Object getItem(int position) {
        ItemPosition pos = getItemPosition(position);

        if (pos.childIndex == -1) {
            return getSectionHeader(pos.section);
        }
        return getChildItem(pos);
    }

    @Override
    public final long getItemId(int position) {
        // Headers are passed through with childIndex -1, and the subclass decides what id they
        // get.
        return getChildId(getItemPosition(position));
    }

    @Override
    public final int getItemViewType(int position) {
        ItemPosition pos = getItemPosition(position);
        if (pos.childIndex == -1)
            return getSectionViewType(pos.section);
        // Child types are offset past the header types so the two ranges never overlap. With one
        // header type, a child type 0 becomes 1.
        return getSectionViewTypeCount() + getChildViewType(pos);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ItemPosition pos = getItemPosition(position);
        if (pos.childIndex == -1) {
            return getSectionView(pos.section, view, parent);
        }
        return getChildView(pos, view, parent);
    }

    @Override
    public final int getViewTypeCount() {
        return getSectionViewTypeCount() + getChildViewTypeCount();
    }

    /**
     * Scans the sections in order until the next start exceeds position. With starts 0, 3 and 7,
     * position 4 stops at section 1 with lastPos 3 and yields child 4 - 3 - 1 = 0. Position 3
     * equals lastPos and yields the header, and position 7 passes every section and throws.
     */
    public final ItemPosition getItemPosition(int position) {
        refreshPositions();

        int sec = 0;
        int lastPos = 0;
        for (; sec < sectionCount; sec++) {
            int pos = sectionStarts.get(sec + 1);
            if (position < pos)
                break;

            lastPos = pos;
        }

        if (sec < sectionCount) {
            int child = -1;
            if (position != lastPos)
                child = position - lastPos - 1;

            return new ItemPosition(sec, child);
        }

        throw new IllegalArgumentException("Invalid position: " + Integer.toString(position));
    }

    @Override
    public void notifyDataSetChanged() {
        dirty = true;
        super.notifyDataSetChanged();
    }

}
