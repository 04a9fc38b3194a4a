/*
 * Drives the patient app's doctor-finding screens under Robolectric against the stub server
 * inherited from AppTest. Each test starts a logged-in DashboardActivity through home(), opens
 * further screens by clicking views, and builds the next activity from the intent the previous one
 * started. It then polls with waitFor until the expected text appears. The text helper flattens
 * visible TextViews into newline-joined strings for assertions, and clickRow finds a row by that
 * text. Tests that edit server.store() hold its lock, and the two that add records remove them in
 * finally; assertBooking checks the booking intent that several flows end in.
 */
package com.belmelor.patient.belmelor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.DoctorDetailsActivity;
import com.belmelor.patient.belmelor.activity.DoctorSearchByLocationActivity;
import com.belmelor.patient.belmelor.activity.SearchActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.SelectLocationFragment;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.stub.server.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/**
 * Finding doctors from the home screen: search, location, details, the doctor lists, favourites.
 * A tall screen lays out every row of the short lists.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class FindDoctorsTest extends AppTest {

    /**
     * Phone that home() logs in with; the favourites these tests add to or look up in the store
     * are keyed by it.
     */
    private static final String PHONE = "9876543210";

    /**
     * Searches first across all clinics, then narrowed to the locality handed back by the picker,
     * ending with a name that has no match there.
     */
    @Test
    public void searchesByTextInTheChosenCityAndLocality() {
        SearchActivity search = openSearch(home());
        EditText box = search.findViewById(R.id.searchby_text);
        RecyclerView results = search.findViewById(R.id.search_activity_recycler_view);

        // No location chosen yet: five specialities of all clinics match, and "All" lists every one
        box.setText("olog");
        waitFor(() -> text(results).contains("Cosmetology"));
        // The count view sits in the first row of results, and its label holds the number of
        // matching specialities: five for the partial word typed.
        View seeAll = results.getChildAt(0).findViewById(R.id.search_list_count);
        assertEquals("All (5)", ((TextView) seeAll).getText().toString());
        // Three of them in the row, the third in its own slot
        assertTrue(text(results.getChildAt(0)).contains("Diabetology"));
        // A speciality outside the row must be absent from it, while the All count still includes
        // it.
        assertFalse(text(results.getChildAt(0)).contains("Neonatology"));
        // Opening All swaps to the full speciality list. Back must return to the results rather
        // than close the screen, which the visibility check confirms.
        seeAll.performClick();
        waitFor(() -> text(search.findViewById(R.id.show_search_recycler_view)).contains("Cardiologist"));
        search.onBackPressed();
        assertEquals(View.VISIBLE, results.getVisibility());

        // The location the picker hands back narrows the same search to Baner, Pune
        search.findViewById(R.id.location).performClick();
        // The location view starts the picker for a result. The test skips running it and feeds
        // back the two extras the search screen reads.
        Intent picker = shadowOf(search).getNextStartedActivityForResult().intent;
        shadowOf(search).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("CityName", "Pune").putExtra("LocationName", "Baner"));
        assertEquals("Baner", ((TextView) search.findViewById(R.id.location)).getText().toString());
        // Waits until the query reruns for the new place: a speciality found there appears and one
        // from elsewhere drops out.
        waitFor(() -> text(results).contains("Neonatology") && !text(results).contains("Cosmetology"));

        box.setText("rahul");
        waitFor(() -> text(results).contains("Dr. Rahul Mehta"));

        // Asha Kulkarni has no clinic in Baner
        box.setText("asha");
        TextView noResult = search.findViewById(R.id.no_result_found_text_view);
        // Waits on visibility because the empty-result view appears only after the response. The
        // results list is then gone, not merely empty.
        waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals("No result found", noResult.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
    }

    /**
     * Opens a speciality's doctor list and books from it, then checks the All clinics list, its
     * count and its title.
     */
    @Test
    public void listsTheDoctorsOfASpecialityAndOfTheAllClinicsList() {
        SearchActivity search = openSearch(home());
        EditText box = search.findViewById(R.id.searchby_text);
        RecyclerView results = search.findViewById(R.id.search_activity_recycler_view);
        box.setText("pedia");
        waitFor(() -> text(results).contains("Pediatrician"));
        // Clicking the first item slot of the speciality's row replaces the results with the
        // doctor list in the same activity, so results stops being shown.
        clickRow(results, "Pediatrician", R.id.first_search_list_item);
        RecyclerView list = search.findViewById(R.id.doctor_list_recycler_view);
        waitFor(() -> text(list).contains("Rahul Mehta"));
        assertFalse(results.isShown());
        clickRow(list, "Rahul Mehta", R.id.btn_book_appointment_clinic);
        // Booking from the list's button is an in-clinic booking: doctor 102 at address 1003 with
        // e_consult false.
        assertBooking(search, 102, 1003, false);
        // Back from the doctor list restores the results and keeps SearchActivity open, unlike the
        // grid test, where back finishes it.
        search.onBackPressed();
        assertTrue(results.isShown());
        assertFalse(search.isFinishing());

        // "All (4)" clinics: the three in India, the one in Dubai left out
        box.setText("clinic");
        waitFor(() -> text(results).contains("All (4)"));
        clickRow(results, "All (4)", R.id.search_list_count);
        waitFor(() -> text(list).contains("Neha Sharma"));
        assertEquals("Clinics", ((TextView) search.findViewById(R.id.title)).getText().toString());
        assertTrue(text(list).contains("Asha Kulkarni") && text(list).contains("Rahul Mehta"));
        assertFalse(text(list).contains("Sara Khan"));
    }

    /**
     * Starts from a speciality tile on the home grid. SearchActivity opens straight to that
     * speciality's doctor list, and back then finishes the activity.
     */
    @Test
    public void opensTheDoctorsOfTheHomeGridsSpecialityAndClosesOnBack() {
        DashboardActivity home = home();
        RecyclerView grid = home.findViewById(R.id.speciality_recycler_view);
        // The seventh tile of the grid, which the title assertion below shows is the paediatric
        // one.
        grid.getChildAt(6).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = search.findViewById(R.id.doctor_list_recycler_view);
        waitFor(() -> list != null && text(list).contains("Rahul Mehta"));
        assertEquals("Pediatrician", ((TextView) search.findViewById(R.id.title)).getText().toString());
        // Clicking the card itself, not its book button, starts the details screen.
        clickRow(list, "Rahul Mehta", R.id.doctor_list_card_view);
        assertEquals(DoctorDetailsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    /**
     * Makes the all-specialities fetch fail once, dismisses the alert and retries successfully,
     * then checks a failure that comes after leaving the screen.
     */
    @Test
    public void theSpecialityListLoadsOnTheNextTryAfterAFailureAndAFailureAfterLeavingShowsNothing() {
        ActivityController<SearchActivity> screen = searchScreen(home());
        SearchActivity search = screen.get();
        RecyclerView results = search.findViewById(R.id.search_activity_recycler_view);
        ((EditText) search.findViewById(R.id.searchby_text)).setText("olog");
        waitFor(() -> text(results).contains("Cosmetology"));
        View seeAll = results.getChildAt(0).findViewById(R.id.search_list_count);

        // Adding the path to server.unavailable makes the next fetch of it fail, which the test
        // expects to surface as an AlertDialog.
        server.unavailable.add("api/getallspecializations");
        seeAll.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler runs on the main looper, so idling lets the dismissal
        // settle before the results are checked as still shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(results.isShown());
        // Clearing the list lets the same click succeed, showing the failure left nothing stuck.
        server.unavailable.clear();
        seeAll.performClick();
        waitFor(() -> text(search.findViewById(R.id.show_search_recycler_view)).contains("Cardiologist"));

        search.onBackPressed();
        // Back comes first. The helper then gets the path to fail, the action that starts the
        // fetch and the screen's controller, so the failure is checked against a screen already
        // left.
        failAfterLeaving("api/getallspecializations", seeAll::performClick, screen);
    }

    /**
     * Runs the same leaving check for the fifth city's locality list and for a typed place search,
     * each on a fresh picker.
     */
    @Test
    public void aLocalityListOrAPlaceSearchThatFailsAfterThePickerClosedShowsNothing() {
        ActivityController<DoctorSearchByLocationActivity> picker = pickerScreen(openSearch(home()));
        RecyclerView cities = picker.get().findViewById(R.id.locality_list_recyclerview);
        // Five entries: the nearby entry first, then the cities.
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() == 5);
        // The method reference binds the fifth row now, before the helper performs the click.
        failAfterLeaving("api/getlocation_pincode_v2", cities.getChildAt(4)::performClick, picker);

        // A second picker from a new home screen, because the first one has been left.
        ActivityController<DoctorSearchByLocationActivity> again = pickerScreen(openSearch(home()));
        EditText place = again.get().findViewById(R.id.location_search_text);
        failAfterLeaving("api/getdistrict_location", () -> place.setText("andh"), again);
    }

    /**
     * After a city with localities, a city set directly through setLocalityName must list only its
     * own entries.
     */
    @Test
    public void aCityWithNoLocalitiesNoLongerShowsTheLastCitysOnes() {
        DoctorSearchByLocationActivity picker = openPicker(openSearch(home()));
        RecyclerView cities = picker.findViewById(R.id.locality_list_recyclerview);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() == 5);
        cities.getChildAt(4).performClick();
        waitFor(() -> text(picker.findViewById(R.id.locality_recycler_view)).contains("Hinjewadi"));
        RecyclerView localities = picker.findViewById(R.id.locality_recycler_view);
        // A city found by the search that the server has no localities for.
        picker.setLocalityName("Nagpur", null, true);
        // Waiting on the All entry for the new city makes sure the list was rebuilt before
        // checking that the old city's locality is gone.
        waitFor(() -> text(localities).contains("All of Nagpur"));
        assertFalse(text(localities).contains("Hinjewadi"));
    }

    /**
     * Clones doctor 101 as doctor 191 with three extra degrees, then opens it and follows the All
     * degrees link.
     */
    @Test
    public void theAllDegreesLinkListsEveryDegree() {
        JsonObject doctor;
        // The store is shared with the stub server, so reads and edits hold its lock. deepCopy
        // leaves the original doctor unchanged.
        synchronized (server.store()) {
            doctor = server.store().doctor(101).deepCopy();
            doctor.addProperty("doctor_id", 191);
            // The first address gets a new id as well, and start below opens the clone by doctor
            // 191 and address 1091.
            doctor.getAsJsonArray("addresses").get(0).getAsJsonObject().addProperty("address_id", 1091);
            for (String degree : new String[]{"DNB", "FRCP", "PhD"}) {
                // Each new entry copies the second education record and renames only its degree.
                JsonObject education = doctor.getAsJsonArray("education").get(1).getAsJsonObject().deepCopy();
                education.getAsJsonObject("degree").addProperty("degree_name", degree);
                doctor.getAsJsonArray("education").add(education);
            }
            server.store().doctors.add(doctor);
        }
        // Removing the clone in finally keeps it out of later tests even when an assertion fails.
        try {
            DashboardActivity home = home();
            DoctorDetailsActivity.start(home, 191, 1091);
            DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            // The link has no id, so it is looked up by its string resource text in the decor
            // view.
            waitFor(() -> findText(details.getWindow().getDecorView(), details.getString(R.string.all_degrees)) != null);
            findText(details.getWindow().getDecorView(), details.getString(R.string.all_degrees)).performClick();
            // The degree list shows names upper-cased: PhD, as stored, is awaited as PHD.
            waitFor(() -> text(details.findViewById(R.id.services_review_recycler)).contains("PHD"));
        } finally {
            synchronized (server.store()) {
                server.store().doctors.remove(doctor);
            }
        }
    }

    /**
     * Picks Pune and Baner from the lists, Andheri of Mumbai by typed search, then a recent
     * choice. Each pick finishes the picker with both names.
     */
    @Test
    public void choosesACityAndLocalityBySearchAndFromTheRecentOnes() {
        SearchActivity search = openSearch(home());

        // The cities follow the nearby entry; Pune has localities, Baner is one of them
        DoctorSearchByLocationActivity picker = openPicker(search);
        RecyclerView cities = picker.findViewById(R.id.locality_list_recyclerview);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() == 5);
        assertTrue(text(cities.getChildAt(0)).contains("Nearby"));
        assertEquals("Bengaluru", text(cities.getChildAt(1)));
        cities.getChildAt(4).performClick();
        // picker is reassigned later, so lambdas capture effectively final copies, first and
        // second.
        DoctorSearchByLocationActivity first = picker;
        waitFor(() -> text(first.findViewById(R.id.locality_recycler_view)).contains("Hinjewadi"));
        RecyclerView localities = picker.findViewById(R.id.locality_recycler_view);
        assertTrue(text(localities.getChildAt(0)).contains("All of Pune"));
        // Clicking a locality finishes the picker at once with the city and locality extras.
        clickRow(localities, "Baner");
        assertChosen(picker, "Pune", "Baner");
        // Robolectric does not deliver the result by itself, so it is passed to the search screen
        // by hand.
        shadowOf(search).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Baner", ((TextView) search.findViewById(R.id.location)).getText().toString());

        // City and locality by name
        picker = openPicker(search);
        ((EditText) picker.findViewById(R.id.location_search_text)).setText("andh");
        DoctorSearchByLocationActivity second = picker;
        waitFor(() -> text(second.findViewById(R.id.search_city_locality_recycler_view)).contains("Andheri"));
        RecyclerView found = picker.findViewById(R.id.search_city_locality_recycler_view);
        clickRow(found, "Andheri");
        assertChosen(picker, "Mumbai", "Andheri");

        // Both choices are now recent ones, the latest first
        picker = openPicker(search);
        RecyclerView list = picker.findViewById(R.id.locality_list_recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // The latest pick fills the first recent slot, and the second slot picks Baner again in
        // one click.
        assertEquals("Andheri", ((TextView) picker.findViewById(R.id.first_searched_locality)).getText().toString());
        picker.findViewById(R.id.second_searched_layout).performClick();
        assertChosen(picker, "Pune", "Baner");
    }

    /**
     * Holding the store lock stalls the server's replies, so a connection event arrives while the
     * first city fetch is pending. The list must still hold five entries, not a doubled set.
     */
    @Test
    public void listsEachLocalityOnceWhenTheConnectionReturnsWhileTheyLoad() {
        SearchActivity search = openSearch(home());
        // Taken before the picker opens and read at the end, this set has to empty as requests
        // finish for the wait below to end.
        Set<Request<?>> open = openRequests();
        DoctorSearchByLocationActivity picker;
        // The server answers nothing meanwhile: the connection returns while the first fetch is pending.
        synchronized (server.store()) {
            picker = openPicker(search);
            // Sends the connection event to each SelectLocationFragment in the picker.
            for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SelectLocationFragment) {
                    ((SelectLocationFragment) fragment).onNetworkConnectionChanged(true);
                }
            }
        }

        waitFor(open::isEmpty);
        RecyclerView cities = picker.findViewById(R.id.locality_list_recyclerview);
        assertEquals(5, cities.getAdapter().getItemCount());
    }

    /**
     * Opens a doctor from a name search, then checks the details cards, the full timings list and
     * the booking button.
     */
    @Test
    public void showsADoctorsDetailsFromASearchResult() {
        SearchActivity search = openSearch(home());
        ((EditText) search.findViewById(R.id.searchby_text)).setText("asha");
        RecyclerView results = search.findViewById(R.id.search_activity_recycler_view);
        waitFor(() -> text(results).contains("Dr. Asha Kulkarni"));
        results.getChildAt(0).findViewById(R.id.first_search_list_item).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class, intent).setup().get();
        waitFor(() -> {
            ViewPager pager = details.findViewById(R.id.viewPager);
            // Waits for five pager children, so all cards are laid out before their text is read.
            return pager != null && pager.getAdapter() != null && pager.getChildCount() == 5;
        });
        ViewPager cards = details.findViewById(R.id.viewPager);

        assertEquals("Dr. Asha Kulkarni", ((TextView) details.findViewById(R.id.details_doctor_name)).getText().toString());
        // Each assertion's message carries the shown text, so a failing check prints it.
        String shown = text(cards);
        assertTrue(shown, shown.contains("Paud Road"));
        // The first two shifts of the day mask, in the device's time zone
        assertTrue(shown, shown.contains("Monday-Sunday") && shown.contains("Monday-Saturday"));
        assertTrue(shown, shown.contains("Diabetes Care"));
        assertTrue(shown, shown.contains("Explains everything clearly"));
        assertTrue(shown, shown.contains("City Hospital"));
        assertTrue(shown, shown.contains("Ruby Hall Clinic"));

        // Three clinic hours at two addresses: "All timings" lists them all
        details.findViewById(R.id.alltimings_text).performClick();
        waitFor(() -> text(details.findViewById(R.id.services_review_recycler)).contains("Tuesday, Thursday, Saturday"));
        details.onBackPressed();
        waitFor(() -> cards.isShown());

        details.findViewById(R.id.book_linear_layout).performClick();
        // The book button books in clinic: doctor 101 at address 1001.
        assertBooking(details, 101, 1001, false);
    }

    /**
     * Books from My doctors, then searches the international list, where a gynaecology query finds
     * only the doctor abroad.
     */
    @Test
    public void listsMyDoctorsAndSearchesDoctorsAbroad() {
        DashboardActivity home = home();
        home.findViewById(R.id.home_my_doctors).performClick();
        waitFor(() -> text(home.findViewById(R.id.doctor_list_recycler_view)).contains("Rahul Mehta"));
        RecyclerView doctors = home.findViewById(R.id.doctor_list_recycler_view);
        assertTrue(text(doctors).contains("Asha Kulkarni"));
        clickRow(doctors, "Rahul Mehta", R.id.btn_book_appointment_clinic);
        assertBooking(home, 102, 1003, false);
        home.onBackPressed();

        home.findViewById(R.id.home_international_doctors).performClick();
        // Lets the switch to the international list finish before text is typed into its search
        // field.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.search_doctor_name_edittext_view)).setText("gyn");
        RecyclerView abroad = home.findViewById(R.id.doctor_list_recycler_view);
        waitFor(() -> text(abroad).contains("Sara Khan"));
        assertFalse(text(abroad).contains("Rahul Mehta"));
        clickRow(abroad, "Sara Khan", R.id.btn_book_appointment_clinic);
        // Doctor 105 at address 1007 is the doctor left out of the clinics list in India.
        assertBooking(home, 105, 1007, false);
    }

    /**
     * Adds favourite 101 to the store. From the favourites list it then opens details, books an
     * e-consult, books in clinic and removes 101.
     */
    @Test
    public void favouritesOpenDetailsBookAndAreRemoved() {
        synchronized (server.store()) {
            // Only doctor 101 is added here; the other favourite listed is already in the store.
            server.store().favourites.add(new Store.Favourite(PHONE, 101, 1001));
        }
        DashboardActivity home = home();
        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_favorites));
        waitFor(() -> text(home.findViewById(R.id.favorite_recycleview)).contains("Asha Kulkarni"));
        RecyclerView favourites = home.findViewById(R.id.favorite_recycleview);
        assertTrue(text(favourites).contains("Rahul Mehta"));

        clickRow(favourites, "Rahul Mehta", R.id.doctor_list_card_view);
        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits for the call label to read E-consult. Its button then starts a booking with
        // e_consult true.
        waitFor(() -> details.findViewById(R.id.call_text) != null
                && ((TextView) details.findViewById(R.id.call_text)).getText().toString().equals("E-consult"));
        details.findViewById(R.id.call_linear_layout).performClick();
        assertBooking(details, 102, 1003, true);

        // The dashboard stays alive behind the details activity, so its favourites rows can still
        // be clicked.
        clickRow(favourites, "Rahul Mehta", R.id.btn_book_appointment_clinic);
        assertBooking(home, 102, 1003, false);

        clickRow(favourites, "Asha Kulkarni", R.id.favorite_icon);
        // Also waits for the item animator, because a removed row stays a child of the list while
        // its animation runs.
        waitFor(() -> favourites.getAdapter().getItemCount() == 1 && !favourites.getItemAnimator().isRunning());
        assertFalse(text(favourites).contains("Asha Kulkarni"));
        // The server must have dropped doctor 101 as well.
        synchronized (server.store()) {
            assertTrue(server.store().favourites.stream().noneMatch(f -> f.doctorId == 101));
        }
    }

    /**
     * Clones doctor 101 as doctor 190 whose clinic has an empty house_num, and adds it as a
     * favourite. Its row must show an empty clinic name and the locality as the address.
     */
    @Test
    public void showsAFavouriteWhoseClinicHasAnEmptyNameWithNoClinicName() {
        Store.Favourite favourite = new Store.Favourite(PHONE, 190, 1090);
        JsonObject doctor;
        synchronized (server.store()) {
            doctor = server.store().doctor(101).deepCopy();
            doctor.addProperty("doctor_id", 190);
            doctor.addProperty("firstname", "Anil");
            doctor.addProperty("lastname", "Desai");
            JsonObject clinic = doctor.getAsJsonArray("addresses").get(0).getAsJsonObject();
            clinic.addProperty("address_id", 1090);
            clinic.addProperty("house_num", "");
            server.store().doctors.add(doctor);
            server.store().favourites.add(favourite);
        }
        try {
            DashboardActivity home = home();
            home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_favorites));
            waitFor(() -> text(home.findViewById(R.id.favorite_recycleview)).contains("Anil Desai"));
            RecyclerView favourites = home.findViewById(R.id.favorite_recycleview);
            // Keeps the last row showing the name, since row order in the list is not relied on.
            View row = null;
            for (int i = 0; i < favourites.getChildCount(); i++) {
                if (text(favourites.getChildAt(i)).contains("Anil Desai")) {
                    row = favourites.getChildAt(i);
                }
            }
            // The empty house_num shows as an empty clinic name, while the address view still
            // holds the locality.
            assertEquals("", ((TextView) row.findViewById(R.id.clinic_name)).getText().toString());
            assertEquals("Kothrud", ((TextView) row.findViewById(R.id.clinic_address)).getText().toString());
        } finally {
            synchronized (server.store()) {
                server.store().favourites.remove(favourite);
                server.store().doctors.remove(doctor);
            }
        }
    }

    /**
     * Adds doctor 104 to favourites from its details, checks the server and the local database,
     * then starts details with no extras.
     */
    @Test
    public void addsTheDoctorToFavouritesAndShowsTheLastDoctorWhenStartedWithoutOne() {
        DashboardActivity home = home();
        DoctorDetailsActivity.start(home, 104, 1005);
        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View favourite = details.findViewById(R.id.favorite_image);
        waitFor(() -> favourite.getVisibility() == View.VISIBLE);
        assertFalse(favourite.isSelected());
        favourite.performClick();
        waitFor(favourite::isSelected);
        synchronized (server.store()) {
            // removeIf both asserts the server stored exactly this favourite and removes it for
            // later tests.
            assertTrue(server.store().favourites.removeIf(f -> f.phone.equals(PHONE) && f.doctorId == 104 && f.addressId == 1005));
        }
        // The favourite is also kept in the app's database; moveToFirst is true only when the
        // cursor has a row.
        assertTrue(BelmelorDatabaseHelper.getInstance(details).getFavoriteDoctorDetail().moveToFirst());

        // After a failed booking the details open again without extras: the same doctor, still a favourite
        DoctorDetailsActivity again = Robolectric.buildActivity(DoctorDetailsActivity.class).setup().get();
        // With no extras, the activity falls back to the last doctor shown, identified by name,
        // with the favourite icon still selected.
        waitFor(() -> again.findViewById(R.id.details_doctor_name) != null
                && ((TextView) again.findViewById(R.id.details_doctor_name)).getText().toString().equals("Dr. Vikram Rao"));
        assertTrue(again.findViewById(R.id.favorite_image).isSelected());
    }

    /*------ Helpers ------*/

    /** A fresh process after login: no key and no cached lists yet (the sandbox keeps statics). */
    private static DashboardActivity home() {
        // Stores the saved session for the phone before the dashboard starts.
        loggedIn(PHONE);
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Returns only once KeyUtils holds a key, so each test begins from a dashboard that has
        // finished obtaining it.
        waitFor(() -> KeyUtils.getSymmetricKey() != null);
        return home;
    }

    private static SearchActivity openSearch(DashboardActivity home) {
        return searchScreen(home).get();
    }

    /**
     * Returns the controller rather than the activity, for callers that need it; setup has already
     * run the activity up to resumed and visible.
     */
    private static ActivityController<SearchActivity> searchScreen(DashboardActivity home) {
        home.findViewById(R.id.home_search).performClick();
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static DoctorSearchByLocationActivity openPicker(SearchActivity search) {
        return pickerScreen(search).get();
    }

    /**
     * The location view starts the picker for a result, and that intent builds the picker so tests
     * can read the result it sets.
     */
    private static ActivityController<DoctorSearchByLocationActivity> pickerScreen(SearchActivity search) {
        search.findViewById(R.id.location).performClick();
        Intent intent = shadowOf(search).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DoctorSearchByLocationActivity.class, intent).setup();
    }

    /**
     * A pick must finish the picker with RESULT_OK and the two extras the search screen reads
     * back.
     */
    private static void assertChosen(Activity picker, String city, String locality) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(city, result.getStringExtra("CityName"));
        assertEquals(locality, result.getStringExtra("LocationName"));
    }

    /**
     * The ids default to 0 and e_consult to the opposite of the expected value, so a missing extra
     * fails the check.
     */
    private static void assertBooking(Activity from, long doctorId, long addressId, boolean teleConsultation) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BookAppointmentsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(doctorId, intent.getLongExtra("appt_doctor_id", 0));
        assertEquals(addressId, intent.getLongExtra("appt_address_id", 0));
        assertEquals(teleConsultation, intent.getBooleanExtra("e_consult", !teleConsultation));
    }

    private static void clickRow(RecyclerView list, String containing) {
        // NO_ID never matches a real id, so the matching row itself is clicked.
        clickRow(list, containing, View.NO_ID);
    }

    /** Clicks the view with the id (or the row itself) in the first row showing the text. */
    private static void clickRow(RecyclerView list, String containing, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row).contains(containing)) {
                (id == View.NO_ID || row.getId() == id ? row : row.findViewById(id)).performClick();
                // Idling runs whatever the click posts, so the caller sees its effect, such as a
                // started activity, at once.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // No row matched, and the message shows everything the list displayed.
        throw new AssertionError(containing + " not in " + text(list));
    }

    /** The texts of the shown TextViews under the view, one a line. */
    private static String text(View view) {
        // Missing or hidden views add nothing, so gone panels never satisfy a text check. A
        // RecyclerView's children are only its laid-out rows.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    // Empty children are skipped, so no blank lines appear: a row with a name and
                    // a count gives the name, a newline, then the count.
                    text.append(text.length() > 0 ? "\n" : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
