/*
 * Shows one metal shape as a calculator screen: fields for the shape's sizes plus length or total
 * weight, quantity and price, and read-only results. Each editable field and each result is an
 * Input or Output that pairs an EditText with a unit Spinner and keeps the factor for the chosen
 * unit, so values are read in meters, kilograms or prices per kilogram. Text edits, unit changes
 * and metal choices call calculate, which gets the cross-section area from getSurfaceArea,
 * combines it with length or weight and density, and writes results back through the Outputs.
 * setType must be called before onCreateView, because type picks the fields, the formula and the
 * image.
 */
package com.quarebex.metalcalculator;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Acts as its own listener for metal selection, for text changes in every Input field and for
 * focus changes; the text and focus callbacks always run calculate.
 */
public class Item extends Fragment implements AdapterView.OnItemSelectedListener, TextWatcher, View.OnFocusChangeListener {

    //shape types
    final static int TYPE_SQUARE_BAR = 0, TYPE_FLAT_BAR = 1, TYPE_ROUND_BAR = 2, TYPE_SQUARE_TUBING = 3, TYPE_PIPE = 4, TYPE_ELLIPSE = 5,
    TYPE_T_BAR = 6, TYPE_BEAM = 7, TYPE_CHANNEL = 8, TYPE_ANGLE = 9, TYPE_HEXAGONAL_BAR = 10, TYPE_SHEET = 11, TYPE_HALF_CIRCLE = 12, TYPE_HALF_ELLIPSE = 13,
    TYPE_TRIANGLE = 14, TYPE_MESH = 15, TYPE_S = 16, TYPE_U = 17, TYPE_Z = 18, TYPE_V = 19, TYPE_F = 20, TYPE_E = 21;

    //mode types
    final static int MODE_LENGTH = 0, MODE_WEIGHT = 1, MODE_NONE = 2;

    //if there was an error while calculating surface area
    final static double ERROR = Double.MAX_VALUE;
    //if there was not enough data entered while calculating surface area
    final static double NOT_ENOUGH_DATA = Double.MIN_VALUE;
    /**
     * These sentinels travel in the same doubles as real values: Input.getValue returns ZERO for
     * an empty field and Double.MAX_VALUE (equal to ERROR) for text that does not parse, and
     * getSurfaceArea turns a ZERO field into NOT_ENOUGH_DATA. They are the largest double, the
     * smallest positive double and the smallest normal double, far from ordinary sizes.
     */
    final static double ZERO = Double.MIN_NORMAL;


    /**
     * Shape index set by setType; it indexes Main.items, Main.itemImages and the formula switch in
     * getSurfaceArea.
     */
    int type = 0;
    /**
     * MODE_LENGTH computes weight from a length, MODE_WEIGHT computes length from a total weight;
     * the value also indexes Main.outputNames.
     */
    int mode = MODE_LENGTH;
    double divider = 1.0;
    /**
     * Density in g/cm3 used by calculate, taken from the metal list or typed in changeDensity.
     */
    double densityValue = 1.0;
    /**
     * Position in the combined metal list (custom entries first), read by removeCustomMetal.
     */
    int metalPosition = 0;

    //UI elements
    Spinner metalSelector;
    Button lengthButton, weightButton;
    ImageView image;
    ImageButton addMetal, removeMetal;
    LinearLayout inputContainer, input2Container, outputContainer;

    EditText density;

    //consists of Input class array
    //it links EditText with Spinner
    ArrayList<Input> inputs = new ArrayList<>();

    //consists of Output class array
    //it links EditText with Spinner
    ArrayList<Output> outputs = new ArrayList<>();

    //consists of Input class array
    //it links EditText with Spinner
    ArrayList<Input> inputs2 = new ArrayList<>();

    void setType(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item, container, false);

