/*
 * Tests the health records under Robolectric: blood pressure, sugar, weight and temperature
 * entries, the diary, and the blood-pressure reminder. A user is logged in once per test, and the
 * Home screen is kept in a field. records opens the records screen from Home each time, so a
 * freshly opened screen shows the saved values. Entry screens are filled by turning NumberPickers,
 * by picking dates and times, and by saving. Each test then checks the card's latest value, the
 * chart's point count and the history rows. Reminder tests set a time, then check the alarm
 * AlarmManager holds and what its broadcast and notification lead to.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.ui.activities.ActivityAppRecordBP;
import com.oblerio.yixin.ui.activities.HealthyRecordActivity;
import com.oblerio.yixin.utils.ConfigMan;
import com.oblerio.yixinhealthy.R;

/** The health records, from the profile menu on, against the server stand-in. */
public class HealthRecordsTest extends AppTest {

	/**
	 * JUnit makes a new instance for each test method, so this field starts out null in every
	 * test.
	 */
	private Activity home;

	/** The records screen, as the profile menu opens it (logged in first). */
	private Activity records(String mobile) throws Exception {
		// Only the first call in a test logs in; later calls ignore the mobile number, so they
		// pass null.
		if (home == null) {
			serverUser(mobile, "pw");
			home = logIn(mobile, "pw");
		}
		return open(home.findViewById(R.id.ll_healthy_record));
	}

