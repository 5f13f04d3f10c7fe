/*
 * Declares an AppCompatActivity subclass with no fields or behaviour of its own.
 */
package com.fenrovio.android.multi.sdk.hisavana;

import androidx.appcompat.app.AppCompatActivity;

public class HiSavanaTransparentActivity extends AppCompatActivity {


}
