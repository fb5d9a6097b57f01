package com.pribevan.mars.example;

import android.app.Activity;

// The game's activity in the example and the tests: the SDK is started on it, as a game does.
public class MainActivity extends Activity
{
}
