/*
 * Shows one booth's details and its voter queue, and lets the user submit new male and female
 * queue counts. onCreate reads the user from the "User" preferences, fills the header views and
 * starts SingleQueueDetailTask; when the server has no queue record, that task starts
 * BoothVotesTask to fetch only the vote totals. Those totals, kept in totalMale and totalFemale,
 * cap what the submit button accepts before UpdateQueueTask sends the counts. Each task makes a
 * SOAP call in the background, turns any exception into a reply starting with "Error:", and
 * branches on the reply text in onPostExecute.
 */
package com.selteza.hisar.eqmshry;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextClock;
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
import security.CryptoHelper;
import language.LanguageHelper;
import setup.AppSetup;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivityBlo extends AppCompatActivity {
  /**
   * Header and request values read from preferences in onCreate; boothNo, assemblyCode and pcCode
   * go into the SOAP requests, and encryptedMobile is sent as MobileNo on update.
   */
  public String userName, boothNo, boothName, assemblyCode, pcCode, userState, userAssembly, encryptedMobile;
  /**
   * Last queue state parsed by SingleQueueDetailTask; when the reply holds several elements, the
   * last element's values are the ones kept and shown.
   */
  public String maleQueue, femaleQueue, totalQueue, queueTimeStamp;
  public EditText maleInput, femaleInput;
  /**
   * Trimmed text of the two inputs and their integer sum as text, set on each submit that passes
   * the blank checks and passed on to UpdateQueueTask.
   */
  public String maleQueueInput, femaleQueueInput, totalQueueInput;
  /**
   * Shared by all three tasks: each onPreExecute replaces it with a new dialog and each
   * onPostExecute dismisses whatever it holds then, so a task started from another task's
   * onPostExecute must start only after that dismiss, as SingleQueueDetailTask does.
   */
  public ProgressDialog progressDialog;
  public TextView messageView, maleQueueView, femaleQueueView, totalQueueView, queueUpdateTimeView, slotView;
  /**
   * SingleQueueDetailTask hides the unavailable layout and shows the available one after parsing a
   * reply; no code here switches them back.
   */
  public LinearLayout queueAvailableLayout, queueUnavailableLayout;
  public Button submitButton;
  public SharedPreferences userPrefs;
  /**
   * Non-cancelable loading dialog built in onCreate; UpdateQueueTask dismisses it when the update
   * succeeds.
   */
  public ProgressDialog loadingDialog;
  /**
   * These vote totals cap the queue inputs. SingleQueueDetailTask or BoothVotesTask sets them, and
   * an empty server value is stored as "0", as are totals that no reply has given yet.
   */
  public String totalMale = "0", totalFemale = "0", slot;
  /**
   * Its text watcher rewrites slotView on every tick, using the pattern set in onCreate.
   */
  public TextClock clockView;

  /**
   * Toolbar handling: logout asks for confirmation before opening MainPage, the home arrow leaves
   * the app, and other items go to the superclass.
   */
  @Override
  public final boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()){
      case R.id.logout:
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.do_you_want_to_exit));
        builder.setCancelable(true);
        builder.setPositiveButton(
                getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int id) {
                    Intent intentExit = new Intent(MainActivityBlo.this, MainPage.class);
                    // CLEAR_TOP removes any activities above an existing MainPage in the task, and
                    // NEW_TASK is added on top of it.
                    intentExit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentExit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivityBlo.this.startActivity(intentExit);
                  }
                }
        );
        // The No button only cancels the dialog and leaves this screen as it was.
        builder.setNegativeButton(
                getResources().getString(R.string.no),
                new DialogCancelListener()
        );
        androidx.appcompat.app.AlertDialog alertDialogAssembly = builder.create();
        alertDialogAssembly.show();
        return true;
      // Starts MainPage, then finishes this activity and calls System.exit(0), which ends the
      // process; the return after it is never reached.
      case android.R.id.home:
        Intent intentHome = new Intent(this.getApplicationContext(), MainPage.class);
        intentHome.addCategory(Intent.CATEGORY_HOME);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentHome);
        finish();
        System.exit(0);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Back always opens MainPage and finishes this screen, without the flags that logout uses,
   * instead of the default back behaviour.
   */
  @Override
  public final void onBackPressed() {
    Intent intentBackPage = new Intent(this, MainPage.class);
    startActivity(intentBackPage);
    finish();
  }

  /**
   * Inflates option_menu, which holds the logout item handled above; returning true lets the menu
   * show.
   */
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.option_menu, menu);
    return true;
  }

  /**
   * Builds the screen, reads the user from preferences, starts the first queue fetch, then wires
   * up the submit button and the clock.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    userPrefs = getSharedPreferences("User", Context.MODE_PRIVATE);
    setContentView(R.layout.activity_main_activity_blo);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    String language = LanguageHelper.getLanguage(MainActivityBlo.this);
    // Under Hindi the four display names come from keys ending in Hi; codes and numbers use the
    // same keys in both languages.
    if (language.equals("hi")) {
      boothName = userPrefs.getString("boothNameHi", "");
      userName = userPrefs.getString("userNameHi", "");
      userState = userPrefs.getString("userStateHi", "");
      userAssembly = userPrefs.getString("userAssemblyHi", "");
    } else {
      boothName = userPrefs.getString("boothName", "");
      userName = userPrefs.getString("userName", "");
      userState = userPrefs.getString("userState", "");
      userAssembly = userPrefs.getString("userAssembly", "");
    }

    // The mobile is encrypted once here for later updates; any failure is rethrown unchecked, so
    // onCreate fails instead of going on without an encrypted value.
    try {
      encryptedMobile = CryptoHelper.encrypt(userPrefs.getString("userMobile", ""));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }


    pcCode = userPrefs.getString("userPcCode", "");
    assemblyCode = userPrefs.getString("userAssemblyCode", "");
    boothNo = userPrefs.getString("boothNo", "");
    // Each header line joins a resource label, " - " and stored values; the PC and assembly lines
    // read label - code-name.
    TextView bloName = findViewById(R.id.blo_Name);
    bloName.setText(getResources().getString(R.string.blo_name) + " - " + userName);

    TextView bloDist = findViewById(R.id.blo_District);
    bloDist.setText(getResources().getString(R.string.pc) +" - "+ userPrefs.getString("userPcCode", "")+"-"+ userState);

    TextView bloAssembly = findViewById(R.id.blo_Assembly);
    bloAssembly.setText(getResources().getString(R.string.assembly) + " - "+ userPrefs.getString("userAssemblyCode", "")+"-"+ userAssembly);

    TextView boothNoTv = findViewById(R.id.booth_No);
    boothNoTv.setText(getResources().getString(R.string.booth_no) + " - " + boothNo);

    TextView boothNameTv = findViewById(R.id.booth_Name);
    boothNameTv.setText(getResources().getString(R.string.booth_name) +" - "+ boothName);

    maleInput = findViewById(R.id.male);
    femaleInput = findViewById(R.id.female);


    // Long press and the selection action mode are both turned off, so text cannot be copied from
    // or pasted into the queue fields.
    maleInput.setLongClickable(false);
    maleInput.setCustomSelectionActionModeCallback(new DisabledSelectionCallback());

    femaleInput.setLongClickable(false);
    femaleInput.setCustomSelectionActionModeCallback(new DisabledActionCallback());

    submitButton = findViewById(R.id.event_submit);
    // Touches are dropped while another visible window covers this one.
    submitButton.setFilterTouchesWhenObscured(true);

    loadingDialog = new ProgressDialog(MainActivityBlo.this);
    loadingDialog.setTitle(getResources().getString(R.string.loading));
    loadingDialog.setMessage("\t" + getResources().getString(R.string.please_wait));
    loadingDialog.setCancelable(false);

    maleQueueView = (TextView) findViewById(R.id.male_queue);
    femaleQueueView = (TextView) findViewById(R.id.female_queue);
    totalQueueView = (TextView) findViewById(R.id.total_queue);
    queueUpdateTimeView = (TextView) findViewById(R.id.queue_update_time);

    queueAvailableLayout = (LinearLayout) findViewById(R.id.queue_Status_available);
    queueUnavailableLayout = (LinearLayout) findViewById(R.id.queueStatus_notavailable);

    // Every task start in this screen is preceded by AppSetup.init(), here, on submit and before
    // BoothVotesTask.
    AppSetup.init();
    // Arguments are booth number, assembly code, raw mobile and api key, which the task sends as
    // BoothNo, accode, val and val2.
    new SingleQueueDetailTask().execute(new String[]{boothNo, assemblyCode, userPrefs.getString("userMobile", ""), userPrefs.getString("apikey", "")});

    // Checks both inputs for blanks, then checks them against the vote totals, and only then sends
    // the update.
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The male field is checked first, so with both fields blank only the male prompt shows.
        if (maleInput.getText().toString().trim().equals("")) {
          Toast.makeText(MainActivityBlo.this, getResources().getString(R.string.enter_male_queue), Toast.LENGTH_SHORT).show();
        } else if (femaleInput.getText().toString().trim().equals("")) {
          Toast.makeText(MainActivityBlo.this, getResources().getString(R.string.enter_female_queue), Toast.LENGTH_SHORT).show();
        } else {
          maleQueueInput = maleInput.getText().toString().trim();
          femaleQueueInput = femaleInput.getText().toString().trim();
          // Example: male "12" and female "8" give totalQueueInput "20".
          totalQueueInput = String.valueOf(Integer.parseInt(maleQueueInput) + Integer.parseInt(femaleQueueInput));

          // Clears any earlier message so that only this submit's outcome is visible.
          messageView.setVisibility(View.GONE);

          // The combined case must be tested first, or the male-only branch would catch it. With
          // totalMale 120 and totalFemale 100, inputs 130 and 110 show the combined message, 130
          // and 90 the male one, and 100 and 90 are sent.
          if ((Integer.parseInt(maleQueueInput) > Integer.parseInt(totalMale)) &&
                  (Integer.parseInt(femaleQueueInput) > Integer.parseInt(totalFemale))) {

            Toast.makeText(MainActivityBlo.this, getResources().getString(R.string.male_and_female_queue_is_greater_than_total_male_and_female_votes), Toast.LENGTH_SHORT).show();
            messageView.setText(getResources().getString(R.string.male_and_female_queue_is_greater_than_total_male_and_female_votes));
            messageView.setVisibility(View.VISIBLE);

          } else if (Integer.parseInt(maleQueueInput) > Integer.parseInt(totalMale)) {

            Toast.makeText(MainActivityBlo.this, getResources().getString(R.string.male_queue_is_greater_than_total_male_votes), Toast.LENGTH_SHORT).show();
            messageView.setText(getResources().getString(R.string.male_queue_is_greater_than_total_male_votes));
            messageView.setVisibility(View.VISIBLE);

          } else if (Integer.parseInt(femaleQueueInput) > Integer.parseInt(totalFemale)) {

            Toast.makeText(MainActivityBlo.this, getResources().getString(R.string.female_queue_is_greater_than_total_female_votes), Toast.LENGTH_SHORT).show();
            messageView.setText(getResources().getString(R.string.female_queue_is_greater_than_total_female_votes));
            messageView.setVisibility(View.VISIBLE);
          } else {
            // MobileNo carries the encrypted mobile, QueueUpdatedMethod is fixed to "App", DCode
            // gets pcCode, and val and val2 get the raw mobile and api key.
            AppSetup.init();
            new UpdateQueueTask().execute(new String[]{boothNo, maleQueueInput, femaleQueueInput, totalQueueInput, encryptedMobile.trim(), "App", assemblyCode, pcCode, userPrefs.getString("userMobile", ""), userPrefs.getString("apikey", "")});
          }
        }
      }
    });
    // messageView is looked up after the click listener is set; this works because the listener
    // runs only on a later click, after onCreate has finished.
    messageView = (TextView) findViewById(R.id.tvMessage);

    slotView = (TextView) findViewById(R.id.tvSlot);
    clockView = (TextClock) findViewById(R.id.idTCClock);
    // The kk:mm:ss pattern puts a two-digit hour from 01 to 24 at positions 0-1 and the minutes at
    // 3-4, which the watcher below slices.
    clockView.setFormat12Hour("kk:mm:ss");
    clockView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      // Rounds the shown time down to its half-hour slot on each tick: for 14:42:07 the minutes
      // are 42, giving " ( Slot 14:30)", while 09:05:00 gives " ( Slot 09)".
      @Override
      public void afterTextChanged(Editable editable) {
        if ((Integer.parseInt(clockView.getText().toString().substring(3, 5))) < 30) {
          slotView.setText(" ( Slot " + clockView.getText().toString().substring(0, 2) + ")");
        } else {
          slotView.setText(" ( Slot " + clockView.getText().toString().substring(0, 2) + ":30)");
        }
      }
    });
  }

  /** A task that hands itself on to its dialog's listener; outer is this screen. */
  public abstract class ConfirmDialogHolder extends AsyncTask {
    public final MainActivityBlo outer = MainActivityBlo.this;
  }

  /**
   * Sends the submitted counts with UpdateQueue and reports the reply; its ten arguments come in
   * the order the submit listener builds them.
   */
  public final class UpdateQueueTask extends ConfirmDialogHolder {
    @Override
    public final void onPreExecute() {
      progressDialog = new ProgressDialog(MainActivityBlo.this);
      progressDialog.setMessage(getResources().getString(R.string.loading_please_wait));
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(false);
      progressDialog.show();
      super.onPreExecute();
    }

    @Override
    public final Object doInBackground(Object[] arg0) {
      // execute receives one String[], which becomes arg0 itself, so this cast holds; the indices
      // below must match the submit listener's order.
      String[] args = (String[]) arg0;
      String result;
      String BoothNo = args[0];
      String MaleQueue = args[1];
      String FemaleQueue = args[2];
      String TotalQueue = args[3];
      String MobileNo = args[4];
      String QueueUpdatedMethod = args[5];
      String acCode = args[6];
      String dCode = args[7];
      String valone = args[8];
      String valtwo = args[9];
      String NAMESPACE = "http://queue-service.example/";
      String METHOD_NAME = "UpdateQueue";
      String SOAP_ACTION = "http://queue-service.example/" + METHOD_NAME;
      // Each t0_2.d call takes the request and the parameter just filled and returns the next
      // parameter to fill; only the last one, val2, goes through addProperty here.
      SoapRequest soap1 = new SoapRequest(NAMESPACE, METHOD_NAME);
      RequestParam boothNoParam = new RequestParam();
      boothNoParam.name = "BoothNo";
      boothNoParam.value = BoothNo;
      boothNoParam.type = String.class;
      RequestParam maleQueueParam = t0_2.d(soap1, boothNoParam);
      maleQueueParam.name = "QueueMale";
      maleQueueParam.value = MaleQueue;
      maleQueueParam.type = String.class;
      RequestParam femaleQueueParam = t0_2.d(soap1, maleQueueParam);
      femaleQueueParam.name = "QueueFemale";
      femaleQueueParam.value = FemaleQueue;
      femaleQueueParam.type = String.class;
      RequestParam totalQueueParam = t0_2.d(soap1, femaleQueueParam);
      totalQueueParam.name = "TotalQueue";
      totalQueueParam.value = TotalQueue;
      totalQueueParam.type = String.class;
      RequestParam mobileParam = t0_2.d(soap1, totalQueueParam);
      mobileParam.name = "MobileNo";
      mobileParam.value = MobileNo;
      mobileParam.type = String.class;
      RequestParam methodParam = t0_2.d(soap1, mobileParam);
      methodParam.name = "QueueUpdatedMethod";
      methodParam.value = QueueUpdatedMethod;
      methodParam.type = String.class;
      RequestParam acCodeParam = t0_2.d(soap1, methodParam);
      acCodeParam.name = "AcCode";
      acCodeParam.value = acCode;
      acCodeParam.type = String.class;
      RequestParam dCodeParam = t0_2.d(soap1, acCodeParam);
      dCodeParam.name = "DCode";
      dCodeParam.value = dCode;
      dCodeParam.type = String.class;
      RequestParam valParam = t0_2.d(soap1, dCodeParam);
      valParam.name = "val";
      valParam.value = valone;
      valParam.type = String.class;
      RequestParam val2Param = t0_2.d(soap1, valParam);
      val2Param.name = "val2";
      val2Param.value = valtwo;
      val2Param.type = String.class;
      soap1.addProperty(val2Param);

      SoapEnvelope envelope = new SoapEnvelope();
      envelope.dotNet = true;
      envelope.body = soap1;
      HttpTransport androidHttpTransport = new HttpTransport(60000);
      // Any exception from the call, the response cast or toString is caught and returned as
      // "Error: " plus its text, so onPostExecute always gets a String.
      try {
        androidHttpTransport.call(SOAP_ACTION, envelope);
        result = ((ServiceResponse) envelope.getResponse()).toString();
        return result;
      } catch (Exception exception) {
        result = "Error: " + exception;
      }
      return result;
    }

    /**
     * Branches on the trimmed reply, first match wins: the prefixes Error:, Unauthorized Access
     * and Message:, then three exact texts, then a generic error toast.
     */
    @Override
    public final void onPostExecute(Object result) {
      progressDialog.dismiss();
      String finalResult = ((String) result).trim();
      messageView.setVisibility(View.GONE);
      // Matches caught exceptions and also any server reply that itself begins with "Error:".
      if (finalResult.startsWith("Error:")) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
      } else if (finalResult.startsWith("Unauthorized Access")) {
        Toast.makeText(getApplicationContext(), finalResult, Toast.LENGTH_LONG).show();
        // commit writes the cleared preferences synchronously before this screen finishes and
        // MainPage opens on a cleared task top.
        userPrefs.edit().clear().commit();
        finish();
        Intent i = new Intent(MainActivityBlo.this, MainPage.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
      } else if (finalResult.startsWith("Message:")) {
        // substring(8) drops the eight-character "Message:" prefix, so "Message:Queue closed" is
        // shown as "Queue closed".
        messageView.setText(finalResult.substring(8));
        messageView.setVisibility(View.VISIBLE);
        Toast.makeText(getApplicationContext(), finalResult.substring(8), Toast.LENGTH_LONG).show();
      } else if (finalResult.equals("Record Not Updated")) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_not_updated), Toast.LENGTH_LONG).show();
      } else if (finalResult.equals("You are not authorized for this activity.")) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.you_are_not_authorized_for_this_activity), Toast.LENGTH_LONG).show();
      } else if (finalResult.equals("Record Updated sucessfully")) {
        if (finalResult.equals("Record Updated sucessfully")) {
          loadingDialog.dismiss();

          AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBlo.this);
          builder.setMessage(getResources().getString(R.string.record_updated_sucessfully));
          builder.setCancelable(true);
          builder.setPositiveButton(
                  getResources().getString(R.string.ok),
                  new ResetDialogOkListener(this)
          );
          AlertDialog alertDialogUpdate = builder.create();
          alertDialogUpdate.show();

        } else {
          loadingDialog.dismiss();
        }
      } else {
        // Any reply not matched above ends here, including one that the server meant as data.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_something_went_wrong_try_again_after_some_time), Toast.LENGTH_LONG).show();
      }
      super.onPostExecute(finalResult);
    }
  }

  /**
   * Loads the booth's latest queue with SingleQueueDetail, shows it and stores the vote totals
   * that cap submits; a "Record Not found !!" reply hands over to BoothVotesTask.
   */
  public final class SingleQueueDetailTask extends AsyncTask {
    @Override
    public final void onPreExecute() {
      progressDialog = new ProgressDialog(MainActivityBlo.this);
      progressDialog.setMessage(getResources().getString(R.string.loading_please_wait));
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(false);
      progressDialog.show();
      super.onPreExecute();
    }

    @Override
    public final Object doInBackground(Object[] arg0) {
      // Four arguments: booth number, assembly code, raw mobile and api key, sent as BoothNo,
      // accode, val and val2.
      String[] args = (String[]) arg0;
      String result;

      String BoothNo = args[0];
      String acCode = args[1];
      String valone = args[2];
      String valtwo = args[3];

      final String NAMESPACE = "http://queue-service.example/";
      final String METHOD_NAME = "SingleQueueDetail";
      final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

      SoapRequest soap1 = new SoapRequest(NAMESPACE, METHOD_NAME);
      RequestParam boothNoParam = new RequestParam();
      boothNoParam.name = "BoothNo";
      boothNoParam.value = BoothNo;
      boothNoParam.type = String.class;
      RequestParam acCodeParam = t0_2.d(soap1, boothNoParam);
      acCodeParam.name = "accode";
      acCodeParam.value = acCode;
      acCodeParam.type = String.class;
      RequestParam valParam = t0_2.d(soap1, acCodeParam);
      valParam.name = "val";
      valParam.value = valone;
      valParam.type = String.class;
      RequestParam val2Param = t0_2.d(soap1, valParam);
      val2Param.name = "val2";
      val2Param.value = valtwo;
      val2Param.type = String.class;
      soap1.addProperty(val2Param);

      SoapEnvelope envelope = new SoapEnvelope();
      envelope.dotNet = true;
      envelope.body = soap1;
      HttpTransport androidHttpTransport = new HttpTransport(60000);
      // Failures come back as an "Error: " string, the same way as in UpdateQueueTask.
      try {
        androidHttpTransport.call(SOAP_ACTION, envelope);
        result = ((ServiceResponse) envelope.getResponse()).toString();
        return result;
      } catch (Exception exception) {
        result = "Error: " + exception;
      }
      return result;
    }

    @Override
    public final void onPostExecute(Object result) {
      // Dismissed before any branch, so the BoothVotesTask started below can put its own dialog
      // into the shared field.
      progressDialog.dismiss();
      String finalResult = ((String) result).trim();

      if (finalResult.startsWith("Error:")) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
      } else if (finalResult.startsWith("Unauthorized Access")) {
        Toast.makeText(getApplicationContext(), finalResult, Toast.LENGTH_LONG).show();
        userPrefs.edit().clear().commit();
        finish();
        Intent i = new Intent(MainActivityBlo.this, MainPage.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
      } else if (finalResult.equals("Record Not found !!")) {
        // With no queue record only the totals are fetched; the queue views and layouts are not
        // changed.
        AppSetup.init();
        new BoothVotesTask().execute(new String[]{boothNo, assemblyCode, userPrefs.getString("userMobile", ""), userPrefs.getString("apikey", "")});
      } else {
        try {
          // Each element overwrites the fields, so with several elements the last one wins; an
          // empty array leaves the fields as they were but still switches the layouts below.
          JSONArray jsonArray = new JSONArray(finalResult);
          for (int i = 0; i < jsonArray.length(); i++) {

            maleQueue = jsonArray.getJSONObject(i).getString("QueueMale");
            femaleQueue = jsonArray.getJSONObject(i).getString("QueueFemale");
            totalQueue = jsonArray.getJSONObject(i).getString("QueueTotal");
            queueTimeStamp = jsonArray.getJSONObject(i).getString("QueueTimeStamp");
            slot = jsonArray.getJSONObject(i).getString("slot");

            // Only an exactly empty total_male becomes "0"; any other text is stored unchanged and
            // later parsed by the submit checks.
            if (jsonArray.getJSONObject(i).getString("total_male").toString().toLowerCase().equals("")){
              totalMale = "0";
            } else {
              totalMale = jsonArray.getJSONObject(i).getString("total_male");
            }

            if (jsonArray.getJSONObject(i).getString("total_female").toString().toLowerCase().equals("")){
              totalFemale = "0";
            } else {
              totalFemale = jsonArray.getJSONObject(i).getString("total_female");
            }

          }

          queueUnavailableLayout.setVisibility(View.GONE);
          queueAvailableLayout.setVisibility(View.VISIBLE);

          maleQueueView.setText(maleQueue);
          femaleQueueView.setText(femaleQueue);
          totalQueueView.setText(totalQueue);
          // Example: timestamp "10:15" and slot "10:00" put " 10:15) - Slot(10:00)" after the
          // label.
          queueUpdateTimeView.setText(getResources().getString(R.string.queue_status_last_updated_at) + " " + queueTimeStamp + ") - Slot(" + slot + ")");

        } catch (JSONException e) {
          // A malformed reply is only logged; views, layouts and totals stay as they were, so the
          // caps stay "0" unless set earlier.
          e.printStackTrace();
        }
      }

      super.onPostExecute(finalResult);
    }
  }

  /**
   * Fetches only the booth's vote totals with BoothVotes after SingleQueueDetailTask finds no
   * record; it sets totalMale and totalFemale and changes no queue view.
   */
  public final class BoothVotesTask extends AsyncTask {
    @Override
    public final void onPreExecute() {
      progressDialog = new ProgressDialog(MainActivityBlo.this);
      progressDialog.setMessage(getResources().getString(R.string.loading_please_wait));
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(false);
      progressDialog.show();
      super.onPreExecute();
    }

    @Override
    public final Object doInBackground(Object[] arg0) {
      String[] args = (String[]) arg0;
      String result;

      String BoothNo = args[0];
      String acCode = args[1];
      String valone = args[2];
      String valtwo = args[3];

      final String NAMESPACE = "http://queue-service.example/";
      final String METHOD_NAME = "BoothVotes";
      final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

      SoapRequest soap1 = new SoapRequest(NAMESPACE, METHOD_NAME);
      RequestParam boothNoParam = new RequestParam();
      boothNoParam.name = "BoothNo";
      boothNoParam.value = BoothNo;
      boothNoParam.type = String.class;
      RequestParam acCodeParam = t0_2.d(soap1, boothNoParam);
      acCodeParam.name = "accode";
      acCodeParam.value = acCode;
      acCodeParam.type = String.class;
      RequestParam valParam = t0_2.d(soap1, acCodeParam);
      valParam.name = "val";
      valParam.value = valone;
      valParam.type = String.class;
      RequestParam val2Param = t0_2.d(soap1, valParam);
      val2Param.name = "val2";
      val2Param.value = valtwo;
      val2Param.type = String.class;
      soap1.addProperty(val2Param);

      SoapEnvelope envelope = new SoapEnvelope();
      envelope.dotNet = true;
      envelope.body = soap1;
      HttpTransport androidHttpTransport = new HttpTransport(60000);
      try {
        androidHttpTransport.call(SOAP_ACTION, envelope);
        result = ((ServiceResponse) envelope.getResponse()).toString();
        return result;
      } catch (Exception exception) {
        result = "Error: " + exception;
      }
      return result;
    }

    @Override
    public final void onPostExecute(Object result) {
      // Dismisses the dialog that this task's onPreExecute put into the shared field.
      progressDialog.dismiss();
      String finalResult = ((String) result).trim();

      if (finalResult.startsWith("Error:")) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.bad_network_connection_try_again), Toast.LENGTH_LONG).show();
      } else if (finalResult.startsWith("Unauthorized Access")) {
        Toast.makeText(getApplicationContext(), finalResult, Toast.LENGTH_LONG).show();
        userPrefs.edit().clear().commit();
        finish();
        Intent i = new Intent(MainActivityBlo.this, MainPage.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
      } else if (!finalResult.equals("Record Not found !!")) {
        // A "Record Not found !!" reply skips this block and leaves both totals at "0" unless set
        // before, so a queue input of 1 then fails the cap, while 0 passes because 0 > 0 is false.
        try {
          JSONArray jsonArray = new JSONArray(finalResult);
          // As in SingleQueueDetailTask, the last element's totals are kept and only an empty
          // string is mapped to "0".
          for (int i = 0; i < jsonArray.length(); i++) {

            if (jsonArray.getJSONObject(i).getString("total_male").toString().toLowerCase().equals("")){
              totalMale = "0";
            } else {
              totalMale = jsonArray.getJSONObject(i).getString("total_male");
            }

            if (jsonArray.getJSONObject(i).getString("total_female").toString().toLowerCase().equals("")){
              totalFemale = "0";
            } else {
              totalFemale = jsonArray.getJSONObject(i).getString("total_female");
            }

          }

        } catch (JSONException e) {
          // Parse errors are only logged and leave both totals as they were.
          e.printStackTrace();
        }
      }

      super.onPostExecute(finalResult);
    }
  }
}
