/*
 * Turns a list of model objects into a flat ListView row list in which a header row, built from
 * getSection, comes before each run of objects that share a section. updateDatas sorts the
 * caller's list in place with this adapter's compare, so that equal sections sit together.
 * updateSection then builds _shownItem and records the header positions in _sectionIdx. getView,
 * getItemViewType and isEnabled look positions up in _sectionIdx to choose the header or element
 * view, its view type, and whether the row is clickable.
 */
package com.pritalia.ui.common.genericlistadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritalia.helper.Utils;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementViewFactory;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListSectionViewFactory;
import com.pritalia.ui.common.genericlistadapter.generic.GenericSectionResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter to fill listview with element whith the same sort of datas
 *
 *
 * @param <T> Elements view used inside the list view
 * @param <M> Java object type
 */
public abstract class ListSectionBaseAdapter<T extends View & GenericListElementView<M>, M, N extends View & GenericListElementView<O> , O> extends
        BaseAdapter
        implements GenericSectionResolver<M, O>, GenericListElementViewFactory<T>, GenericListSectionViewFactory<N>, Comparator<M>
{
    /**
     * Passed unchanged to every bind call, and reset to -1 whenever a non-empty list is loaded.
     */
    protected int                     selectedPosition = -1;
    // Liste des objets sous-jacents
    protected List<M>                 _objectList      = null;
    // Liste des positions où se trouve les titres de sections
    protected List<Integer>           _sectionIdx      = null;
    // Liste des objets à afficher à l'écran
    protected List<Object>            _shownItem       = null;


    /**
     * @param objects : objects to display inside the listview
     */
    public ListSectionBaseAdapter( Context ctx, List<M> objects)
    {
        // The first load uses sections, so the list is sorted at construction.
        updateDatas(objects);
    }

//    ===================
//       BASE ADAPTER
//    ===================

    @Override
    public final int getCount()
    {
        return _shownItem != null ? _shownItem.size() : 0;
    }

    @Override
    public final Object getItem(int position)
    {
        // Positions at or past the end return null instead of throwing.
        return _shownItem != null && position < this.getCount() ? _shownItem.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View retView;
        // A convertView is reused as is; ListView hands back only views of the same
        // getItemViewType, so a header view is never bound to an element.
        if (_sectionIdx.contains(position)) {
            retView = convertView != null ? convertView : buildSectionView(parent.getContext());
            @SuppressWarnings("unchecked")
            GenericListElementView<O> genericListElementview = (GenericListElementView<O>) retView;
            @SuppressWarnings("unchecked")
            O object = (O) getItem(position);
            genericListElementview.bind(object , position, selectedPosition);
        } else {
            retView = convertView != null ? convertView : buildElementView(parent.getContext());
            @SuppressWarnings("unchecked")
            GenericListElementView<M> genericListElementview = (GenericListElementView<M>) retView;
            @SuppressWarnings("unchecked")
            M object = (M) getItem(position);
            genericListElementview.bind(object, position, selectedPosition);
        }
        return retView;
    }

//    ======================
//     LIST OBJECT MANAGER
//    ========================

    public void updateDatas(List<M> objects , boolean needSections) {

        _objectList = objects;
        _shownItem = (List<Object>)_objectList;
        // For a null or empty list, _sectionIdx and selectedPosition keep their previous values
        // while _shownItem becomes that list.
        if (Utils.isNotEmptyList(objects)) {

            if(needSections) {
                // Sorting first groups equal sections together; unsorted input with sections A, B,
                // A would produce the header A twice.
                Collections.sort(objects, this);
            }

            selectedPosition = -1;
            if(needSections)
                updateSection();
            else
                _sectionIdx = new ArrayList<Integer>();
        }
        notifyDataSetChanged();
    }
    public void updateDatas(List<M> objects) {
        updateDatas(objects,true);
    }
    /**
     * Met à jour le champ _shownItem selon les données actuelles<br/>
     */
    private final void updateSection() {
        // Example: objects a1, a2, b1 with sections A, A, B give the shown rows A, a1, a2, B, b1
        // and header positions 0 and 3; position counts both headers and objects.
        List<Object> tmpItems = new ArrayList<Object >();
        List<Object> sections = new ArrayList<Object >();
        Set<Integer> sectionIdx = new LinkedHashSet<>();

        Object lastSection = null;
        int position = 0;
        if( _objectList != null && _objectList.size() > 0 ) {
            for (M obj : _objectList) {
                // Sections are compared with equals, so two distinct but equal section objects
                // merge under one header.
                if (lastSection == null || !lastSection.equals(getSection(obj))) {
                    lastSection = getSection(obj);
                    sectionIdx.add(position++);
                    tmpItems.add(lastSection);
                }
                tmpItems.add(obj);
                position++;
            }
        }
        _shownItem = tmpItems;
        _sectionIdx =new ArrayList<>(sectionIdx );
    }

//    ===============================================
//       GESTION DES ENTREES NON CLIQUABLE
//    ===============================================

    @Override
    public int getViewTypeCount() {
        // Two types: 0 for elements and 1 for section headers, matching getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return _sectionIdx != null && _sectionIdx.contains(position) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return _sectionIdx.contains(position) ? false : true;
    }


    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, which is how headers are made
        // unclickable.
        return false;
    }
}
