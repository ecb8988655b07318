/*
 * Shows a list of other apps fetched from a web service. onStart starts a background thread that
 * downloads the list, whose entries are separated by "$$" and whose fields, split on "##", are
 * name, image URL and package id. The thread clears the list container, then downloads each
 * entry's icon itself and posts the finished row to the UI thread. Tapping a row opens its store
 * page, falling back to a web link if no app handles the market URI.
 */
package com.quarebex.metalcalculator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class otherApps extends Fragment {

    View rootView;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_other_apps, container, false);
        return rootView;
    }
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is fetched again each time the fragment becomes
        // visible.
        HLib.LogFireBaseEvent("other_apps");

        // Network calls may not run on the UI thread, so the fetch and the icon downloads happen
        // here and only view changes are posted back.
        new Thread(new Runnable() {
            public void run() {
                try{
                    String response  = HLib.makeWebServiceCall("https://www.appmaker.example/php/other-apps?origin=mc&store=android");
                    // A response of two characters or fewer counts as empty and leaves the current
                    // list untouched.
                    if(response.length() > 2){
                        // Splits on the literal "$$", which the regex must escape; for example
                        // "A##i##p.a$$B##j##p.b" yields two entries.
                        final String apps[] = response.split("\\$\\$");

                        // The fragment may have been detached by the time the download finishes.
                        if (getActivity() == null)
                            return;

                        // This is posted before any addApp row, and the UI thread runs posts in
                        // order, so the old rows are cleared before the new ones are added.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    LinearLayout myLayout = getActivity().findViewById(R.id.otherappscontainer);
                                    if(myLayout != null)
                                        myLayout.removeAllViews();
                                }catch (Exception e){ e.printStackTrace(); }
                            }
                        });
                        // Entries are added one at a time in response order, each after its own
                        // icon download.
                        for(String app : apps)
                            addApp(app);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }).start();
    }


    private void addApp(String name){
        if(getActivity() == null)
            return;
        // An entry without exactly three "##" fields is skipped; "A##i" splits into two parts and
        // adds nothing.
        final String str[] = name.split("##");
        if(str.length == 3) {
            final String imgUrl = str[1];
            final String appName = str[0];
            final String packageId = str[2];

            // The container is passed only for layout parameters; the row is attached later on the
            // UI thread.
            final View item = LayoutInflater.from(getContext()).inflate(R.layout.otherapps, getActivity().findViewById(R.id.otherappscontainer), false);
            final ImageView mImage = item.findViewById(R.id.mImage);
            // If the icon fails to download, the exception is swallowed and the row is still
            // added, just without an image.
            try {
                URL url = new URL(imgUrl);
                InputStream stream = url.openConnection().getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(stream);
                stream.close();
                mImage.setImageBitmap(bmp);
            } catch (Exception ex) {}

            TextView text = item.findViewById(R.id.mText);
            text.setText(appName);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tries the store app first, through the market URI.
                    Uri uri = Uri.parse("market://details?id=" + packageId);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    // These flags open the store as a separate task that is not kept in history.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        try {
                            // With no app for the market URI, the same package opens as a web
                            // page; any failure there is ignored.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageId)));
                        } catch (Exception ex) {
                        }
                    }
                }
            });

            // Views must be added on the UI thread; the container is looked up again there, and
            // the row is skipped if it is missing.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        LinearLayout myLayout = getActivity().findViewById(R.id.otherappscontainer);
                        if (myLayout != null)
                            myLayout.addView(item);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
