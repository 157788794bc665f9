/*
 * Builds the settings screen and ties each widget to a key in the default SharedPreferences.
 * onCreateView first reads isPremium from the host Alarm activity and then runs the do* methods in
 * order. Each of those methods reads the stored value, shows it in its widget and attaches a
 * listener that writes changes back. Options gated by isPremium are grayed for non-premium users;
 * choosing one opens the activity's askPremium prompt and the choice is reverted. The per-spinner
 * "twice" flags keep a spinner's initial selection callback from being saved. The gallery button
 * opens GalleryActivity with the image paths found in an AndroidAlarm folder on external storage.
 */
package com.MeltaBex.alarmandroid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.MeltaBex.alarmandroidtest.R;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Spinners are kept in fields because their listeners call setSelection on the same spinner when
 * they revert a blocked choice.
 */
public class SettingsFragment extends Fragment {

	Spinner mode;
	Spinner password, timeout, remind;
	private EditText email, message;
	private CheckBox photo, photomail, vibrate;
	private CheckBox useEmail, useMessage, sameLocation;
	Spinner sound, charger, unplug;
	/**
	 * Each flag starts true, so the first onItemSelected from its spinner is ignored and the value
	 * restored from preferences is not written back. A listener that reverts a premium choice sets
	 * its flag to true again, so the callback caused by its own setSelection is also skipped.
	 */
	private Boolean modespinnertwice = true;
	private Boolean chargerspinnertwice = true;
	private Boolean unchargerspinnertwice = true;
	private Boolean passwordspinnertwice = true;
	private Boolean timeoutspinnertwice = true;
	private Boolean remindspinnertwice = true;
	private Boolean soundspinnertwice = true;

	/**
	 * Copied from the Alarm activity once per onCreateView. Every premium branch below, listeners
	 * included, reads this copy, which does not change while the view exists.
	 */
	private Boolean isPremium = false;

	@SuppressLint("NewApi")
	static int getFrontCameraId() {
		Camera.CameraInfo ci = new Camera.CameraInfo();
		// The CameraInfo object is reused: getCameraInfo overwrites its fields on every pass. With
		// two cameras, back at index 0 and front at index 1, the method returns 1.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				return i;
		}
		return -1; // No front-facing camera found
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity must be Alarm. The cast fails with a ClassCastException otherwise, and
		// the code relies on Alarm's isPremium, askPremium, changeState and mService.
		Alarm activity = (Alarm) getActivity();
		isPremium = activity.isPremium();

		View view = inflater.inflate(R.layout.fragment_settings, container,
				false);

		// isPremium has to be assigned before these calls, because doMode, doPhotoMail, doSound,
		// doEmail and doUpperBanner branch on it while setting up their widgets.
		doMode(view);
		doCharger(view);
		doPasswordFail(view);
		doEmail(view);
		doTimeout(view);
		doReminder(view);
		doPhoto(view);
		doPhotoMail(view);
		doSound(view);
		doUpperBanner(view);
		doVibrator(view);
		doGallery(view);

		activity.changeState(Alarm.STATE_SETTINGS);

