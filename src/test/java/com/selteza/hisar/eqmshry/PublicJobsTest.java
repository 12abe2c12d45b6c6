/*
 * Drives PublicView from MainPage's Public button. The district and assembly spinners load from
 * the service, the booth search narrows three booths to one, and picking that booth loads its
 * queue. One test first posts a queue report straight to the service with the same SOAP classes
 * the app uses, so the booth has figures to show. Other tests check a reply that is not a list,
 * and the map button's choice between the maps app and its store page.
 */
package com.selteza.hisar.eqmshry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import security.CryptoHelper;
import soap.RequestParam;
import soap.SoapEnvelope;
import soap.SoapRequest;
import transport.HttpTransport;

/** Jobs 11 and 12: public lookup and directions, from MainPage's Public button. */
public class PublicJobsTest extends JobTestBase {

    /** PublicView with district Hisar picked and its assemblies loaded. */
    private PublicView pickHisar() {
        MainPage mainPage = startMainPage();
        mainPage.publicButton.performClick();
        PublicView view = next(mainPage, PublicView.class);
        // Districts load in the background, and the spinner has no adapter until they arrive.
        waitFor(() -> view.districtSpinner.getAdapter() != null);
        // Position 1 is Hisar, and selecting it starts the assembly load.
        select(view.districtSpinner, 1);
        waitFor(() -> view.assemblySpinner.getAdapter() != null);
        // Nalwa at position 2 confirms that Hisar's assemblies, not another district's, were
        // loaded.
        assertEquals("Nalwa", view.assemblySpinner.getAdapter().getItem(2));
        return view;
    }

    /** District Hisar, assembly Hisar (47), then the booth that the search text leaves. */
    private PublicView pickBooth(String search) {
        PublicView view = pickHisar();
        // Position 1 is assembly 47, which has three booths in the service data.
        select(view.assemblySpinner, 1);
        // boothList fills in the background, and three entries mean the load has finished.
        waitFor(() -> view.boothList.size() == 3);

        // Clicking the label runs BoothClickListener, which binds a full adapter and shows the
        // dialog.
        view.boothLabel.performClick();
        assertTrue(view.searchDialog.isShowing());
        assertEquals(3, view.searchListView.getAdapter().getCount());
        // setText fires afterTextChanged. The adapter's Filter works on a worker thread, hence the
        // wait for a single row.
        view.searchEditText.setText(search);
        waitFor(() -> view.searchListView.getAdapter().getCount() == 1);
        // Row 0 of the filtered list is the only match, and clicking it starts the queue lookup
        // under the progress dialog.
        view.searchListView.performItemClick(null, 0, 0);
        waitFor(() -> !view.progressDialog.isShowing());
        return view;
    }

    /** What the BLO of booth 47/1 sends from the dashboard. */
    private void reportQueue(String male, String female, String total) throws Exception {
        // Builds the UpdateQueue call that the dashboard would send, one parameter at a time.
        SoapRequest request = new SoapRequest("http://queue-service.example/", "UpdateQueue");
        String[][] params = {{"BoothNo", "1"}, {"QueueMale", male}, {"QueueFemale", female}, {"TotalQueue", total},
                {"MobileNo", CryptoHelper.encrypt(CryptoHelper.encrypt("9876543210"))}, {"QueueUpdatedMethod", "App"},
                {"AcCode", "47"}, {"DCode", "1"}, {"val", CryptoHelper.encrypt("9876543210")},
                {"val2", CryptoHelper.encrypt("a9f2-47-1-k3y")}};
        for (String[] p : params) {
            RequestParam param = new RequestParam();
            param.name = p[0];
            param.value = p[1];
            request.addProperty(param);
        }
        SoapEnvelope envelope = new SoapEnvelope();
        envelope.dotNet = true;
        envelope.body = request;
        // This call does not go through AppSetup, so the static transport address is set to the
        // test service here.
        HttpTransport.address = service.address();
        new HttpTransport(5000).call("http://queue-service.example/UpdateQueue", envelope);
        // The report must be accepted, or the test stops before opening any screen.
        assertEquals("Record Updated sucessfully", envelope.getResponse().toString());
    }

    @Test
    public void pickedBoothShowsItsQueue() throws Exception {
        // The report for booth 1 goes first, so the lookup after the pick finds 35, 28 and 63.
        reportQueue("35", "28", "63");
        // "senior" begins a word in only one booth name, so the filter leaves that booth alone.
        PublicView view = pickBooth("senior");
        assertEquals("Govt Senior Secondary School Room 1", view.boothLabel.getText().toString());
        assertEquals(View.VISIBLE, view.resultLayout.getVisibility());
        assertEquals("35", view.maleQueueView.getText().toString());
        assertEquals("28", view.femaleQueueView.getText().toString());
        assertEquals("63", view.totalQueueView.getText().toString());
        // With figures present, the no-information message stays hidden.
        assertEquals(View.GONE, view.messageView.getVisibility());
    }

    @Test
    public void boothWithoutAnEntrySaysNoInformation() {
        // No report was sent for this booth, so the message shows and the result panel stays
        // hidden.
        PublicView view = pickBooth("model");
        assertEquals("Govt Primary School Model Town", view.boothLabel.getText().toString());
        assertEquals(View.VISIBLE, view.messageView.getVisibility());
        assertEquals(View.GONE, view.resultLayout.getVisibility());
    }

    @Test
    public void assemblyReplyThatIsNotAListLeavesNoOldListToPick() throws Exception {
        PublicView view = pickHisar();
        // A service that answers every call with text that is not JSON.
        HttpServer plainText = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plainText.createContext("/", exchange -> {
            byte[] body = ("<soap:Envelope xmlns:soap=\"" + SoapEnvelope.ENV + "\"><soap:Body><r><v>Record Not found !!"
                    + "</v></r></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plainText.start();
        // The app's next call goes to the address held here, which is this server.
        HttpTransport.address = "http://127.0.0.1:" + plainText.getAddress().getPort() + "/";
        // Picking district 2 starts an assembly load, which gets the plain-text reply.
        select(view.districtSpinner, 2);
        waitFor(() -> !view.progressDialog.isShowing());
        // The server stops once the load has ended, before the checks.
        plainText.stop(0);
        assertEquals("Error: Something went wrong. Try again after some time", ShadowToast.getTextOfLatestToast());
        // The Hisar assemblies loaded earlier are gone: the failed load leaves the spinner with no
        // adapter at all.
        assertNull(view.assemblySpinner.getAdapter());
    }

    @Test
    public void mapOpensDirectionsToTheBoothOrTheStorePage() throws Exception {
        PublicView view = pickBooth("model");
        assertEquals(View.VISIBLE, view.mapLayout.getVisibility());
        // The map image sends a directions intent to the maps package, with the booth's
        // coordinates as destination.
        view.findViewById(R.id.imgMap).performClick();
        Intent maps = shadowOf(view).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The full URI is the failure message if the destination is not found in it.
        assertTrue(maps.getDataString(), maps.getDataString().contains("destination=29.1530,75.7300"));

        // With no maps app installed, only a browser, the store page opens instead.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // The browser added below answers only https view intents.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(view.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(view.getPackageManager()).addIntentFilterForActivity(browser, web);
        // checkActivities makes startActivity fail for intents that no activity resolves, so the
        // maps intent can no longer start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view.findViewById(R.id.imgMap).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.apps.maps",
                shadowOf(view).getNextStartedActivity().getDataString());
    }
}