        metalSelector = rootView.findViewById(R.id.metalSelector);
        if (getActivity() != null) {
            loadSpinner();
            metalSelector.setOnItemSelectedListener(this);
        }
        // Index 0 of the combined list is the first custom metal if there is one, otherwise the
        // first standard metal.
        densityValue = getMetalValues()[0];

        inputContainer = rootView.findViewById(R.id.inputContainer);
        input2Container = rootView.findViewById(R.id.input2Container);
        outputContainer = rootView.findViewById(R.id.outputContainer);

        image = rootView.findViewById(R.id.shapeImage);
        image.setImageResource(Main.itemImages[type][1]);

        density = rootView.findViewById(R.id.densityText);
        lengthButton = rootView.findViewById(R.id.lengthButton);
        weightButton = rootView.findViewById(R.id.weightButton);

        addMetal = rootView.findViewById(R.id.addMetal);
        removeMetal = rootView.findViewById(R.id.removeMetal);

        removeMetal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCustomMetal();
            }
        });

        // The remove button starts collapsed; onItemSelected expands it only for custom entries.
        showRemove(false);

        addMetal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddMetalDialog();
            }
        });

        lengthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sheet and mesh have no length or weight field, so the mode buttons do nothing
                // for them.
                if (type == TYPE_SHEET || type == TYPE_MESH)
                    return;

                mode = MODE_LENGTH;
                // Each reload clears its list and inflates fresh fields, so switching mode
                // discards every typed value and resets quantity to 1.
                reloadInputs();
                reloadInputs2();
                reloadOutputs();
                // The darker grey marks the active mode.
                lengthButton.setBackgroundColor(Color.parseColor("#AAAAAA"));
                weightButton.setBackgroundColor(Color.parseColor("#DDDDDD"));
            }
        });

        if (type == TYPE_SHEET || type == TYPE_MESH) {
            // The weight button shows a dash for shapes that have no mode choice.
            weightButton.setText("-");
        }

        weightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == TYPE_SHEET || type == TYPE_MESH)
                    return;

                mode = MODE_WEIGHT;
                reloadInputs();
                reloadInputs2();
                reloadOutputs();
                lengthButton.setBackgroundColor(Color.parseColor("#DDDDDD"));
                weightButton.setBackgroundColor(Color.parseColor("#AAAAAA"));
            }
        });

        density.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDensity();
            }
        });

        reloadInputs();
        reloadInputs2();
        reloadOutputs();

        return rootView;
    }

    /**
     * Stores a custom metal through the Main activity; when the fragment has no activity nothing
     * is stored.
     */
    private void saveDensity(String name, double density) {
        if (getActivity() == null)
            return;

        ((Main)getActivity()).saveDensity(name, density);
    }

    //it creates unit for size input
    private void createItem(String name, int inputType) {
        if (getActivity() == null)
            return;

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;

        // The Input takes this fragment as its text listener, so typing in the new field runs
        // calculate.
        Input input = new Input(this, inputType);

        View child = inflater.inflate(R.layout.item_unit, inputContainer, false);
        ((TextView) child.findViewById(R.id.name)).setText(name);
        EditText editText = child.findViewById(R.id.input);
        Spinner spinner = child.findViewById(R.id.spinner);

        input.setEditText(editText);
        // Listed before its spinner is set, since selecting a unit may recompute at once.
        inputs.add(input);
        // Weight fields (inputType 1) start on kg, index 1 of the weight units; length fields
        // start on mm and unitless fields on their single blank unit.
        input.setSpinner(spinner, inputType == 1 ? 1 : 0);
        inputContainer.addView(child);
    }

    //it creates unit for output elements
    private void createOutputItem(String name, int inputType) {
        if (getActivity() == null)
            return;

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;

        Output output = new Output(inputType);

        View child = inflater.inflate(R.layout.item_unit, outputContainer, false);
        ((TextView) child.findViewById(R.id.name)).setText(name);
        EditText editText = child.findViewById(R.id.input);
        Spinner spinner = child.findViewById(R.id.spinner);

        // setEditText makes the field read-only and, unlike Input, adds no text listener, so
        // writing a result does not call calculate again.
        output.setEditText(editText);
        output.setSpinner(spinner, inputType == 1 ? 1 : 0);
        outputs.add(output);
        outputContainer.addView(child);
    }

    private void reloadInputs() {

        inputContainer.removeAllViews();
        inputs.clear();
        // Entries from index 1 of the shape's row in Main.items become fields in order, and that
        // order fixes which v index each formula in getSurfaceArea reads.
        for (int i = 1; i < Main.items[type].length; i++) {
            int inputType = 0;
            // The fourth mesh field is unitless because the formula uses it as a fraction in (1.0
            // - v[3]); 0.4 keeps 60 percent of v[0]*v[1]*v[2].
            if (type == TYPE_MESH && i == 4) {
                inputType = 2;
            }
            createItem(Main.items[type][i], inputType);
        }
        // The length or weight field is added last, which lets calculate read it at inputs.size()
        // - 1.
        if (type != TYPE_SHEET && type != TYPE_MESH) {
            if (mode == MODE_LENGTH) {
                createItem("length", 0);
            } else if (mode == MODE_WEIGHT) {
                createItem("weight (total)", 1);
            }
        }

    }

    private void reloadInputs2() {

        input2Container.removeAllViews();
        inputs2.clear();

        if (getActivity() == null)
            return;

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;

        // Quantity is unitless (type 2) and starts at 1.
        Input input = new Input(this, 2);

        View child = inflater.inflate(R.layout.item_unit, input2Container, false);
        ((TextView) child.findViewById(R.id.name)).setText(R.string.quantity);
        EditText editText = child.findViewById(R.id.input);
        editText.setText("1");
        Spinner spinner = child.findViewById(R.id.spinner);

        input.setEditText(editText);
        input.setSpinner(spinner, 0);
        // Inverted inputs multiply by the unit factor instead of dividing, which suits a count and
        // a price per unit of weight.
        input.setInverted();
        inputs2.add(input);
        input2Container.addView(child);


        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;

        // Price uses the weight units and starts on kg; a price of 0.5 per g reads as 0.5 * 1000 =
        // 500 per kg.
        input = new Input(this, 1);

        child = inflater.inflate(R.layout.item_unit, input2Container, false);
        ((TextView) child.findViewById(R.id.name)).setText(R.string.price);
        editText = child.findViewById(R.id.input);
        spinner = child.findViewById(R.id.spinner);

        input.setEditText(editText);
        input.setSpinner(spinner, 1);
        input.setInverted();
        inputs2.add(input);
        input2Container.addView(child);

    }

    private void reloadOutputs() {

        outputContainer.removeAllViews();
        outputs.clear();
        // Output 0 holds the single-item result, output 1 the total for the quantity and output 2
        // the value, as calculate fills them.
        for (int i = 0; i < 3; i++) {
            // In length mode outputs 0 and 1 are weights, in weight mode they are lengths, and
            // output 2 is unitless in both.
            int inputType = 1;
            if (mode == MODE_WEIGHT) {
                inputType = 0;
            }
            if (i == 2) {
                inputType = 2;
            }
            createOutputItem(Main.outputNames[mode][i], inputType);
        }

    }

    private void loadSpinner() {

        if (getActivity() == null)
            return;

        // getMetalArray lists custom metals before standard ones in the same order as
        // getMetalValues, so one spinner position indexes both.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getMetalArray());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        metalSelector.setAdapter(adapter);
        // Resetting to position 0 can fire onItemSelected, which loads that entry's density and
        // recalculates.
        metalSelector.setSelection(0);

    }

    private void showRemove(boolean value) {
        // The button is shrunk to zero size to hide it and given wrap-content width to show it.
        if (value)
            removeMetal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        else
            removeMetal.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }

    private void removeCustomMetal() {

        Main activity = (Main) getContext();
        if (activity == null)
            return;

        // metalPosition indexes the combined list, and only positions below densityItems.size()
        // are custom entries, so standard metals are never removed.
        if (metalPosition < activity.densityItems.size()) {
            activity.densityItems.remove(metalPosition);
            loadSpinner();
            metalSelector.setSelection(0);
            activity.save();
        }
    }

    //main calculate function that will be performed
    //every time user change some value
    private void calculate() {
        // The area is in square meters because every Input value is already converted to meters.
        double area = getSurfaceArea();
        double lengthOrWeight = 1.0;

        // Sheet and mesh have no length/weight field; their area formula already multiplies three
        // sizes, so lengthOrWeight stays 1.0.
        if (type != TYPE_SHEET && type != TYPE_MESH) {
            lengthOrWeight = getInputValues()[inputs.size() - 1];
        }

        // Text that does not parse shows the error string in the first output and blanks the
        // others.
        if (area == ERROR || lengthOrWeight == ERROR) {
            for (int i = 0; i < outputs.size(); i++) {
                if (i == 0) {
                    outputs.get(i).setText(getString(R.string.error));
                } else {
                    outputs.get(i).setText("");
                }
            }
        } else if (area == NOT_ENOUGH_DATA || lengthOrWeight == ZERO) {
            // Missing data, including an empty length or weight field, blanks every output.
            for (int i = 0; i < outputs.size(); i++) {
                outputs.get(i).setText("");
            }
        } else {
            if (mode == MODE_LENGTH) {
                // Square meters times meters times g/cm3 times 1000 gives kilograms: a 20 mm
                // square bar 1 m long at 7.85 gives 0.0004 * 1 * 7.85 * 1000 = 3.14 kg.
                double singleWeight = area * lengthOrWeight * densityValue * 1000.0;
                outputs.get(0).setValue(singleWeight);
                // weight stays 0.0 when the quantity is missing, which also blanks the value
                // output below.
                double weight = 0.0, q=0.0;
                double inputQuantity = inputs2.get(0).getValue();
                // ZERO marks an empty field and Double.MAX_VALUE one that does not parse.
                if (inputQuantity == ZERO || inputQuantity == Double.MAX_VALUE) {
                    outputs.get(1).setText("");
                } else {
                    // Quantity is truncated, so 2.7 counts as 2. Below 1 it becomes 0, and then
                    // output 1 and output 2 are cleared.
                    q = (int)inputQuantity;
                    weight = singleWeight * q;
                    if (weight != 0.0) {
                        //weight
                        outputs.get(1).setValue(weight);
                    } else {
                        outputs.get(1).setText("");
                    }
                }
                double inputCost = inputs2.get(1).getValue();
                if (inputCost == ZERO || inputCost == Double.MAX_VALUE) {
                    outputs.get(2).setText("");
                } else {
                    // The price is per kg after the Input's conversion, so 6.28 kg at 2 per kg
                    // gives 12.56.
                    double value = weight * inputCost;
                    if (weight != 0.0) {
                        //value of product
                        outputs.get(2).setValue(value);
                    } else {
                        outputs.get(2).setText("");
                    }
                }

            } else if (mode == MODE_WEIGHT) {
                // Reverses the length formula: 3.14 kg of the same 20 mm bar at 7.85 gives 3.14 /
                // (0.0004 * 7.85 * 1000) = 1 m in total.
                double totalLength = lengthOrWeight / (area * densityValue * 1000.0);
                outputs.get(1).setValue(totalLength);
                double inputQuantity = inputs2.get(0).getValue();
                // -1 marks a missing, unreadable or below 1 quantity; costPerKg uses -1 the
                // same way.
                double q = -1;

                if (inputQuantity == ZERO || inputQuantity == Double.MAX_VALUE || inputQuantity < 1) {
                    outputs.get(0).setText("");
                    outputs.get(2).setText("");
                } else {
                    q = (int)inputQuantity;
                }

                double inputCost = inputs2.get(1).getValue();
                double costPerKg = -1;
                if (inputCost == ZERO || inputCost == Double.MAX_VALUE) {
                    outputs.get(2).setText("");
                } else {
                    costPerKg = inputCost;
                }

                // With q at -1 this quotient is negative, but it is only shown when q is not -1.
                double singleLength = totalLength / q;
                // The value is the entered total weight times the price per kg, so it does not
                // depend on quantity.
                double value = lengthOrWeight * costPerKg;
                if (q != -1) {
                    //single meters
                    outputs.get(0).setValue(singleLength);
                    //value of product
                    if (costPerKg != -1) {
                        outputs.get(2).setValue(value);
                    } else {
                        outputs.get(2).setText("");
                    }
                } else {
                    outputs.get(0).setText("");
                }
            }
        }
    }

    private double[] getInputValues() {
        // Values come back in Input order, in meters or kilograms, or as the ZERO and
        // Double.MAX_VALUE sentinels.
        double[] values = new double[inputs.size()];
        for (int i = 0; i < inputs.size(); i++) {
            values[i] = inputs.get(i).getValue();
        }
        return values;
    }

    //returns surface area in meters
    private double getSurfaceArea() {
        double value = ERROR;
        double[] v = getInputValues();

        //check all fields for errors
        for (double aV : v) {
            // The loop returns at the first sentinel it meets, so an empty field before an
            // unreadable one gives NOT_ENOUGH_DATA; the length or weight field is checked too.
            if (aV == Double.MAX_VALUE) {
                return ERROR;
            } else if (aV == ZERO) {
                return NOT_ENOUGH_DATA;
            }
        }

        // A formula that reads past the end of v, when the shape has fewer fields than it expects,
        // throws into the catch and yields ERROR.
        try {
            switch (type) {
                case TYPE_SQUARE_BAR:
                    value = v[0] * v[0];
                    break;
                case TYPE_FLAT_BAR:
                    value = v[0] * v[1];
                    break;
                case TYPE_ROUND_BAR:
                    value = Math.pow(v[0]*0.5, 2.0) * Math.PI;
                    break;
                case TYPE_SQUARE_TUBING:
                    // Outer rectangle minus the hollow, which is smaller by twice the wall in each
                    // direction: 40 x 20 x 2 mm gives 0.0008 - 0.036 * 0.016 = 0.000224 m2.
                    value = v[0] * v[1] - (v[0] - v[2] * 2.0) * (v[1] - v[2] * 2.0);
                    break;
                case TYPE_PIPE:
                    // Outer circle of diameter v[0] minus the bore, whose radius is the outer
                    // radius less the wall v[1].
                    value = Math.pow(v[0]*0.5, 2.0) * Math.PI - Math.pow(v[0]*0.5 - v[1], 2.0) * Math.PI;
                    break;
                case TYPE_ELLIPSE:
                    // Ellipse area pi*a*b with a and b as halves of the full axes v[0] and v[1],
                    // hence the 0.25.
                    value = v[0] * Math.PI * v[1] * 0.25;
                    break;
                case TYPE_HALF_CIRCLE:
                    value = Math.pow(v[0]*0.5, 2.0) * Math.PI * 0.5;
                    break;
                case TYPE_HALF_ELLIPSE:
                    value = v[0] * Math.PI * v[1] * 0.25;
                    break;
                case TYPE_ANGLE:
                    // One leg at full length plus the other leg less the shared corner: 50 x 50 x
                    // 5 mm gives 250 + 225 = 475 mm2.
                    value = v[1] * v[2] + (v[0] - v[2]) * v[2];
                    break;
                case TYPE_T_BAR:
                    value = v[0] * v[3] + (v[1] - v[3]) * v[2];
                    break;
                case TYPE_BEAM:
                    // Two flanges v[0] wide and v[3] thick plus a web of thickness v[2], whose
                    // height is v[1] less both flanges; the channel case below swaps the roles of
                    // v[0] and v[1].
                    value = v[0] * v[3] * 2.0 + (v[1] - v[3] * 2.0) * v[2];
                    break;
                case TYPE_CHANNEL:
                    value = v[1] * v[3] * 2.0 + (v[0] - v[3] * 2.0) * v[2];
                    break;
                case TYPE_HEXAGONAL_BAR:
                    // Area of a regular hexagon whose opposite flats are v[0] apart: (sqrt 3 / 2)
                    // times v[0] squared.
                    value = Math.sqrt(3.0) / 2.0 * v[0] * v[0];
                    break;
                case TYPE_SHEET:
                    // Three sizes multiply into cubic meters, which calculate then uses with a
                    // lengthOrWeight of 1.0.
                    value = v[0] * v[1] * v[2];
                    break;
                case TYPE_TRIANGLE:
                    value = v[0] * v[1] * 0.5;
                    break;
                case TYPE_MESH:
                    // The full volume times the part that remains after the fraction v[3] is taken
                    // away.
                    value = v[0] * v[1] * v[2] * (1.0 - v[3]);
                    break;
                case TYPE_S:
                    value = v[0] * 3.0 * v[3] + (v[2]-v[3]*2.0) * v[3] + (v[1]-v[3]*2.0) * v[3];
                    break;
                case TYPE_F:
                    value = v[2] * 2.0 * (v[0]-v[2]) + v[1] * v[2];
                    break;
                case TYPE_E:
                    value = v[2] * 3.0 * (v[0]-v[2]*1.0) + v[1] * v[2];
                    break;
                case TYPE_U:
                    value = (v[0] - v[3] * 2.0) * v[3] + v[1] * v[3] + v[2] * v[3];
                    break;
                case TYPE_Z:
                    // b is the slanted web, the hypotenuse of v[0] and v[1]; the two v[0] flanges
                    // and the web all have thickness v[2].
                    double b = Math.sqrt(v[0] * v[0] + v[1] * v[1]);
                    value = v[0]*2.0 * v[2] + b * v[2];
                    break;
                case TYPE_V:
                    value = v[0] * 2.0 * v[1];
                    break;
                default:
                    // A type without a formula leaves the outputs blank instead of showing an
                    // error.
                    value = NOT_ENOUGH_DATA;
                    break;
            }
        } catch (Exception e) {
            value = ERROR;
            return value;
        }
        return value;
    }

    private void showAddMetalDialog() {
        if (getContext() == null)
            return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        LinearLayout linear = new LinearLayout(getContext());
        linear.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linear.setOrientation(LinearLayout.VERTICAL);
        final EditText editText = new EditText(getContext());
        final EditText editText2 = new EditText(getContext());
        // Only the density field is numeric; the name accepts any text, including none.
        editText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        linear.addView(editText);
        linear.addView(editText2);

        editText.setHint("Name");
        editText2.setHint("Density g/cm3");
        dialog.setMessage("Add your own metal");

        dialog.setTitle("Add metal");
        dialog.setView(linear);

        dialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String name = editText.getText().toString();
                        String density = editText2.getText().toString();
                        try {
                            // A comma decimal separator is turned into a dot; text that still
                            // fails to parse is ignored and nothing is stored.
                            double v = Double.parseDouble(density.replace(",", "."));
                            saveDensity(name, v);
                            // Rebuilds the metal list and resets it to position 0.
                            loadSpinner();
                        } catch (Exception e) {

                        }
                    }
                });
        dialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {


                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();

    }

    private void changeDensity() {
        if (getContext() == null)
            return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        final EditText editText = new EditText(getContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        dialog.setMessage("g/cm3");

        dialog.setTitle("Change density");
        dialog.setView(editText);

        dialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String densityText = editText.getText().toString();
                        try {
                            // The typed number replaces the density directly, without adding a
                            // list entry.
                            densityValue = Double.parseDouble(densityText.replace(",", "."));
                            int densityListIndex = 0;
                            if (getActivity() != null) {
                                densityListIndex = ((Main)getActivity()).densityItems.size();
                            }

                            // Selects the last entry of the combined list; if that entry's density
                            // is -1.0, onItemSelected keeps the typed density, otherwise that
                            // entry's density replaces it when the selection fires.
                            metalSelector.setSelection(densityListIndex + Main.metals.length - 1);
                            densityText = densityText + " g/cm3";
                            density.setText(densityText);
                            // A typed density is not a stored custom metal, so there is nothing to
                            // remove.
                            showRemove(false);
                            calculate();
                        } catch (Exception e) {

                        }
                    }
                });
        dialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {


                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();

    }

    /**
     * Unit names per input type: 0 length, 1 weight, any other type one blank unit; positions
     * match getUnitValues.
     */
    private String[] getUnitArray(int inputType) {
        if (inputType == 0) {
            return new String[]{"mm", "cm", "in", "ft", "m"};
        } else if (inputType == 1) {
            return new String[]{"g", "kg", "lb"};
        } else
            return new String[]{""};
    }

    /**
     * Each factor is how many of that unit make one meter or one kilogram: 250 mm / 1000 = 0.25 m,
     * and 5 lb / 2.2046 is about 2.27 kg.
     */
    private double[] getUnitValues(int inputType) {
        if (inputType == 0) {
            return new double[]{1000.0, 100.0, 39.3700787, 3.2808399, 1.0};
        } else if (inputType == 1) {
            return new double[]{1000.0, 1.0, 2.20462262185};
        } else
            return new double[]{1.0};
    }

    /**
     * Without an activity only the standard names come back; getMetalValues falls back the same
     * way, so indices still agree.
     */
    private String[] getMetalArray() {
        if (getActivity() == null)
            return Main.metals;

        Main activity = (Main)getActivity();

        // Custom names fill the front of the array and Main.metals the rest; k walks the standard
        // array while i walks the result.
        String[] array = new String[activity.densityItems.size() + Main.metals.length];

        int k = 0;
        //first added metals are custom (user-defined)
        for (int i = 0; i < activity.densityItems.size(); i++) {
            array[i] = activity.densityItems.get(i).name;
        }
        //then standard
        for (int i = activity.densityItems.size(); i < activity.densityItems.size() + Main.metals.length; i++) {
            array[i] = Main.metals[k];
            k++;
        }
        return array;
    }

    private double[] getMetalValues() {
        if (getActivity() == null)
            return Main.metalDensities;

        Main activity = (Main)getActivity();

        double[] array = new double[activity.densityItems.size() + Main.metalDensities.length];

        int k = 0;
        //first added metals are custom (user-defined)
        for (int i = 0; i < activity.densityItems.size(); i++) {
            array[i] = activity.densityItems.get(i).density;
        }
        //then standard
        for (int i = activity.densityItems.size(); i < activity.densityItems.size() + Main.metalDensities.length; i++) {
            array[i] = Main.metalDensities[k];
            k++;
        }
        return array;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Entries whose density is -1.0 keep the previous density, metalPosition and text.
        if (getMetalValues()[i] != -1.0) {
            densityValue = getMetalValues()[i];
            metalPosition = i;

            Main activity = (Main) getContext();
            // Positions below densityItems.size() are custom entries, the only ones the remove
            // button acts on.
            if (activity != null && i < activity.densityItems.size())
                showRemove(true);
            else
                showRemove(false);

            // The density field shows the number with g/cm3 appended, then the results refresh.
            String text = densityValue + "g/cm3";
            density.setText(text);
            calculate();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every change to any Input field, because each Input registers this fragment
        // as its TextWatcher.
        calculate();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Recomputes from the current field contents whenever a view using this listener gains or
        // loses focus.
        calculate();
    }

    /*
    * Input class that links EditText with Spinner
    * used as input for surface area of item*/

    class Input implements AdapterView.OnItemSelectedListener {
        Spinner spinner;
        EditText editText;
        int selected = 0;
        /**
         * When true, getValue multiplies by the unit factor instead of dividing.
         */
        boolean inverted = false;
        Item parent;
        int type;
        /**
         * Factor of the chosen unit per meter or per kilogram, refreshed on every unit choice.
         */
        double divider;

        Input(Item parent, int type) {
            this.parent = parent;
            this.type = type;
            // Until setSpinner runs, the first unit's factor applies.
            divider = getUnitValues(this.type)[0];
        }

        void setSpinner(Spinner spinner, int selectPos) {

            this.spinner = spinner;

            if (getActivity() != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_spinner_item, getUnitArray(type));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.spinner.setAdapter(adapter);
                this.spinner.setOnItemSelectedListener(this);
                this.spinner.setSelection(selectPos);
                this.spinner.setOnItemSelectedListener(this);
            }
            // The factor is also set here directly, so getValue is right even when no activity is
            // attached and no selection event fires.
            divider = getUnitValues(type)[selectPos];
        }

        void setEditText(EditText editText) {
            this.editText = editText;
            this.editText.addTextChangedListener(parent);
        }

        double getValue() {
            try {
                String sValue = editText.getText().toString();
                // An empty field yields ZERO, which callers read as missing data.
                if (sValue.equals("")) {
                    return ZERO;
                } else {
                    double value = Double.parseDouble(sValue.replace(",", "."));
                    if (!inverted) {
                        // Turns the shown number into meters or kilograms: 25 cm / 100 = 0.25 m.
                        return value / divider;
                    } else {
                        return value * divider;
                    }
                }
            } catch (Exception e) {
                // Text that does not parse yields Double.MAX_VALUE, which callers read as an
                // error.
                return Double.MAX_VALUE;
            }
        }

        void setInverted() {
            inverted = true;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            selected = i;
            try {
                // An index beyond the factor table falls back to 1.0.
                divider = getUnitValues(type)[i];
            } catch (Exception e) {
                divider = 1.0;
            }
            calculate();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /*
    * Output class that links EditText with Spinner on the end of calculations
    * to print result*/

    class Output implements AdapterView.OnItemSelectedListener {
        Spinner spinner;
        EditText editText;
        int selected = 0;
        int type;
        double divider;

        Output(int type) {
            this.type = type;
            divider = getUnitValues(this.type)[0];
        }

        void setEditText(EditText editText) {
            this.editText = editText;
            this.editText.setClickable(false);
            this.editText.setCursorVisible(false);
            this.editText.setFocusable(false);
            this.editText.setFocusableInTouchMode(false);
        }

        /**
         * Results arrive in meters or kilograms and are converted for display here, so 3.14 kg
         * shows as 3140 when g is chosen, formatted by HLib.simpleFormat.
         */
        void setValue(double value) {
            if (editText != null) {
                String text = HLib.simpleFormat(value * divider);
                editText.setText(text);
            }
        }

        void setText(String value) {
            if (editText != null) {
                editText.setText(value);
            }
        }

        void setSpinner(Spinner spinner, int selectPos) {

            this.spinner = spinner;

            if (getActivity() != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_spinner_item, getUnitArray(type));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.spinner.setAdapter(adapter);
                this.spinner.setOnItemSelectedListener(this);
                this.spinner.setSelection(selectPos);
                this.spinner.setOnItemSelectedListener(this);
            }
            divider = getUnitValues(type)[selectPos];
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            selected = i;
            try {
                divider = getUnitValues(type)[i];
            } catch (Exception e) {
                divider = 1.0;
            }
            // The factor is applied only when a value is written, so a unit change reruns
            // calculate to rewrite the number in the new unit.
            calculate();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}
