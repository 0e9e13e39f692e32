/*
 * Looks up contact names, ids, photos, phone type labels and ringtones for phone numbers and
 * contact ids. Every lookup first reads GUIController.displayPersonalContacts: when true it scans
 * the in-memory contact list held by GUIController, and when false it queries the Android contacts
 * provider through the content resolver of BizRTCContextProvider's context. Photo lookups chain
 * these helpers: a number is resolved to an id, then the full-size display photo is tried, then
 * the thumbnail found through the contact's photo id. The two ringtone methods work as a pair:
 * getNoOfRingtone gives the array length that findAllRingtoneList fills, with slot 0 reserved for
 * "Default". Most methods log or swallow failures and return an empty string, null, -1, false or
 * an empty list instead of throwing.
 */
package com.alnevex.bizrtc.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.contacts.PhoneData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Apart from handleEvent every member is static and the class has no fields, so lookups depend
 * only on GUIController's flag and list at the moment of the call.
 */
public class ContactsUtils { 

	/**
	 * For event 3000 the data must be a String number, or the cast throws ClassCastException; the
	 * result is getContactName's String, empty when nothing matches. Every other event code yields
	 * null.
	 */
	public Object handleEvent(int event, Object data) {

		switch (event) {

		// request for the contact name of a number
		case 3000:
			return getContactName((String) data, true);

		default:
			return null;
		}

	}

	
	/**
	 * Returns the display name for a contact id, or the empty string. Provider mode queries
	 * Contacts by _ID and reads every row, so the last row's name is kept. List mode compares
	 * position 1 of each entry with the id, ignoring case, and returns position 2 of the first
	 * match.
	 */
	public static String getContactNameById(Context context, String contactId) {
		String name = "";
		if (!GUIController.displayPersonalContacts) {
			Cursor cursor = null;
			try {

				cursor = BizRTCContextProvider.getContext()
						.getContentResolver()
						.query(ContactsContract.Contacts.CONTENT_URI, null,
								"_ID = ?", new String[] { contactId }, null);
				while (cursor != null && cursor.moveToNext()) {
					try {
						// A failure reading one row is printed and the loop goes on, so name keeps
						// whatever it held before that row.
						name = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// Runs on every path, including after a failed query, so the cursor is closed
				// exactly once when one was opened.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} else {
			// A null or empty id skips the scan, and the empty string is returned.
			if (contactId != null && contactId.length() > 0) {
				if (GUIController.getContactSize() > 0) {
					for (int i = 0; i < GUIController.getContactSize(); i++) {
						if (GUIController.getContactDATA(i, 1).equalsIgnoreCase(
								contactId)) {
							name = GUIController.getContactDATA(i, 2);
							break;
						}
					}
				}
			}
		}
		return name;
	}

	
	/**
	 * Maps a display name to a contact id, or the empty string when nothing matches. Provider mode
	 * queries phone rows, so a contact with no phone number is never found, and the CONTACT_ID of
	 * the first row is returned. List mode returns position 1 of the first entry whose position 2
	 * equals the name, ignoring case.
	 */
	public static String getContactIdFromName(Context context, String name) {
		String contactId = "";
		if (!GUIController.displayPersonalContacts) {
			Cursor cursor = null;
			try {

				// The name is matched against the display name of the phone rows, as the
				// in-memory branch matches it.
				cursor = BizRTCContextProvider.getContext()
						.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
										+ "=?", new String[] { name }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						contactId = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} else {
			if (name != null && name.length() > 0) {
				if (GUIController.getContactSize() > 0) {
					for (int i = 0; i < GUIController.getContactSize(); i++) {
						if (GUIController.getContactDATA(i, 2).equalsIgnoreCase(
								name)) {
							contactId = GUIController.getContactDATA(i, 1);
							break;
						}
					}
				}
			}
		}

		return contactId;

	}

	
	/**
	 * Resolves a number to a contact id, or the empty string. In provider mode the number goes
	 * through the PhoneLookup filter URI, and Uri.encode keeps characters such as '+' or '#' from
	 * breaking the path. When several contacts share the number, the loop keeps the last row's
	 * _ID. Failures are logged at level 40000 and leave the empty string.
	 */
	public static String getContactIdFromNumber(Context context, String number) {
		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("Contact from number :: " + number);
		}
		String contactId = "";

		if (!GUIController.displayPersonalContacts) {
			Cursor cursor = null; /*
								 * Name Value inserted to get contact name
								 */
			String[] projection = { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID };
			try {
				cursor = context.getContentResolver().query(
						Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
								Uri.encode(number)), projection, null, null,
						null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						contactId = cursor.getString(cursor
								.getColumnIndex(PhoneLookup._ID));
					}
				}
			} catch (Exception e) {
				if (RTCLogger.getLogger().isLogEnableFor(40000)) {
					RTCLogger.getLogger().error("Contact from number :: " + e.toString());
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} else {
			// List mode returns the position-1 value of the first contact whose numbers match the
			// input fully or closely.
			if (number != null && number.length() > 0) {
				if (GUIController.getContactSize() > 0) {
					for (int i = 0; i < GUIController.getContactSize(); i++) {
						if (GUIController.getContact(i).isPhoneNumberFullyMatch(number)
								|| GUIController.getContact(i)
										.isPhoneNumberCloselyMatch(number)) {
							contactId = GUIController.getContactDATA(i, 1);
							break;
						}
					}
				}
			}
		}
		return contactId;
	}

	/**
	 * Finds an id's position in the in-memory list, ignoring case, whatever
	 * displayPersonalContacts holds. It returns -1 for a null or empty id, an empty list or no
	 * match; an id held by the third entry gives 2.
	 */
	public static int getContactIndexFromContactID(String contactId) {
		int index = -1;

		if (contactId != null && contactId.length() > 0) {
			if (GUIController.getContactSize() > 0) {
				for (int i = 0; i < GUIController.getContactSize(); i++) {
					if (GUIController.getContactDATA(i, 1).equalsIgnoreCase(
							contactId)) {
						index = i;
						break;
					}
				}
			}
		}

		return index;
	}

	/**
	 * Tells whether a number belongs to any contact and logs both the input and the result at
	 * level 10000. In both modes a null or empty number gives false without any lookup.
	 */
	public static boolean isContactExists(String strContactNumber) {

		boolean isContact = false;
		/* Get contact numbers */

		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug(">> :: " + strContactNumber);
		}

		// As in the id lookups above, the in-memory list is searched when personal contacts are
		// displayed, and the provider when they are not.
		if (GUIController.displayPersonalContacts) {
			if (strContactNumber != null && strContactNumber.length() > 0) {
				if (GUIController.getContactSize() > 0) {
					for (int i = 0; i < GUIController.getContactSize(); i++) {
						if (GUIController.getContact(i).isPhoneNumberFullyMatch(strContactNumber)
								|| GUIController.getContact(i)
										.isPhoneNumberCloselyMatch(strContactNumber)) {
							isContact = true;
							break;
						}
					}
				}
			}
		} else {
			if (strContactNumber != null && strContactNumber.length() > 0) {
				Context context = BizRTCContextProvider.getContext();
				ContentResolver contResolver = context.getContentResolver();

				Cursor cursor = null;
				/*
				 * Name Value inserted to get contact name
				 */
				String[] projection = { PhoneLookup.DISPLAY_NAME };
				try {
					cursor = contResolver.query(Uri.withAppendedPath(
							PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(strContactNumber)), projection, null,
							null, null);
					if (cursor != null) {
						// Only whether a first row exists matters here; the display name in the
						// projection is never read.
						if (cursor.moveToFirst()) {
							isContact = true;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}

		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("<< :: " + isContact);
		}

		return isContact;

	}

	/**
	 * Returns a contact name for a number. It returns the empty string when the number is null or
	 * empty, when nothing matches, or when the query fails. List mode returns position 2 of the
	 * first full or close match. Provider mode returns DISPLAY_NAME from the first PhoneLookup
	 * row.
	 */
	public static String getContactName(String strContactNumber,
			boolean formatNumber) {
    
		String name = "";

		if (strContactNumber != null && strContactNumber.length() > 0) {
			// As in isContactExists, the in-memory list is used when personal contacts are
			// displayed, and the provider when they are not.
			if (GUIController.displayPersonalContacts) {
				if (GUIController.getContactSize() > 0) {
					for (int i = 0; i < GUIController.getContactSize(); i++) {
						if (GUIController.getContact(i).isPhoneNumberFullyMatch(strContactNumber)
								|| GUIController.getContact(i)
										.isPhoneNumberCloselyMatch(strContactNumber)) {
							name = GUIController.getContactDATA(i, 2);
							break;
						}
					}
				}
				return name;
			} else {
				Context context = BizRTCContextProvider.getContext();
				ContentResolver contResolver = context.getContentResolver();
				Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(strContactNumber));
				Cursor cursor = null; /*
									 * Name Value inserted to get contact name
									 */
				String[] projection = { PhoneLookup.DISPLAY_NAME };
				try {
					cursor = contResolver.query(uri, projection, null, null,
							null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							name = cursor.getString(cursor
									.getColumnIndex(PhoneLookup.DISPLAY_NAME));
						}
					} else {
						// A null cursor returns at once; the finally block still runs but finds
						// nothing to close.
						return "";
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}

				return name;
			}
		} else {
			return "";
		}
	}

	/**
	 * Returns a photo for a number, or null. In provider mode the display photo is tried first,
	 * and the thumbnail is tried only when that fails and large is true, so with false a contact
	 * that has only a thumbnail gives null. An unmatched number resolves to an id that finds no
	 * row in either photo lookup. In list mode the photo of the first fully or closely matching
	 * entry is returned.
	 */
	public static Bitmap getPhotoFromNumber(Context context,
			String strContactNumber, boolean large) {
		Bitmap bitmap = null;
		if (!GUIController.displayPersonalContacts) {
			String contactID = getContactIdFromNumber(context,
					strContactNumber);
			bitmap = getDisplayPhoto(contactID);
			if (bitmap == null && large) {
				bitmap = getThumbNailPhotoFromContactID(context, contactID);
			}
		} else {
			for (int i = 0; i < GUIController.getContactSize(); i++) {
				if (GUIController.getContact(i).isPhoneNumberFullyMatch(strContactNumber)
						|| GUIController.getContact(i).isPhoneNumberCloselyMatch(strContactNumber)) {
					bitmap = GUIController.getContact(i).getPhoto();
					break;
				}
			}
		}

		return bitmap;
	}

	/**
	 * Reads the contact row's PHOTO_ID and decodes that thumbnail through
	 * queryContactThumbNailBitmap. It returns null in list mode, when the contact or its photo id
	 * is missing, and when any step throws, because the exception is logged at level 40000 and
	 * swallowed.
	 */
	public static Bitmap getThumbNailPhotoFromContactID(Context context,
			String contactId) {
		Bitmap bitmap = null;
		if (!GUIController.displayPersonalContacts) {
			Cursor cursor = null;
			String PROJECTION[] = {
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.PHOTO_ID };

			try {

				cursor = BizRTCContextProvider.getContext().getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, PROJECTION,
						ContactsContract.Contacts._ID + "=?",
						new String[] { String.valueOf(contactId) }, null);

				if (cursor == null) {
					return null;
				}

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						String photoID = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

						if (photoID != null) {
							bitmap = queryContactThumbNailBitmap(context,
									photoID);

						}

					}
				}
			} catch (Exception e) {
				if (RTCLogger.getLogger().isLogEnableFor(40000)) {
					RTCLogger.getLogger().error("e :: " + e.toString());
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return bitmap;
	}

	/**
	 * Opens the full-size photo stream at contacts/<id>/display_photo. An IOException, which
	 * includes the case of a contact with no display photo, returns null. The caller owns the
	 * returned stream and must close it.
	 */
	public static InputStream openDisplayPhoto(long contactId) {
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri,
				ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
		Context context = BizRTCContextProvider.getContext();
		ContentResolver contentResolver = context.getContentResolver();
		try {
			AssetFileDescriptor fd = contentResolver
					.openAssetFileDescriptor(photoUri, "r");
			return fd.createInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Decodes the display photo for an id given as text. Any exception, such as
	 * NumberFormatException for a non-numeric id, is swallowed and null is returned. List mode
	 * always returns null.
	 */
	public static Bitmap getDisplayPhoto(String contactid) {

		Bitmap bitmap = null;
		if (!GUIController.displayPersonalContacts) {
			try {
				InputStream photo = openDisplayPhoto(Long.parseLong(contactid));
				bitmap = BitmapFactory.decodeStream(photo);
				if (photo != null)
					photo.close();
			} catch (Exception e) {

			}
		}
		return bitmap;

	}

	/**
	 * Reads the raw PHOTO blob from the Data row whose _ID is the photo id and decodes it. This
	 * method has no try block, so a query failure reaches the caller;
	 * getThumbNailPhotoFromContactID catches it.
	 */
	public static Bitmap queryContactThumbNailBitmap(Context context, String photoId) {
		Bitmap bitmap = null;
		Cursor cursor = BizRTCContextProvider.getContext().getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, ContactsContract.Data._ID + "=?",
				new String[] { photoId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
				// decodeByteArray returns null for bytes it cannot decode; a row without a photo has none.
				if (data != null)
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}

		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return bitmap;
	}

	/* Function for creating round corner bitmap */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {

		// A null input gives null. Any other input gives a new ARGB_8888 bitmap of the same size,
		// and the source bitmap is left untouched.
		Bitmap output = null;
		if (bitmap != null) {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(output);

			final int color = 0xFF424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = pixels;

			paint.setAntiAlias(true);
			// Clears the canvas to fully transparent, so every pixel outside the rounded rectangle
			// stays transparent in the output.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// This shape works as a mask, so only its alpha counts, not its grey colour. With a
			// 100x100 bitmap and pixels 10, each corner is cut on a 10-pixel radius.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps the source bitmap's pixels only where the mask was drawn, which gives
			// the rounded corners.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		}
		return output;

	}

	/**
	 * Maps a numeric phone type given as text to a localized label from the app's resources. A
	 * null or non-numeric input fails to parse, is logged at level 40000 and leaves type at -1,
	 * which matches no case. Null then returns the empty string, and every unmatched value also
	 * gives the empty string. TYPE_ASSISTANT uses the same label as TYPE_OTHER.
	 */
	public static String getPhoneType(String phoneType) {

		Context context = BizRTCContextProvider.getContext();

		int type = -1;
		try {
			type = Integer.parseInt(phoneType);
		} catch (NumberFormatException e) {
			if (RTCLogger.getLogger().isLogEnableFor(40000)) {
				RTCLogger.getLogger().error("Exception :: " + e.toString());
			}
		}

		if (phoneType != null) {
			String strPhoneType = "";
			switch (type) {
			case Phone.TYPE_CUSTOM:
				strPhoneType = context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_CUSTOM_VALUE);
				break;
			case Phone.TYPE_HOME:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_HOME_VALUE);
				break;
			case Phone.TYPE_MOBILE:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_MOBILE_VALUE);
				break;
			case Phone.TYPE_WORK:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_WORK_VALUE);
				break;
			case Phone.TYPE_FAX_WORK:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_FAX_WORK_VALUE);
				break;
			case Phone.TYPE_FAX_HOME:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_FAX_HOME_VALUE);
				break;
			case Phone.TYPE_PAGER:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_PAGER_VALUE);
				break;
			case Phone.TYPE_OTHER:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_OTHER_VALUE);
				break;
			case Phone.TYPE_CALLBACK:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_CALLBACK_VALUE);
				break;
			case Phone.TYPE_CAR:
				strPhoneType = context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_CAR_VALUE);
				break;
			case Phone.TYPE_COMPANY_MAIN:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_COMPANY_MAIN_VALUE);
				break;
			case Phone.TYPE_ISDN:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_ISDN_VALUE);
				break;
			case Phone.TYPE_MAIN:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_MAIN_VALUE);
				break;
			case Phone.TYPE_OTHER_FAX:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_OTHER_FAX_VALUE);
				break;
			case Phone.TYPE_RADIO:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_RADIO_VALUE);
				break;
			case Phone.TYPE_TELEX:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_TELEX_VALUE);
				break;
			case Phone.TYPE_TTY_TDD:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_TTY_TTD_VALUE);
				break;
			case Phone.TYPE_WORK_MOBILE:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_WORK_MOBILE_VALUE);
				break;
			case Phone.TYPE_WORK_PAGER:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_WORK_PAGER_VALUE);
				break;
			case Phone.TYPE_ASSISTANT:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_OTHER_VALUE);
				break;
			case Phone.TYPE_MMS:
				strPhoneType =  context
						.getResources()
						.getString(
								R.string.CONTACT_PHONE_TYPE_MMS_VALUE);
				break;
			default:
				break;
			}
			return strPhoneType;
		} else {
			return "";
		}
	}

	/**
	 * Removes spaces, hyphens and parentheses and keeps every other character, including '+'. For
	 * example, "+1 (555) 123-4567" becomes "+15551234567". A null number throws
	 * NullPointerException.
	 */
	public static String getNormalizedNumber(String number) {
		number = number.replaceAll(" ", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		return number;
	}

	/**
	 * Returns the contact's custom ringtone string for a number. It returns the empty string in
	 * list mode, when no phone row matches, when the value is empty, and on failure.
	 */
	public static String getContactRingtone(String number) {
		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("Get Contact Ringtone :: " + number);
		}
		String CONTACT_RINGTONE = "";
		if (!GUIController.displayPersonalContacts) {
			Cursor cur = null;
			try {
				ContentResolver cr = BizRTCContextProvider.getContext()
						.getContentResolver();
				String[] projection = new String[] { ContactsContract.Contacts.CUSTOM_RINGTONE };
				String normalize_number = getNormalizedNumber(number);

				// The first query is a suffix match. The pattern %5551234 matches stored "5551234"
				// or "15551234" but not "555-1234", which still has its separator; the exact match
				// against the formatted number follows for such cases.
				cur = cr.query(Phone.CONTENT_URI, projection, Phone.NUMBER
						+ " LIKE ?", new String[] { "%" + normalize_number }, null);
				// Closes the first cursor before it is replaced so it is not left open. The second
				// query compares stored numbers exactly with PhoneNumberUtils.formatNumber's
				// output.
				if (cur == null || !cur.moveToFirst()) {
					if (cur != null)
						cur.close();
					cur = cr.query(Phone.CONTENT_URI, projection, Phone.NUMBER
							+ "=?", new String[] { PhoneNumberUtils.formatNumber(normalize_number) },
							null);
				}

				if (cur != null && cur.moveToFirst()) {
					// Column 0 is CUSTOM_RINGTONE, the only column in the projection.
					String ringtone = cur.getString(0);
					if (!TextUtils.isEmpty(ringtone)) {
						CONTACT_RINGTONE = ringtone;
					}
				}
			} catch (Exception e) {
				if (RTCLogger.getLogger().isLogEnableFor(40000)) {
					RTCLogger.getLogger().error(
							"getContactRingtone e :: " + e.toString());
				}
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
			}

		}

		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug(" << Ringtone :: " + CONTACT_RINGTONE);
		}
		return CONTACT_RINGTONE;
	}

	

	/**
	 * Lists each phone number of a contact with a type label localized through
	 * Phone.getTypeLabelResource. List mode gives an empty list. The list is built in place, so on
	 * an exception the entries added before it are still returned.
	 */
	public static ArrayList<PhoneData> getContactPhoneNumbers(
			String contactId) {
		ArrayList<PhoneData> phoneList = new ArrayList<PhoneData>();
		if (!GUIController.displayPersonalContacts) {

			Cursor cursor = null;
			final String[] projection = {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.TYPE };
			try {
				cursor = BizRTCContextProvider
						.getContext()
						.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								projection,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ "=?",
								new String[] { String.valueOf(contactId) }, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						final int dataColumn = cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						final int typeColumn = cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
						// Walks from the first row to past the last; the moveToNext at the end of
						// each pass is what ends the loop.
						while (!cursor.isAfterLast()) {
							final String data = cursor.getString(dataColumn);
							final int type = cursor.getInt(typeColumn);
							final String strPhoneTypeLabel = BizRTCContextProvider
									.getContext().getString(
											ContactsContract.CommonDataKinds.Phone
													.getTypeLabelResource(type));
							PhoneData phoneData = new PhoneData();
							phoneData.setPhoneNumber(data);
							phoneData.setPhoneType(strPhoneTypeLabel);
							phoneList.add(phoneData);
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				if (RTCLogger.getLogger().isLogEnableFor(40000)) {
					RTCLogger.getLogger().error(
							"For contact Id :: "
									+ contactId
									+ " getting phone list retrival error :: "
									+ e.toString());
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return phoneList;
	}

	/**
	 * Counts internal-storage ringtones and adds one for the Default slot, which gives the array
	 * length findAllRingtoneList needs; 12 ringtones give 13. The selection is the IS_RINGTONE
	 * column alone, so only rows with a non-zero flag count. A null cursor or a failure returns 1,
	 * enough room for Default only.
	 */
	public static int getNoOfRingtone() {
		int ringToneLength = 1;
		Cursor cursor = null;
		try {
			cursor = BizRTCContextProvider
					.getContext()
					.getContentResolver()
					.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
							new String[] { MediaStore.MediaColumns.TITLE },
							MediaStore.Audio.Media.IS_RINGTONE, null,
							"LOWER(" + MediaStore.MediaColumns.TITLE + ") ASC");
			if (cursor != null) {

				ringToneLength = 1 + cursor.getCount();

			}
		} catch (Exception e) {
			if (RTCLogger.getLogger().isLogEnableFor(40000)) {
				RTCLogger.getLogger().error("Get No Of Ringtone e :: " + e.toString());
			}
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return ringToneLength;
	}

	/**
	 * Fills both arrays in parallel, so index i in one pairs with index i in the other. From slot
	 * 1 they hold the titles and file paths of internal ringtones in case-insensitive title order.
	 * The arrays must be at least getNoOfRingtone() long: a shorter array throws on write, which
	 * is logged and returns false with the earlier slots already filled.
	 */
	public static boolean findAllRingtoneList(String[] RINGTONE_NUMBER_LIST_PATH, String[] RINGTONE_SPINNER_LIST) {
		boolean isFindSuccess = false;
		Cursor cursor = null;
		// Slot 0 is set before the query, so it holds Default even when the query fails.
		RINGTONE_NUMBER_LIST_PATH[0] = "Default";
		RINGTONE_SPINNER_LIST[0] = "Default";
		try {
			cursor = BizRTCContextProvider
					.getContext()
					.getContentResolver()
					.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
							new String[] { MediaStore.MediaColumns.TITLE,
									MediaStore.Audio.Media.DATA },
							MediaStore.Audio.Media.IS_RINGTONE, null,
							"LOWER(" + MediaStore.MediaColumns.TITLE + ") ASC");

			// Starts at 1 because slot 0 belongs to Default.
			int i = 1;
			if (cursor != null && cursor.moveToFirst()) {

				do {
					RINGTONE_SPINNER_LIST[i] = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
					RINGTONE_NUMBER_LIST_PATH[i] = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					if (RTCLogger.getLogger().isLogEnableFor(
							40000)) {
						RTCLogger.getLogger().error("Ringtone :: " + RINGTONE_SPINNER_LIST[i] + " : "+ RINGTONE_NUMBER_LIST_PATH[i]);
					}
					i++;
				} while (cursor.moveToNext());

				// True only when at least one ringtone row was read; an empty or null cursor
				// leaves false.
				isFindSuccess = true;
			} else {
				if (RTCLogger.getLogger().isLogEnableFor(
						40000)) {
					RTCLogger.getLogger().error("Cursor is null");
				}
			}
			if (RTCLogger.getLogger().isLogEnableFor(
					20000)) {
				RTCLogger.getLogger().info(
						"Ringtone Length :: " + RINGTONE_SPINNER_LIST.length);
			}
		} catch (Exception e) {
			if (RTCLogger.getLogger().isLogEnableFor(
					40000)) {
				RTCLogger.getLogger().error("E :: " + e.toString());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isFindSuccess;
	}
}
