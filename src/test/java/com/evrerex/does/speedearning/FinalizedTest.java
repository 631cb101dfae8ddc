/*
 * Exercises the finalized-leads screen opened from the dashboard: its card list, ticking leads and
 * sending a notification, assigning a service through a popup, and starting a call, an SMS or a
 * wa.me chat from a card. Each test seeds the backend with leads at stage "2", and sometimes a
 * service, then opens the screen with finalized, which blocks until the expected number of cards
 * is present. The service tests share the lead field: serviceChosen stores the new lead's id there
 * and given later checks the backend's stored row against it, so given only makes sense after
 * serviceChosen in the same test. The call test sends phone-state broadcasts itself and reads the
 * private recorder of the screen's CallRecord by reflection to see recording start and stop.
 */
package com.evrerex.does.speedearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evrerex.does.speedearning.Activity.EnquiryDetailActivity;
import com.evrerex.does.speedearning.Activity.FinalizeActivity;
import com.evrerex.does.speedearning.Activity.NewLeadListActivity;
import com.evrerex.does.speedearning.Custom.CallRecord;
import com.evrerex.does.speedearning.Session.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;

/** The finalized leads: notify them, give them a service, call them, SMS and WhatsApp. */
public class FinalizedTest extends AppTest {
    /**
     * Id of the lead made by serviceChosen; null until that runs, and given asserts the backend
     * row belongs to it.
     */
    private String lead;

    /** The finalized leads screen from the dashboard, once its cards came. */
    private static FinalizeActivity finalized(int cards) {
        FinalizeActivity screen = fromDashboard(3, FinalizeActivity.class);
        // Waiting for the exact count, not just a non-zero one, lets callers index any card with
        // getChildAt without seeing a partly filled layout.
        waitUntil(() -> cards(screen).getChildCount() == cards);
        return screen;
    }

    private static LinearLayout cards(FinalizeActivity screen) {
        return screen.findViewById(R.id.myStdLayout);
    }

    private static void sendNotification(FinalizeActivity screen) {
        // The notification dialog is fetched again for each step through latestDialog, so the
        // typing and the send both act on the dialog this click opened.
        click(view(screen), R.id.notiButton);
        type(view(latestDialog()), R.id.messageEt, "Offer ends today");
        click(view(latestDialog()), R.id.sendButton);
    }

    /** Opens the card's service popup and waits for its services. */
    private static Dialog servicePopup(View card) {
        // On a card, the mail button opens the service popup rather than mail.
        click(card, R.id.mail);
        Dialog popup = latestDialog();
        // A count of 2 means the services have loaded: position 0 is not a service, since sending
        // with it selected gives "Please Choose Your Service", and position 1 is the single
        // service these tests add.
        waitUntil(() -> ((Spinner) view(popup).findViewById(R.id.serviceSpinner)).getCount() == 2);
        return popup;
    }

    /** The service popup of a finalized lead, with a service of that many days chosen. */
    private Dialog serviceChosen(String days) {
        // Only a stage "2" lead shows on this screen, and the service's duration becomes the gap
        // between the stored from and to dates.
        backend("action", "serviceadd", "empid", "1", "servicename", "Gold Plan", "duration", days, "remark", "");
        lead = addLeadAtStage("Ravi Kumar", "2");
        Dialog popup = servicePopup(cards(finalized(1)).getChildAt(0));
        // Picks position 1, the one added service, past the placeholder at position 0.
        choose(view(popup), R.id.serviceSpinner, 1);
        return popup;
    }

    /** The service given to the lead, as the backend holds it. */
    private JSONObject given() {
        // Asks for service id 1, the id the test's one added service is expected to get, and takes
        // its first given row.
        JSONObject row = backend("action", "finalisedserviceNotExp", "serviceid", "1").optJSONArray("data").optJSONObject(0);
        assertEquals(lead, row.optString("leadid"));
        return row;
    }

