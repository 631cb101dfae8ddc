package com.evrerex.does.speedearning;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.evrerex.does.speedearning.Activity.EnquiryDetailActivity;
import com.evrerex.does.speedearning.Activity.FinalizeServiceActivity;
import com.evrerex.does.speedearning.Activity.HomeActivity;
import com.evrerex.does.speedearning.Fragment.ExpiredFragment;
import com.evrerex.does.speedearning.Fragment.NotExpireFragment;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** "Service Given": the leads of a service, not expired and expired. */
public class ServiceGivenTest extends AppTest {

    /** Gives a service to a lead from today and to one whose to-date has passed; opens the screen. */
    private FinalizeServiceActivity giveARunningAndAnEndedService() {
        backend("action", "serviceadd", "empid", "1", "servicename", "Gold Plan", "duration", "30", "remark", "");
        LocalDate today = LocalDate.now();
        backend("action", "servicechoose", "empid", "1", "leadid", addLeadAtStage("Ravi Kumar", "2"), "serviceid", "1",
                "fromdate", today.toString(), "todate", today.plusDays(30).toString());
        backend("action", "servicechoose", "empid", "1", "leadid", addLeadAtStage("Meena Shah", "2"), "serviceid", "1",
                "fromdate", today.minusDays(40).toString(), "todate", today.minusDays(10).toString());
        return fromDashboard(5, FinalizeServiceActivity.class);
    }

    /** The tab's list once the service is chosen in its spinner and its rows came. */
    private static RecyclerView leadsOf(FinalizeServiceActivity screen, Class<? extends Fragment> tab, int rows) {
        Fragment fragment = null;
        for (Fragment each : screen.getSupportFragmentManager().getFragments()) {
            fragment = tab.isInstance(each) ? each : fragment;
        }
        Spinner services = fragment.getView().findViewById(R.id.serviceSpinner);
        waitUntil(() -> services.getCount() == 2);
        choose(fragment.getView(), R.id.serviceSpinner, 1);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_appointment);
        waitUntil(() -> count(list) == rows);
        return list;
    }

    @Test
    public void serviceGivenHasTwoTabsAndGoesBackToTheDashboard() {
        FinalizeServiceActivity screen = fromDashboard(5, FinalizeServiceActivity.class);
        assertEquals("Service Given", screen.getSupportActionBar().getTitle());
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("Not Expired", tabs.getTabAt(0).getText());
        assertEquals("Expired", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());

        screen.onBackPressed();
        follow(screen, HomeActivity.class);
    }

    @Test
    public void notExpiredListsTheLeadsWhoseServiceRuns() {
        FinalizeServiceActivity screen = giveARunningAndAnEndedService();

        RecyclerView running = leadsOf(screen, NotExpireFragment.class, 1);
        assertEquals(Collections.singletonList("Ravi Kumar"), shown(running, R.id.name));
        assertEquals(Collections.singletonList("Gold Plan"), shown(running, R.id.service));
        assertEquals(Collections.singletonList(new SimpleDateFormat("dd-MMM-yyyy").format(new Date())), shown(running, R.id.start));
    }

    @Test
    public void bothTabsPageThroughAllTheirLeads() {
        backend("action", "serviceadd", "empid", "1", "servicename", "Gold Plan", "duration", "30", "remark", "");
        LocalDate today = LocalDate.now();
        for (int i = 1; i <= 22; i++) {
            backend("action", "servicechoose", "empid", "1", "leadid", addLeadAtStage("Running " + i, "2"), "serviceid", "1",
                    "fromdate", today.toString(), "todate", today.plusDays(30).toString());
            backend("action", "servicechoose", "empid", "1", "leadid", addLeadAtStage("Ended " + i, "2"), "serviceid", "1",
                    "fromdate", today.minusDays(40).toString(), "todate", today.minusDays(10).toString());
        }
        FinalizeServiceActivity screen = fromDashboard(5, FinalizeServiceActivity.class);
        for (Class<? extends Fragment> tab : Arrays.asList(NotExpireFragment.class, ExpiredFragment.class)) {
            RecyclerView leads = leadsOf(screen, tab, 10);
            leads.scrollToPosition(9);
            waitUntil(() -> count(leads) == 20);
            leads.scrollToPosition(19);
            waitUntil(() -> count(leads) == 22);
        }
    }

    @Test
    public void expiredListsTheLeadsWhoseServiceEnded() {
        FinalizeServiceActivity screen = giveARunningAndAnEndedService();

        RecyclerView ended = leadsOf(screen, ExpiredFragment.class, 1);
        assertEquals(Collections.singletonList("Meena Shah"), shown(ended, R.id.name));
        assertEquals(Collections.singletonList("Gold Plan"), shown(ended, R.id.service));

        click(ended.getChildAt(0), R.id.lay_card);
        EnquiryDetailActivity detail = follow(screen, EnquiryDetailActivity.class);
        detail.onBackPressed();
        follow(detail, FinalizeServiceActivity.class);
    }
}
