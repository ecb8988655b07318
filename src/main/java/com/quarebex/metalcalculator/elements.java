/*
 * Builds the shape grid shown by Main. It inflates the free or pro layout according to
 * HLib.hasProVersion, fills tile i's label and icon from row i of Main.items and Main.itemImages,
 * and sends a tap on tile i to Main.itemClicked(i). The free layout wires only the first 12 tiles
 * and keeps an upgrade button, while the pro layout wires all 22 and drops that button. Taps do
 * anything only after setContext has given the fragment its host Main.
 */
package com.quarebex.metalcalculator;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class elements extends Fragment {

    /**
     * Stays null unless setContext is called; each click handler checks it, so taps on a grid with
     * no context do nothing.
     */
    Main context;
    /**
     * tileIds, labelIds and imageIds are parallel, with one entry per row of Main.items.
     * All three must keep the same length as items.
     */
    int tileIds[] = {R.id.item0, R.id.item1, R.id.item2,R.id.item3,R.id.item4,R.id.item5,R.id.item6,R.id.item7,R.id.item8,R.id.item9,R.id.item10,R.id.item11,R.id.item12,R.id.item13,R.id.item14,R.id.item15,R.id.item16,R.id.item17,R.id.item18,R.id.item19,R.id.item20,R.id.item21};
    int labelIds[] = {R.id.item0text, R.id.item1text, R.id.item2text,R.id.item3text,R.id.item4text,R.id.item5text,R.id.item6text,R.id.item7text,R.id.item8text,R.id.item9text,R.id.item10text,R.id.item11text,R.id.item12text,R.id.item13text,R.id.item14text,R.id.item15text,R.id.item16text,R.id.item17text,R.id.item18text,R.id.item19text,R.id.item20text,R.id.item21text};
    int imageIds[] = {R.id.item0image, R.id.item1image, R.id.item2image,R.id.item3image,R.id.item4image,R.id.item5image,R.id.item6image,R.id.item7image,R.id.item8image,R.id.item9image,R.id.item10image,R.id.item11image,R.id.item12image,R.id.item13image,R.id.item14image,R.id.item15image,R.id.item16image,R.id.item17image,R.id.item18image,R.id.item19image,R.id.item20image,R.id.item21image};

    void setContext(Main context){
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        if(!HLib.hasProVersion) {
            rootView = inflater.inflate(R.layout.fragment_elements, container, false);

            // Only indices 0 to 11, "Square bar" through "Sheet", are wired in the free layout.
            for(int i =0; i < 12;i++) {
                // Each iteration makes its own final copy, so every listener keeps its own tile
                // index rather than the loop counter.
                final int index = i;
                rootView.findViewById(tileIds[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (context != null)
                            context.itemClicked(index);
                    }
                });
                ((TextView) rootView.findViewById(labelIds[i])).setText(Main.items[i][0]);
                ((ImageView) rootView.findViewById(imageIds[i])).setImageResource(Main.itemImages[i][0]);
            }
        }else{
            rootView = inflater.inflate(R.layout.fragment_elements_pro, container, false);

            // All 22 tiles, bounded by tileIds.length, which must match the row count of
            // Main.items.
            for (int i =0; i < tileIds.length;i++) {
                final int index = i;
                rootView.findViewById(tileIds[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (context != null)
                            context.itemClicked(index);
                    }
                });
                ((TextView) rootView.findViewById(labelIds[i])).setText(Main.items[i][0]);
                ((ImageView) rootView.findViewById(imageIds[i])).setImageResource(Main.itemImages[i][0]);
            }
        }
        // In pro, the upgrade button is removed from ProRateBar, so it takes no space.
        if(HLib.hasProVersion){
            LinearLayout proRateBar = rootView.findViewById(R.id.ProRateBar);
            proRateBar.removeView(rootView.findViewById(R.id.proButton));
        }else{
            View proButton = rootView.findViewById(R.id.proButton);
            proButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context != null)
                        context.upgradeToPro();
                }
            });
        }
        // The rate button is wired in both layouts.
        View rateButton = rootView.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context != null)
                    context.mLib.rateApp();
            }
        });
        return rootView;
    }
}
