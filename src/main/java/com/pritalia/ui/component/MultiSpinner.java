/*
 * A Spinner that opens a multi-choice dialog of categories instead of a drop-down, and shows one
 * summary text for the current choice. setItems stores the categories and a parallel selection
 * array, where index 0 is an "all" entry that excludes every other tick. performClick edits that
 * array through the dialog. Validating refreshes the summary and notifies the two optional
 * listeners; cancelling restores a copy taken when the dialog opened.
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
import com.pritalia.datas.bean.NewsType;

import java.util.ArrayList;
import java.util.List;

public class MultiSpinner extends Spinner {

    /**
     * Null until setItems succeeds, which makes performClick return false.
     */
    private List<Category> mItems;
    /**
     * One flag per entry of mItems, same length; the dialog listener and getDisplayedValue both
     * modify it.
     */
    private boolean[] selected;
    private MultiSpinnerListener listener;
    private StatusListener statusListener;
    ArrayAdapter<String> adapter;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context arg0, AttributeSet arg1) {
        super(arg0, arg1);
    }

    public MultiSpinner(Context arg0, AttributeSet arg1, int arg2) {
        super(arg0, arg1, arg2);
    }

    @Override
    public boolean performClick() {
        // Without items there is nothing to show, so the click is not consumed and no dialog
        // opens.
        if(mItems == null) {
            return false;
        }

        if(statusListener != null){
            statusListener.onSpinnerOpened();
        }

        // Copy taken before the dialog edits selected, so cancel can put the choice back as it
        // was.
        final boolean[] selectedSaved = selected.clone();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.label_filter));

        List<String> items = new ArrayList<>();
        for(Category category : mItems){
            items.add(category.getName());
        }

        builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected,
                new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if(isChecked){
                            // Ticking entry 0 unticks entries 1 to the end, both in the array and
                            // in the dialog's list view; for example, [false,true,true] becomes
                            // [true,false,false].
                            if(which==0){
                                for (int i = 1; i < selected.length; i++) {
                                    selected[i] = false;
                                    ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                                }
                            } else {
                                int code =  mItems.get(which).getCode();
                                String filter_label = "";
                                if(code>=0){
                                    filter_label = mItems.get(which).getGenericName();
                                } else {
                                    filter_label = NewsType.getByCode(code).toStringGA();
                                }
                                String ga = filter_label+"/on";

                                // Ticking any other entry unticks entry 0, so "all" and specific
                                // entries are never ticked together.
                                selected[0] = false;
                                ((AlertDialog) dialog).getListView().setItemChecked(0, false);
                            }
                            selected[which] = true;
                        } else {
                            if(which!=0){
                                int code =  mItems.get(which).getCode();
                                String filter_label = "";
                                if(code>=0){
                                    filter_label = mItems.get(which).getGenericName();
                                } else {
                                    // negative codes are the special news types
                                    switch(code){
                                        case -1:
                                            filter_label = "Unknown";
                                            break;
                                        case -2:
                                            filter_label = "Food teaser";
                                            break;
                                        case -3:
                                            filter_label = "Movies";
                                            break;
                                        case -4:
                                            filter_label = "Parking";
                                            break;
                                        case -5:
                                            filter_label = "SmartPark";
                                            break;
                                        case -6:
                                            filter_label = "MMF Notification";
                                            break;
                                        case -7:
                                            filter_label = "Birthday";
                                            break;
                                    }
                                }
                                String ga = filter_label+"/off";
                            }

                            // Unticking only clears that entry, so every entry may end up unticked
                            // until getDisplayedValue ticks entry 0 again.
                            selected[which] = false;
                        }
                    }
                });


        builder.setPositiveButton(getContext().getString(R.string.label_validate),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getDisplayedValue runs here, before the listeners, and may tick entry 0
                        // when nothing was chosen.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                MultiSpinner.this.getContext(), R.layout.spinnertext,
                                new String[] { getDisplayedValue() });
                        setAdapter(adapter);
                        if(statusListener!=null){
                            // Collects the generic names of ticked entries in index order; an
                            // entry whose name lookup throws is left out.
                            List<String> filtreName = new ArrayList<>();
                            for(int i = 0; i < selected.length; i++){
                                if(selected[i]){
                                    try {
                                        filtreName.add(mItems.get(i).getGenericName());
                                    } catch (Exception e){

                                    }
                                }
                            }
                            statusListener.onSpinnerClosed(filtreName);
                        }
                        if(listener!=null){
                            listener.onItemsSelected(selected);
                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Replaces the field with the saved copy, so an array obtained earlier from
                // getSelected no longer tracks the spinner.
                selected = selectedSaved;
            }
        });
        builder.show();
        // super.performClick is never called, so the Spinner's own drop-down does not open.
        return true;
    }

    /**
     * Entry 0 ticked gives its name; two or more ticks give the "several" label; exactly one tick
     * gives that entry's name; no tick ticks entry 0 and gives its name. For example,
     * [false,true,false,true] shows the several label, and [false,false,true] shows entry 2's
     * name, upper-cased.
     */
    private String getDisplayedValue(){
        String spinnerText = "";

        int cptSelected = 0;
        boolean allSelected = selected[0];
        for(boolean aSelected : selected){
            if(aSelected) cptSelected++;
        }

        //"TOUT ET PLUS" case
        if(allSelected){
            spinnerText = mItems.get(0).getName();
        }
        //"PLUSIEURS" case
        else if(cptSelected > 1){
            spinnerText = getContext().getString(R.string.label_filter_several);
        }
        //"ONE NEWS TYPE" case
        else if(cptSelected == 1){
            for(int i = 1; i < selected.length; i++){
                if(selected[i]) {
                    spinnerText = mItems.get(i).getName();
                    break;
                }
            }
        }
        //default case
        else{
            spinnerText = mItems.get(0).getName();
            // Side effect: an empty selection becomes "all" here, before any listener sees it.
            selected[0] = true;
        }

        return spinnerText.toUpperCase();
    }

    /**
     * Applies a new category list and selection, unless nothing usable was given or the names and
     * length match what is already set.
     */
    public void setItems(List<Category> itemsTmp, boolean[] selectedTmp, MultiSpinnerListener listener) {
        // A null listener keeps the one set earlier, which is how both updateItems overloads leave
        // it unchanged.
        if(listener != null){
            this.listener = listener;
        }

        // A missing selection for a non-empty list defaults to only entry 0 ticked; for an empty
        // list it stays null and the call returns.
        if(selectedTmp == null && itemsTmp != null && itemsTmp.size() > 0){
            selectedTmp = new boolean[itemsTmp.size()];
            selectedTmp[0] = true;
        }

        if(itemsTmp == null
                || selectedTmp == null
                || (selected != null && selectedTmp.length == selected.length && listToString(itemsTmp).equals(listToString(mItems)))){
            return;
        }

        this.mItems = new ArrayList<>(itemsTmp);
        this.selected = new boolean[selectedTmp.length];
        System.arraycopy(selectedTmp, 0, this.selected, 0, selectedTmp.length);

        // all text on the spinner
        final String defaultText = getDisplayedValue();
        adapter = new ArrayAdapter<>(getContext(), R.layout.spinnertext, new String[] { defaultText });
        setAdapter(adapter);
    }

    public void setStatusListener(StatusListener listener){
        statusListener = listener;
    }

    /**
     * Concatenates the names in order so that two lists can be compared; a null list gives the
     * empty string.
     */
    private String listToString(List<Category> list){
        if(list == null){
            return "";
        }

        String returnString = "";
        for(Category category : list){
            returnString += category.getName();
        }
        return returnString;
    }

    public void updateItems(List<Category> items){
        if(items != null){
            // Reuses the current selection; if its length differs from the new items, a fresh
            // selection with only "all" ticked is used instead.
            setItems(items, selected != null && selected.length == items.size() ? selected : null, null);
        }
    }

    /**
     * Applies an explicit selection, but setItems still ignores it when the names and length match
     * the current list.
     */
    public void updateItems(List<Category> newItems, boolean[] selectedFilter){
        if(newItems != null && selectedFilter != null){
            setItems(newItems, selectedFilter, null);
        }
    }

    /**
     * Returns the live array, not a copy, so writes by the caller change what the spinner holds.
     */
    public boolean[] getSelected() {
        return selected;
    }

    public interface MultiSpinnerListener {
        public void onItemsSelected(boolean[] selected);
    }

    /**
     * Opened is signalled before the dialog shows. Closed fires only after validate, with the
     * ticked entries' generic names, and never on cancel.
     */
    public interface StatusListener{
        public void onSpinnerOpened();
        public void onSpinnerClosed(List<String> filtres);
    }
}
