package com.welviro.oetouch.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.dialog.DialogListenerFragment;
import app.ui.list.ItemAdapter;
import app.ui.TwoLineHolder;

import com.welviro.sdk.util.JsonParcelable;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;

/**
 * Popup list of items; each row is bound by this fragment and a tap reports the item's position
 * value to the target listener, then dismisses.
 */
public class PopupMenuDialog extends DialogListenerFragment implements ItemAdapter.ViewBinder<PopupMenuDialog.Item>, AdapterView.OnItemClickListener {
  @UIOutlet(R.id.list_view)
  private ListView listView;

  /**
   * Row description persisted through JsonParcelable so the list survives recreation; null fields
   * mean "not set" and fall back to defaults in bindView.
   */
  public static class Item extends JsonParcelable {
    public static Parcelable.Creator<Item> CREATOR = creatorFor(Item.class);

    /**
     * Caller-chosen identifier, not the row index; two items may share a value and the listener
     * cannot tell them apart.
     */
    private int position;
      // custom properties
    private Integer iconRes = null;
    private Integer tintRes = null;
    private Integer textRes = null;
    private Integer textColorRes = null;

    /**
     * Constructor.
     * 
     * @param position
     *          Identifier reported to the listener when this item is selected.
     */
    public Item( int position ) {
      this.position = position;
    }

    /**
     * Method for setting the icon.
     * 
     * @param iconRes
     *          Image to display on the left, if any.
     * @param tintRes
     *          Tint to apply to image, if any.
     * @return Self, for chaining.
     */
    public Item setIcon( @DrawableRes int iconRes, @ColorRes int tintRes ) {
      this.iconRes = iconRes;
      this.tintRes = tintRes;
      return this;
    }

    /**
     * Method for setting the text in the item view.
     * 
     * @param textRes
     *          Resource with text.
     * @return Self, for chaining.
     */
    public Item setText( @StringRes int textRes ) {
      this.textRes = textRes;
      // Clears any earlier color so a later setText reverts the row to the default black text.
      this.textColorRes = null;
      return this;
    }

    /**
     * Method for setting the text in the item view.
     * 
     * @param textRes
     *          Resource with text.
     * @param textColorRes
     *          Color to apply to text.
     * @return Self, for chaining.
     */
    public Item setTextAndColor( @StringRes int textRes, @ColorRes int textColorRes ) {
      this.textRes = textRes;
      this.textColorRes = textColorRes;
      return this;
    }
  }

  // hold the actual data for the POPUP menu
  private ArrayList<Item> items = new ArrayList<>();

  // listens to the selection, if any
  private ItemSelectionListener listener;

  /**
   * Method for adding a new item to the popup list.
   * 
   * @param position
   *          Identifier reported to the listener when the item is selected.
   * @return Added item to configure.
   */
  public Item addItem( int position ) {
    // Items must be added before the dialog is created; the adapter is built from this list in
    // onCreateDialog.
    Item item = new Item( position );
    items.add( item );
    return item;
  }

  /**
   * Method for setting the selection listener.
   * 
   * @param listener
   *          Listener, or null if the popup is used for no selection.
   */
  public void setListener( ItemSelectionListener listener ) {
    // Stored as a target listener rather than in the field, so it can be looked up again after the
    // fragment is recreated.
    setTargetListener( listener );
  }

  @Override
  public void bindView( View parent, Item item, boolean isSelected ) {
    Context context = getContext();
    TwoLineHolder holder = TwoLineHolder.fromView( parent );
    
    // item icon
    if ( item.iconRes != null ) {
      holder.icon.setVisibility( View.VISIBLE );
      holder.icon.setImageResource( item.iconRes );
    } else {
      // INVISIBLE rather than GONE keeps the text aligned whether or not a row has an icon.
      holder.icon.setVisibility( View.INVISIBLE );
    }
    
    // item tint
    if ( item.tintRes != null ) {
      UIUtils.tintIcon( context, holder.icon, item.tintRes );
    } else {
      UIUtils.clearTint( holder.icon );
    }

    // item text
    if ( item.textRes != null ) {
      holder.title.setText( item.textRes );
    } else {
      holder.title.setText("");
    }

    // item text color
    if ( item.textColorRes != null ) {
      holder.title.setTextColor( UIUtils.getColor( context, item.textColorRes ) );
    } else {
      holder.title.setTextColor( UIUtils.getColor( context, android.R.color.black ) );
    }
  }

  @Override
  public void onActivityCreated( Bundle savedInstanceState ) {
    super.onActivityCreated( savedInstanceState );
    // Resolved here, after the fragment is attached, so a recreated dialog reconnects to its
    // listener; null when none was set.
    listener = getTargetListener( ItemSelectionListener.class );
  }

  @NonNull
  @Override
  public Dialog onCreateDialog( @Nullable Bundle savedInstanceState ) {
    if ( savedInstanceState != null ) {
      // After recreation the list built by addItem calls is gone, so the saved copy replaces it
      // before the adapter is built.
      items = savedInstanceState.getParcelableArrayList( "popup_items" );
    }
    Context context = getContext();
    View view = LayoutInflater.from( context ).inflate( R.layout.simple_list, null );
    // Must run before listView is used below; it fills the @UIOutlet fields from the inflated
    // view.
    UIUtils.connectUIOutlets( view, this );

    ItemAdapter<Item> adapter = new ItemAdapter<> (
        context,                         // current activity
        R.layout.simple_popup_item,      // default view
        items,                           // the actual data set
        this );                          // us binding item data to view
    listView.setAdapter( adapter );
    listView.setOnItemClickListener( this );
    
    // build the dialog
    AlertDialog.Builder builder = new AlertDialog.Builder( context );
    return builder.setView( view ).create();
  }

  @Override
  public void onItemClick( AdapterView<?> adapter, View view, int position, long id ) {
    if ( listener != null ) {
      // Indexes items directly, which holds because the adapter shows the same list in the same
      // order with no header rows.
      Item item = items.get( position );
      listener.onItemSelected( item.position );
    }
    // Dismisses on every tap, including when no listener is set.
    dismiss();
  }

  @Override
  public void onSaveInstanceState( @NonNull Bundle state ) {
    super.onSaveInstanceState( state );
    // Saved under the same key read back in onCreateDialog.
    state.putParcelableArrayList( "popup_items", items );
  }

  public interface ItemSelectionListener {
    void onItemSelected( int position );
  }
}
