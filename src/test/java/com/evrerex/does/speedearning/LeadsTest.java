/*
 * Tests the add-lead form and the three lead lists. The form checks its fields one at a time
 * before sending, limits its date picker to past days, clears itself after a success and closes
 * its loading dialog on failure. The new, enquiry and closed lists each show leads of one stage,
 * filter by a from and a to date that refuse an inverted range, and load pages of ten rows, asking
 * again for a page that failed or was requested offline. The last tests check that a reply that is
 * not JSON, or opening a list with no network, leaves no loading dialog and sends nothing.
 */
package com.evrerex.does.speedearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.evrerex.does.speedearning.Activity.AddLeadActivity;
import com.evrerex.does.speedearning.Activity.ClosedLeadActivity;
import com.evrerex.does.speedearning.Activity.EnquiryListActivity;
import com.evrerex.does.speedearning.Activity.NewLeadListActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Collections;

/** Adding a lead, and the new, enquiry and closed lead lists. */
public class LeadsTest extends AppTest {

    @Test
    public void addedLeadShowsInTheNewLeadsOfItsDate() {
        AddLeadActivity form = fromDashboard(0, AddLeadActivity.class);
        type(view(form), R.id.name, "Ravi Kumar");
        type(view(form), R.id.email, "ravi@example.com");
        type(view(form), R.id.mobile, "9876543210");
        type(view(form), R.id.message, "Wants a demo");
        click(view(form), R.id.img_cal2);
        // The picker's latest allowed date is no later than now, so a future lead date cannot be
        // picked.
        assertTrue("no future days", ((DatePickerDialog) latestDialog()).getDatePicker().getMaxDate() <= System.currentTimeMillis());
        LocalDate today = LocalDate.now();
        pickDate(today);
        // The date field shows day, month and year separated by " / " without zero padding, so the
        // 5th of March shows as "5 / 3 / " then the year.
        assertEquals(today.getDayOfMonth() + " / " + today.getMonthValue() + " / " + today.getYear(), text(view(form), R.id.ldate));
        click(view(form), R.id.btn_sub);
        waitForToast("Lead added successfully");
        // A success restarts the form with empty fields.
        assertEquals("", text(view(follow(form, AddLeadActivity.class)), R.id.name));

        RecyclerView leads = list(1, NewLeadListActivity.class, 1);
        assertEquals(Collections.singletonList("Ravi Kumar"), shown(leads, R.id.name));
        assertEquals(Collections.singletonList("9876543210"), shown(leads, R.id.contact));
    }

