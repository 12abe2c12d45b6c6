/*
 * Lets the user pick a district, then an assembly constituency, then a booth, with each list
 * fetched from a SOAP web service. It can also show a booth's queue counts and open driving
 * directions to the booth. The loaders are chained: DistrictLoader fills the district spinner,
 * whose listener starts AssemblyLoader, whose listener starts BoothListLoader, which fills
 * boothList and sets a click listener on the booth label. QueueDetailLoader takes a booth number,
 * assembly code and district code and fills the result panel. All loaders share the activity's
 * public fields (progressDialog, jsonData, the selected codes and the name/code lists) and follow
 * one pattern: show a progress dialog, call the service off the UI thread, and then sort the reply
 * on the UI thread.
 */
package com.selteza.hisar.eqmshry;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import language.LanguageHelper;
import soap.SoapRequest;
import soap.ServiceResponse;
import soap.RequestParam;
import soap.SoapEnvelope;
import transport.HttpTransport;
import setup.AppSetup;
import common.BoothAdapter;
import common.BoothInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in public fields so the inner loader classes can read and replace them
 * directly.
 */
public class PublicView extends AppCompatActivity {
    /**
     * Serves both as the request namespace and as the prefix of each SOAP action; for example, the
     * district call's action is this value followed by "District".
     */
    private static final String NAMESPACE = "http://voterqueue.example/";

    public Spinner districtSpinner;
    public Spinner assemblySpinner;
    /**
     * Each loader's onPreExecute creates a new dialog and stores it here, and its onPostExecute
     * dismisses whatever dialog the field holds at that moment.
     */
    public ProgressDialog progressDialog;
    /**
     * Overwritten by every loader with its latest reply, wrapped in a one-key JSON object so the
     * reply can be parsed as an array.
     */
    public String jsonData;
    public LinearLayout resultLayout;
    public LinearLayout assemblyLayout;
    public TextView maleQueueView;
    public TextView femaleQueueView;
    public TextView totalQueueView;
    public TextView queueUpdateTimeView;
    public TextView boothLabel;
    public Dialog searchDialog;
    public EditText searchEditText;
    public ListView searchListView;
    public TextView messageView;
    public BoothAdapter adapter;
    /**
     * selectedDistrictCode is set by the district listener and reset to "" whenever a new district
     * list arrives. It is then sent with the assembly and booth requests, and selectedAssembly is
     * sent with the booth request.
     */
    public String selectedDistrictCode, selectedAssembly, selectedBooth;
    /**
     * Read as text when the map icon is tapped. BoothListLoader resets both to "" each time a new
     * booth list arrives.
     */
    public String destLatitude,destLongitude;
    public LinearLayout mapLayout;
    /**
     * Replaced in onCreate. The value "hi" makes every loader read the Hindi-name keys of each
     * record, and any other value selects the default-name keys.
     */
    public String language= "";
    /**
     * The lists are used in pairs and share an index: for each spinner position, the name list
     * holds the shown text and the code list holds the code sent to the service. Position 0 in
     * both lists is the "select" placeholder with code "0".
     */
    public ArrayList<String> districtNames, districtCodes, assemblyNames, assemblyCodes;