	/** Turns a picker to a value, as a swipe on it does. */
	private static void turn(NumberPicker picker, int value) {
		// NumberPicker.setValue does not call the value-change listener, so the listener is called
		// here with the old and new values, as a swipe would do.
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	private static View shownPicker(Activity entry) {
		// The entry screen shows the picker it currently offers as the first child of
		// rl_container.
		return ((ViewGroup) entry.findViewById(R.id.rl_container)).getChildAt(0);
	}

	/** Picks the date some days back in the entry screen's date picker. */
	private static void daysAgo(Activity entry, int days) {
		// Tapping the date row puts a DatePicker in the container.
		entry.findViewById(R.id.app_record_date_container).performClick();
		Calendar c = Calendar.getInstance();
		// Counting back in days crosses months and years correctly. The month stays 0-based, as
		// the DatePicker takes it.
		c.add(Calendar.DATE, -days);
		((DatePicker) shownPicker(entry)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	}

	private static void save(Activity entry) {
		entry.findViewById(R.id.view_common_header).findViewById(R.id.tv_right).performClick();
		// Saving finishes the entry screen at once.
		assertTrue(entry.isFinishing());
	}

	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	/** The most points that the chart draws in one series. */
	private static int chartPoints(Activity chart) {
		// The chart is the first child of its container. For blood pressure each of the two series
		// has one point per reading, so two readings give 2.
		GraphicalView view = (GraphicalView) ((ViewGroup) chart.findViewById(R.id.ll_chart_view)).getChildAt(0);
		int points = 0;
		for (int i = 0; i < view.getChart().getDataset().getSeriesCount(); i++) {
			points = Math.max(points, view.getChart().getDataset().getSeriesAt(i).getItemCount());
		}
		return points;
	}

	private static int historyRows(Activity chart) throws Exception {
		Activity history = open(chart.findViewById(R.id.rl_history));
		// The history opens from the chart screen, and each reading adds one row.
		return ((ListView) history.findViewById(R.id.lv_list)).getAdapter().getCount();
	}

	@Test
	public void twoBloodPressureReadingsShowAsLatestInTheHistoryAndInTheChart() throws Exception {
		Activity records = records("13800000201");
		View card = records.findViewById(R.id.layout_pressure);
		// Each reading is {days back, high, low}. 128/84 is saved three days back and 135/88 one
		// day back, so the latest by date is 135/88.
		int[][] readings = { { 3, 128, 84 }, { 1, 135, 88 } };
		for (int[] reading : readings) {
			ActivityAppRecordBP entry = (ActivityAppRecordBP) open(card.findViewById(R.id.tv_plus));
			turn((NumberPicker) entry.findViewById(R.id.np_pressure_high), reading[1]);
			turn((NumberPicker) entry.findViewById(R.id.np_pressure_low), reading[2]);
			daysAgo(entry, reading[0]);
			save(entry);
		}

		// A new records screen, so the card reads the saved values again.
		records = records(null);
		card = records.findViewById(R.id.layout_pressure);
		assertEquals("135/88 mmHg", text(card, R.id.tv_data));
		Activity chart = open(card);
		assertEquals(2, chartPoints(chart));
		assertEquals(2, historyRows(chart));
	}

	@Test
	public void sugarWeightAndTemperatureReadingsShowTheSameWay() throws Exception {
		// card, its add button, the two pickers of the entry screen, the latest value's view, unit
		int[][] kinds = {
				{ R.id.layout_sugar, R.id.tv_plus1, R.id.np_sugar_integer, R.id.np_sugar_decimal, R.id.tv_data1 },
				{ R.id.layout_weight, R.id.tv_plus3, R.id.np_weight_integer, R.id.np_weight_decimal, R.id.tv_data3 },
				{ R.id.layout_temperature, R.id.tv_plus2, R.id.np_weight_integer, R.id.np_weight_decimal, R.id.tv_data2 } };
		String[] latest = { "6.1 mmol/L", "62.4 kg", "37.2 ℃" };
		// For r = 0 the reading is saved 3 days back, and for r = 1 it is saved 1 day back (3 -
		// 2r). The second reading is therefore the latest: for sugar 6 and 1 give "6.1 mmol/L".
		int[][][] values = { { { 5, 6 }, { 6, 1 } }, { { 61, 8 }, { 62, 4 } }, { { 36, 5 }, { 37, 2 } } };
		for (int k = 0; k < kinds.length; k++) {
			for (int r = 0; r < 2; r++) {
				// Reopens the records screen for every reading; only the first call in the test
				// logs in.
				Activity entry = open(records("13800000202").findViewById(kinds[k][0]).findViewById(kinds[k][1]));
				daysAgo(entry, 3 - 2 * r);
				// Tapping the value row shows the pair of pickers, one for the whole part and one
				// for the decimal.
				entry.findViewById(R.id.app_record_value_container).performClick();
				turn((NumberPicker) shownPicker(entry).findViewById(kinds[k][2]), values[k][r][0]);
				turn((NumberPicker) shownPicker(entry).findViewById(kinds[k][3]), values[k][r][1]);
				save(entry);
			}
			View card = records(null).findViewById(kinds[k][0]);
			assertEquals(latest[k], text(card, kinds[k][4]));
			Activity chart = open(card);
			assertEquals(2, chartPoints(chart));
			assertEquals(2, historyRows(chart));
		}
	}

	@Test
	public void aDiaryEntryIsReadBackFromTheHistory() throws Exception {
		Activity records = records("13800000203");
		Activity diary = open(records.findViewById(R.id.layout_status).findViewById(R.id.tv_plus4));
		View saveDiary = diary.findViewById(R.id.in_header).findViewById(R.id.tv_right);
		// An empty diary is refused with a toast, and the screen stays open.
		saveDiary.performClick();
		assertEquals(diary.getString(R.string.tip_status_content_invalid), latestToast());
		assertFalse(diary.isFinishing());
		((EditText) diary.findViewById(R.id.et_status)).setText("早上散步半小时，精神不错");
		saveDiary.performClick();
		idleUntil(diary::isFinishing);

		View card = records(null).findViewById(R.id.layout_status);
		// The card is filled after the screen opens, so the check waits for the saved text.
		idleUntil(() -> text(card, R.id.tv_data4).equals("早上散步半小时，精神不错"));
		Activity history = open(card);
		ListView list = (ListView) history.findViewById(R.id.lv_list);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// The one history row opens the entry, which must show the whole saved text.
		shadowOf(list).performItemClick(0);
		Activity entry = Screens.launch(startedScreen());
		assertEquals("早上散步半小时，精神不错", ((TextView) entry.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void aReminderSetsTheAlarmAndItsTapOpensTheRecords() throws Exception {
		Activity pressure = pressureReminder("13800000204");
		TimePicker time = (TimePicker) pressure.findViewById(R.id.tp_remind);
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		// Leaving the reminder screen with its left button saves the time as "07:30" under bp_noti
		// and schedules the alarm.
		pressure.findViewById(R.id.in_header).findViewById(R.id.tv_left).performClick();
		assertEquals("07:30", ConfigMan.getInstance().getConfigByName("bp_noti").getValue());

		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		// Broadcasting the alarm's saved intent does what the alarm would do when it goes off,
		// which posts a notification.
		app.sendBroadcast(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
		Screens.nextStarted(300);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the notification's content intent must start the records screen.
		app.sendBroadcast(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		assertEquals(HealthyRecordActivity.class.getName(), startedScreen().getComponent().getClassName());
	}

	@Test
	public void aTemperatureIsSavedWithThePickedTime() throws Exception {
		Activity entry = open(records("13800000206").findViewById(R.id.layout_temperature).findViewById(R.id.tv_plus2));
		// twelve hours away from the time the screen starts with
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
		String picked = String.format("%02d:05", hour);
		entry.findViewById(R.id.app_record_time_container).performClick();
		TimePicker time = (TimePicker) shownPicker(entry);
		time.setCurrentHour(hour);
		time.setCurrentMinute(5);
		// The time row shows the picked time before saving.
		assertEquals(picked, text(entry.getWindow().getDecorView(), R.id.app_record_time));
		save(entry);
		// The newest local temperature must carry the picked time.
		assertEquals(picked, BusinessLogic.getTemperatureLocalLatest(null, 1L).get(0).getTime());
	}

	@Test
	public void aReminderTimeEarlierTodayIsSetForTomorrow() throws Exception {
		Activity pressure = pressureReminder("13800000205");
		// an hour ago, to the minute: that time comes next a day on from then
		Calendar next = Calendar.getInstance();
		// An hour back, even across midnight: at 00:20 this gives 23:20 of the day before, and a
		// day on from that is 23:20 today.
		next.add(Calendar.HOUR_OF_DAY, -1);
		// Seconds and milliseconds are zeroed so that the expected trigger time can be compared
		// exactly.
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		TimePicker time = (TimePicker) pressure.findViewById(R.id.tp_remind);
		time.setCurrentHour(next.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(next.get(Calendar.MINUTE));
		// Taken before leaving the screen, so any trigger time the app computes later is compared
		// against an earlier now.
		long now = System.currentTimeMillis();
		pressure.findViewById(R.id.in_header).findViewById(R.id.tv_left).performClick();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
		assertTrue("the alarm goes off in the future", alarms.peekNextScheduledAlarm().triggerAtTime > now);
		next.add(Calendar.DATE, 1);
		// The alarm is set exactly one day after the time an hour ago.
		assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	/** The blood-pressure reminder's screen, reached from the settings, with the reminder switched on. */
	private Activity pressureReminder(String mobile) throws Exception {
		// Called only to log in and keep Home; the records screen it opens is not used.
		records(mobile);
		Activity settings = open(home.findViewById(R.id.ll_system_settings));
		Activity reminders = open(settings.findViewById(R.id.rl_remind_option));
		Activity pressure = open(reminders.findViewById(R.id.layout_notification_item_pressure));
		((Switch) pressure.findViewById(R.id.sw_remind)).setChecked(true);
		return pressure;
	}
}
