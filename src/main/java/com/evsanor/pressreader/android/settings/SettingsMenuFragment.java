/*
 * Abstract settings menu built as a single-choice list. The adapter holds getItemsCount() empty
 * strings only to size the list, and the subclass sets each row's text in setItemLabel as the row
 * is drawn. selectDefaultItem runs after the adapter is set, so the subclass can check a starting
 * row.
 */
package com.evsanor.pressreader.android.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

/**
 * The settings' left menu: getItemsCount() rows, each labelled by setItemLabel. A click checks its
 * row; selectDefaultItem picks the first one once the list is filled.
 */
public abstract class SettingsMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView leftMenu = new ListView(getActivity());
        // With single choice and the activated row layout, the checked row is drawn as activated.
        leftMenu.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        leftMenu.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1,
                Collections.nCopies(getItemsCount(), "")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_activated_1 is a TextView, so the cast holds.
                TextView label = (TextView) super.getView(position, convertView, parent);
                setItemLabel(position, label);
                return label;
            }
        });
        // Called after setAdapter so the rows exist to be selected.
        selectDefaultItem(leftMenu);
        return leftMenu;
    }

    protected abstract int getItemsCount();

    protected abstract void setItemLabel(int position, TextView label);

    protected abstract void selectDefaultItem(ListView leftMenu);
}
