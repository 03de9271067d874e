/*
 * Shows a three-button popup menu for one trip history entry and passes each tap to one of three
 * abstract callbacks that a subclass supplies. onCreate inflates the layout from the anchor's
 * context, attaches this class as the click listener of every button, applies the font and sets
 * the content view. onClick picks the callback by comparing the tapped view with the stored
 * buttons, then dismisses the popup.
 */
package com.selvato.customer.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvato.customer.R;
import com.selvato.customer.utility.Util;

public abstract class PopupMenuHistoryTrip extends BetterPopupWindow implements View.OnClickListener {
    protected final String TAG = getClass().getSimpleName();
    private Button btnDetail, btnRate, btnDelete;
    private Context context;

    public PopupMenuHistoryTrip(Context context, View anchor) {

        super(anchor);
    }

    @Override
    protected void onCreate(Context context) {
        // reLayout reads this field, so it has to be assigned before reLayout runs.
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup_menu_trip_history, null);
        btnDetail = (Button) root.findViewById(R.id.btnMenuTripDetail);
        btnDelete = (Button) root.findViewById(R.id.btnMenuTripDelete);
        btnRate = (Button) root.findViewById(R.id.btnMenuTripRating);
        btnDetail.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        reLayout(root);
        setContentView(root);
    }

    private void reLayout(ViewGroup root) {
        Util.setLayoutFont(context, false, new Button[]{btnDetail, btnDelete, btnRate});
    }

    @Override
    public void onClick(View view) {
        if (view == btnDetail) {
            OnDetailsClicked();
        } else if (view == btnDelete) {
            OnDeleteClicked();
        } else if (view == btnRate) {
            OnRatingClicked();
        }
        // Dismisses after every click, even one on a view that matches none of the three buttons.
        dismiss();
    }


    public abstract void OnDetailsClicked();

    public abstract void OnDeleteClicked();

    public abstract void OnRatingClicked();
}