    @Test
    public void listShowsTheFinalizedLeads() {
        addLeadAtStage("Enquiring Lead", "1");
        addLeadAtStage("Ravi Kumar", "2");
        String second = addLeadAtStage("Meena Shah", "2");
        FinalizeActivity screen = finalized(2);
        LinearLayout list = cards(screen);

        // The header shows today's date as day, three-letter month and four-digit year, joined by
        // dashes, in the default locale.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), text(view(screen), R.id.dateTv));
        // The stage "1" lead is left out, and cards keep the order the leads were added.
        assertEquals(Arrays.asList("Ravi Kumar", "Meena Shah"), shown(list, R.id.name));
        assertEquals("2", text(view(screen), R.id.notiTotalTv));
        // Tapping a card body opens the detail screen and stores that card's lead id as the
        // session's enquiry id, checked below.
        click(list.getChildAt(1), R.id.lay_card);
        follow(screen, EnquiryDetailActivity.class);
        assertEquals(second, new SessionManager(screen).getEnquiryid());
    }

    @Test
    public void notifyTheTickedLeadsOrAll() {
        addLeadAtStage("Ravi Kumar", "2");
        addLeadAtStage("Meena Shah", "2");
        FinalizeActivity screen = finalized(2);
        LinearLayout list = cards(screen);

        // Ticking one card sets the ticked count to 1, and the toast then uses the singular
        // "lead".
        click(list.getChildAt(1), R.id.checkbox);
        assertEquals("1", text(view(screen), R.id.notiCheckTv));
        sendNotification(screen);
        waitForToast("Notification sent to 1 lead");
        // Sending reopens this same screen.
        follow(screen, FinalizeActivity.class);

        // Choosing all from the menu counts every card as ticked and hides each card's own
        // checkbox, so the send reaches both leads.
        shadowOf(screen).clickMenuItem(R.id.menu_all);
        assertEquals("2", text(view(screen), R.id.notiCheckTv));
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
        sendNotification(screen);
        waitForToast("Notification sent to 2 leads");
    }

    @Test
    public void untickingALeadLeavesTheOtherTickedIds() {
        // Twelve leads make a first card id that is a prefix of the last one, 1 and 12.
        for (int i = 1; i <= 12; i++) {
            addLeadAtStage("Lead " + i, "2");
        }
        LinearLayout list = cards(finalized(12));
        click(list.getChildAt(0), R.id.checkbox);
        click(list.getChildAt(11), R.id.checkbox);
        click(list.getChildAt(0), R.id.checkbox);
        // Ticked ids are kept in the session as one string with a comma before each id: ticking
        // the first and twelfth gives two ids, and unticking the first must leave exactly ",12".
        assertEquals(",12", new SessionManager(RuntimeEnvironment.getApplication()).getLeadIds());
    }

    @Test
    public void assignAServiceFromToday() {
        Dialog popup = serviceChosen("30");
        // The duration field fills from the chosen service, so it reads 30 once the choice has
        // taken effect.
        waitUntil(() -> text(view(popup), R.id.duration).equals("30"));
        click(view(popup), R.id.sendButton);
        waitForToast("Service assigned successfully");
        JSONObject given = given();
        // With no start date picked, the service runs from today to today plus its duration, so a
        // 30-day service ends 30 days later, not 29.
        assertEquals(LocalDate.now().toString(), given.optString("fromdate"));
        assertEquals(LocalDate.now().plusDays(30).toString(), given.optString("todate"));
    }

    @Test
    public void theToDateRunsAcrossTheMonthsEnd() {
        Dialog popup = serviceChosen("5");
        // Day 28 plus 5 days always crosses into the next month, as no month is shorter than 28
        // days; in a 31-day month it lands on the 2nd, after a non-leap February on the 5th.
        LocalDate start = LocalDate.now().plusMonths(1).withDayOfMonth(28);

        // This row opens the date picker for the service's start date.
        click(view(popup), R.id.lay_cal_app);
        pickDate(start);
        click(view(popup), R.id.sendButton);
        waitForToast("Service assigned successfully");
        assertEquals(start.plusDays(5).toString(), given().optString("todate"));
    }

    @Test
    public void notifyAndAssignRefuseWithoutAChoice() {
        backend("action", "serviceadd", "empid", "1", "servicename", "Gold Plan", "duration", "30", "remark", "");
        addLeadAtStage("Ravi Kumar", "2");
        FinalizeActivity screen = finalized(1);
        LinearLayout list = cards(screen);

        // With nothing ticked, the notify button only shows a toast and opens no dialog.
        click(view(screen), R.id.notiButton);
        assertToast("Please Select Some Leads First!");
        click(list.getChildAt(0), R.id.checkbox);
        click(view(screen), R.id.notiButton);
        // An empty message sets an error on the message field and is not sent.
        click(view(latestDialog()), R.id.sendButton);
        assertEquals("Enter some message first!", ((EditText) view(latestDialog()).findViewById(R.id.messageEt)).getError().toString());

        // Sending while the placeholder service is still selected is refused.
        click(view(servicePopup(list.getChildAt(0))), R.id.sendButton);
        assertToast("Please Choose Your Service");
    }

