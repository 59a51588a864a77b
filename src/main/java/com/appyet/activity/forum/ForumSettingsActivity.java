package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/** The forum's settings; no screen opens it yet. */
public class ForumSettingsActivity extends AppCompatActivity {
}
