/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.alnevex.bizrtc.gui.contacts;

public class eMailData {
}
