/*
 * Feeds filter items to a Spinner: the closed spinner shows only the item's icon, while each
 * dropdown row shows the icon plus its label at the given text size. Both views come from the same
 * layout through one bind method, which also applies the shared minimum height.
 */
package com.normetec.prismandroid.vue.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevio.prismandroid.R;

import java.util.List;

public class FiltreTypeAstreinteSpinnerAdapter extends ArrayAdapter<AstreinteFiltreItem> {

    private final LayoutInflater inflater;
    private final float tailleFont;
    private final int hauteur;

    public FiltreTypeAstreinteSpinnerAdapter(Context context, List<AstreinteFiltreItem> items, float tailleFont, int hauteur) {
        // Resource id 0 is never used for inflation, because both getView and getDropDownView
        // inflate their own layout in bind.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
        this.tailleFont = tailleFont;
        this.hauteur = hauteur;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, true);
    }

    /**
     * A recycled convertView can come from either mode since both use one layout, so label
     * visibility is set in both branches rather than relying on the inflated default.
     */
    private View bind(int position, View convertView, ViewGroup parent, boolean isDropDown) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.type_astreinte_filtre, parent, false);
        }

        AstreinteFiltreItem item = getItem(position);
        ImageView icon = convertView.findViewById(R.id.imgFiltre);
        TextView label = convertView.findViewById(R.id.txtFiltre);

        icon.setImageResource(item.getIconRes());
        if (isDropDown) {
            label.setVisibility(View.VISIBLE);
            label.setText(item.getLibelle());
            label.setTextSize(tailleFont);
        } else {
            label.setVisibility(View.GONE);
        }
        // setMinimumHeight takes pixels, so hauteur must already be converted from dp by the
        // caller.
        convertView.setMinimumHeight(hauteur);

        return convertView;
    }
}
