/*
 * Builds a vertical form in code: one EditText for each hint the subclass constructor passes, then
 * a button labelled with the activity title. Pressing the button reads every field and hands the
 * values to send on AsyncLoadTask. An Integer result is set as the activity result and the form
 * finishes; anything else is shown as a toast.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;

import app.core.ui.AsyncLoadTask;
import app.core.util.ErrorLogger;

/**
 * A form for module ARG_MODULE_ID whose fields are sent to the forum: on success it finishes with
 * the result code send gives, else it shows the forum's message and stays.
 */
public abstract class ForumFormActivity extends AppCompatActivity {
	private final String[] hints;
	public ApplicationContext appContext;
	public long moduleId;
	public EditText[] fields;
	public Button sendButton;

	protected ForumFormActivity(String... hints) {
		this.hints = hints;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		// A missing extra reads as module 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		fields = new EditText[hints.length];
		for (int i = 0; i < hints.length; i++) {
			fields[i] = new EditText(this);
			fields[i].setHint(hints[i]);
			// Only a hint that is exactly "Password" masks its input.
			if (hints[i].equals("Password")) {
				fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			form.addView(fields[i]);
		}
		sendButton = new Button(this);
		sendButton.setText(getTitle());
		sendButton.setOnClickListener(v -> submit());
		form.addView(sendButton);
		setContentView(form);
	}

	private void submit() {
		// The values are copied here because the views may only be read on the main thread.
		final String[] values = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			values[i] = fields[i].getText().toString();
		}
		new AsyncLoadTask<Void, Void, Object>() {
			@Override
			public Object doInBackground(Void... params) {
				try {
					return send(values);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					// Returning the message instead of an Integer is what keeps the form open. A
					// null message is shown as "null".
					return ex.getMessage();
				}
			}

			@Override
			public void onPostExecute(Object result) {
				// A send that returns normally always gives an int, boxed here to Integer.
				if (result instanceof Integer) {
					setResult((Integer) result);
					finish();
				} else {
					Toast.makeText(ForumFormActivity.this, String.valueOf(result), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/** Sends the values to the forum; gives the result code, or throws with the forum's message. */
	protected abstract int send(String[] values) throws Exception;
}
