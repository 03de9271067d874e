/*
 * Drives home's drawer with the Device helpers against the Backend server started by
 * AppTestRunner. One test sends a message from the dispatcher dialog and checks that it reaches
 * the backend and the local message log. The other seeds three bookings and works the history
 * rows' popup menus for details, rating and delete. Rows are found by reference number through
 * row, so the tests never depend on the order in which the adapter lists trips. Backend requests
 * run on real threads, so results are polled with waitFor.
 */
package com.selvato.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvato.customer.obj.TripInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;

/** Messages to the dispatcher, the message log and the trip history. */
@RunWith(AppTestRunner.class)
public class HistoryTest {

	/**
	 * Scans the adapter for the TripInfo whose getRefNo matches. It returns -1 when the reference
	 * isn't listed, so callers must pass a reference that the history holds.
	 */
	private static int row(ListFragment list, int ref) {
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (((TripInfo) adapter.getItem(i)).getRefNo() == ref)
				return i;
		return -1;
	}

	/** Opens the row menu of the trip and taps one of its entries. */
	private static void rowMenu(ListFragment list, int ref, int entry) {
		int position = row(list, ref);
		// Builds a row view straight from the adapter, with no recycled view, and clicks its menu
		// button, which opens a popup window.
		list.getListAdapter().getView(position, null, list.getListView()).findViewById(R.id.btnTripMenu).performClick();
		// The entry can't be reached through the row view, so it is looked up in the app's latest
		// popup window.
		shadowOf(Device.app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	@Test
	public void dispatcherMessageIsSentAndLogged() throws Exception {
		MainActivity home = Device.home(Device.customer("lea", true));
		// Drawer entry 3 is the message log; before anything is sent, it shows only the MSG_NO_LOG
		// alert.
		Device.menu(home, 3);
		assertEquals(Device.app().getString(R.string.MSG_NO_LOG), Device.dialogText(R.id.txtAlertMessage));

		// Drawer entry 1 opens the dialog for writing to the dispatcher.
		Device.menu(home, 1);
		assertEquals("Message Dispatcher", Device.dialogText(R.id.lblTitle));
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtValueMessage)).setText("Need a child seat");
		Device.dialogClick(R.id.btnOkMessage);
		// Backend.messages is turned into one string, so this is a substring match over everything
		// the backend has received, including the JSON "to" field checked next.
		assertTrue(Device.waitFor(() -> String.valueOf(Device.backend().messages).contains("Need a child seat"), 10000));
		assertTrue(String.valueOf(Device.backend().messages).contains("\"to\":\"dispatcher\""));
		// The log row is written after the send, so this waits for it before the log is reopened;
		// a miss shows up in the count check below.
		Device.waitFor(() -> Device.db().existMsgLog(), 5000);

		ListFragment log = (ListFragment) Device.menu(home, 3);
		assertEquals(1, log.getListAdapter().getCount());
		assertEquals("Need a child seat", ((com.selvato.customer.obj.MsgLog) log.getListAdapter().getItem(0)).getMsg());
	}

	@Test
	public void historyDetailsRatingAndDelete() throws Exception {
		// addBooking returns the reference number that row and rowMenu use to find each trip.
		int open = Device.backend().addBooking(Device.customer("rex", true), 1, 11);
		int ended = Device.backend().addBooking("rex", Backend.END, 11);
		int cancelled = Device.backend().addBooking("rex", Backend.CANCELLED, 12);
		MainActivity home = Device.home("rex");
		ListFragment history = (ListFragment) Device.menu(home, 2);
		assertEquals(3, history.getListAdapter().getCount());

		rowMenu(history, ended, R.id.btnMenuTripDetail);
		assertTrue(Device.dialogText(R.id.txtAlertMessage).contains("Status: End Trip"));

		String denied = Device.app().getString(R.string.MSG_ACCESS_DENIED);
		// Rating is refused with MSG_ACCESS_DENIED for the first booking, while the ended one
		// starts RatingActivity from home.
		rowMenu(history, open, R.id.btnMenuTripRating);
		assertEquals(denied, Device.dialogText(R.id.txtAlertMessage));
		rowMenu(history, ended, R.id.btnMenuTripRating);
		RatingActivity rating = Device.follow(home, RatingActivity.class);
		((RatingBar) rating.findViewById(R.id.ratingbar)).setRating(4);
		rating.findViewById(R.id.btnRatingSubmit).performClick();
		assertTrue(Device.waitFor(rating::isFinishing, 10000));
		assertEquals("4", Device.backend().booking(ended, "rating"));
		// The rating screen's result code and intent are handed to home by hand through
		// receiveResult, so the history can mark the trip as rated.
		shadowOf(home).receiveResult(new Intent(home, RatingActivity.class), shadowOf(rating).getResultCode(), shadowOf(rating).getResultIntent());
		assertTrue(((TripInfo) history.getListAdapter().getItem(row(history, ended))).isRating());
		// Once the trip is rated, a second rating is refused with the same message.
		rowMenu(history, ended, R.id.btnMenuTripRating);
		assertEquals(denied, Device.dialogText(R.id.txtAlertMessage));

		rowMenu(history, open, R.id.btnMenuTripDelete);
		assertEquals(denied, Device.dialogText(R.id.txtAlertMessage));
		// The cancelled booking asks for confirmation with MSG_DELETE_SIGNLE_BOOK, formatted with
		// its reference.
		rowMenu(history, cancelled, R.id.btnMenuTripDelete);
		assertEquals(String.format(Device.app().getString(R.string.MSG_DELETE_SIGNLE_BOOK), cancelled), Device.dialogText(R.id.txtAlertMessage));
		// Confirming removes the row at once and the reservation from the local database.
		Device.dialogClick(R.id.btnAlertOk);
		assertEquals(2, history.getListAdapter().getCount());
		assertFalse(Device.db().existReservationID(cancelled));
	}
}