    /**
     * Final, so it is cleared and refilled in place for each booth reply instead of being
     * replaced, and any holder of this reference sees the current booths.
     */
    public final ArrayList<BoothInfo> boothList = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("User", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_public_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar only because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        assemblySpinner = (Spinner) findViewById(R.id.spinnerAssembly);
        districtSpinner = (Spinner) findViewById(R.id.spinnerDistrict);

        TextView tvEncMobile = (TextView) findViewById(R.id.tvEncMobile);
        // BoothListLoader clears this label's text and gives it a new click listener on each
        // successful booth reply.
        boothLabel = (TextView) findViewById(R.id.testView);

        messageView = (TextView) findViewById(R.id.tvMessage);

        // The district and assembly loaders hide this layout each time they finish, so a map link
        // never stays visible for an earlier selection.
        mapLayout= findViewById(R.id.llMap);
        ImageView imgMap= findViewById(R.id.imgMap);
        imgMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a Google Maps directions URL whose destination is
                    // "latitude,longitude" taken from the dest fields as they stand, with driving
                    // as the travel mode.
                    Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination="+destLatitude+","+destLongitude+"&travelmode=driving");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Limiting the intent to the Maps app package makes startActivity throw
                    // ActivityNotFoundException when that app is missing, which sends control to
                    // the catch block.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                    // When Google Maps is not installed, redirect to Play Store
                    Uri playStoreUri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps");
                    // Opens the Maps app's Play Store page instead, so tapping the icon never ends
                    // with no response.
                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, playStoreUri);
                    playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(playStoreIntent);
                }
            }
        });

        // Creating dialog box
        searchDialog = new Dialog(this, R.style.MyAlertDialogTheme);
        // The edit text and list view are looked up in the dialog's own layout, not in the
        // activity's, because they belong to the dialog. BoothListLoader clears this list's
        // adapter on each new booth reply.
        searchDialog.setContentView(R.layout.dialog_searchable_spinner);
        searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        searchEditText = (EditText) searchDialog.findViewById(R.id.edit_text);
        searchListView = (ListView) searchDialog.findViewById(R.id.list_view);


        maleQueueView= (TextView) findViewById(R.id.male_queue);
        femaleQueueView= (TextView) findViewById(R.id.female_queue);
        totalQueueView= (TextView) findViewById(R.id.total_queue);
        queueUpdateTimeView= (TextView) findViewById(R.id.queue_update_time);

        // Read before any loader starts, so every onPostExecute sees the final language value.
        language = LanguageHelper.getLanguage(this);
        // check network connection
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, and the null test comes
        // first so the two later calls are never made on null.
        boolean isConnected = networkInfo != null && (networkInfo.isAvailable()) && (networkInfo.isConnected());
        // When offline the screen shows only a toast. DistrictLoader is started only from this
        // branch, so the spinners stay empty until the activity is created again.
        if (isConnected==false)
            Toast.makeText(getApplicationContext(), "Check Your Internet Connection and Try Again!", Toast.LENGTH_LONG).show();
        else
        {
            // Runs before the first request is sent.
            AppSetup.init();
            //call districtLoader
            new DistrictLoader().execute();

        }

        // These are assigned after DistrictLoader starts, which is still early enough: AsyncTask
        // posts onPostExecute to the UI thread, and that cannot run until onCreate has returned.
        resultLayout=(LinearLayout)findViewById(R.id.layoutResult);
        assemblyLayout=(LinearLayout)findViewById(R.id.layoutAssembly);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.logout:
                // The logout item asks for confirmation before the app closes.
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(
                        this);

                // Setting message
                alertDialog.setMessage(getResources().getString(R.string.do_you_want_to_exit));
                alertDialog.setCancelable(true);
                // Setting Positive "Yes" Button

                alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                // Starting the home screen first puts the launcher in front, then
                                // finish() closes this activity, and System.exit(0) ends the
                                // process.
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(startMain);
                                finish();
                                System.exit(0);

                            }
                        });

                // Setting Negative "No" Button
                alertDialog.setNegativeButton(getResources().getString(R.string.no), new CancelClickListener());

                // Showing Alert Dialog
                alertDialog.create().show();
                return  true;
            // The toolbar's up arrow arrives as android.R.id.home and closes only this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Returning true makes the inflated menu, including the logout item, visible.
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation follows the same path as the Back button.
        onBackPressed();
        return true;
    }


       //========    DistrictLoader    ======================================
    public final class DistrictLoader extends AsyncTask {

        /**
         * Runs on the UI thread before the request. The dialog cannot be cancelled, so it stays
         * until onPostExecute dismisses it.
         */
        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressDialog(PublicView.this);
            progressDialog.setMessage(getResources().getString(R.string.loading_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
        /**
         * Holds the reply text or the "Error: …" text. It is a field, but it is only read through
         * the value that doInBackground returns.
         */
        String finalResult = "";
        /**
         * The district request has no parameters, and the arguments given to execute() are
         * ignored.
         */
        @Override
        public final Object doInBackground(Object[] objects) {
            final String METHOD_NAME = "District";

            SoapRequest request = new SoapRequest(NAMESPACE, METHOD_NAME);



            SoapEnvelope soapEnvelope = new SoapEnvelope();
            soapEnvelope.dotNet = true;
            soapEnvelope.body = request;

            HttpTransport httpTransport = new HttpTransport(30000);

            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            // Any exception from the call or from reading the reply is turned into text that
            // starts with "Error:". As a result, doInBackground always returns a String and
            // onPostExecute gets no exception to handle.
            try {
                httpTransport.call(SOAP_ACTION, soapEnvelope);
                ServiceResponse response = soapEnvelope.getResponse();
                finalResult = response.toString();
            } catch (Exception exception) {
                finalResult = "Error: " + exception;
            }

            return finalResult;
        }

        @Override
        public final void onPostExecute(Object o) {


            progressDialog.dismiss();
            // The cast is safe because doInBackground returns only Strings. Trimming lets the
            // exact comparisons below match replies that have surrounding whitespace.
            String result = ((String) o).trim();

            // Each new district list hides the map link and the message from an earlier selection.
            mapLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            // The order of checks matters: the transport failure prefix is tested first, then the
            // service's "inputNotValid" marker, and only then is the reply treated as JSON. An
            // empty reply or the literal text "null" reaches the final else.
            if (result.startsWith("Error:")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (result.equals("inputNotValid")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_valid_input_data), Toast.LENGTH_LONG).show();
            } else if (!result.equals("") && !result.equals("null")) {
                // For example, the reply [{"DCode":"5",…}] becomes {"data": [{"DCode":"5",…}]}. A
                // reply that is not a JSON array makes getJSONArray throw, which leads to the
                // toast in the catch block.
                jsonData = "{\"data\":  " + result + "}";
                // The spinner is detached from the old list before the lists are rebuilt. If
                // parsing then fails, the spinner keeps no positions that would index into the new
                // lists.
                districtSpinner.setAdapter(null);

                // Clearing the code makes sure a later request never sends the code of a district
                // from an earlier list.
                selectedDistrictCode="";
               districtNames= new ArrayList<>();
               districtCodes= new ArrayList<>();

                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(jsonData);
                    JSONArray jsonDataArray = jsonResult.getJSONArray("data");
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        // The placeholder is added only when at least one record exists. For three
                        // records the lists hold four entries, where index 0 is "select"/"0" and
                        // indexes 1–3 hold the records. An empty array adds nothing, which leaves
                        // the spinner with no entries.
                        if(i==0)
                        {
                            districtNames.add(getResources().getString(R.string.select));districtCodes.add("0");
                        }

                        JSONObject jobj = jsonDataArray.getJSONObject(i);
                        if(language.equals("hi"))
                            districtNames.add(jobj.getString("DName_Hindi").toString());
                        else
                            districtNames.add(jobj.getString("DName").toString());


                        // The code is added on every pass, just as the name is, so position p in
                        // districtNames still refers to the same record as districtCodes.get(p).
                        districtCodes.add(jobj.getString("DCode").toString());
                    }

                    ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(PublicView.this, android.R.layout.simple_spinner_item, districtNames);
                    myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    districtSpinner.setAdapter(myAdapter);

                    districtSpinner
                            .setOnItemSelectedListener(new OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(
                                        AdapterView<?> parent, View view,
                                        int position, long id) {
                                    // Position 0 is the placeholder, so when the spinner reports
                                    // its initial selection no request is sent. For example,
                                    // choosing position 2 sends the DCode of the second record.
                                    if (position != 0) {
                                        selectedDistrictCode = districtCodes.get(position).toString();

                                        // call assemblyLoader
                                        new AssemblyLoader().execute(selectedDistrictCode);

                                    } else {
                                        districtSpinner.requestFocus();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    // if no district selected
                                    districtSpinner.requestFocus();
                                }
                            });
                } catch (JSONException e) {
                    // A missing key or a malformed record stops the loop at that point, and the
                    // user only sees a generic error toast.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_something_went_wrong_try_again_after_some_time), Toast.LENGTH_LONG).show();

                }

            }else {
                // This branch handles an empty reply or the literal text "null".
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_contact_admin), Toast.LENGTH_LONG).show();

            }
            super.onPostExecute(result);
        }
    }

    //=================   AssemblyLoader   ============================
    public final class AssemblyLoader extends AsyncTask {
        String finalResult = "";
        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressDialog(PublicView.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        public final Object doInBackground(Object[] obj) {
            // execute() must receive the district code as its first argument, and it is sent as
            // the "dcode" parameter.
            final String METHOD_NAME = "getAssembly";

            SoapRequest request = new SoapRequest(NAMESPACE, METHOD_NAME);
            RequestParam propertyinfo = new RequestParam();
            propertyinfo.name = "dcode";
            propertyinfo.value = obj[0].toString();
            propertyinfo.type = String.class;
            request.addProperty(propertyinfo);

            SoapEnvelope soapEnvelope = new SoapEnvelope();
            soapEnvelope.dotNet = true;
            soapEnvelope.body = request;

            HttpTransport httpTransport = new HttpTransport(30000);

            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            try {
                httpTransport.call(SOAP_ACTION, soapEnvelope);
                ServiceResponse response = soapEnvelope.getResponse();
                finalResult = response.toString();
            } catch (Exception exception) {
                finalResult = "Error: " + exception;
            }

            return finalResult;
        }
        @Override
        public final void onPostExecute(Object o) {

            progressDialog.dismiss();
            String result = ((String) o).trim();

            mapLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            // Replies are sorted in the same order as in DistrictLoader: "Error:" prefix, then
            // "inputNotValid", then JSON, with empty or "null" replies going to the last else.
            if (result.startsWith("Error:")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (result.equals("inputNotValid")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_valid_input_data), Toast.LENGTH_LONG).show();
            } else if (!result.equals("") && !result.equals("null")) {
                jsonData = "{\"data\":  " + result + "}";

                // New lists are built for each reply. The listener reads assemblyCodes by spinner
                // position, which lines up with assemblyNames because both get the placeholder at
                // index 0. The spinner is cleared first, so a parse failure leaves no old list
                // whose positions the new codes no longer match.
                assemblySpinner.setAdapter(null);
                assemblyNames= new ArrayList<>();
                assemblyCodes= new ArrayList<>();

                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(jsonData);
                    JSONArray jsonDataArray = jsonResult.getJSONArray("data");
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        if(i==0)
                        {assemblyNames.add(getResources().getString(R.string.select));assemblyCodes.add("0");}

                        JSONObject jobj = jsonDataArray.getJSONObject(i);
                        // The assembly records use different name keys from the district records,
                        // so the "hi" switch selects between AC_Name_UNI and AsmbName here.
                        if(language.equals("hi"))
                            assemblyNames.add(jobj.getString("AC_Name_UNI").toString());
                        else
                            assemblyNames.add(jobj.getString("AsmbName").toString());


                        assemblyCodes.add(jobj.getString("AsmbCode").toString());
                    }
                    ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(PublicView.this, android.R.layout.simple_spinner_item, assemblyNames);
                    myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    assemblySpinner.setAdapter(myAdapter);

                    assemblySpinner
                            .setOnItemSelectedListener(new OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(
                                        AdapterView<?> parent, View view,
                                        int position, long id) {
                                    // Choosing a real assembly hides the old result and the map,
                                    // and then requests booths for the district code saved by the
                                    // district listener together with this assembly code.
                                    if (position != 0) {
                                        selectedAssembly = assemblyCodes.get(position);
                                        resultLayout.setVisibility(View.GONE);mapLayout.setVisibility(View.GONE);
                                        // call boothListLoader
                                        new PublicView.BoothListLoader().execute(selectedDistrictCode,selectedAssembly);
                                    } else {
                                        // Choosing the placeholder starts no request but still
                                        // hides the result panel and the map link.
                                        mapLayout.setVisibility(View.GONE);
                                        resultLayout.setVisibility(View.GONE);
                                    }

                                }

                                @Override
                                public void onNothingSelected(
                                        AdapterView<?> parent) {
                                    // When the selection disappears, focus moves back to the
                                    // assembly area and the panels tied to the old selection are
                                    // hidden.
                                    assemblyLayout.requestFocus();
                                    resultLayout.setVisibility(View.GONE);mapLayout.setVisibility(View.GONE);
                                }
                            });
                } catch (JSONException e) {
                    // The assembly spinner was cleared before parsing, so on this path it is empty.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_something_went_wrong_try_again_after_some_time), Toast.LENGTH_LONG).show();

                }

            }else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_contact_admin), Toast.LENGTH_LONG).show();

            }
            super.onPostExecute(result);
        }

    }

    //=================   BoothListLoader   =============================
    /** A loader that hands itself on to the listeners it registers; outer is this screen. */
    public abstract class PublicViewHolder extends AsyncTask {
        /**
         * Gives objects that receive this loader a way to reach the enclosing screen.
         */
        public final PublicView outer = PublicView.this;
    }

    /**
     * Fetches the booths for one district and assembly and stores them in boothList instead of a
     * spinner. It then gives the loader itself to the booth label's click listener.
     */
    public final class BoothListLoader extends PublicViewHolder {

        String finalResult = "";

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressDialog(PublicView.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public final Object doInBackground(Object[] obj) {
            // execute() must receive the district code at index 0 and the assembly code at index
            // 1, sent as "dcode" and "accode".
            final String METHOD_NAME = "GetBoothDistAsmb";
            SoapRequest request = new SoapRequest(NAMESPACE, METHOD_NAME);

            RequestParam propertyinfo = new RequestParam();
            propertyinfo.name = "dcode";
            propertyinfo.value = obj[0].toString();
            propertyinfo.type = String.class;
            request.addProperty(propertyinfo);

            propertyinfo = new RequestParam();
            propertyinfo.name = "accode";
            propertyinfo.value = obj[1].toString();
            propertyinfo.type = String.class;
            request.addProperty(propertyinfo);

            SoapEnvelope soapEnvelope = new SoapEnvelope();
            soapEnvelope.dotNet = true;
            soapEnvelope.body = request;

            HttpTransport httpTransport = new HttpTransport(30000);

            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            try {
                httpTransport.call(SOAP_ACTION, soapEnvelope);
                ServiceResponse response = soapEnvelope.getResponse();
                finalResult = response.toString();
            } catch (Exception exception) {
                finalResult = "Error: " + exception;
            }

            return finalResult;
        }

        @Override
        public final void onPostExecute(Object o) {

            progressDialog.dismiss();
            String result = ((String) o).trim();


            // Unlike the other loaders, this one does not hide the map or message views itself.
            // The assembly listener has already hidden the result panel and the map before
            // starting it.
            if (result.startsWith("Error:")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (result.equals("inputNotValid")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_valid_input_data), Toast.LENGTH_LONG).show();
            } else if (!result.equals("") && !result.equals("null")) {
                jsonData = "{\"data\":  " + result + "}";

                // Everything tied to an earlier booth choice is reset before parsing: the dialog
                // list, the label text, the selected booth and the map coordinates.
                searchListView.setAdapter(null);
                boothLabel.setText("");selectedBooth="";
                destLatitude="";
                destLongitude="";

                ArrayList<String> boothName = new ArrayList<>();
                ArrayList<String> boothCode = new ArrayList<>();
                ArrayList<String> lat = new ArrayList<>();
                ArrayList<String> longit = new ArrayList<>();

                // Clearing before the loop means entries from earlier replies never stay in
                // boothList.
                boothList.clear();

                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(jsonData);
                    JSONArray jsonDataArray = jsonResult.getJSONArray("data");

                    // No placeholder is added here, so boothList index i matches array index i.
                    // For example, an array of 4 records gives 4 entries.
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        JSONObject jobj = jsonDataArray.getJSONObject(i);

                        BoothInfo boothInfo = new BoothInfo();

                        if(language.equals("hi"))
                            boothInfo.boothName = jobj.getString("booth_name_uni").toString();// Booth Name
                        else
                            boothInfo.boothName = jobj.getString("booth_name").toString();// Booth Name

                        // The booth number and the coordinates are kept as the strings that the
                        // service sent. The coordinates are stored without any numeric check.
                        boothInfo.boothNo= jobj.getString("booth_no").toString();// Booth Code
                        boothInfo.latitude= jobj.getString("lat").toString();
                        boothInfo.longitude= jobj.getString("longt").toString();

                        boothList.add(boothInfo);
                    }

                    // The listener is given this loader, which reaches the activity through outer,
                    // and it is set only after every record has been parsed.
                    boothLabel.setOnClickListener(new BoothClickListener(this));

                } catch (JSONException e) {
                    // A parse failure leaves the label text cleared and skips the listener
                    // assignment above.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_something_went_wrong_try_again_after_some_time), Toast.LENGTH_LONG).show();

                }

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_contact_admin), Toast.LENGTH_LONG).show();

            }
            super.onPostExecute(result);
        }
    }

    //=================   QueueDetailLoader   ==========================
    public final class QueueDetailLoader extends AsyncTask {

        String finalResult = "";
        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressDialog(PublicView.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        public final Object doInBackground(Object[] obj) {
            // execute() must receive the booth number, assembly code and district code in that
            // order, sent as "BoothNo", "accode" and "dcode". This order differs from
            // BoothListLoader, where the district code comes first.
            final String METHOD_NAME = "SingleQueueDetailPub";

            SoapRequest request = new SoapRequest(NAMESPACE, METHOD_NAME);
            RequestParam propertyinfo = new RequestParam();
            propertyinfo.name = "BoothNo";
            propertyinfo.value = obj[0].toString();
            propertyinfo.type = String.class;
            request.addProperty(propertyinfo);

            propertyinfo = new RequestParam();
            propertyinfo.name = "accode";
            propertyinfo.value = obj[1].toString();
            propertyinfo.type = String.class;
            request.addProperty(propertyinfo);

            propertyinfo = new RequestParam();
            propertyinfo.name = "dcode";
            propertyinfo.value = obj[2].toString();
            propertyinfo.type = String.class;
            request.addProperty(propertyinfo);

            SoapEnvelope soapEnvelope = new SoapEnvelope();
            soapEnvelope.dotNet = true;
            soapEnvelope.body = request;

            HttpTransport httpTransport = new HttpTransport(30000);

            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            try {
                httpTransport.call(SOAP_ACTION, soapEnvelope);
                ServiceResponse response = soapEnvelope.getResponse();
                finalResult = response.toString();
            } catch (Exception exception) {
                finalResult = "Error: " + exception;
            }

            return finalResult;
        }

        @Override
        public final void onPostExecute(Object o) {


            progressDialog.dismiss();
            String result = ((String) o).trim();
            // The old counts and the message are hidden before the reply is sorted, so a failed
            // request never leaves an earlier booth's queue on screen.
            resultLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            if (result.startsWith("Error:")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (result.equals("inputNotValid")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_valid_input_data), Toast.LENGTH_LONG).show();
            } else if(result.equals("Record Not found !!"))
            {
                messageView.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_information_has_been_entered_by_blo_against_this_booth), Toast.LENGTH_LONG).show();

            }else if (!result.equals("") && !result.equals("null")) {
                jsonData = "{\"data\":  " + result + "}";
                try {
                    JSONObject jsonResult = new JSONObject(jsonData);

                    JSONArray jsonDataArray = jsonResult.getJSONArray("data");
                    // Every record overwrites the same four views and makes the panel visible.
                    // With two records, the second one's counts are shown. An empty array leaves
                    // the panel hidden and shows no toast.
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        JSONObject jobj = jsonDataArray.getJSONObject(i);
                        resultLayout.setVisibility(View.VISIBLE);

                        maleQueueView.setText( jobj.getString("QueueMale").toString() );
                        femaleQueueView.setText( jobj.getString("QueueFemale").toString() );
                        totalQueueView.setText( jobj.getString("QueueTotal").toString() );
                        // The label resource, a space, the timestamp as the service sent it, and a
                        // closing parenthesis are joined together.
                        queueUpdateTimeView.setText( getResources().getString(R.string.queue_status_last_updated_at) + " " + jobj.getString("QueueTimeStamp").toString() + ")" );
                    }

                } catch (JSONException e) {
                    // The panel may already be visible with values from the records parsed before
                    // the failure, because each record shows the panel as soon as it is read.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_something_went_wrong_try_again_after_some_time), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_contact_admin), Toast.LENGTH_LONG).show();
            }
            // The trimmed text, not the raw reply, is passed on to the base class.
            super.onPostExecute(result);
        }
    }
}
