/*
 * Builds sectioned rows from a single cursor. Subclasses split the cursor into Section records in
 * parseSections, each giving a header, the cursor row of its first child and its child count, and
 * SectionAdapter maps flat list positions onto these. Child lookups move the one shared cursor to
 * flatStart plus childIndex. The cursor returned by getChildItem or getChildCursor is therefore
 * positioned correctly only until the next lookup moves it. swapCursor rebuilds the sections and
 * marks the offsets dirty.
 */
package app.adapter;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public abstract class SectionCursorAdapter extends SectionAdapter {

    /**
     * flatStart is a cursor row index and does not count the header rows in the list.
     */
    public static final class Section {
        public final Object header;
        public final int flatStart, childCount;

        public Section(Object header, int flatStart, int childCount) {
            this.header = header;
            this.flatStart = flatStart;
            this.childCount = childCount;
        }
    }

    private List<Section> sections;
    private Cursor cursor;
    private int idColumn;

    /**
     * Also resolves the _id column once, and getColumnIndexOrThrow throws if the cursor lacks it.
     */
    private void buildSections() {
        if (cursor != null) {
            sections = parseSections(cursor);
            idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        } else {
            sections = Collections.emptyList();
            idColumn = -1;
        }

        // A subclass that returns null is treated as having no sections.
        if (sections == null)
            sections = Collections.emptyList();
    }

    @Override
    public final int getSectionSize(int section) {
        return sections == null ? 0 : sections.get(section).childCount;
    }

    @Override
    public Object getSectionHeader(int section) {
        return sections == null ? null : sections.get(section).header;
    }

    @Override
    public Object getChildItem(ItemPosition position) {
        if (cursor != null) {
            moveCursorTo(position);
            return cursor;
        }
        return null;
    }

    @Override
    public long getChildId(ItemPosition position) {
        // Header rows have no cursor row, so they get id -1.
        if (position.childIndex == -1)
            return -1;
        if (cursor != null) {
            moveCursorTo(position);
            return cursor.getLong(idColumn);
        }
        return -1;
    }

    @Override
    public final View getChildView(ItemPosition position, View view, ViewGroup parent) {
        // With no cursor the move is skipped and createChildView receives null.
        moveCursorTo(position);
        return createChildView(position, cursor, view, parent);
    }

    protected abstract View createChildView(ItemPosition position, Cursor cursor, View view, ViewGroup parent);

    @Override
    public final int getSectionCount() {
        return sections != null ? sections.size() : 0;
    }

    public Cursor getChildCursor(ItemPosition position) {
        if (cursor != null) {
            moveCursorTo(position);
            return cursor;
        }

        return null;
    }

    /**
     * A section with flatStart 5 and childIndex 2 maps to cursor row 7.
     */
    protected int getFlatPosition(ItemPosition position) {
        if (sections != null)
            return sections.get(position.section).flatStart + position.childIndex;

        throw new IllegalStateException("Section list is null");
    }

    protected Section getSection(ItemPosition position) {
        if (sections != null)
            return sections.get(position.section);

        throw new IllegalStateException("Section list is null");
    }

    protected abstract List<Section> parseSections(Cursor cursor);

    protected final void moveCursorTo(ItemPosition position) {
        if (cursor == null) return;

        // moveToPosition returns false outside the cursor's rows, which means the parsed sections
        // disagree with the cursor.
        if (!cursor.moveToPosition(getFlatPosition(position))) {
            throw new IllegalStateException(
                    "couldn't move cursor to section: " + position.section + ", row: " + position.childIndex);
        }
    }

    /**
     * Returns the replaced cursor without closing it, leaving that to the caller. Passing the same
     * cursor again rebuilds nothing and returns null.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (cursor == newCursor) {
            return null;
        }

        Cursor oldCursor = cursor;

        cursor = newCursor;
        buildSections();
        // Goes through SectionAdapter's override, which marks the offsets dirty.
        notifyDataSetChanged();

        return oldCursor;
    }

    public SectionCursorAdapter() {
        this(null);
    }

    /**
     * Sections are built here, so parseSections runs during construction.
     */
    public SectionCursorAdapter(Cursor cursor) {
        this.cursor = cursor;
        buildSections();
    }
}
