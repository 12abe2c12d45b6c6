/*
 * Runs the BLO sign-in screen in two steps. The user enters a mobile number, which is encrypted
 * and sent to a SOAP service; a reply of Success or OTP: reveals the OTP panel. Submitting the OTP
 * sends it with the number to a second method, and a JSON array reply starts a third call for each
 * record's apikey. That third call saves the returned profile into the private "User" preferences
 * and opens SetMpinBlo. Each step is an AsyncTask that shares the progressDialog field, decrypts
 * its trimmed reply in onPostExecute and picks a toast or screen change from it.
 */
package com.selteza.hisar.eqmshry;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import soap.RequestParam;
import soap.SoapRequest;
import soap.ServiceResponse;
import soap.SoapEnvelope;
import transport.HttpTransport;
import setup.AppSetup;
import security.CryptoHelper;
import language.LanguageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and shared by the click handlers and the three inner tasks. mobileNumber is
 * rewritten on every button press, and responseJson holds the last wrapped reply being parsed.
 */
public class BloLogin extends AppCompatActivity {
    public TextView notFoundText;
    public EditText mobileInput, otpInput;
    public Button submitButton, verifyOtpButton;
    public SharedPreferences userPrefs;
    public String mobileNumber, responseJson;
    public LinearLayout otpLayout;
    public ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened before any listener is set because the OTP tasks write to and clear this store in
        // their onPostExecute; MODE_PRIVATE keeps it to this app.
        userPrefs = getSharedPreferences("User", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_blo_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow, whose android.R.id.home press finishes this activity in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        LanguageHelper.apply(this);

        notFoundText = findViewById(R.id.tvNotFount);
        mobileInput = findViewById(R.id.etMobile);
        // Long-press is turned off and the selection menu loses its copy and cut items, so the
        // number cannot be copied out of the field.
        mobileInput.setLongClickable(false);
        mobileInput.setCustomSelectionActionModeCallback(new NoCopyCutCallback());

        submitButton = findViewById(R.id.btnSubmit);
        // Touches are dropped while another visible window covers this button, so a press only
        // counts when the button is in view.
        submitButton.setFilterTouchesWhenObscured(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each press, so the value sent is whatever the field holds now; the OTP
                // tasks later reuse this field.
                mobileNumber = mobileInput.getText().toString();
                // Hide keyboard on button click
                try {
                    // getCurrentFocus can return null when nothing has focus; the exception that
                    // causes is swallowed so the request still goes ahead.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {
                }
                // Check Internet connection
                if (!isNetworkAvailable(BloLogin.this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_your_internet_connection), Toast.LENGTH_LONG).show();
                } else {
                    // Only length is checked: "12345" is rejected, while any text of 10 or more
                    // characters, digits or not, is sent.
                    if (mobileNumber.length() < 10) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_10_digit_mobile_number), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // AppSetup.init runs before every CryptoHelper.encrypt call in this
                            // activity; any exception from either is rethrown unchecked and leaves
                            // the click handler uncaught.
                            AppSetup.init();
                            new VerifyMobileTask().execute(CryptoHelper.encrypt(mobileNumber));
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }

        });

        otpInput = findViewById(R.id.etOTP);
        otpInput.setLongClickable(false);
        // The OTP field gets a callback that refuses every action mode, so with long-click off no
        // selection menu appears at all.
        otpInput.setCustomSelectionActionModeCallback(new EmptyActionModeCallback());

        verifyOtpButton = findViewById(R.id.btnVerifyOTP);
        verifyOtpButton.setFilterTouchesWhenObscured(true);
        otpLayout = findViewById(R.id.layoutOTP);
        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read because the user may edit the number after the OTP panel appears; the
                // OTP is verified against the field's current text.
                mobileNumber = mobileInput.getText().toString();
                String otp = otpInput.getText().toString();

                if (!isNetworkAvailable(BloLogin.this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_your_internet_connection), Toast.LENGTH_LONG).show();
                } else {
                    // Empty and short OTPs get separate messages: "" hits the first check, "1234"
                    // the second, and only 6 or more characters reach the service.
                    if (otp.equals("")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_otp_sent_on_your_mobile), Toast.LENGTH_LONG).show();
                    } else {
                        if (otp.length() < 6) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_6_digit_otp_sent_on_your_mobile), Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                AppSetup.init();
                                // Order matters: doInBackground reads params[0] as the OTP and
                                // params[1] as the number.
                                new VerifyOtpTask().execute(CryptoHelper.encrypt(otp), CryptoHelper.encrypt(mobileNumber));
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Returning true lets the inflated menu, including the logout item, be shown.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menu_item) {
        switch (menu_item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.logout:
                // Logout asks for confirmation first; the dialog is cancelable, so the back button
                // closes it just as No does.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder
                        .setMessage(getResources().getString(R.string.do_you_want_to_exit))
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent i1 = new Intent(BloLogin.this, MainPage.class);
                                        // setFlags replaces any earlier flags, then NEW_TASK is
                                        // added; with CLEAR_TOP, if MainPage is already in the
                                        // task, the activities above it, this one included, are
                                        // removed.
                                        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i1);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.no), new CancelClickListener());
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            default:
                // Unhandled ids go to the superclass and its result is returned; handled ids fall
                // through to the final return true.
                return super.onOptionsItemSelected(menu_item);
        }

        return true;
    }

    // Sends the encrypted mobile number so the service can send an OTP
    public final class VerifyMobileTask extends AsyncTask<String, Void, String> {
        /**
         * Runs off the UI thread; params[0] must be the already encrypted number. Every failure,
         * including a null response whose toString throws, is folded into a string starting
         * "Error: ", so onPostExecute always gets a non-null value.
         */
        @Override
        public final String doInBackground(String... params) {
            final String NAMESPACE = "http://service.example/";
            final String METHOD_NAME = "VerifyMobileBLO";
            // SOAP_ACTION must equal NAMESPACE followed by METHOD_NAME; the same pattern holds in
            // the other two tasks.
            final String SOAP_ACTION = "http://service.example/VerifyMobileBLO";

            SoapRequest request = new SoapRequest(NAMESPACE, METHOD_NAME);

            // Property which holds input parameters
            RequestParam PI1 = new RequestParam();
            // Set Name
            PI1.name = "mob";
            // Set Value
            PI1.value = params[0];
            // Set dataType
            PI1.type = String.class;
            // The service receives a single string property named mob.
            request.addProperty(PI1);


            SoapEnvelope envelope = new SoapEnvelope();

            envelope.dotNet = true;
            envelope.body = request;

            HttpTransport androidHttpTransport = new HttpTransport(60000);

            try {
                // Blocks this background thread until the reply arrives or the call throws.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                ServiceResponse resultString = envelope.getResponse();
                return resultString.toString();
            } catch (Exception e) {
                return "Error: " + e;
            }
        }

        @Override
        public final void onPreExecute() {
            // Show a progress dialog while the request runs
            progressDialog = new ProgressDialog(BloLogin.this);
            // The new dialog is stored in the shared progressDialog field, so whichever task ran
            // onPreExecute last owns it; being non-cancelable, it stays until onPostExecute
            // dismisses it.
            progressDialog.setMessage(getResources().getString(R.string.loading_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        // After getting Response from endpoint
        @Override
        public final void onPostExecute(String verifyMobile) {
            // Dismissed first, so no dialog stays up even when decryption below throws.
            progressDialog.dismiss();
            // Trim the response
            verifyMobile = verifyMobile.trim();
            try {
                // Every reply is decrypted, so the checks below compare decrypted text; the
                // "Error: " string built in doInBackground also passes through here, and a decrypt
                // exception is rethrown unchecked.
                verifyMobile = CryptoHelper.decrypt(verifyMobile.toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // Both panels are hidden before dispatching, so only the Success, OTP: or [] branch
            // can show one again.
            notFoundText.setVisibility(View.GONE);
            otpLayout.setVisibility(View.GONE);
            if (verifyMobile.startsWith("Error:")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (verifyMobile.equals("inputNotValid")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_valid_input_data), Toast.LENGTH_LONG).show();
            } else if (verifyMobile.equals("Failure")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.failure_bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (verifyMobile.equals("Success")) {
                otpLayout.setVisibility(View.VISIBLE);
                otpInput.requestFocus();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.an_otp_has_been_sent_on_your_registered_mobile_number), Toast.LENGTH_LONG).show();
            } else if (verifyMobile.startsWith("OTP:")) {
                otpLayout.setVisibility(View.VISIBLE);
                // A reply such as "OTP:482913" loses its four-character prefix, putting "482913"
                // into the OTP field ready to submit.
                otpInput.setText(verifyMobile.substring(4));
                otpInput.requestFocus();
                Toast.makeText(getApplicationContext(), "OTP has been sent on your given mobile no. Please Enter...", Toast.LENGTH_LONG).show();
            } else if (verifyMobile.equals("[]")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.this_mobile_no_is_not_registered_against_blo), Toast.LENGTH_LONG).show();
                notFoundText.setVisibility(View.VISIBLE);
            } else if (verifyMobile.equals("Disabled")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.your_account_is_locked), Toast.LENGTH_LONG).show();
            } else if (verifyMobile.equals("Final")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.your_record_is_successfully_saved), Toast.LENGTH_LONG).show();
            } else {
                // Any reply not matched above, including unexpected JSON, ends up here.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_something_went_wrong_try_again_after_some_time), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(verifyMobile);
        }
    }

    public final class VerifyOtpTask extends AsyncTask<String, Void, String> {

        /**
         * Expects params[0] as the encrypted OTP and params[1] as the encrypted number, sent as
         * properties otp and mobileNo; failures become an "Error: " string as in VerifyMobileTask.
         */
        @Override
        public final String doInBackground(String... params) {
            final String NAMESPACE = "http://service.example/";
            final String METHOD_NAME = "VerifyOtpBLO";
            final String SOAP_ACTION = "http://service.example/VerifyOtpBLO";

            SoapRequest request = new SoapRequest(NAMESPACE, METHOD_NAME);

            // Property which holds input parameters
            RequestParam PI1 = new RequestParam();
            // Set Name
            PI1.name = "otp";
            // Set Value
            PI1.value = params[0];
            // Set dataType
            PI1.type = String.class;
            // Add the property to request object
            request.addProperty(PI1);

            // Property which holds input parameters
            RequestParam PI2 = new RequestParam();
            // Set Name
            PI2.name = "mobileNo";
            // Set Value
            PI2.value = params[1];
            // Set dataType
            PI2.type = String.class;
            // Add the property to request object
            request.addProperty(PI2);

            SoapEnvelope envelope = new SoapEnvelope();
            envelope.dotNet = true;
            envelope.body = request;

            HttpTransport androidHttpTransport = new HttpTransport(60000);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                ServiceResponse resultString = envelope.getResponse();
                return resultString.toString();
            } catch (Exception e) {
                return "Error: " + e;
            }
        }

        @Override
        public final void onPreExecute() {
            // Show a progress dialog while the request runs
            progressDialog = new ProgressDialog(BloLogin.this);
            // Shows the shorter loading message; this dialog replaces the field's previous
            // reference.
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        // After getting Response from endpoint
        @Override
        public final void onPostExecute(String result) {
            // Dismissing here matters for chaining: execute below runs VerifyOtpAgainTask's
            // onPreExecute at once, which overwrites progressDialog, so a later dismiss would
            // close the new dialog and leave this one open.
            progressDialog.dismiss();
            // Trim the response
            result = result.trim();

            try {
                result = CryptoHelper.decrypt(result.toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            if (result.startsWith("Error:")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (result.equals("Failure")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.failure_bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (result.equals("inputNotValid")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_valid_input_data), Toast.LENGTH_LONG).show();
            } else if (result.equals("freeze")) {
                // freeze, Attempt: and Wrong OTP each clear every key in the User store with a
                // synchronous commit and then close this screen, so the user must start again.
                Toast.makeText(getApplicationContext(), "Your account is freezed", Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.clear();
                editor.commit();
                finish();
            } else if (result.startsWith("Attempt:")) {
                // substring(8) drops the eight-character "Attempt:" prefix: "Attempt:3" is shown
                // as "Attempt 3/5".
                String attemptStr = result.substring(8);
                Toast.makeText(getApplicationContext(), "Invalid credentials or OTP. Attempt " + attemptStr + "/5. Please try again.", Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.clear();
                editor.commit();
                finish();
            } else if (result.equals("Wrong OTP")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_right_otp), Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.clear();
                editor.commit();
                finish();
            } else if (result.equals("") || result.equals("null")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_contact_admin), Toast.LENGTH_LONG).show();
            } else {
                // The reply is wrapped as the value of data so a bare array such as [{...}] parses
                // through JSONObject; a reply that is an object or plain text makes parsing or
                // getJSONArray throw JSONException.
                responseJson = "{\"data\":  " + result + "}";
                //Getting the all data from Webservice in JSON format
                try {
                    // Extract JSON array from the response
                    JSONArray json = new JSONObject(responseJson).getJSONArray("data");

                    // An empty array runs no iterations, so the screen stays as it is; two records
                    // would start two follow-up tasks.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject singleRec = json.getJSONObject(i);

                        // Verify again, sending the api key returned for this record
                        try {
                            AppSetup.init();
                            // The OTP is re-read from the field and the record's apikey is
                            // encrypted before sending. A missing apikey throws inside this inner
                            // try and is rethrown unchecked, so it bypasses the JSONException
                            // toast below.
                            new VerifyOtpAgainTask().execute(
                                    CryptoHelper.encrypt(otpInput.getText().toString()),
                                    CryptoHelper.encrypt(mobileNumber),
                                    CryptoHelper.encrypt(singleRec.getString("apikey").toString())
                            );
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parser's message is put in front of the localized network error text.
                    Toast.makeText(getApplicationContext(), e.toString() + getResources().getString(R.string.error_bad_network_connection_try_again), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            super.onPostExecute(result);
        }
    }

    public final class VerifyOtpAgainTask extends AsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... params) {
            final String NAMESPACE = "http://service.example/";
            final String METHOD_NAME = "VerifyOtpBLOagain";
            final String SOAP_ACTION = "http://service.example/VerifyOtpBLOagain";

            SoapRequest request = new SoapRequest(NAMESPACE, METHOD_NAME);

            // Property which holds input parameters
            RequestParam PI1 = new RequestParam();
            // Set Name
            PI1.name = "otp";
            // Set Value
            PI1.value = params[0];
            // Set dataType
            PI1.type = String.class;
            // Add the property to request object
            request.addProperty(PI1);

            // Property which holds input parameters
            RequestParam PI2 = new RequestParam();
            // Set Name
            PI2.name = "mobileNo";
            // Set Value
            PI2.value = params[1];
            // Set dataType
            PI2.type = String.class;
            // Add the property to request object
            request.addProperty(PI2);

            // Property which holds input parameters
            RequestParam PI3 = new RequestParam();
            // Set Name
            PI3.name = "val1";
            // Set Value
            PI3.value = params[2];
            // Set dataType
            PI3.type = String.class;
            // Add the property to request object
            request.addProperty(PI3);

            SoapEnvelope envelope = new SoapEnvelope();

            envelope.dotNet = true;
            envelope.body = request;

            HttpTransport androidHttpTransport = new HttpTransport(60000);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                ServiceResponse resultString = envelope.getResponse();
                return resultString.toString();
            } catch (Exception e) {
                return "Error: " + e;
            }
        }

        @Override
        public final void onPreExecute() {
            // Show a progress dialog while the request runs
            progressDialog = new ProgressDialog(BloLogin.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        // After getting Response from endpoint
        @Override
        public final void onPostExecute(String result) {
            // Dismissed before decrypting; the status replies below are handled the same way as in
            // VerifyOtpTask.
            progressDialog.dismiss();
            // Trim the response
            result = result.trim();
            try {
                result = CryptoHelper.decrypt(result.toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            if (result.startsWith("Error:")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (result.equals("Failure")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.failure_bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (result.equals("inputNotValid")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_valid_input_data), Toast.LENGTH_LONG).show();
            } else if (result.equals("freeze")) {
                Toast.makeText(getApplicationContext(), "Your account is freezed", Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.clear();
                editor.commit();
                finish();
            } else if (result.startsWith("Attempt:")) {
                String attemptStr = result.substring(8);
                Toast.makeText(getApplicationContext(), "Invalid credentials or OTP. Attempt " + attemptStr + "/5. Please try again.", Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.clear();
                editor.commit();
                finish();
            } else if (result.equals("Wrong OTP")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_right_otp), Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.clear();
                editor.commit();
                finish();
            } else if (result.equals("") || result.equals("null")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_contact_admin), Toast.LENGTH_LONG).show();
            } else {
                responseJson = "{\"data\":  " + result + "}";
                //Getting the all data from Webservice in JSON format
                try {
                    // Extract JSON array from the response
                    JSONArray json = new JSONObject(responseJson).getJSONArray("data");

                    // Each record rewrites the same keys, starts SetMpinBlo and finishes this
                    // screen. A missing field makes getString throw JSONException before commit,
                    // so that record's values are never saved.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject singleRec = json.getJSONObject(i);

                        SharedPreferences.Editor editor = userPrefs.edit();

                        // userType marks the stored profile as BLO. Keys ending in Hi take the
                        // fields named with Hindi, UNI or Uni, and the plain keys take the other
                        // names.
                        editor.putString("userType", "BLO");
                        editor.putString("userStateHi", singleRec.getString("DName_Hindi").toString());
                        editor.putString("userAssemblyHi", singleRec.getString("AC_Name_UNI").toString());
                        editor.putString("userNameHi", singleRec.getString("Name_Uni").toString());
                        editor.putString("userDesignationHi", singleRec.getString("Designation_Uni").toString());
                        editor.putString("boothNameHi", singleRec.getString("booth_name_uni").toString());

                        editor.putString("userState", singleRec.getString("DName").toString());
                        editor.putString("userAssembly", singleRec.getString("AsmbName").toString());
                        editor.putString("userName", singleRec.getString("Name").toString());
                        editor.putString("userDesignation", singleRec.getString("Designation").toString());
                        editor.putString("boothName", singleRec.getString("booth_name").toString());

                        editor.putString("userPcCode", singleRec.getString("dcode").toString());
                        editor.putString("userAssemblyCode", singleRec.getString("AsmbCode").toString());

                        // Only the mobile number and apikey pass through CryptoHelper.encrypt
                        // before storage; an encrypt failure reaches the generic catch and is
                        // rethrown unchecked.
                        editor.putString("userMobile", CryptoHelper.encrypt(singleRec.getString("Mobile").toString()));
                        editor.putString("boothNo", singleRec.getString("booth_no").toString());
                        editor.putString("apikey", CryptoHelper.encrypt(singleRec.getString("apikey").toString()));
                        // commit writes synchronously, so the values are stored before SetMpinBlo
                        // is started.
                        editor.commit();

                        // Start the MPIN setup activity
                        Intent i1 = new Intent(BloLogin.this, SetMpinBlo.class);
                        // Uses the same flags as logout; finish then removes this login screen
                        // from the back stack.
                        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i1);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.toString() + getResources().getString(R.string.error_bad_network_connection_try_again), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Called by both click handlers before any request; the activity is used only to reach
     * getSystemService. Returns true only when an active network exists and reports both available
     * and connected.
     */
    public static boolean isNetworkAvailable(BloLogin login) {
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

}
