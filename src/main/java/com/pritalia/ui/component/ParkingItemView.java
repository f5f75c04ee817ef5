/*
 * Builds one row of the parking list: the constructor inflates cell_parking into this layout and
 * binds its two text views, and bind fills them from a Parking each time the list adapter reuses
 * the row.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Parking;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

/**
 * Parking list row: the zone name and its number of free places.
 */
public class ParkingItemView extends LinearLayout implements GenericListElementView<Parking> {

    @BindView(R.id.parking_zone)
    TextView zone;
    @BindView(R.id.parking_place)
    TextView places;

    public ParkingItemView(Context context) {
        super(context);
        View view = inflate(context, R.layout.cell_parking, this);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(Parking parking, int position, int selectedPosition) {
        zone.setText(parking.getZone());
        // The count is passed twice, once to choose the plural form and once as the format
        // argument, so 1 and 5 each get the wording the plural resource defines for that count.
        places.setText(getResources().getQuantityString(R.plurals.parking_free_places, parking.getPlaces(), parking.getPlaces()));
    }
}