    @Test
    public void aLeadThatCannotBeSentSaysSo() throws Exception {
        AddLeadActivity form = fromDashboard(0, AddLeadActivity.class);
        type(view(form), R.id.name, "Ravi Kumar");
        type(view(form), R.id.mobile, "9876543210");
        click(view(form), R.id.img_cal2);
        pickDate(LocalDate.now());
        // The backend goes down after the form is filled, so only the submit fails; it shows a
        // toast and closes its loading dialog.
        backendDown(true);
        click(view(form), R.id.btn_sub);
        waitForToast("Error occured");
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void addLeadFormChecksItsFieldsBeforeSending() {
        AddLeadActivity form = open(AddLeadActivity.class);
        // Fields are checked in order name, email, mobile, date, and each click reports only the
        // first failing one.
        click(view(form), R.id.btn_sub);
        assertEquals("Enter Name", ((EditText) form.findViewById(R.id.name)).getError().toString());

        type(view(form), R.id.name, "Ravi Kumar");
        type(view(form), R.id.email, "ravi@example");
        click(view(form), R.id.btn_sub);
        assertEquals("Invalid Email", ((EditText) form.findViewById(R.id.email)).getError().toString());

        // An empty email is accepted, so clearing it moves the check on to the mobile number.
        type(view(form), R.id.email, "");
        click(view(form), R.id.btn_sub);
        assertEquals("Enter Mobile No.", ((EditText) form.findViewById(R.id.mobile)).getError().toString());

        type(view(form), R.id.mobile, "9876543210");
        click(view(form), R.id.btn_sub);
        assertEquals("Select Lead Date", ((EditText) form.findViewById(R.id.ldate)).getError().toString());
        // Nothing was stored: a new-lead query over a very wide range returns no rows.
        assertEquals(0, backend("action", "newold", "datatype", "New", "fromdate", "2000-1-1", "todate", "2100-1-1",
                "from", "0", "to", "10").optJSONArray("data").length());
    }

    @Test
    public void enquiriesListTheLeadsAtStageOne() {
        addLeadAtStage("Enquiring Lead", "1");
        addLeadAtStage("Closed Lead", "3");
        // Stage "1" leads list under enquiries and stage "3" leads under closed, each list
        // excluding the other.
        assertEquals(Collections.singletonList("Enquiring Lead"), shown(list(2, EnquiryListActivity.class, 1), R.id.name));
    }

    @Test
    public void closedLeadsListTheLeadsAtStageThree() {
        addLeadAtStage("Enquiring Lead", "1");
        addLeadAtStage("Closed Lead", "3");
        assertEquals(Collections.singletonList("Closed Lead"), shown(list(4, ClosedLeadActivity.class, 1), R.id.name));
    }

    @Test
    public void aFromDateAfterTheToDateIsRefused() {
        addLead("Ravi Kumar", "9876543210");
        RecyclerView leads = list(1, NewLeadListActivity.class, 1);
        NewLeadListActivity screen = (NewLeadListActivity) leads.getContext();
        String from = text(view(screen), R.id.set_cal);

        // A from date of tomorrow would come after the to date, so it is refused and the from
        // label keeps its old text.
        click(view(screen), R.id.lay_cal_app);
        pickDate(LocalDate.now().plusDays(1));
        assertToast("Select date is not valid");
        assertEquals(from, text(view(screen), R.id.set_cal));
    }

    @Test
    public void scrollingLoadsTheNextPage() {
        for (int i = 1; i <= 12; i++) {
            addLead("Lead " + i, "90000000" + (10 + i));
        }
        // The first page holds 10 rows; scrolling to position 9, the last loaded row, asks for the
        // next page, which brings the remaining 2.
        RecyclerView leads = list(1, NewLeadListActivity.class, 10);
        leads.scrollToPosition(9);
        waitUntil(() -> count(leads) == 12);
        leads.scrollToPosition(11);
        assertEquals(Collections.singletonList("Lead 12"), shown(leads, R.id.name));
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        for (int i = 1; i <= 12; i++) {
            addLead("Lead " + i, "90000000" + (10 + i));
        }
        RecyclerView leads = list(1, NewLeadListActivity.class, 10);
        backendDown(true);
        leads.scrollToPosition(9);
        // A failed page shows a toast and removes its loading row, leaving the 10 loaded rows.
        waitForToast("Error occured");
        assertEquals("no loading row left", 10, count(leads));

        backendDown(false);
        // Scrolling away and back to position 9 asks for the same page again, and with the backend
        // up it now loads.
        leads.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        leads.scrollToPosition(9);
        waitUntil(() -> count(leads) == 12);
        leads.scrollToPosition(11);
        assertEquals(Collections.singletonList("Lead 12"), shown(leads, R.id.name));
    }

    @Test
    public void aPageAskedForOfflineComesWhenTheNetworkIsBack() {
        for (int i = 1; i <= 12; i++) {
            addLeadAtStage("Lead " + i, "1");
        }
        RecyclerView leads = list(2, EnquiryListActivity.class, 10);
        // The same as a failed page, but offline: a toast, no loading row left, and a fresh
        // request once the network is back and the list is scrolled again.
        online(false);
        leads.scrollToPosition(9);
        waitForToast("Network is not available");
        assertEquals("no loading row left", 10, count(leads));

        online(true);
        leads.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        leads.scrollToPosition(9);
        waitUntil(() -> count(leads) == 12);
    }

    @Test
    public void aRefusedDateDoesNotBecomeTheBound() {
        addLeadAtStage("Enquiring Lead", "1");
        EnquiryListActivity screen = (EnquiryListActivity) list(2, EnquiryListActivity.class, 1).getContext();
        LocalDate today = LocalDate.now();
        click(view(screen), R.id.lay_cal_app);
        // From is set to two days ago, so a to date of three days ago is refused and the to label
        // stays at today.
        pickDate(today.minusDays(2));
        click(view(screen), R.id.lay_cal_app2);
        pickDate(today.minusDays(3));
        assertToast("Select date is not valid");
        assertEquals(label(today), text(view(screen), R.id.set_cal2));

        click(view(screen), R.id.lay_cal_app);
        // Moving from to yesterday is still before today's to date, so it is accepted.
        pickDate(today.minusDays(1));
        assertEquals(label(today.minusDays(1)), text(view(screen), R.id.set_cal));

        click(view(screen), R.id.lay_cal_app);
        // Tomorrow is after the to date and is refused; a to date of yesterday is then accepted
        // because from is still yesterday, which shows the refused tomorrow did not become the
        // from bound.
        pickDate(today.plusDays(1));
        assertToast("Select date is not valid");
        click(view(screen), R.id.lay_cal_app2);
        pickDate(today.minusDays(1));
        assertEquals(label(today.minusDays(1)), text(view(screen), R.id.set_cal2));
    }

    @Test
    public void aReplyThatIsNotJsonClosesTheLoadingDialog() throws Exception {
        dashboard();
        // A reply that cannot be parsed as JSON must still close the loading dialog.
        backendAnswers("<html>Service unavailable</html>");
        open(ClosedLeadActivity.class);
        waitUntil(() -> !latestDialog().isShowing());
    }

    @Test
    public void aListOpenedWithoutNetworkSendsNothing() throws InterruptedException {
        addLeadAtStage("Enquiring Lead", "1");
        // With the network off before the list opens, the screen shows a toast and closes its
        // loading dialog.
        online(false);

        dashboard();
        RecyclerView leads = open(EnquiryListActivity.class).findViewById(R.id.recycler_appointment);
        assertToast("Network is not available");
        assertFalse("loading dialog closed", latestDialog().isShowing());
        // The pause gives any late reply time to arrive before checking that the list stayed
        // empty.
        Thread.sleep(300);
        shown(leads, R.id.name);
        assertEquals(0, count(leads));
    }
}
