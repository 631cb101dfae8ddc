/*
 * Tests a lead's follow-up history screen and the sheet fragment that adds a follow-up to it.
 * followUps opens a lead list from a dashboard tile, waits for its one row and taps it to reach
 * the history; sheet then taps the floating button and waits until the fragment exists and both of
 * its spinners are filled. The tests check how history rows are shown, the error path when the
 * backend fails, the sheet's checks before sending, that an added follow-up moves a new lead into
 * the enquiry list, and that back returns to the list that opened the history.
 */
package com.evrerex.does.speedearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.evrerex.does.speedearning.Activity.ClosedLeadActivity;
import com.evrerex.does.speedearning.Activity.EnquiryDetailActivity;
import com.evrerex.does.speedearning.Activity.EnquiryListActivity;
import com.evrerex.does.speedearning.Activity.NewLeadListActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

/** A lead's follow-up history and the sheet that adds one. */
public class FollowUpTest extends AppTest {

    /** The follow-ups of the first lead of the list on the dashboard's tile. */
    private static EnquiryDetailActivity followUps(int tile, Class<? extends Activity> screen) {
        // Waits for the list to hold one lead, and the first card is tapped below.
        RecyclerView leads = list(tile, screen, 1);
        shown(leads, R.id.name);
        click(leads.getChildAt(0), R.id.lay_card);
        return follow((Activity) leads.getContext(), EnquiryDetailActivity.class);
    }

    /** Opens the sheet and waits for both of its lists. */
    private static View sheet(EnquiryDetailActivity detail) {
        click(view(detail), R.id.fab);
        // The sheet fragment is not there as soon as the button is clicked, so the fragment list
        // is polled before its view is read.
        waitUntil(() -> !detail.getSupportFragmentManager().getFragments().isEmpty());
        View sheet = detail.getSupportFragmentManager().getFragments().get(0).getView();
        // 4 stages and 5 statuses mean both lists have loaded; as in the service popup, position 0
        // is a placeholder, since submitting without a choice gives "Please Choose Stage".
        waitUntil(() -> ((Spinner) sheet.findViewById(R.id.stageSpinner)).getCount() == 4
                && ((Spinner) sheet.findViewById(R.id.statusSpinner)).getCount() == 5);
        return sheet;
    }

    @Test
    public void historyThatCannotBeFetchedSaysSo() throws Exception {
        addLeadAtStage("Ravi Kumar", "1");
        RecyclerView leads = list(2, EnquiryListActivity.class, 1);
        shown(leads, R.id.name);
        // The backend is taken down only after the list has loaded, so only the history fetch
        // fails; it must show a toast and still close its loading dialog.
        backendDown(true);
        click(leads.getChildAt(0), R.id.lay_card);
        follow((Activity) leads.getContext(), EnquiryDetailActivity.class);
        waitForToast("Error occured");
        assertFalse("loading dialog closed", latestDialog().isShowing());
    }

    @Test
    public void historyShowsEachFollowUp() {
        String lead = addLeadAtStage("Ravi Kumar", "1");
        // The history then holds two rows, the lead's first entry and then this follow-up, in that
        // order.
        backend("action", "addfollowup", "leadid", lead, "empid", "1", "lstageid", "1", "lstatusid", "2", "remark", "Call after lunch");

        EnquiryDetailActivity detail = followUps(2, EnquiryListActivity.class);
        assertEquals("Enquiry Followups", detail.getSupportActionBar().getTitle());
        RecyclerView history = detail.findViewById(R.id.enqRv);
        waitUntil(() -> count(history) == 2);
        assertEquals(Arrays.asList("Seen", "Call after lunch"), shown(history, R.id.remarkTv));
        assertEquals(Arrays.asList("Interested", "Call Back"), shown(history, R.id.statusTv));
        assertEquals("Enquiry", shown(history, R.id.stageTv).get(0));
        // Dates show as year-month-day and times in 12-hour form such as 02:05 PM.
        assertEquals(LocalDate.now().toString(), shown(history, R.id.dateTv).get(0));
        assertEquals("Asha Verma", shown(history, R.id.actionByTv).get(0));
        assertTrue(shown(history, R.id.timeTv).get(0).matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void followUpAddedInTheSheetShowsAndMovesTheLead() {
        addLead("Ravi Kumar", "9876543210");
        EnquiryDetailActivity detail = followUps(1, NewLeadListActivity.class);
        // The title names the list that opened the history, and a new lead with no follow-ups
        // gives "Data Not Found".
        assertEquals("New Lead Followups", detail.getSupportActionBar().getTitle());
        waitForToast("Data Not Found");

        View sheet = sheet(detail);
        // Stage position 1 is the enquiry stage and status position 2 is "Call Back", so after
        // sending the lead leaves the new-lead list and shows on the enquiry list from tile 2.
        choose(sheet, R.id.stageSpinner, 1);
        choose(sheet, R.id.statusSpinner, 2);
        type(sheet, R.id.remarkEt, "Wants the gold plan");
        click(sheet, R.id.submitButton);
        waitForToast("Follow-up added successfully");

        RecyclerView history = detail.findViewById(R.id.enqRv);
        waitUntil(() -> count(history) == 1);
        assertEquals(Collections.singletonList("Wants the gold plan"), shown(history, R.id.remarkTv));
        assertEquals(Collections.singletonList("Call Back"), shown(history, R.id.statusTv));
        // A successful send removes the sheet fragment.
        assertTrue(detail.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(Collections.singletonList("Ravi Kumar"), shown(list(2, EnquiryListActivity.class, 1), R.id.name));
    }

    @Test
    public void sheetRefusesToSendWithoutStageAndStatus() {
        String lead = addLead("Ravi Kumar", "9876543210");
        View sheet = sheet(followUps(1, NewLeadListActivity.class));
        click(sheet, R.id.submitButton);
        assertToast("Please Choose Stage");

        choose(sheet, R.id.stageSpinner, 1);
        click(sheet, R.id.submitButton);
        assertToast("Please Choose Status");
        // Nothing reached the backend: the lead's details list is still empty.
        assertEquals(0, backend("action", "leaddetails", "leadid", lead).optJSONArray("data").length());
    }

    @Test
    public void backReturnsToTheListThatOpenedTheHistory() {
        addLeadAtStage("Ravi Kumar", "3");
        EnquiryDetailActivity detail = followUps(4, ClosedLeadActivity.class);
        // Back from a history opened from the closed list returns to that list.
        detail.onBackPressed();
        follow(detail, ClosedLeadActivity.class);
    }
}
