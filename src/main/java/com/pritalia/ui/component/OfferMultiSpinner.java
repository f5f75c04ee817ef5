/*
 * Turns a Spinner into a multi-choice category filter. A click opens a dialog of checkboxes
 * instead of the drop-down, and the spinner itself shows only one summary string. The choice is
 * held in the selected array, indexed in step with mItems, where index 0 is the all-categories
 * entry and cannot be checked together with the others. setItems or updateItems must load data
 * before a click does anything. On validation the summary is rebuilt and the chosen categories go
 * to StatusListener as generic names and to MultiSpinnerListener as a name-to-true map; on cancel
 * the selection saved when the dialog opened is put back.
 */
package com.pritalia.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pritalia.R;
import com.pritalia.datas.bean.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferMultiSpinner extends Spinner {
    /**
     * Categories in display order; position i matches selected[i], and entry 0 is treated as the
     * all-categories choice.
     */
    private List<Category> mItems = new ArrayList<>();
    /**
     * Checked state for each category; it stays null until setItems runs, and while it is null
     * performClick does nothing.
     */
    private boolean[] selected;
    /**
     * The StatusListener type nested in MultiSpinner; it is told when the dialog opens and, on
     * validation, which generic names are checked.
     */
    private MultiSpinner.StatusListener statusListener;

    private MultiSpinnerListener listener;

    public OfferMultiSpinner(Context context) {
        super(context);

    }

    public OfferMultiSpinner(Context arg0, AttributeSet arg1, int arg2) {
        super(arg0, arg1, arg2);
    }

    public OfferMultiSpinner(Context arg0, AttributeSet arg1) {
        super(arg0, arg1);
    }

    /**
     * Replaces the default drop-down with an AlertDialog. Returns false and shows nothing while no
     * items are loaded, and returns true once the dialog is shown.
     */
    @Override
    public boolean performClick() {
        // no items yet
        if (mItems == null || selected == null)
            return false;
        if (statusListener != null)
            statusListener.onSpinnerOpened();
        // copy, since the dialog edits the selection array in place
        final boolean[] selectedSaved = selected.clone();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.label_filter));
        List<String> items = new ArrayList<>();
        for (Category category : mItems) {
            items.add(category.getName());
        }

        builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // Checking "all" (index 0) unchecks every other row, and checking any
                        // other row unchecks "all", both in the array and in the visible list. For
                        // example, with "all" checked, ticking row 2 leaves only row 2 checked.
                        if (isChecked) {
                            if (which == 0) {
                                // si all categories
                                for (int j = 1; j < selected.length; j++) {
                                    selected[j] = false;
                                    ((AlertDialog) dialog).getListView().setItemChecked(j, false);
                                }
                            } else {
                                // si une categorie
                                selected[0] = false;
                                ((AlertDialog) dialog).getListView().setItemChecked(0, false);
                            }
                            selected[which] = true;
                        } else {
                            // Unchecking may leave nothing selected; getDisplayedValue later falls
                            // back to "all" in that case.
                            selected[which] = false;
                        }
                    }
                });

        builder.setPositiveButton(getContext().getString(R.string.label_validate),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Computing the text first also sets selected[0] when nothing is checked.
                        // The summary goes into a one-item adapter, because the spinner never
                        // lists the real choices.
                        String spinnerText = getDisplayedValue();
                        ArrayAdapter<String> adapter = new ArrayAdapter<>
                                (getContext(), R.layout.spinnertext, new String[]{spinnerText});
                        setAdapter(adapter);
                        if (statusListener != null) {
                            List<String> catSelected = new ArrayList<>();
                            // Each checked index is mapped back to its category's generic name for
                            // the status listener.
                            for (int i = 0; i < selected.length; i++) {
                                if (selected[i]) {
                                    try {
                                        catSelected.add(mItems.get(i).getGenericName());
                                    } catch (Exception e) {
                                        // index may be out of bounds
                                    }
                                }
                            }
                            statusListener.onSpinnerClosed(catSelected);
                        }
                        if (null != listener) {
                            // The listener receives only the checked display names, each mapped to
                            // true.
                            listener.onItemsSelected(getMapFromArray(selected, mItems));
                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel (back key or a tap outside) restores the copy taken when the dialog
                // opened, which undoes the live edits.
                selected = selectedSaved;
            }
        });
        builder.show();
        return true;
    }

    /**
     * Builds the spinner label. It is the "all" name when index 0 is checked, the "several" string
     * for two or more, the one checked name for one, and "all" again for none. For example,
     * {false,true,false,true} gives the "several" label, and {false,false,true} gives mItems[2]'s
     * name.
     */
    private String getDisplayedValue() {
        // text shown on spinner
        String spinnerText = "";
        int nbselected = 0;
        boolean returnall = selected[0];
        for (boolean aSelected : selected) {
            if (aSelected) {
                nbselected++;
            }
        }
        if (returnall) {
            spinnerText = mItems.get(0).getName();
        } else {
            if (nbselected > 1) {
                spinnerText = getContext().getString(R.string.label_filter_several);
            } else if (nbselected == 1) {
                for (int i = 1; i < selected.length; i++) {
                    if (selected[i]) {
                        spinnerText = mItems.get(i).getName();
                        break;
                    }
                }
            } else {
                // aucune categories , on remet all
                spinnerText = mItems.get(0).getName();
                // An empty selection is rewritten to "all", so the state matches the label.
                selected[0] = true;
            }
        }
        // Upper-cased for display, so "Mode" becomes "MODE".
        return spinnerText.toUpperCase();
    }

    /**
     * Keeps only the checked entries, keyed by display name with the value true, so unchecked
     * categories are absent rather than false. The loop runs over mItems, so array must be at
     * least as long as mItems.
     */
    private Map<String, Boolean> getMapFromArray(boolean[] array, List<Category> categories) {
        Map<String, Boolean> map = new HashMap<>();
        for (int i = 0; i < mItems.size(); i++) {
            if (array[i]) {
                map.put(categories.get(i).getName(), array[i]);
            }
        }
        return map;
    }

    /**
     * Reverses getMapFromArray: a category is checked only when its name is a key whose value is
     * true, and a missing name reads as false.
     */
    private boolean[] getArrayFromMap(Map<String, Boolean> map, List<Category> categories) {
        boolean[] array = new boolean[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            array[i] = map.containsKey(categories.get(i).getName())
                    && map.get(categories.get(i).getName());
        }
        return array;
    }

    /**
     * Reloads only when there is no selection yet, when the length changes, or when the joined
     * names differ. Otherwise the call is ignored, so an identical list keeps the user's current
     * checks even if selectedTmp differs.
     */
    public void setItems(List<Category> itemsTmp, boolean[] selectedTmp) {
        if (null == selected || selectedTmp.length != selected.length
                || !listToString(itemsTmp).equals(listToString(mItems))) {

            mItems = new ArrayList<>(itemsTmp);
            // Copies the input, so later changes to the caller's array do not change this
            // spinner's state.
            selected = new boolean[selectedTmp.length];
            System.arraycopy(selectedTmp, 0, selected, 0, selectedTmp.length);
            // The label is worked out after the copy, so the empty-selection fallback applies to
            // the new data.
            String defaultText = getDisplayedValue();
            ArrayAdapter<String> adapter = new ArrayAdapter<>
                    (getContext(), R.layout.spinnertext, new String[]{defaultText});
            setAdapter(adapter);
        }
    }

    public void setItems(List<Category> itemsTmp, Map<String, Boolean> selectedMap) {
        boolean[] selectedTmp = getArrayFromMap(selectedMap, itemsTmp);
        setItems(itemsTmp, selectedTmp);

    }

    public void setStatusListener(final MultiSpinner.StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Comparison key for setItems: the names joined in order, so Food, Fashion gives
     * "FoodFashion". A null list gives an empty string.
     */
    private String listToString(List<Category> list) {
        String returnString = "";
        if (null == list) {
            return returnString;
        } else {
            for (Category category : list) {
                returnString += category.getName();
            }
        }
        return returnString;
    }

    /**
     * Keeps the current checks by position, cut short or padded with false to the new size; for
     * example, {true,false} with three items becomes {true,false,false}. selected must already be
     * set, since Arrays.copyOf reads it.
     */
    public void updateItems(List<Category> items) {
        if (null != items) {
            setItems(items, Arrays.copyOf(selected, items.size()));
        }
    }

    /**
     * Restores checks from a name map; if either argument is null, nothing happens.
     */
    public void updateItems(List<Category> newItems, Map<String, Boolean> selectedFilter) {
        if (null != newItems && null != selectedFilter)
            setItems(newItems, selectedFilter);
    }

    /**
     * Returns the same checked-only map that MultiSpinnerListener receives.
     */
    public Map<String, Boolean> getSelected() {
        return getMapFromArray(selected, mItems);
    }

    public MultiSpinnerListener getListener() {
        return listener;
    }

    public void setListener(MultiSpinnerListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the checked category names, each mapped to true, after the user validates.
     */
    public interface MultiSpinnerListener {
        void onItemsSelected(Map<String, Boolean> items);
    }
}