		return view;
	}

	private void doGallery(View view) {

		Button button1 = (Button) view.findViewById(R.id.button1);
		// Only a null result hides the button. A folder holding only non-image files still returns
		// an array, whose slots are all null.
		String[] urls = this.loadFiles();
		if (urls == null)
			button1.setVisibility(View.GONE);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The folder is listed again on every click, so photos saved after the view was
				// built are included. The whole array, null slots included, goes to
				// GalleryActivity under the "url" extra.
				String[] urls = loadFiles();
				if (urls != null) {
					Intent i = new Intent(getActivity(), GalleryActivity.class);
					i.putExtra("url", urls);
					startActivity(i);
				}
			}

		});
	}

	private void doMode(View view) {
		mode = (Spinner) view.findViewById(R.id.spinner1);
		// Index 0 is pocket mode and is open to everyone; index 1 is full mode, which needs
		// premium. The index itself is what is stored under "mode".
		String[] arr = { getActivity().getString(R.string.mode_pocket),
				getActivity().getString(R.string.mode_full), };
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, arr);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mode.setAdapter(aa);
		mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Child 0 of the spinner is the view showing the current choice. It is grayed for
				// non-premium users and skipped while it has not been laid out yet.
				if (!isPremium && parent.getChildAt(0) != null) {
					TextView selected = (TextView) parent.getChildAt(0);
					selected.setTextColor(getResources().getColor(R.color.gray));
				}
				if (modespinnertwice == false) {
					// For example, a non-premium user who picks position 1 reaches the else
					// branch. The prompt opens, the flag is set back to true, and setSelection(0)
					// fires one more callback, which that flag swallows, so nothing is saved.
					if (isPremium || position == 0) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("mode", position);
						editor.commit();
					} else {
						((Alarm) getActivity()).askPremium("Full mode");
						modespinnertwice = true;
						mode.setSelection(0);
					}
				} else {
					// Reached only for a swallowed callback, so the next real user choice is
					// saved.
					modespinnertwice = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int selectedMode = prefs.getInt("mode", 0);
		// Set after the listener is attached. The resulting callback is swallowed by modespinnertwice,
		// so restoring does not rewrite the value.
		mode.setSelection(selectedMode);
	}

	private void doUpperBanner(View view) {
		LinearLayout getpremium = (LinearLayout) view
				.findViewById(R.id.getpremium);
		// Premium users never see the banner. Otherwise tapping it opens the general premium
		// prompt.
		if (isPremium == false) {
			getpremium.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Alarm) getActivity()).askPremium();

				}
			});
		} else {
			getpremium.setVisibility(View.GONE);
		}
	}

	private void doPhotoMail(View view) {
		photomail = (CheckBox) view.findViewById(R.id.checkBox4);
		// Premium users default to on and everyone else to off, but a value that is already stored
		// is used as it is.
		if (isPremium == false) {
			photomail.setTextColor(getResources().getColor(R.color.gray));
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Boolean photomailEnabled;
		if (isPremium)
			photomailEnabled = prefs.getBoolean("photomail", true); // by
																	// default
																	// enabled
		else
			photomailEnabled = prefs.getBoolean("photomail", false); // if not
																		// premium,
																		// then
																		// disabled
		if (getFrontCameraId() == -1)
			photomail.setVisibility(View.GONE);
		// The checked state is still restored when the box is hidden for lack of a front camera.
		photomail.setChecked(photomailEnabled);
		photomail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Non-premium users cannot keep the box on: any change unticks it, opens the
				// prompt and stores nothing.
				if (isPremium) {
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("photomail", isChecked);
					editor.apply();
				} else {
					photomail.setChecked(false);
					((Alarm) getActivity()).askPremium("Sending photos");
				}

			}
		});
	}

	private void doPhoto(View view) {
		photo = (CheckBox) view.findViewById(R.id.checkBox3);
		// The box is hidden with no front camera, but the stored "photo" value, default true, is
		// still loaded and kept.
		if (getFrontCameraId() == -1) { // no front camera
			photo.setVisibility(View.GONE);
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Boolean photoEnabled = prefs.getBoolean("photo", true);
		photo.setChecked(photoEnabled);
		photo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("photo", isChecked);
				editor.apply();

			}
		});
	}

	private void doSound(View view) {

		sound = (Spinner) view.findViewById(R.id.spinner6);
		// There are fifteen sounds. Positions 0 to 6 are free; positions 7 to 14 need premium.
		// "sound" stores the position, so the order of this array decides what a stored number
		// means.
		final String[] arr = {
				getActivity().getString(R.string.sound_police),
				getActivity().getString(R.string.sound_bulb),
				getActivity().getString(R.string.sound_car_alarm),
				getActivity().getString(R.string.sound_car_honk),
				getActivity().getString(R.string.sound_car_locked),
				getActivity().getString(R.string.sound_hohner_melodica),
				getActivity().getString(R.string.sound_smack),
				getActivity().getString(R.string.sound_laughter1),
				getActivity().getString(R.string.sound_laughter2),
				getActivity().getString(R.string.sound_heartbeat),
				getActivity().getString(R.string.sound_applause),
				getActivity().getString(R.string.sound_burp),
				getActivity().getString(R.string.sound_bonecrack),
				getActivity().getString(R.string.sound_footstep),
				getActivity().getString(R.string.sound_bagzipper) };
		// Its dropdown rows are inflated from R.layout.row so locked sounds can be grayed.
		ArrayAdapter<String> adr = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, arr) {
		    // Inflates R.layout.row for a new row and fills its spinnerTarget text from arr. A
		    // passed-in convertView is reused as it is.
		    @Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {

		      if (convertView == null) {
		        LayoutInflater inflater = (LayoutInflater) this.getContext()
		            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView = inflater.inflate(R.layout.row, null);
		      }
		      
		      TextView textView = (TextView) convertView
				.findViewById(R.id.spinnerTarget);
		      textView.setText(arr[position]);
			// For a non-premium user, position 7 ("sound_laughter1") and every later position are
			// drawn gray in the open dropdown.
			if (!isPremium && position > 6) {
				textView.setTextColor(getResources().getColor(
						R.color.gray));
		}

		      return convertView;
		    }
		};
		sound.setAdapter(adr);
		sound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (soundspinnertwice == false) {
					Alarm activity = (Alarm) getActivity();

					// An allowed choice is saved and the service is told to reload, so play uses
					// the new sound at once. This assumes mService has been set on the activity.
					if (isPremium || position <= 6) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("sound", position);
						editor.apply();
						activity.mService.reloadSound();
					} else {
						activity.askPremium("Premium sounds");
						// A blocked choice is reverted to the stored sound rather than to 0, and
						// the flag swallows the callback that setSelection causes.
						soundspinnertwice = true;
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
						int read = prefs.getInt("sound", 0);
						sound.setSelection(read);
					}
				} else
					soundspinnertwice = false;
				// Every callback, including swallowed ones, paints the shown selection black once
				// the child view exists.
				TextView selected = (TextView) parent.getChildAt(0);
				if (selected != null)
					selected.setTextColor(getResources().getColor(R.color.black));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int read = prefs.getInt("sound", 0);
		// Applied after the listener is attached; the resulting first callback is swallowed by
		// soundspinnertwice.
		sound.setSelection(read);
		Button play = (Button) view.findViewById(R.id.button2);
		// Play and stop go straight to the activity's service with whatever sound it has loaded,
		// which is not necessarily the one shown.
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Alarm) getActivity()).mService.play();
			}
		});
		Button stop = (Button) view.findViewById(R.id.button3);
		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Alarm) getActivity()).mService.stop();
			}
		});

	}

	private void doReminder(View view) {

		remind = (Spinner) view.findViewById(R.id.spinner5);
		// Stored as an index from 0 to 4: none, one minute, five minutes, thirty minutes, one
		// hour.
		String[] arr = { getActivity().getString(R.string.remind_none),
				getActivity().getString(R.string.remind_min),
				getActivity().getString(R.string.remind_five),
				getActivity().getString(R.string.remind_thirty),
				getActivity().getString(R.string.remind_hour), };
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, arr);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remind.setAdapter(aa);
		remind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (remindspinnertwice == false) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("remind", position);
					editor.apply();
					// Every non-zero interval shows the warning dialog. Position 3, for example,
					// builds the message "...every 30 minutes if there would be any change...".
					// Only position 0 saves without a dialog.
					if (position != 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle("Warning");
						String choosen = "";
						if (position == 1)
							choosen = "minute";
						else if (position == 2)
							choosen = "5 minutes";
						else if (position == 3)
							choosen = "30 minutes";
						else if (position == 4)
							choosen = "hour";
						builder.setMessage(
								"We would send you a notification every "
										+ choosen
										+ " if there would be any change in location or new photo. "
										+ "Check the next option to send even if location is the same.")
								.setCancelable(true)
								.setPositiveButton("I understand",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				// The flag is cleared after every callback, so only the first one is ignored.
				remindspinnertwice = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int read = prefs.getInt("remind", 2); // default is 5 minutes
		remind.setSelection(read);

		// sameLocation reuses the prefs instance read above and saves on every toggle under
		// "same_location".
		sameLocation = (CheckBox) view.findViewById(R.id.faillocation);
		// Off by default.
		Boolean sameLocationEnabled = prefs.getBoolean("same_location", false);
		sameLocation.setChecked(sameLocationEnabled);
		sameLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("same_location", isChecked);
				editor.apply();

			}
		});

	}

	private void doTimeout(View view) {

		timeout = (Spinner) view.findViewById(R.id.spinner4);

		// The stored "timeout" value is this index from 0 to 3, not a number of seconds.
		String[] arr = { getActivity().getString(R.string.timeout_zero),
				getActivity().getString(R.string.timeout_three),
				getActivity().getString(R.string.timeout_five),
				getActivity().getString(R.string.timeout_ten), };
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, arr);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeout.setAdapter(aa);
		timeout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The first callback, from the restored selection, is skipped; every later one
				// saves its index.
				if (timeoutspinnertwice == false) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("timeout", position);
					editor.apply();
				}
				timeoutspinnertwice = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int read = prefs.getInt("timeout", 1); // default 3 seconds
		timeout.setSelection(read);

	}

	private void doEmail(View view) {

		// Premium users default to on and others to off, and a stored value wins over the default.
		useEmail = (CheckBox) view.findViewById(R.id.checkBox1);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Boolean emailEnabled;
		if (isPremium)
			emailEnabled = prefs.getBoolean("useEmail", true); // by default
																// enabled
		else
			emailEnabled = prefs.getBoolean("useEmail", false); // if not
																// premium, then
																// disabled
		if (isPremium == false) {
			useEmail.setTextColor(getResources().getColor(R.color.gray));
		}
		useEmail.setChecked(emailEnabled);
		useEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// For non-premium users the box is unticked again and nothing is saved, so
				// "useEmail" keeps its old value.
				if (isPremium) {
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("useEmail", isChecked);
					editor.apply();
				} else {
					buttonView.setChecked(false);
					((Alarm) getActivity()).askPremium("Sending email");
				}

			}
		});

		email = (EditText) view.findViewById(R.id.editText1);
		// "None" is the missing-value default and also the signal to look for an account address.
		String emailText = prefs.getString("email", "None");

		if (emailText.equals("None")) {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(getActivity())
					.getAccounts();
			// Each account whose name matches the email pattern overwrites emailText, so the last
			// match in the returned order wins. With no match the text stays "None".
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					emailText = account.name;
				}
			}
		}

		// Whatever was chosen is written back right away, even when it is the unchanged stored
		// value or "None".
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("email", emailText);
		editor.apply();

		email.setText(emailText);
		email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Saves after every edit, character by character, with no check on the format.
			@Override
			public void afterTextChanged(Editable s) {

				// save to preferences
				SharedPreferences emailPref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = emailPref.edit();
				editor.putString("email", email.getText().toString());
				editor.apply();
			}

		});

	}

	private void doPasswordFail(View view) {

		password = (Spinner) view.findViewById(R.id.spinner3);

		// Stored as an index: 0 nothing, 1 silent, 2 alarm. The default of 1 below is silent.
		String[] arr = { getActivity().getString(R.string.password_nothing),
				getActivity().getString(R.string.password_silent),
				getActivity().getString(R.string.password_alarm), };
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, arr);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		password.setAdapter(aa);
		password.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// As with the other plain spinners, only the first callback after setup is
				// ignored.
				if (passwordspinnertwice == false) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("password", position);
					editor.apply();
				}
				passwordspinnertwice = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int read = prefs.getInt("password", 1); // default is silent
		password.setSelection(read);
	}

	private void doCharger(View view) {

		unplug = (Spinner) view.findViewById(R.id.unplugging);
		// The unplug options reuse the password_silent and password_alarm strings for indices 2
		// and 3. The index is stored under "charger_disconected", spelled as it is here.
		String[] arr = { getActivity().getString(R.string.uncharge_nothing),
				getActivity().getString(R.string.uncharge_lock),
				getActivity().getString(R.string.password_silent),
				getActivity().getString(R.string.password_alarm), };
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, arr);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unplug.setAdapter(aa);
		unplug.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The flag is unchargerspinnertwice, separate from chargerspinnertwice, so each of
				// the two spinners skips its own first callback.
				if (unchargerspinnertwice == false) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("charger_disconected", position);
					editor.apply();
				}
				unchargerspinnertwice = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int read = prefs.getInt("charger_disconected", 0); // 0 - do nothing
		unplug.setSelection(read);

		charger = (Spinner) view.findViewById(R.id.spinner2);
		// Stored under "charger" as an index from 0 to 2. The restore below defaults to 2.
		String[] arr2 = { getActivity().getString(R.string.charge_nothing),
				getActivity().getString(R.string.charge_full),
				getActivity().getString(R.string.charge_notify), };
		ArrayAdapter<String> adapterCharger = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, arr2);
		adapterCharger
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		charger.setAdapter(adapterCharger);
		charger.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (chargerspinnertwice == false) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("charger", position);
					editor.apply();
				}
				chargerspinnertwice = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Reuses the prefs instance from the unplug spinner above.
		int readCharger = prefs.getInt("charger", 2); // default: notify
		charger.setSelection(readCharger);
	}

	private void doVibrator(View view) {
		vibrate = (CheckBox) view.findViewById(R.id.checkBoxv);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Saved on every toggle with no premium check.
		Boolean readVibrator = prefs.getBoolean("vibrator", false); // by default
																	// disable
		vibrate.setChecked(readVibrator);
		vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("vibrator", isChecked);
				editor.apply();

			}
		});
	}

	protected String[] loadFiles() {

		// Looks in the AndroidAlarm folder at the top of external storage.
		String path = Environment.getExternalStorageDirectory().toString();
		File file = new File(path + File.separator + "AndroidAlarm"
				+ File.separator);
		// listFiles returns null when the path is not a directory or cannot be read, so a missing
		// folder reaches the null return below.
		File[] list = file.listFiles();

		if (list == null || list.length == 0)
			return null;
		// The array has one slot per directory entry. Only names ending in .jpg, .JPG or .png get
		// a path; other slots stay null. For example, a.jpg, log.txt and b.png give [path of
		// a.jpg, null, path of b.png].
		String[] array = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			if (list[i].getName().endsWith(".jpg")
					|| list[i].getName().endsWith(".JPG")
					|| list[i].getName().endsWith(".png"))
				array[i] = list[i].getAbsolutePath();
		}

		// Null for a missing or empty folder; otherwise an array the same length as the listing,
		// which may contain null slots.
		return array;
	}

}
