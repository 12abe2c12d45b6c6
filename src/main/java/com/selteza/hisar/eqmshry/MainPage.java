/*
 * Start screen that applies the saved language, checks online for a newer app version and sends
 * the user to the BLO or public screens. attachBaseContext wraps the context with the language
 * stored in the default preferences before onCreate runs. onCreate then builds the toolbar, a
 * language spinner and two buttons, and starts VersionCheckTask only when a network is connected.
 * The task shows progressDialog in onPreExecute and calls the checkVer SOAP service on a worker
 * thread; onPostExecute then dismisses the dialog and compares the reply with a built-in version.
 * The "User" preferences are shared by the BLO button, which reads the stored user type and MPIN,
 * and by the task, which may clear them.
 */
package com.selteza.hisar.eqmshry;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import language.LanguageHelper;
import setup.AppSetup;
import soap.RequestParam;
import soap.SoapRequest;
import soap.ServiceResponse;
import soap.SoapEnvelope;
import transport.HttpTransport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPage extends AppCompatActivity {

    public Button bloButton, publicButton;
    public SharedPreferences prefs;
    /**
     * The default "en" is replaced in onCreate by the intent extra, which is null on a launch that
     * did not come from changeLanguage.
     */
    public String language = "en";
    public Locale locale;
    /**
     * The checkVer reply wrapped as a JSON object, set in VersionCheckTask.onPostExecute.
     */
    public String responseJson;
    public Spinner spinner;
    /**
     * Created in VersionCheckTask.onPreExecute and dismissed in its onPostExecute, so it stays
     * null until the first check runs.
     */
    public ProgressDialog progressDialog;

    /**
     * This runs before onCreate, so the language chosen here decides which resources every later
     * getString call loads. When the preference key is unset it falls back to the device language.
     */
    @Override
    public final void attachBaseContext(Context newBase) {

        Locale defaultLocale = Locale.getDefault();
        String defaultLang = defaultLocale.getLanguage();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        String lang = prefs.getString("Locale.Helper.Selected.Language", defaultLang);
        super.attachBaseContext(LanguageHelper.wrapContext(newBase, lang));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This is the named "User" file, separate from the default preferences that hold the
        // language key read in attachBaseContext.
        prefs = getSharedPreferences("User", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_main_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the up
        // arrow it enables is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // first. Offline, neither AppSetup.init nor the version check runs, so no progress dialog
        // appears.
        boolean isConnected = connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable()
                && connMgr.getActiveNetworkInfo().isConnected();
        if (isConnected) {
            AppSetup.init();

            // The single element becomes the id parameter of the checkVer request.
            String token[] = {"129"};
            new VersionCheckTask().execute(token);
        }

        // This reads the extra that changeLanguage stores under a null key. On a normal launch the
        // extra is absent and language becomes null, so any language picked in the spinner differs
        // from it.
        language = getIntent().getStringExtra(null);

        spinner = findViewById(R.id.spinner);

        // The order matters: each label's index is the position the switch in onItemSelected
        // tests, and index 0 is a prompt rather than a language.
        List categories = new ArrayList();
        categories.add(getString(R.string.select_language));
        categories.add(getString(R.string.english));
        categories.add(getString(R.string.hindi));

        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // On selecting a spinner item
                switch (position) {
                    // Position 0 is the prompt entry and the one the spinner starts on, so it must
                    // not trigger a restart.
                    case 0:
                        break;
                    case 1:
                        changeLanguage("en");
                        break;
                    case 2:
                        changeLanguage("hi");
                        break;
                    default:
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        bloButton = findViewById(R.id.btnBlo);
        bloButton.setFilterTouchesWhenObscured(true);
        bloButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values default to empty, so a fresh or cleared preference file takes the
                // login branch.
                String userType = prefs.getString("userType", "");
                String userMpin = prefs.getString("userMPIN", "");

                // Admin or no stored user goes to BloLogin, and BLO with a stored MPIN goes to
                // ValidateMpinBlo. Any other case, such as BLO without an MPIN or an unknown type,
                // goes to SetMpinBlo. Each branch finishes this screen, so back does not return
                // here.
                if (userType.equals("Admin") || userType.equals("")) {
                    Intent loginIntent = new Intent(getApplicationContext(), BloLogin.class);
                    startActivity(loginIntent);
                    finish();
                } else if (userType.equals("BLO") && !userMpin.equals("")) {
                    Intent mpinIntent = new Intent(getApplicationContext(), ValidateMpinBlo.class);
                    startActivity(mpinIntent);
                    finish();
                } else {
                    Intent mpinIntent = new Intent(getApplicationContext(), SetMpinBlo.class);
                    startActivity(mpinIntent);
                    finish();
                }
            }
        });

        publicButton = findViewById(R.id.btnPublic);
        publicButton.setFilterTouchesWhenObscured(true);
        publicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the BLO branches, this screen is not finished, so back from PublicView
                // returns here.
                Intent loginIntent = new Intent(MainPage.this, PublicView.class);
                startActivity(loginIntent);
            }
        });

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        androidx.appcompat.app.AlertDialog.Builder alert;
        int i = item.getItemId();
        // The up arrow just closes this screen.
        if (i == android.R.id.home) {
            finish();
            return true;
        } else if (i == R.id.logout) {
            alert = new androidx.appcompat.app.AlertDialog.Builder(MainPage.this);
            alert.setMessage(getResources().getString(R.string.do_you_want_to_exit));
            alert.setCancelable(true);
            alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The home screen is launched first, then this activity finishes, then
                    // System.exit(0) ends the whole process, not just this screen.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
            });
            // No only cancels the dialog and the screen stays open.
            alert.setNegativeButton(getResources().getString(R.string.no), new CancelDialogListener());

            androidx.appcompat.app.AlertDialog alertDialog = alert.create();
            alertDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Each dot-separated part counts as two decimal digits of the result
    public static long parseVersion(String value) {
        value = value.trim();

        // The split is at the last dot and the left side recurses. So "1.2.3" gives 100 *
        // parseVersion("1.2") + 3 = 100 * 102 + 3 = 10203, and "1.9" gives 109. Each part is
        // trimmed again on its own call.
        if (value.contains(".")) {
            final int index = value.lastIndexOf(".");
            return 100 * parseVersion(value.substring(0, index)) + parseVersion(value.substring(index + 1));
        } else {
            // Long.valueOf throws NumberFormatException for an empty or non-numeric part, for
            // example the empty tail of "1.".
            return Long.valueOf(value);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    /**
     * Choosing the current language only shows a toast. Otherwise the configuration locale is
     * switched and MainPage is relaunched with the new code as the null-keyed extra that onCreate
     * reads back.
     */
    public final void changeLanguage(String language) {
        if (!language.equals(this.language)) {
            Context context = LanguageHelper.wrapContext(this, language);
            locale = new Locale(language);
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            // Setting the locale field and calling updateConfiguration applies the new locale to
            // the resources taken from the wrapped context.
            configuration.locale = locale;
            resources.updateConfiguration(configuration, displayMetrics);

            Intent intent = new Intent(this, MainPage.class);
            intent.putExtra(null, language);
            // CLEAR_TOP asks for any activities above an existing MainPage in the task to be
            // cleared, and NEW_TASK is added for the relaunch.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.already, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs one version check: onPreExecute and onPostExecute run on the main thread around
     * doInBackground on a worker thread. The string passed between them holds either the service
     * reply or an "Error:" message.
     */
    public final class VersionCheckTask extends AsyncTask<String, Void, String> {
        public final MainPage outer = MainPage.this;

        @Override
        public final String doInBackground(String... args) {

            String resTxt = null;

            // The namespace and method name here must match the SOAP action string passed to call
            // below.
            SoapRequest request = new SoapRequest("http://service.example/", "checkVer");
            RequestParam pi = new RequestParam();
            pi.name = "id";
            pi.value = args[0];
            pi.type = String.class;

            request.addProperty(pi);

            SoapEnvelope envelope = new SoapEnvelope();
            envelope.dotNet = true;
            envelope.body = request;
            HttpTransport androidHttpTransport = new HttpTransport(60000);

            try {
                androidHttpTransport.call("http://service.example/checkVer", envelope);
                ServiceResponse response = envelope.getResponse();
                resTxt = response.toString();
            } catch (Exception exception) {
                resTxt = "Error: " + exception;
            }

            return resTxt;
        }

        @Override
        public final void onPostExecute(String result) {
            // The dialog is dismissed first so that every branch below leaves no dialog on screen,
            // including the silent one for an empty or "null" reply.
            progressDialog.dismiss();
            result = result.trim();

            if (result.startsWith("Error:")) {
                Toast.makeText(getApplicationContext(), "Bad Network Connection. Try Again", Toast.LENGTH_LONG).show();
            } else if (result.equals("[]")) {

                Toast.makeText(getApplicationContext(), "No Record Found", Toast.LENGTH_LONG).show();
            } else if (!result.equals("") && !result.equals("null")) {

                // The reply is read as a JSON array. Wrapping it as the value of "data" lets
                // JSONObject parse it, so [{"name":"2.0","code":"5","action":"0"}] becomes
                // {"data": [ ... ]}.
                responseJson = "{" + "\"data\":  " + result + "}";

                try {
                    JSONObject json = new JSONObject(responseJson);
                    JSONArray jsonArray = json.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws JSONException when any of the three keys is missing,
                        // which ends the loop and shows the error toast.
                        String version = jsonObject.getString("name").toString();
                        String code = jsonObject.getString("code").toString();
                        String action = jsonObject.getString("action").toString();

                        // The built-in "1.9" parses to 109. An entry named "2.0" parses to 200 and
                        // counts as an update, while "1.9" itself does not. Each newer entry in
                        // the array shows its own dialog.
                        Boolean newUpdate = parseVersion("1.9") < parseVersion(version);
                        if (newUpdate) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainPage.this);

                            builder.setTitle("New Update Available");
                            // Action "0" is an optional update that can be ignored. Any other
                            // action clears the stored user and shows a dialog whose buttons both
                            // end the app. The next start then goes through the BLO login again.
                            if (action.equals("0")) {
                                builder.setMessage("A new version of app is available")
                                        .setCancelable(false)
                                        .setPositiveButton("UPDATE",
                                                new OpenStoreListener(this))
                                        .setNegativeButton("IGNORE",
                                                new DialogCancelListener());
                                //Creating dialog box
                                AlertDialog alert = builder.create();
                                alert.show();


                            } else {
                                // commit writes the cleared "User" preferences synchronously
                                // before the dialog shows, so userType and userMPIN read back as
                                // empty afterwards.
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.clear();
                                edit.commit();

                                builder.setMessage("A new version of app is available")
                                        .setCancelable(false)
                                        .setPositiveButton("UPDATE",
                                                new ExitOnUpdateListener(this))
                                        .setNegativeButton("CANCEL",
                                                new CancelUpdateListener(this));
                                //Creating dialog box
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    }
                } catch (JSONException e) {
                    // Only JSON errors are caught here, and the toast shows the exception text
                    // along with the network message.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.toString() + " Error: Bad Network Connection. Try Again", Toast.LENGTH_LONG).show();
                }

            }
            super.onPostExecute(result);
        }

        @Override
        public final void onPreExecute() {
            // A new dialog is built on each run and stored in the outer field so onPostExecute can
            // dismiss it. It is not cancelable, so it stays until the reply arrives.
            progressDialog = new ProgressDialog(MainPage.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();

        }
    }
}
