/*
 * Spinner adapter whose closed view shows a fixed title from a string resource above the selected
 * item's text, while the drop-down lists the items one per row. Text for both comes from an
 * optional LabelFormatter, or else from the item itself. The drop-down layout id is tracked here
 * because the base class keeps its own copy private, and getDropDownView needs it when inflating
 * formatted rows.
 */
package app.adapter;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.List;

import app.ui.TitleValueHolder;

public class TitledSpinnerAdapter<T> extends ArrayAdapter<T> {

    public interface LabelFormatter<T> {
        String format(T item);
    }

    /**
     * hintRes is the title string resource shown on every closed view, and dropDownResource
     * mirrors the id passed to setDropDownViewResource.
     */
    private int hintRes, dropDownResource, hintColor;
    /**
     * Stays null until setSelectedColor is called, and while it is null getView leaves the value
     * text color untouched.
     */
    private Integer selectedColor;
    private LayoutInflater inflater;
    private LabelFormatter<T> formatter;

    private void initialize(Context ctx, int hintRes) {
        this.hintRes = hintRes;
        hintColor = UIUtils.getColor(ctx, R.color.gray_text);
        selectedColor = null;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Goes through the override below, so dropDownResource is recorded before any drop-down
        // view is built.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public TitledSpinnerAdapter(Context ctx, @StringRes int titleRes, List<T> items) {
        super(ctx, R.layout.spinner_item_with_title, items);

        initialize(ctx, titleRes);
    }

    public TitledSpinnerAdapter(Context ctx, @StringRes int titleRes, T[] items) {
        super(ctx, R.layout.spinner_item_with_title, items);

        initialize(ctx, titleRes);
    }

    public static TitledSpinnerAdapter<CharSequence> fromArrayResource(Context ctx, @StringRes int titleRes, @ArrayRes int arrayRes) {
        CharSequence[] items = ctx.getResources().getTextArray(arrayRes);
        return new TitledSpinnerAdapter<>(ctx, titleRes, items);
    }

    public void setHintColor(int color) {
        // Takes effect the next time getView binds a row, because no redraw is requested here.
        hintColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        // Redraws so the color applies to the current selection at once.
        notifyDataSetChanged();
    }

    public void setFormatter(LabelFormatter<T> formatter) {
        // Like the hint color, this applies only to views bound after the call.
        this.formatter = formatter;
    }

    @Override
    public View getDropDownView(int position, View view, @NonNull ViewGroup parent) {
        // Without a formatter, the base class renders the drop-down rows from the items itself.
        if (formatter == null)
            return super.getDropDownView(position, view, parent);

        View v = view;
        if (v == null) {
            v = inflater.inflate(dropDownResource, parent, false);
        }

        // A layout whose root is not a TextView is returned without text.
        if (v instanceof TextView) {
            T item = getItem(position);
            TextView txt = (TextView) v;
            txt.setText(formatter.format(item));
        }
        return v;
    }

    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View v = view;
        if (v == null) {
            v = inflater.inflate(R.layout.spinner_item_with_title, parent, false);
        }

        TitleValueHolder holder = TitleValueHolder.fromView(v);

        holder.title.setText(hintRes);
        holder.title.setTextColor(hintColor);

        T item = getItem(position);

        // Order of preference is the formatter, then the item as a CharSequence, then its
        // toString, with an empty string for a null item.
        if (formatter != null)
            holder.value.setText(formatter.format(item));
        else if (item instanceof CharSequence)
            holder.value.setText((CharSequence) item);
        else if (item != null)
            holder.value.setText(item.toString());
        else holder.value.setText("");

        if (selectedColor != null)
            holder.value.setTextColor(selectedColor);

        return v;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        // Kept so getDropDownView can inflate the same layout.
        dropDownResource = resource;
    }
}
