/*
 * Runs the settings screen where the notification sound can be muted until a chosen time. That
 * time is stored as NotificationSoundActiveDateTimeStr in the yyyy/MM/dd HH:mm:ss form that
 * MainActivity.showNotification reads. onCreate binds the views, calls refreshSoundStatus to set
 * the checkbox, panels and label from the stored time, and only then attaches the checkbox,
 * radio-button and apply listeners. refreshSoundStatus also deletes a stored time that has already
 * passed, so the screen and the notifications agree that sound is back on.
 */
package com.seldaren.drivert.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import listener.SettingsClickListener;

import prefs.PrefsHelper;

import base.CompatActivity;

import com.seldaren.drivert.R;

import util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import settings.CheckedChangeListener;

import calendar.PersianDateUtils;

public class SettingsActivity extends CompatActivity
{
	public Button btnApply;
	public CheckBox chkSoundActive;
	public LinearLayout panelDisableOptions;
	public LinearLayout panelSoundStatus;
	public TextView lblSoundStatus;
	public RadioButton rbDisable1Hour;
	public RadioButton rbDisable4Hour;
	public RadioButton rbDisable8Hour;
	public RadioButton rbDisable24Hour;

	/**
	 * With no stored time, or one already past, the checkbox is ticked and both panels are hidden.
	 * Otherwise the checkbox is cleared, the panels are shown and the label is set to the end time
	 * as a converted date plus HH:mm.
	 */
	public final void refreshSoundStatus()
	{
		panelSoundStatus.setVisibility(View.GONE);

		String notificationSoundForbiddenDateTimeStr = PrefsHelper.getPrefs(getApplicationContext()).getString("NotificationSoundActiveDateTimeStr", "");

		// Starts at the current time and keeps it when parsing fails, so an unparsable stored
		// value is shown as the present moment.
		Calendar notificationSoundForbiddenDateTime = Calendar.getInstance();

		if (notificationSoundForbiddenDateTimeStr != "")
		{
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				notificationSoundForbiddenDateTime.setTime(sdf.parse(notificationSoundForbiddenDateTimeStr));
				if (notificationSoundForbiddenDateTime.before(Calendar.getInstance()))
				{
					PrefsHelper.remove(getApplicationContext(),
							"NotificationSoundActiveDateTimeStr",
							String.class.toString());
					notificationSoundForbiddenDateTimeStr = "";
				}
			}
			catch (ParseException e)
			{
				// an unparsable value is kept as it is
			}
		}

