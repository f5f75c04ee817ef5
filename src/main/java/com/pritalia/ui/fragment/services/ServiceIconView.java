/*
 * Renders one service in a list and picks one of four looks from its position relative to the
 * selected position. A selected row gets a white background and the service's "on" icon, its two
 * neighbours keep the light grey background with one edge mask shown, and any other row is plain.
 * When selectedPosition is negative the choice falls back to the static current service, which
 * each selected row also updates. That static field is therefore shared state between every
 * instance of this view.
 */
package com.pritalia.ui.fragment.services;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.datas.bean.Service;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

/**
 * One icon of the services column. The selected service shows its "on" icon on the background of
 * the details panel, like a tab; the rows just above and below it show a rounded mask on the side
 * that touches the tab.
 */
public class ServiceIconView extends FrameLayout implements GenericListElementView<Service> {

    /**
     * The service whose details are shown, used while the list has no selected position yet.
     */
    private static Service sCurrentService;

    private ImageView mIcon;
    private View mMaskTop;
    private View mMaskBottom;
    /**
     * Set by bind; showIcon does nothing while it is still null.
     */
    private Service mService;

    public ServiceIconView(Context context) {
        super(context);
        View view = inflate(context, R.layout.cell_service_icon, this);
        mIcon = (ImageView) view.findViewById(R.id.service_icon_image);
        mMaskTop = view.findViewById(R.id.service_icon_mask_top);
        mMaskBottom = view.findViewById(R.id.service_icon_mask_bottom);
    }

    /**
     * Static, so it applies to every icon view at once; bind compares it by reference, not by
     * equals.
     */
    public static void setCurrentService(Service service) {
        sCurrentService = service;
    }

    @Override
    public void bind(Service service, int position, int selectedPosition) {
        mService = service;
        setContentDescription(service.getName());
        // Example: with selectedPosition 3 only row 3 is selected; with -1 only the row bound to
        // the very same Service object as sCurrentService is.
        boolean selected = selectedPosition >= 0 ? position == selectedPosition : service == sCurrentService;
        if (selected) {
            thisOneIsSelected();
        } else if (selectedPosition >= 0 && position == selectedPosition - 1) {
            theOneUnderIsSelected();
        } else if (selectedPosition >= 0 && position == selectedPosition + 1) {
            theOneAboveIsSelected();
        } else {
            resetViewSelection();
        }
    }

    /**
     * Plain row: "off" icon, no mask.
     */
    public void resetViewSelection() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LIGHT_GREY));
        mMaskTop.setVisibility(GONE);
        mMaskBottom.setVisibility(GONE);
        showIcon(false);
    }

    /**
     * This row sits just above the selected one: its bottom edge is masked.
     */
    public void theOneUnderIsSelected() {
        // Resets first so a reused view loses any mask or white background from its previous
        // binding.
        resetViewSelection();
        mMaskBottom.setVisibility(VISIBLE);
    }

    /**
     * This row sits just below the selected one: its top edge is masked.
     */
    public void theOneAboveIsSelected() {
        resetViewSelection();
        mMaskTop.setVisibility(VISIBLE);
    }

    public void thisOneIsSelected() {
        // Records the selection so later binds without a selected position still find this
        // service.
        sCurrentService = mService;
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.WHITE));
        mMaskTop.setVisibility(GONE);
        mMaskBottom.setVisibility(GONE);
        showIcon(true);
    }

    private void showIcon(boolean selected) {
        if (mService == null) {
            return;
        }
        // A service without an "on" icon keeps its "off" one when selected.
        String url = selected && StringUtils.isNotEmpty(mService.getVisual()) ? mService.getVisual() : mService.getVisualOff();
        if (StringUtils.isNotEmpty(url)) {
            ImageUtils.loadImageIntoView(getContext(), mIcon, url);
        } else {
            // A blank drawable replaces the image so no earlier icon stays on this view.
            mIcon.setImageResource(R.drawable.blank);
        }
    }
}
