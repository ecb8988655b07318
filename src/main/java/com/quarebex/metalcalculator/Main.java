/*
 * Hosts the calculator's single screen: a drawer and toolbar around one container whose content is
 * swapped between the shape grid, a per-shape calculator, an other-apps list and an inline upgrade
 * page. Static tables list each shape with its input labels and icons, and pair metal names with
 * densities by index. The back flag records whether something other than the grid is showing, so
 * Back returns to the grid before the activity is left. Lifecycle and result callbacks are
 * forwarded to an HLib instance. The pro flag, a price string and user-saved densities persist in
 * the "data" SharedPreferences file.
 */
package com.quarebex.metalcalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class Main extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Each row is one shape: element 0 is the name shown on its grid tile and the rest are the
     * labels of its inputs, so "Pipe" takes two. A row's index is the shape type passed to Item,
     * and it must line up with the same row of itemImages and with the tile id arrays in elements.
     */
    static String[][] items = {
            {"Square bar", "Side" },
            {"Bar", "Side A","Side B" },
            {"Round bar", "Diameter" },
            {"Square tubing", "Side A","Side B", "Thickness" },
            {"Pipe", "Diameter","Thickness" },
            {"Ellipse", "Width", "Height" },
            {"T bar", "Side A","Side B", "Thickness T","Thickness U" },
            {"Beam", "Side A","Side B", "Thickness T","Thickness U" },
            {"Channel", "Side A","Side B", "Thickness T","Thickness U"},
            {"Angle", "Side A","Side B", "Thickness T" },
            {"Hexagonal bar", "Width" },
            {"Sheet", "Side A","Side B", "Thickness T" },
            {"Half circle", "Diameter" },
            {"Half ellipse", "Width", "Height"},
            {"Triangular bar", "Width", "Height" },
            {"Mesh", "Width", "Height","Thickness","Ratio (decimal)"},
            {"S bar", "Side A","Side B","Side C", "Thickness T"},
            {"U bar", "Side A","Side B","Side C","Thickness T"},
            {"Z bar","Side A","Side B","Thickness T" },
            {"V bar","Side A","Thickness T" },
            {"F bar","Side A","Side B","Thickness T"},
            {"E bar","Side A","Side B","Thickness T"},
    };
    /**
     * Parallel to items by row; element 0 is the small icon that elements puts on the tile.
     */
    static int itemImages[][] = {
            {R.drawable.block_small,R.drawable.square_bar_img},
            {R.drawable.bar_small,R.drawable.bar_img },
            {R.drawable.round_bar_small,R.drawable.round_bar_img },
            {R.drawable.hollow_block_small,R.drawable.square_tubing_img },
            {R.drawable.hollow_round_bar_small,R.drawable.pipe_img },
            {R.drawable.ellipse_small,R.drawable.ellipse_img },
            {R.drawable.t_bar_small,R.drawable.t_bar_img },
            {R.drawable.h_bar_small,R.drawable.beam_img },
            {R.drawable.channel_small,R.drawable.channel_img},
            {R.drawable.angle_small,R.drawable.angle_img },
            {R.drawable.hexagonal_bar_small,R.drawable.hexagonal_img },
            {R.drawable.sheet_small,R.drawable.sheet_img },
            {R.drawable.half_circle_small,R.drawable.half_circle_img },
            {R.drawable.half_ellipse_small,R.drawable.half_ellipse_img },
            {R.drawable.triangle_small,R.drawable.triangle_img },
            {R.drawable.mesh_small,R.drawable.mesh_img },
            {R.drawable.s_shape_small,R.drawable.s_img },
            {R.drawable.u_shape_small,R.drawable.u_img },
            {R.drawable.z_shape_small,R.drawable.z_img },
            {R.drawable.v_shape_small,R.drawable.v_img },
            {R.drawable.f_shape_small,R.drawable.f_img },
            {R.drawable.e_shape_small,R.drawable.e_img },
    };
    static String[][] outputNames = {{"Weight","Total weight","Total price"},{"Length","Total length","Total price"}};
    /**
     * Parallel to metalDensities by index, and both hold 27 entries, so "Steel" at index 18 pairs
     * with 7.85.
     */
    static String[] metals = {"Aluminium", "Beryllium", "Brass", "Bronze", "Cast iron", "Chromium", "Copper", "Gold","Iron", "Magnesium", "Molybdenum", "Nickel", "Niobium", "Lead", "Platinum", "Silver", "Stainless 300s", "Stainless 400s", "Steel", "Tantalum", "Teflon", "Tin", "Titanium", "Tungsten", "Zinc", "Zirconium", ""};
    static double[] metalDensities = {2.7, 1.85, 8.5, 8.2, 7.3, 7.19, 8.96, 19.32,7.87, 1.738, 10.28, 8.91, 8.57, 11.34, 21.45, 10.49, 8.1, 7.9, 7.85, 16.69, 2.2, 7.27, 4.51, 19.3,7.14, 6.52, -1};

    /**
     * Holds every swapped screen: changeFragment replaces fragments in it, and upgradeToPro adds a
     * view to it directly.
     */
    LinearLayout container;

    HLib mLib = new HLib();
    /**
     * True while any screen other than the shape grid is shown; onBackPressed reads it.
     */
    boolean back = false;
    /**
     * Densities the user saved through saveDensity; load restores them and save writes them.
     */
    ArrayList<DensityItem> densityItems = new ArrayList<DensityItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // load must come first, so that save writes back the restored pro flag and density list
        // rather than the empty startup state.
        load();
        save();

        container = findViewById(R.id.container);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        mLib.setup(this);
        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Shows the shape grid as the first screen and leaves back false.
        loadElements();
    }
    public void onStart() {
        super.onStart();
        // Finds the container again if it is still unset when the activity starts.
        if(container == null)
            container = findViewById(R.id.container);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mLib.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        mLib.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        mLib.onResume();
    }
    /**
     * Forwards every activity result to mLib without calling the superclass method.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        mLib.onActivityResult(requestCode,resultCode,data);
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, then returns to the grid from any other screen, and
        // leaves the activity only when the grid is showing.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(back) {
            loadElements();
            back = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.upgrade_to_pro) {
            upgradeToPro();
            return true;
        }else if (id == R.id.rate_app) {
            mLib.rateApp();
            return true;
        }else if (id == R.id.home) {
            // Home reloads the grid but, unlike the other two items, still falls through to the
            // superclass handler.
            loadElements();
        }
        return super.onOptionsItemSelected(item);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.upgrade_to_pro) {
            upgradeToPro();
        }else if (id == R.id.other_apps) {
            otherApps();
        }else if (id == R.id.rate_app) {
            mLib.rateApp();
        }else if (id == R.id.email) {
            mLib.email();
        }else if (id == R.id.website) {
            mLib.website();
        }else if (id == R.id.share) {
            share();
        }
        // The drawer is closed and true is returned for every item, including ids with no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    void itemClicked(int pos){
        // pos is the row index into items, so tapping the "Pipe" tile (row 4) opens Item with type
        // 4.
        Item item = new Item();
        item.setType(pos);
        changeFragment(item);
    }
    void loadElements(){
        elements fragment = new elements();
        // The grid's click handlers need this Main reference; without it, taps are ignored.
        fragment.setContext(this);
        changeFragment(fragment);
        // Must come after changeFragment, which sets back to true for every fragment.
        back = false;
    }
    /**
     * Rewrites the whole density list: the count goes under "dl" and entry i under "dn"+i and
     * "dv"+i, so two items write dn0, dv0, dn1 and dv1. Densities are stored as floats, so a saved
     * 7.85 reads back as the nearest float, not the exact double.
     */
    void save(){
        SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
        editor.putBoolean("hasPro", HLib.hasProVersion);
        editor.putString("price", mLib.iapHandler.prices[0]);
        editor.putInt("dl",densityItems.size());
        for(int i =0; i < densityItems.size();i++){
            editor.putString("dn"+i,densityItems.get(i).name);
            editor.putFloat("dv"+i,(float)densityItems.get(i).density);
        }
        editor.apply();
    }
    /**
     * Reads only the first "dl" entries, so keys left over from a longer earlier list are ignored.
     * A missing name reads as "" and a missing density as 0. The price goes into the static
     * HLib.IAPHandler.storedPrices slot, while save reads from mLib.iapHandler.prices.
     */
    void load(){
        SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);
        HLib.hasProVersion = prefs.getBoolean("hasPro",false);
        HLib.IAPHandler.storedPrices[0] = prefs.getString("price","");

        int densityLength = prefs.getInt("dl",0);
        // Cleared first so that repeated loads do not duplicate entries.
        densityItems.clear();
        for(int i =0; i <densityLength;i++){
            String name = prefs.getString("dn"+i,"");
            double density = prefs.getFloat("dv"+i,0f);
            densityItems.add(new DensityItem(name,density));
        }
    }
    /**
     * Does nothing once pro is owned. Otherwise it inflates the pro_content page straight into the
     * container, not as a fragment, and sets back so that Back returns to the grid.
     */
    void upgradeToPro(){
        if(HLib.hasProVersion)
            return;
        back=true;
        container.removeAllViews();

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater == null)
            return;
        View content = inflater.inflate(R.layout.pro_content, container,false);

        View buyButton = content.findViewById(R.id.button);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyPro();
            }
        });
        container.addView(content);
    }
    void buyPro(){
        if(HLib.hasProVersion)
            return;
        // Buys the product at index 0, the same index whose price save stores.
        mLib.iapHandler.purchase(this, mLib.iapHandler.getSKU(0));
    }
    private void otherApps(){
        otherApps fragment = new otherApps();
        changeFragment(fragment);
        back=true;
    }
    /**
     * Offers a plain-text recommendation through the system chooser; any exception is caught and
     * ignored.
     */
    private void share() {
        try{
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Metal calculator for Android");
            String sAux = "Let me recommend you this application\n\n";
            sAux = sAux + "https://www.appmaker.example/link?l=mc_a";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Choose sharing method"));
        }catch (Exception e){

        }
    }
    private void changeFragment(Fragment newFragment) {
        // Set for every fragment; loadElements clears it again for the grid.
        back=true;
        try{
            // Clearing first removes views that were added directly, such as the upgrade page,
            // because a fragment replace alone does not remove them.
            container.removeAllViews();
            Bundle args = new Bundle();
            // Every fragment gets an empty argument bundle.
            newFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is tagged with its class name, and any exception in the transaction is
            // caught and ignored.
            transaction.replace(R.id.container, newFragment, newFragment.getClass().getName());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }catch (Exception e){

        }


    }
    /**
     * Appends the entry and persists the full list at once, so a duplicate name is stored as a
     * second entry.
     */
    void saveDensity(String name, double density){
        densityItems.add(new DensityItem(name,density));
        save();
    }
    /**
     * One user-saved density with its display name.
     */
    class DensityItem {
        String name;
        double density;
        DensityItem(String name, double density) { this.name = name; this.density = density; }
    }
}