		if (notificationSoundForbiddenDateTimeStr == "")
		{
			this.panelSoundStatus.setVisibility(View.GONE);
			this.panelDisableOptions.setVisibility(View.GONE);
			this.chkSoundActive.setChecked(true);
		}
		else
		{
			this.panelSoundStatus.setVisibility(View.VISIBLE);
			this.chkSoundActive.setChecked(false);

			this.panelDisableOptions.setVisibility(View.VISIBLE);
			this.panelSoundStatus.setVisibility(View.VISIBLE);
			String soundStartTime = "";

			int year = notificationSoundForbiddenDateTime.get(Calendar.YEAR);
			// Calendar months are zero-based, hence the + 1.
			int month = notificationSoundForbiddenDateTime.get(Calendar.MONTH) + 1;
			int day = notificationSoundForbiddenDateTime.get(Calendar.DAY_OF_MONTH);

			// Convert the Gregorian date to the Persian calendar
			if (PersianDateUtils.isValidDate(2, year, month, day))
			{
				boolean previousYearLeap = PersianDateUtils.isLeapYear(2, year - 1);
				boolean valid = PersianDateUtils.isValidDate(2, year, month, day);
				byte[] leapMonths = PersianDateUtils.leapMonths;
				int[][] monthStartDays = PersianDateUtils.monthStartDays;
				int dayOfYear;
				if (valid)
				{
					// The input day of year is the month's start offset from the table plus the
					// day, with one more when the date lies after the table's leap month in a leap
					// year.
					dayOfYear = monthStartDays[1][month] + day;
					if (month > leapMonths[1] && PersianDateUtils.isLeapYear(2, year))
					{
						dayOfYear++;
					}
				}
				else
				{
					dayOfYear = 0;
				}
				// The year and day of year are shifted by fixed offsets. A day count beyond the
				// target year's length (365 plus the leap flag) rolls over into the next year.
				year -= 622;
				int leap = PersianDateUtils.isLeapYear(1, year) ? 1 : 0;
				if (previousYearLeap && leap == 1)
				{
					dayOfYear += 287;
				}
				else
				{
					dayOfYear += 286;
				}
				int daysInYear = leap + 365;
				if (dayOfYear > daysInYear)
				{
					year++;
					dayOfYear -= daysInYear;
				}
				// Scans the month start offsets from index 2 upward until the first one not below
				// the day of year, counting the leap day past the leap month. The month is that
				// index minus one and the day is the remainder; running past index 13 gives month
				// and day 0.
				int persianMonthIndex = 2;
				int leapDay = 0;
				while (true)
				{
					if (persianMonthIndex <= 13)
					{
						if (persianMonthIndex > leapMonths[0] && PersianDateUtils.isLeapYear(1, year))
						{
							leapDay = 1;
						}
						int[] persianMonthStart = monthStartDays[0];
						if (dayOfYear > persianMonthStart[persianMonthIndex] + leapDay)
						{
							persianMonthIndex++;
							continue;
						}
						month = persianMonthIndex - 1;
						int monthLeapDay = month <= leapMonths[0] ? 0 : leapDay;
						day = dayOfYear - (persianMonthStart[month] + monthLeapDay);
					}
					else
					{
						month = 0;
						day = 0;
					}
					PersianDateUtils.isValidDate(1, year, month, day);
					break;
				}
			}

			// Formatting with an English locale keeps the digits Latin whatever the device locale.
			// When isValidDate rejects the input, the unconverted year, month and day are printed.
			soundStartTime += String.format(new Locale("en"), "%04d", year) + "/" + String.format(new Locale("en"), "%02d", month) + "/" + String.format(new Locale("en"), "%02d", day);
			soundStartTime += " ";

			soundStartTime += new SimpleDateFormat("HH:mm").format(notificationSoundForbiddenDateTime.getTime());

			this.lblSoundStatus.setText(soundStartTime);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		this.btnApply = findViewById(R.id.btnNotificationSoundApply);
		this.chkSoundActive = findViewById(R.id.chkNotificationSoundActive);
		this.panelDisableOptions = findViewById(R.id.panelNotificationSoundDisableOptions);
		this.panelSoundStatus = findViewById(R.id.panelLblNotificationSoundStatus);
		this.lblSoundStatus = findViewById(R.id.lblNotificationSoundStatus);
		this.rbDisable1Hour = findViewById(R.id.rbNotificationDisable1Hour);
		this.rbDisable4Hour = findViewById(R.id.rbNotificationDisable4Hour);
		this.rbDisable8Hour = findViewById(R.id.rbNotificationDisable8Hour);
		this.rbDisable24Hour = findViewById(R.id.rbNotificationDisable24Hour);

		// Cleared first so the label stays empty when no mute is active, since refreshSoundStatus
		// writes it only in the other case.
		this.lblSoundStatus.setText("");

		// Runs before the checkbox listener is attached, so its setChecked call does not fire
		// CheckedChangeListener.
		refreshSoundStatus();
		this.chkSoundActive.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));

		// The four duration radio buttons share one listener in mode 0; the apply button gets its
		// own in mode 1.
		View.OnClickListener onClickListener = new SettingsClickListener(this, 0);

		rbDisable1Hour.setOnClickListener(onClickListener);
		rbDisable4Hour.setOnClickListener(onClickListener);
		rbDisable8Hour.setOnClickListener(onClickListener);
		rbDisable24Hour.setOnClickListener(onClickListener);

		this.btnApply.setOnClickListener(new SettingsClickListener(this, 1));

		AppUtils.attach(this, null);
	}
}