    @Test
    public void callRecordsTheCallThatFollows() throws Exception {
        String lead = addLeadAtStage("Ravi Kumar", "2");
        FinalizeActivity screen = finalized(1);
        View card = cards(screen).getChildAt(0);
        String phone = text(card, R.id.contact);

        click(card, R.id.call);
        // The first tap, with no permissions, asks for the whole PERMISSIONS set under request
        // code 101.
        assertEquals(101, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        // Drains the permission-request screen started by that first tap, so the null check below
        // sees only what the second tap starts.
        shadowOf(screen).getNextStartedActivity();
        Context app = RuntimeEnvironment.getApplication();
        // Storage permission alone is not enough: the second tap still starts no call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(card, R.id.call);
        assertNull("no call without the phone's permission", shadowOf(screen).getNextStartedActivity());

        // Once every permission is granted, the tap dials the card's number directly and stores
        // the lead id and its stage "2" in the session for the call that follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        click(card, R.id.call);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
        assertEquals(lead, new SessionManager(app).getCallEnquiryid());
        assertEquals("2", new SessionManager(app).getLstage());

        // Going off-hook starts recording into a new numbered .amr file in the SpeedEarnRecording
        // folder, and the folder is created if needed.
        phoneGoes(TelephonyManager.EXTRA_STATE_OFFHOOK);
        MediaRecorder recorder = recorder(screen.callRecord);
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, shadow.getAudioSource());
        assertTrue(shadow.getOutputPath(), shadow.getOutputPath().matches(".*/SpeedEarnRecording/SpeedReco_\\d+\\.amr"));
        assertTrue(new File(shadow.getOutputPath()).getParentFile().isDirectory());

        // Going idle releases the recorder and unregisters the phone-state receiver, so a later
        // call is not recorded by this one's listener.
        phoneGoes(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)).isEmpty());
    }

    @Test
    public void leadListCardCallsTheSameWay() {
        // Same call path from the new-lead list, here granting only storage before the first tap.
        String lead = addLead("Ravi Kumar", "9876543210");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView leads = list(1, NewLeadListActivity.class, 1);
        shown(leads, R.id.name);
        click(leads.getChildAt(0), R.id.call);
        // Request code 101 matches the finalized screen, and the started activity is the system
        // permission request, not a call.
        assertEquals(101, shadowOf((NewLeadListActivity) leads.getContext()).getLastRequestedPermission().requestCode);
        assertEquals("no call without the phone's permission", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf((NewLeadListActivity) leads.getContext()).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        click(leads.getChildAt(0), R.id.call);
        Intent call = shadowOf((NewLeadListActivity) leads.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876543210", call.getDataString());
        assertEquals(lead, new SessionManager(leads.getContext()).getCallEnquiryid());
    }

    @Test
    public void smsAndWhatsAppOpenWithThePhone() {
        addLeadAtStage("Ravi Kumar", "2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        FinalizeActivity screen = finalized(1);
        View card = cards(screen).getChildAt(0);
        String phone = text(card, R.id.contact);

        click(card, R.id.message);
        // The SMS button opens an sms: link to the number shown on the card.
        assertEquals("sms:" + phone, shadowOf(screen).getNextStartedActivity().getDataString());
        click(card, R.id.whatsup);
        Intent whatsApp = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        // The chat button opens a wa.me link with the country code 91 placed before the card's
        // number.
        assertEquals("https://wa.me/91" + phone, whatsApp.getDataString());
    }

    private static void phoneGoes(String state) {
        // Sends the phone-state broadcast the call recording listens for, then idles the main
        // looper so the receiver has run before the caller checks the recorder.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static MediaRecorder recorder(CallRecord callRecord) throws Exception {
        // The recorder is a private field of CallRecord, so it is read by reflection; renaming
        // that field makes getDeclaredField throw NoSuchFieldException.
        Field recorder = CallRecord.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        return (MediaRecorder) recorder.get(callRecord);
    }
}
