/*
 * Screen that unlocks the app with the PIN stored by SetMpinBlo. On creation it starts
 * ValidatePinKeyTask, which sends the stored mobile number and API key to the ValidateKey SOAP
 * operation behind a blocking dialog. It also fills a header from the "User" preferences in Hindi
 * or the default language. A correct PIN opens MainActivityBlo; the forgot-PIN link and an
 * unauthorized reply both wipe all preferences and return to MainPage. The task and onDestroy
 * share the progressDialog field.
 */
package com.selteza.hisar.eqmshry;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.t0_2;

import soap.RequestParam;
import soap.SoapRequest;
import soap.ServiceResponse;
import soap.SoapEnvelope;
import transport.HttpTransport;
import language.LanguageHelper;
import security.CryptoHelper;
import setup.AppSetup;

public class ValidateMpinBlo extends AppCompatActivity {

    public TextView statetv, assemblytv, namev, boothnamev, boothnov, forgotTV;

    public Button generatePin;


    /**
     * The "User" preferences: source of the header, of the key-check arguments and of the
     * encrypted userMPIN; cleared by forgot-PIN and by an unauthorized reply.
     */
    public SharedPreferences prefs;
    public ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("User", MODE_PRIVATE);
        setContentView(R.layout.validate_mpin_blo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        statetv = (TextView) findViewById(R.id.tvState);
        assemblytv = (TextView) findViewById(R.id.tvAssembly);
        namev = (TextView) findViewById(R.id.tvName);
        boothnamev = (TextView) findViewById(R.id.tvBoothName);
        boothnov = (TextView) findViewById(R.id.tvBoothNo);

        generatePin = (Button) findViewById(R.id.btnGeneratePin);
        generatePin.setFilterTouchesWhenObscured(true);

        // validate the stored API key with the server
        try {
            AppSetup.init();
            // execute calls onPreExecute on this thread at once, so the dialog shows before the
            // header is filled; the String[] becomes the task's params array unchanged.
            new ValidatePinKeyTask().execute(new String[]{prefs.getString("userMobile", ""), prefs.getString("apikey", "")});
        } catch (Exception e) {
            // A failure while starting the check leaves onCreate as an unchecked exception.
            throw new RuntimeException(e);
        }

        String state, assembly, name, boothname;

        // For language "hi" the Hi-suffixed keys are read, otherwise the plain ones; absent keys
        // give an empty string.
        if (LanguageHelper.getLanguage(this).equals("hi")) {
            state = prefs.getString("userStateHi", "");
            assembly = prefs.getString("userAssemblyHi", "");
            name = prefs.getString("userNameHi", "");
            boothname = prefs.getString("boothNameHi", "");
        } else {
            state = prefs.getString("userState", "");
            assembly = prefs.getString("userAssembly", "");
            name = prefs.getString("userName", "");
            boothname = prefs.getString("boothName", "");

        }

        String boothcode = prefs.getString("boothNo", "");

        // Code and name are joined with a dash: assembly code 47 with name A shows "47-A".
        statetv.setText(prefs.getString("userPcCode","") +"-"+state.toString());
        assemblytv.setText(prefs.getString("userAssemblyCode","") +"-"+assembly.toString());
        namev.setText(name.toString());
        boothnamev.setText(boothname.toString());
        boothnov.setText(boothcode.toString());

        forgotTV = (TextView) findViewById(R.id.txtForgotPin);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and only adds the
        // underline.
        forgotTV.setPaintFlags(forgotTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing removes every key, userMPIN and apikey included, so the user must start
                // again from MainPage; commit completes the write before navigation.
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
                // finish only schedules this activity's end, so starting MainPage afterwards still
                // works from this context.
                finish();
                Intent i = new Intent(ValidateMpinBlo.this, MainPage.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });


        final PinEntryEditText pinEntryEditText = (PinEntryEditText) findViewById(R.id.txt_pin_entry);
        pinEntryEditText.addTextChangedListener(new EmptyValidateWatcher());
        generatePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinEntryEditText.getText().toString();
                // Only the length is checked here: "123" shows the toast, while "1234" goes on to
                // the comparison.
                if (pin.length() < 4) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_4_digit_pin), Toast.LENGTH_LONG).show();
                } else {
                    String storedPin = "";
                    try {
                        // The stored value is decrypted and compared as text with the typed PIN; a
                        // decryption failure is rethrown unchecked and is not treated as a wrong
                        // PIN.
                        storedPin = CryptoHelper.decrypt(prefs.getString("userMPIN", ""));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    // On a match, MainActivityBlo opens with CLEAR_TOP and this screen finishes,
                    // so Back does not return to the prompt; a mismatch only shows a toast and
                    // allows another try.
                    if (storedPin.equals(pin)) {
                        Intent i = new Intent(ValidateMpinBlo.this, MainActivityBlo.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_pin), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.logout) {
            // Logout opens MainPage but, unlike forgot-PIN, leaves the preferences and this
            // activity in place.
            Intent i = new Intent(ValidateMpinBlo.this, MainPage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // The key check may still be running: its dialog goes with this screen, so that the
        // check's later dismiss finds it closed rather than a window that is gone.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Raw AsyncTask whose params are the String[] from onCreate (mobile number, API key), and
     * whose result is the server reply or an "Error: " text.
     */
    public final class ValidatePinKeyTask extends AsyncTask {

        @Override
        public final String doInBackground(Object[] params) {
            String[] values = (String[]) params;
            String msg = "";
            String NAMESPACE = "http://election.example/";
            String METHOD_NAME = "ValidateKey";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapRequest soapRequest = new SoapRequest(NAMESPACE, METHOD_NAME);
            RequestParam firstParam = new RequestParam();
            firstParam.name = "val1";
            // Values go out as val1 and val2 in the order onCreate supplied them.
            firstParam.value = values[0];
            firstParam.type = String.class;
            RequestParam secondParam = t0_2.d(soapRequest, firstParam);
            secondParam.name = "val2";
            secondParam.value = values[1];
            secondParam.type = String.class;
            soapRequest.addProperty(secondParam);

            SoapEnvelope envelope = new SoapEnvelope();
            envelope.dotNet = true;
            envelope.body = soapRequest;

            HttpTransport httpTransport = new HttpTransport(60000);
            try {
                // Any exception from the call or the response becomes "Error: " plus its text, so
                // onPostExecute branches on that prefix instead of the task failing.
                httpTransport.call(SOAP_ACTION, envelope);
                ServiceResponse response = envelope.getResponse();
                msg = response.toString();
            } catch (Exception exception) {
                msg = "Error: " + exception;
            }
            return msg;
        }

        @Override
        public final void onPostExecute(Object result) {
            progressDialog.dismiss();
            // Trimmed first, so a reply like " Success" with surrounding spaces still equals
            // "Success".
            result = ((String) result).trim();
            // Branches in order. An error prefix keeps the screen and asks for a retry. An
            // "Unauthorized Access" prefix shows that reply, wipes the preferences and returns to
            // MainPage. Exactly "Success" does nothing, and anything else shows a generic error.
            if (((String) result).startsWith("Error:")) {
                // bad network connection try again
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
            } else if (((String) result).startsWith("Unauthorized Access")) {
                // unauthorized access
                Toast.makeText(getApplicationContext(), (String) result, Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
                // logout here
                finish();
                Intent i = new Intent(ValidateMpinBlo.this, MainPage.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (((String) result).equals("Success")) {
                // key is valid, nothing to do
            } else {
                // something went wrong try again
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_something_went_wrong_try_again_after_some_time), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute((String) result);
        }

        @Override
        public final void onPreExecute() {
            // Runs on the UI thread before doInBackground; setCancelable(false) stops Back from
            // closing the dialog, so the screen stays blocked until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(ValidateMpinBlo.this);
            progressDialog.setMessage(ValidateMpinBlo.this.getResources().getString(R.string.loading_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

    }

}
