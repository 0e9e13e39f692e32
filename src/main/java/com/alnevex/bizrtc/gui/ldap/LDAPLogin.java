package com.alnevex.bizrtc.gui.ldap;

import android.app.Activity;

/**
 * SKELETON: asks for the user's directory credentials (issue 10).
 */
public class LDAPLogin extends Activity
{
}
