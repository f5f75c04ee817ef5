/*
 * AlphabeticListAdapter implements this with the normalized first letter of each element's text,
 * or "#".
 */
package com.pritalia.ui.common.genericlistadapter.generic;

/**
 * Tells which section an element belongs to. Elements with equal sections are grouped under one
 * header.
 *
 * @param <M> type of the element
 * @param <O> type of the section
 */
public interface GenericSectionResolver<M, O> {

    O getSection(M obj);
}
